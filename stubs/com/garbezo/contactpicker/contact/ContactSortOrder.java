// Stand-in for the maker's contact picker library (com.garbezo.contactpicker, not public): the
// sort orders the picker's extras name.
package com.garbezo.contactpicker.contact;

public enum ContactSortOrder {
    AUTOMATIC
}
