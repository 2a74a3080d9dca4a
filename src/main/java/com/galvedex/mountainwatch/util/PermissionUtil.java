/*
 * Checks one runtime permission through ContextCompat.
 */
package com.galvedex.mountainwatch.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /**
     * Whether the runtime permission, e.g. android.permission.ACCESS_FINE_LOCATION, is granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Denied and unknown permissions both give false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
