/*
 * A stored fingerprint row, one per template guid, linked to a user by UserGuid.
 * UserContract.getFingerTemplates gathers one user's rows and base64-decodes their Template text.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored fingerprint template of a user (Template is base64), synced from FingerPrintTemplates.ashx.
 */
public class FingerPrintTemplateContract extends RealmObject {
    @PrimaryKey
    private String FingerPrintTemplateGuid;
    private String UserGuid;
    private int FingerIndex;
    private String Template;
    private Date LastEditDate;

    public String realmGet$Template() {
        return Template;
    }
}
