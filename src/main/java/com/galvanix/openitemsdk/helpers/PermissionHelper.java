package com.galvanix.openitemsdk.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions: true when granted; otherwise asks for it and returns false, so the user
 * repeats the action after granting. The request codes are those the permission settings screen
 * handles (5555 camera, 5557 contacts, 5558 location, 5559 calendar, 5581 microphone,
 * 5589 telephone, 5590 storage).
 */
public class PermissionHelper {
    public static boolean isPermissionGrantedAndRequest(Activity activity, Activity requester, String permission) {
        if (isGranted(activity, permission)) return true;
        ActivityCompat.requestPermissions(requester, new String[]{permission}, getRequestCode(permission));
        return false;
    }

    public static boolean isPermissionGrantedAndRequest(Activity activity, Fragment requester, String permission) {
        if (isGranted(activity, permission)) return true;
        requester.requestPermissions(new String[]{permission}, getRequestCode(permission));
        return false;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static int getRequestCode(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA: return 5555;
            case Manifest.permission.READ_CONTACTS: return 5557;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION: return 5558;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR: return 5559;
            case Manifest.permission.RECORD_AUDIO: return 5581;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_PHONE_STATE: return 5589;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: return 5590;
            default: return 5500;
        }
    }
}
