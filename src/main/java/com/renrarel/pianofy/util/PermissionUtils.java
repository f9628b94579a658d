package com.renrarel.pianofy.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.renrarel.pianofy.enums.Generic;

public class PermissionUtils {
    //Checks if permission is granted, if not, it will ask the user for it
    public static boolean isPermissionGrantedElseAsk(Activity activity, String permission){
        //Whether the permission is granted at this moment
        boolean permAllowed;

        // checkSelfPermission is only available from API 23
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                Log.v(permission, "Permission is granted");

                permAllowed = true;
            } else {

                Log.v(permission, "Permission is revoked");
                // The result comes back to the activity's onRequestPermissionsResult with this
                // request code. Until then the method returns false, so callers have to check
                // again after the user answers.
                activity.requestPermissions(new String[]{permission}, Generic.PERMISSION_REQUEST_CODE);

                permAllowed = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");

            permAllowed = true;
        }

        return permAllowed;
    }
}
