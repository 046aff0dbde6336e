/*
 * Runs a piece of work once a runtime permission is held, asking the user first if needed.
 * requestPermission either runs the work at once, or stores it and asks. The activity must pass
 * the results it receives to onRequestPermissionsResult, which runs the stored work only on a
 * grant.
 */
package com.JW99593311.JWQJGamePlaza03.comm;

import android.app.Activity;
import android.content.pm.PackageManager;

public class DWPermissionsUtil {
    private static final int REQUEST_CODE = 1001;
    private static DWPermissionsUtil instance;
    /**
     * Only one pending Runnable is kept, so a second request made before the answer replaces the
     * first.
     */
    private Runnable onGranted;

    public static DWPermissionsUtil ins() {
        if (instance == null)
            instance = new DWPermissionsUtil();

        return instance;
    }

    // runs onGranted now if the permission is held, else asks for it and runs onGranted once it is granted
    public void requestPermission(Activity activity, String permission, Runnable onGranted) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        this.onGranted = onGranted;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && onGranted != null) {
            Runnable granted = onGranted;
            // Cleared before running, so a repeated result cannot run it twice.
            onGranted = null;
            granted.run();
        }
    }
}
