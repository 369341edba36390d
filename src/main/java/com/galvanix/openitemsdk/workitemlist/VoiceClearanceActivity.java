/*
 * Turns the tel: data of the starting intent into a phone call and then closes itself. It places
 * the call directly when CALL_PHONE is granted, otherwise hands the number to the dialer, and
 * reports any failure through Crashlytics.getInstance().
 */
package com.galvanix.openitemsdk.workitemlist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Voice clearance: places the call to the tel: number it is started with (action
 * "com.garbezo.openitemcore.ACTION_CALL"). Without the call permission the dialer opens on it.
 */
public class VoiceClearanceActivity extends AppCompatActivity {
    private static final String TAG = "VoiceClearanceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // ACTION_CALL is only allowed with CALL_PHONE granted; without it, ACTION_DIAL shows
            // the number and leaves the call to the user.
            boolean canCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
            startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, getIntent().getData()));
        } catch (Exception ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "call " + getIntent().getData() + ": " + ex.getMessage());
            Crashlytics.getInstance().recordException(ex);
        }
        // Runs after success and failure alike, so the activity never stays on screen.
        finish();
    }
}
