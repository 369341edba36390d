/*
 * Copies the customer ID from AppData at construction, so later AppData changes do not reach an
 * existing config.
 */
package com.galvanix.accesscontrol.modules.booking;

import com.galvanix.accesscontrol.config.AppData;

/**
 * The settings a channel needs, read from AppData when the channel is clicked.
 */
public class BookingConfig {
    public final String customerId;

    public BookingConfig(AppData appData) {
        customerId = appData.getCustomerID();
    }
}
