/*
 * Reads the lookup items of the PurposeOfVisit group from the default Realm, sorted by SortOrder.
 * The finders look one up by name or by code with a linear scan. They and the display-item list
 * all go through LookUpPurposeOfVisit, each call opening its own Realm.
 */
package com.galvanix.openitemsdk.repositories;

import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The stored purposes of visit: lookup items of the group "PurposeOfVisit", in their order.
 */
public class LookupItemRepository {
    public static final String PURPOSE_OF_VISIT = "PurposeOfVisit";

    public static List<LookupItemContract> LookUpPurposeOfVisit() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(LookupItemContract.class).equalTo("LookupGroupName", PURPOSE_OF_VISIT).findAll().sort("SortOrder");
        }
    }

    /** The purpose of visit with this name (the text shown), or null. */
    public static LookupItemContract LookUpPurposeOfVisit(String name) {
        for (LookupItemContract item : LookUpPurposeOfVisit()) {
            // Exact, case-sensitive match, and items with a null name are skipped. The first match
            // in sort order wins, so duplicate names give the one with the lowest SortOrder.
            if (item.realmGet$Name() != null && item.realmGet$Name().equals(name)) return item;
        }
        return null;
    }

    public static LookupItemContract LookUpPurposeOfVisitByCode(String code) {
        for (LookupItemContract item : LookUpPurposeOfVisit()) {
            // Same scan by Code. A null code never matches, even when the argument is null.
            if (item.realmGet$Code() != null && item.realmGet$Code().equals(code)) return item;
        }
        return null;
    }

    public static List<IDisplayItem> LookUpPurposeOfVisit_IDisplayItem() {
        // Copies the items into a new list so it can be typed as IDisplayItem for pickers.
        return new ArrayList<>(LookUpPurposeOfVisit());
    }

    public static Iterable<IDisplayItem> getPurposesOfVisit() {
        return LookUpPurposeOfVisit_IDisplayItem();
    }
}
