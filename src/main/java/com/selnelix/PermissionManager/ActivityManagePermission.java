/*
 * Asks for runtime permissions through the support library and reports one outcome to the stored
 * PermissionResult. askCompactPermissions keeps the callback and either answers at once or
 * requests the whole array. The system later calls onRequestPermissionsResult, which folds the
 * grant results into granted, forever denied or denied. Only the last callback stored is answered,
 * so a second request made before the first result replaces the listener.
 */
package com.selnelix.PermissionManager;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that asks for runtime permissions and tells a PermissionResult the answer.
 */
public class ActivityManagePermission extends AppCompatActivity {
    /**
     * onRequestPermissionsResult checks this code and ignores results that carry any other request
     * code.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private PermissionResult permissionResult;

    /**
     * permissionGranted() at once when all are granted already; otherwise asks for them.
     */
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        this.permissionResult = permissionResult;
        for (String permission : permissions) {
            // One missing permission is enough to request the whole array, including the
            // permissions already granted.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        permissionResult.permissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionResult == null) {
            return;
        }
        // An empty result array counts as not granted; foreverDenied then stays false, so
        // permissionDenied is called.
        boolean granted = grantResults.length > 0;
        boolean foreverDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // One refusal for which the system offers no rationale marks the whole request as
                // forever denied, even when the other refusals could still be asked again.
                foreverDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        if (granted) {
            permissionResult.permissionGranted();
        } else if (foreverDenied) {
            permissionResult.permissionForeverDenied();
        } else {
            permissionResult.permissionDenied();
        }
    }
}
