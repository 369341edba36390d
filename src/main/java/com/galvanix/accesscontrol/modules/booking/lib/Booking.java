/*
 * Carries one booking request: its type, visitors and period, plus the advanced form's extras,
 * with defaults of one adult, no minors and single entry. Because it is Serializable, every field,
 * including each Contact, must be serializable for it to pass through an Intent.
 */
package com.galvanix.accesscontrol.modules.booking.lib;

import com.galvanix.accesscontrol.lib.contacts.Contact;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A booking to send to the server: the visitors, the period and the booking's kind. It travels
 * back from the wizard inside an Intent.
 */
public class Booking implements Serializable {
    public final String bookingType;
    private final ArrayList<Contact> contacts = new ArrayList<>();
    public Date startDate;
    public Date endDate;
    public String purposeOfVisit = "";
    public String visitorType = "";
    public String customerId = "";
    public int adults = 1;
    public int minors = 0;
    public boolean multiEntry = false;

    public Booking(String bookingType, List<Contact> contacts, Date startDate, Date endDate) {
        this.bookingType = bookingType;
        // The given list is copied, so later changes to the caller's list do not reach the
        // booking.
        this.contacts.addAll(contacts);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Returns the internal list itself, so changes made through it change the booking.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    @Override
    public String toString() {
        // Gives the type, a colon and the contacts joined by commas, then a new line with the from
        // and to times in the form yyyy-MM-dd HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        StringBuilder text = new StringBuilder(bookingType).append(": ");
        for (int i = 0; i < contacts.size(); i++) {
            text.append(i > 0 ? ", " : "").append(contacts.get(i));
        }
        return text.append("\nFrom ").append(format.format(startDate))
                .append(" to ").append(format.format(endDate)).toString();
    }
}
