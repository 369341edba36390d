package com.galvanix.accesscontrol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsOnLaunchActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AccessControlApplication);
        assertNotNull(AccessControlApplication.getAppContext());

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ViewGroup modules = activity.findViewById(R.id.launch_modules);
        assertNotNull(modules);
        assertNotNull(activity.findViewById(R.id.launch_container));
    }
}
