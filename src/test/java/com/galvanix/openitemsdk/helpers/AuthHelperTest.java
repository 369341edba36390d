/*
 * Runs the passcode gate end to end under Robolectric. It seeds a stored passcode, builds a host
 * activity and attaches a headless fragment to it. Each attempt then launches authentication,
 * catches the intent started for a result, builds the passcode screen from that intent, types the
 * text and presses OK. Callback outcomes collect in one shared list, so a single test checks the
 * correct, wrong and empty cases in the order they were entered.
 */
package com.galvanix.openitemsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.openitemsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {
    /**
     * Filled by the anonymous callbacks made in enter(). Its order follows the order of the calls,
     * so the final assertion relies on each attempt reporting before the next one begins.
     */
    private final List<String> verdicts = new ArrayList<>();

    @Test
    public void passcodeGateReportsCorrectWrongAndError() {
        TestBackend.settings().edit().putString("Passcode", "2468").commit();
        LaunchActivity host = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already hosted when enter()
        // launches authentication from it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "gate").commitNow();

        enter(host, fragment, "2468");
        enter(host, fragment, "1111");
        enter(host, fragment, "");
        assertEquals(List.of("complete:true", "complete:false", "error:No passcode entered"), verdicts);
    }

    private void enter(LaunchActivity host, Fragment fragment, String passcode) {
        AuthHelper.launchAuthenticationProcess(fragment, new AuthHelper.AuthenticationCallbacks() {
            @Override
            public void onAuthenticationComplete(boolean isPasscodeCorrect) {
                verdicts.add("complete:" + isPasscodeCorrect);
            }

            @Override
            public void onAuthenticationError(Exception e) {
                verdicts.add("error:" + e.getMessage());
            }
        });
        // Robolectric does not run the launched screen. The shadow only records the request, and
        // its intent is used here to build PasscodeActivity by hand.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), started.intent.getComponent().getClassName());
        PasscodeActivity screen = Robolectric.buildActivity(PasscodeActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.etPasscode)).setText(passcode);
        screen.findViewById(R.id.btnPasscodeOk).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
