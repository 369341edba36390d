/*
 * Compares the entered passcode with the one stored in OpenItemData and reports the outcome to the
 * callbacks taken from AuthHelper when the screen is created. Every path clears the callbacks
 * after reporting, so a caller hears exactly one verdict. Leaving the screen without a verdict
 * reports a cancellation from onDestroy.
 */
package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.garbezo.openitemcore.lib.utils.StringHelper;

/**
 * The passcode screen of AuthHelper's gate. The verdict goes to the waiting callbacks: correct,
 * wrong, or an error (empty entry, no passcode set, screen left). Only when no callbacks wait
 * any more (e.g. the app was restarted behind the screen) does a correct passcode come back as
 * RESULT_OK for request 252, which the caller handles itself.
 */
public class PasscodeActivity extends AppCompatActivity {
    private static final String TAG = "PasscodeActivity";
    private AuthHelper.AuthenticationCallbacks callbacks;
    private EditText etPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        // Taken here, after AuthHelper stored them before starting this screen; taking them
        // empties AuthHelper's slot.
        callbacks = AuthHelper.takeCallbacks();
        etPasscode = findViewById(R.id.etPasscode);
        findViewById(R.id.btnPasscodeOk).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Only the entry is trimmed: " 1234 " matches a stored "1234", but a stored passcode with
        // surrounding blanks never matches.
        String entry = etPasscode.getText().toString().trim();
        String passcode = OpenItemData.getInstance().getPasscode();
        // The empty entry is checked first, so an empty entry reports "No passcode entered" even
        // when no passcode is set.
        if (StringHelper.isNullOrEmpty(entry)) {
            error(new Exception("No passcode entered"));
        } else if (StringHelper.isNullOrEmpty(passcode)) {
            error(new Exception("No passcode is set"));
        } else {
            boolean correct = passcode.equals(entry);
            if (callbacks != null) {
                callbacks.onAuthenticationComplete(correct);
                // Cleared so that onDestroy does not report a cancellation after the verdict.
                callbacks = null;
            } else if (correct) {
                // A wrong passcode with no callbacks ends with the default cancelled result.
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    private void error(Exception e) {
        // Without callbacks the error is dropped and the screen simply closes.
        if (callbacks != null) {
            callbacks.onAuthenticationError(e);
            callbacks = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The isFinishing check keeps a destroy that is not the screen leaving for good from
        // reporting a cancellation.
        if (isFinishing() && callbacks != null) {
            callbacks.onAuthenticationError(new Exception("Passcode entry cancelled"));
            callbacks = null;
        }
        super.onDestroy();
    }
}
