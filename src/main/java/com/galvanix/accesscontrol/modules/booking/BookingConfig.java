package com.galvanix.accesscontrol.modules.booking;

import com.galvanix.accesscontrol.config.AppData;

import java.io.Serializable;

/**
 * The settings a channel needs, read from AppData when the channel is clicked.
 */
public class BookingConfig implements Serializable {
    public final String customerId;

    public BookingConfig(AppData appData) {
        customerId = appData.getCustomerID();
    }
}
