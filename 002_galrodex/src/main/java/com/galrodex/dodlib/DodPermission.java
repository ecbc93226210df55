/*
 * Create must run first, since every check and request goes through the stored activity. A check
 * that finds the permission missing starts an asynchronous request and reports false at once; the
 * user's answer arrives only through onRequestPermissionsResult, which the activity has to forward
 * here, where it is only logged.
 */
package com.galrodex.dodlib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrodex.utils.DodLog;

/** Runtime permissions the game asks for: a missing one is requested, with an optional explaining toast. */
public class DodPermission extends DodLibBaseMgr {
    /**
     * Marks this class's requests, so onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1002;
    private Activity mActivity;

    @Override
    public boolean Create(Activity activity) {
        mActivity = activity;
        return true;
    }

    /**
     * Returns false while the request is pending; a grant shows up only on a later call.
     */
    public boolean CheckAndRequesetMicroPhonePermission() {
        return IsPermissionGranted(Manifest.permission.RECORD_AUDIO, null);
    }

    /** True when granted; otherwise shows toastDesc (if any), requests the permission and returns false. */
    public boolean IsPermissionGranted(String permission, String toastDesc) {
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (!TextUtils.isEmpty(toastDesc)) {
            Toast.makeText(mActivity, toastDesc, Toast.LENGTH_SHORT).show();
        }
        // Asynchronous: the result is never returned here but delivered later to the activity.
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Bounded by both arrays, so a shorter results array cannot overrun; outcomes are only
        // logged, nothing is retried or stored.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            DodLog.i(DodLog.TAG, permissions[i] + (granted ? " granted" : " denied"));
        }
    }
}
