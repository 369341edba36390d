/*
 * Shows the server's list of work item screens through the shared selection screen. On a pick, it
 * stores a new work item for that row in OpenItemData's currentWorkItem and opens
 * AccessEventActivity to capture it.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.content.Intent;
import android.os.Bundle;

import com.galvanix.openitemsdk.GenericSelectionActivity;
import com.galvanix.openitemsdk.config.OpenItemData;

import org.json.JSONObject;

/**
 * The guard's start: the work item screens the server lists; a pick starts the check-in screen
 * on a new work item configured by that row.
 */
public class WorkItemListActivity extends GenericSelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list URL and display field go on the activity's own intent before super.onCreate, so
        // they are already there while the base class is created.
        getIntent().putExtra(PROPERTY_KEY_URL, OpenItemData.getInstance().getBaseUrl() + "/data/WorkItemListItems.ashx?jsonarray=true&method=list")
                .putExtra(PROPERTY_KEY_DISPLAY, "Name");
        super.onCreate(savedInstanceState);
        TAG = "WorkItemListActivity";
    }

    @Override
    protected void onItemPicked(JSONObject item) {
        OpenItemData.getInstance().currentWorkItem = new WorkItem(new WorkItemListItem(item));
        startActivity(new Intent(this, AccessEventActivity.class));
    }
}
