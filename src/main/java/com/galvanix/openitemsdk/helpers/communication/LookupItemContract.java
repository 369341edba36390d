/*
 * A stored lookup row. RealmHelper lists the names of one group ordered by SortOrder, optionally
 * only those under a given parent code. As an IDisplayItem an item offers its Code as the id, its
 * Name as the text and its Type as the kind. getTagInfo parses Tag afresh on every call.
 */
package com.galvanix.openitemsdk.helpers.communication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A lookup item, synced from LookupItems.ashx. Items are grouped by LookupGroupName (e.g.
 * "PurposeOfVisit", "Companies"); Name is the text shown, Code the value sent, Action an optional URL
 * (a ".pdf" is the terms of a purpose of visit), Tag a JSON text with extra info ({"title": ...}),
 * ParentCode the code of the item this one belongs to (a company under a purpose of visit).
 */
public class LookupItemContract extends RealmObject implements IDisplayItem {
    @PrimaryKey
    private String LookupItemGuid;
    private String LookupGroupName;
    private String Name;
    private String Code;
    private String Action;
    private String Tag;
    private String Type;
    private String ParentCode;
    private int SortOrder;
    private Date LastEditDate;

    public String realmGet$Name() {
        return Name;
    }

    public String realmGet$Code() {
        return Code;
    }

    public String realmGet$Action() {
        return Action;
    }

    /** The parsed Tag, or null when there is none or it is not JSON. */
    public TagInfo getTagInfo() {
        if (Tag == null || Tag.isEmpty()) return null;
        try {
            JSONObject json = new JSONObject(Tag);
            TagInfo info = new TagInfo();
            // Only the "title" key is read, and a missing key or a JSON null gives a null title
            // rather than the text "null". For example, {"title":"Rules"} gives the title "Rules",
            // while {} gives a TagInfo whose title is null.
            info.title = json.has("title") && !json.isNull("title") ? json.getString("title") : null;
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String _id() {
        return Code;
    }

    @Override
    public String _displaySelect() {
        return Name;
    }

    @Override
    public String _type() {
        return Type;
    }

    public static class TagInfo {
        public String title;
    }
}
