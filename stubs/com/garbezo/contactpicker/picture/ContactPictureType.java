// Stand-in for the maker's contact picker library (com.garbezo.contactpicker, not public): the
// badge shapes the picker's extras name.
package com.garbezo.contactpicker.picture;

public enum ContactPictureType {
    ROUND
}
