/*
 * Holds the type id of a follow-up work item and whether it has been processed. validate refuses a
 * commit while it has not been.
 */
package com.galvanix.openitemsdk.workitemlist;

/**
 * A work item started from the current one; its screen is started with WorkItemSystemTypeID as
 * the request code.
 */
public class ChildWorkItem {
    public int WorkItemSystemTypeID;
    public boolean hasBeenProcessed;

    public ChildWorkItem(int workItemSystemTypeID) {
        this.WorkItemSystemTypeID = workItemSystemTypeID;
    }
}
