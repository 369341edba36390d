/*
 * Customers, users, access events and lookup items implement this so they can share one selection
 * control.
 */
package com.galvanix.openitemsdk.helpers.communication;

/**
 * Anything a selection control or list shows: its id, the text shown, and its kind.
 */
public interface IDisplayItem {
    String _id();

    String _displaySelect();

    String _type();
}
