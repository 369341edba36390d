/*
 * Polls a condition every 20 ms, draining the Robolectric main looper before each check.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds (Volley answers arrive there), at most 10 s. */
public class Wait {
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // When interrupted, gives up at once and reports false.
                return false;
            }
        }
        // One last check, so a condition that turned true during the final sleep still counts.
        return condition.getAsBoolean();
    }
}
