// Stand-in for the maker's contact picker library (com.garbezo.contactpicker, not public): the
// contact description choices the picker's extras name.
package com.garbezo.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}
