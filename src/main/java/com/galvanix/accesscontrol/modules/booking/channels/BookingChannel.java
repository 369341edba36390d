/*
 * Base of the bookings tab's channels. Each channel keeps the name and description for its entry,
 * and onClick starts its booking flow. The tab passes every activity result to every channel, so a
 * channel must check the request code first, and for shared codes the tab's flags, before it acts.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;

/**
 * One way of booking on the bookings tab. Each channel gets every activity result of the tab and
 * acts only on its own request codes. The anchor is null when the channel is reopened after the
 * passcode check.
 */
public abstract class BookingChannel {
    protected final BookingsFragment mFragment;
    protected String mCode;
    protected String mName;
    protected String mDescription;

    /**
     * Resolves the string resource ids through the fragment, so the fragment must be attached to a
     * context when channels are built.
     */
    protected BookingChannel(BookingsFragment fragment, int name, int description) {
        mFragment = fragment;
        mName = fragment.getString(name);
        mDescription = fragment.getString(description);
    }

    /**
     * Makes this the channel of one purpose of visit.
     */
    public BookingChannel setPurposeOfBooking(String code, String name, String description) {
        // Overwrites the name and description resolved in the constructor and returns this for
        // chaining; mCode stays null until this is called.
        mCode = code;
        mName = name;
        mDescription = description;
        return this;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public abstract void onClick(@Nullable View anchor, BookingConfig config);

    /**
     * Does nothing by default, for channels whose flow returns no result.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }
}
