/*
 * Checks a runtime permission against one activity and, when it is missing, asks for it through
 * the requester, so that the requester's onRequestPermissionsResult receives the answer.
 */
package com.galvanix.openitemsdk.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions: true when granted; otherwise asks for it and returns false, so the user
 * repeats the action after granting. Storage is asked for with the request code the permission
 * settings screen handles for it (5590).
 */
public class PermissionHelper {
    /**
     * activity is used only for the check; the request and its result go to requester.
     */
    public static boolean isPermissionGrantedAndRequest(Activity activity, Activity requester, String permission) {
        if (isGranted(activity, permission)) return true;
        ActivityCompat.requestPermissions(requester, new String[]{permission}, getRequestCode(permission));
        return false;
    }

    /**
     * Fragment variant: the answer goes to the fragment's onRequestPermissionsResult.
     */
    public static boolean isPermissionGrantedAndRequest(Activity activity, Fragment requester, String permission) {
        if (isGranted(activity, permission)) return true;
        requester.requestPermissions(new String[]{permission}, getRequestCode(permission));
        return false;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static int getRequestCode(String permission) {
        // WRITE_EXTERNAL_STORAGE maps to 5590, while every other permission, for example CAMERA,
        // shares 5500, so callers tell those apart by the permissions array in the result.
        return Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ? 5590 : 5500;
    }
}
