/*
 * Asks the user for one runtime permission, and only when the activity does not already hold it,
 * using the support library compat calls.
 */
package com.draritro.androidvoicerecorder;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionHelper {
    public static void requestPermissionIfNeeded(Activity activity, String permission){
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is the value the activity's onRequestPermissionsResult receives for
            // this request.
            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    0);
        }
    }
}
