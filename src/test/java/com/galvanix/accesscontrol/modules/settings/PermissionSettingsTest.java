/*
 * Drives the settings screen through the SettingsScreen helpers into the permission page and the
 * guard-only File System row. Granted permissions and the Guard setting are put in place before
 * open(), because the page reads them while it is built. A row tap sends a request through the
 * activity. Feeding a result back, to the activity or to the fragment with a row's request code,
 * redraws only that row. The heading colour is worked out from every permission and turns from
 * important to success once all are granted.
 */
package com.galvanix.accesscontrol.modules.settings;

import static com.galvanix.accesscontrol.modules.settings.SettingsScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;
import com.garbezo.openitemcore.lib.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Rows are reached with getChildAt, which only sees children the recycler has laid out. The tall
 * screen lets every settings row and all seven permission rows be on it at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PermissionSettingsTest {
    /**
     * Row titles in display order. The index is also the row's position in the recycler, and it
     * pairs with the request codes in the second test.
     */
    private static final List<String> ROWS = Arrays.asList("Camera", "Calender", "Contacts", "Location", "Telephone", "Storage", "Microphone");

    /**
     * openRow clicks the row and idles so the fragment transaction runs. The fragment is then
     * looked up by its tag, and a fragment that was never added comes back as null.
     */
    private PermissionSettingFragment openPermissions(SettingsActivity activity) {
        openRow(activity, "Permissions");
        return (PermissionSettingFragment) activity.getSupportFragmentManager().findFragmentByTag(PermissionSettingFragment.TAG);
    }

    /**
     * The colour is read from the heading's background, which must be a ColorDrawable or the cast
     * fails.
     */
    private int headingColor(PermissionSettingFragment fragment) {
        return ((ColorDrawable) fragment.tvPageHeading.getBackground()).getColor();
    }

    private int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void rowsShowTheirStateAndAGrantRefreshesTheRow() {
        setting("Guard", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingsActivity activity = open();
        PermissionSettingFragment fragment = openPermissions(activity);
        View root = fragment.requireView();

        assertEquals(ROWS, texts(root, R.id.tvPermission));
        List<String> states = texts(root, R.id.tvPermissionState);
        assertEquals(7, states.size());
        // A last index of 0 means no row after Camera reads Granted, since only CAMERA was granted
        // before the page opened.
        assertEquals(0, states.lastIndexOf("Granted")); // only Camera
        assertEquals(color(R.color.important), headingColor(fragment));
        assertEquals("File System: Stable", fragment.tvFileSystemStatus.getText().toString());
        // The storage folder line is shown here because Guard is set; the second test checks that
        // it is hidden otherwise.
        assertEquals(StorageManager.getInstance().getStorageDirectory(activity), fragment.tvDirectory.getText().toString());

        // a tap asks through the fragment; the answer comes back to its row
        fragment.mPermissionRecycler.getChildAt(ROWS.indexOf("Contacts")).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // The grant comes before the result is delivered because the row reads the live permission
        // state. The second test shows this by passing empty result arrays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Granted", texts(root, R.id.tvPermissionState).get(ROWS.indexOf("Contacts")));
    }

    @Test
    public void eachRequestCodeRefreshesItsRowAndAllGrantedTurnsTheHeadingSuccess() {
        SettingsActivity activity = open();
        PermissionSettingFragment fragment = openPermissions(activity);
        View root = fragment.requireView();
        // all granted at once: each code shows its own row again, the heading turns success
        assertEquals(color(R.color.important), headingColor(fragment));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Paired by index with ROWS: 5555 goes with Camera, 5559 with Calender, 5557 with
        // Contacts, and so on up to 5581 with Microphone.
        int[] codes = {5555, 5559, 5557, 5558, 5589, 5590, 5581};
        for (int i = 0; i < codes.length; i++) {
            fragment.onRequestPermissionsResult(codes[i], new String[0], new int[0]);
            idle();
            // Only the coded row is redrawn. After 5557 (i = 2), Contacts is the last row reading
            // Granted, while Location and the rows after it still show their state from when the
            // page opened.
            assertEquals(ROWS.get(i), i, texts(root, R.id.tvPermissionState).lastIndexOf("Granted"));
            // The heading is already success after the first code, so any result recomputes it
            // against all permissions, not only the redrawn row.
            assertEquals(color(R.color.success), headingColor(fragment));
        }
        // not a guard: no storage folder line
        assertEquals(View.GONE, fragment.tvDirectory.getVisibility());

        // a storage folder that cannot take a file
        assertTrue(new File(StorageManager.getInstance().getStorageDirectory(activity), "probe").mkdirs());
        // The file system status is worked out when the page opens. A fresh screen is therefore
        // opened, now that a directory named probe sits in the storage folder.
        fragment = openPermissions(open());
        assertTrue(fragment.tvFileSystemStatus.getText().toString().startsWith("File System Unstable: java.io.FileNotFoundException"));
        assertEquals(color(R.color.error_color), fragment.tvFileSystemStatus.getCurrentTextColor());
    }

    @Test
    public void fileSystemRowIsForGuardsAndShowsTheStatus() {
        // Without Guard the File System row is not listed at all.
        assertFalse(rowTitles(open()).contains("File System"));

        setting("Guard", true);
        SettingsActivity activity = open();
        View row = row(activity, "File System");
        // Tapping the row's container runs the check and writes its outcome into tvState.
        row.findViewById(R.id.container).performClick();
        assertEquals("File System Status: Working", texts(row, R.id.tvState).get(0));

        // A directory named fs_check.tmp in the files folder makes the next check fail with
        // FileNotFoundException, which the row shows after Disabled:.
        assertTrue(new File(activity.getFilesDir(), "fs_check.tmp").mkdirs());
        row.findViewById(R.id.container).performClick();
        assertTrue(texts(row, R.id.tvState).get(0).startsWith("File System Status: Disabled: java.io.FileNotFoundException"));
    }
}
