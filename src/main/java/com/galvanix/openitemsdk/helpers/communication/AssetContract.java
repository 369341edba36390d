/*
 * A stored asset row, one per AssetGuid, holding its name, code, barcode, owning customer and last
 * edit date; it declares no accessors.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An asset as synced from AssetsEF.ashx / assets.ashx.
 */
public class AssetContract extends RealmObject {
    @PrimaryKey
    private String AssetGuid;
    private String AssetName;
    private String AssetCode;
    private String Barcode;
    private String CustomerID;
    private Date LastEditDate;
}
