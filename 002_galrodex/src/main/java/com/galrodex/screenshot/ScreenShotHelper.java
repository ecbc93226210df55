/*
 * Watches for new screenshots through ScreenShotListenManager and forwards each one to a Unity
 * game object as a JSON message. Init registers the singleton for activity callbacks and stores
 * the activity and callback object name in static fields, and startScreenShotListen is expected
 * after it. If READ_EXTERNAL_STORAGE is not held, the start is deferred, the permission is
 * requested, and onRequestPermissionsResult resumes the start on a grant. A denial is remembered
 * in a marker file so getReadExternalStoragePermissionStatus can report it across launches. When a
 * shot arrives, the file is polled on the main thread until it is non-empty, then read as Base64
 * and sent.
 */
package com.galrodex.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.galrodex.platform.ActivityLifeCirleMgr;
import com.galrodex.platform.IActivityLifeCircle;
import com.galrodex.utilities.DodBaseContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Besides logging in onResume and onPause, onRequestPermissionsResult is the only lifecycle
 * callback here that does any work.
 */
public class ScreenShotHelper implements IActivityLifeCircle {

    /**
     * Values returned by getReadExternalStoragePermissionStatus; GRANTED is checked first, so a
     * leftover denial mark never hides a granted permission.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_UNKNOWN = 0;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_GRANTED = 1;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_DENIED = 2;

    /**
     * Only the existence of this file matters; it records a denial in the no-backup files
     * directory.
     */
    private static final String READ_EXTERNAL_STORAGE_DENIED_MARK_FILE = "read_external_storage_permission_denied";
    /**
     * Matched in onRequestPermissionsResult so that answers to other permission requests are
     * ignored.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 10086;
    /**
     * With FILE_WAIT_INTERVAL_MS this caps the wait for a screenshot file at about 10 × 200 ms = 2
     * seconds before the game is notified anyway.
     */
    private static final int FILE_WAIT_MAX_RETRY = 10;
    private static final int FILE_WAIT_INTERVAL_MS = 200;

    private static String TAG = "screenShotListenManager";

    private static ScreenShotHelper _instance;
    /**
     * Empty until Init runs; used as the target object name for every message sent to Unity.
     */
    private static String mCallbackGoName = "";
    private static Activity mActivity;
    private ScreenShotListenManager screenShotListenManager;
    /**
     * Guards against starting the listener twice; stays false until startListen has actually been
     * called.
     */
    private boolean isHasScreenShotListener = false;
    /**
     * Prevents stacking permission dialogs while one request is still waiting for an answer.
     */
    private boolean isRequestingReadExternalStoragePermission = false;
    /**
     * Records that a start call is pending on the permission answer, so a grant can finish it.
     */
    private boolean isWaitingStartAfterPermissionGranted = false;
    /**
     * Bound to the main looper, so both posted work and the delayed file polling run on the main
     * thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());


    /**
     * Creates the instance lazily on the first call and returns the same object afterwards.
     */
    public static ScreenShotHelper getInstance() {
        if (_instance == null) {
            _instance = new ScreenShotHelper();
        }
        return _instance;
    }

    /**
     * Exceptions are printed and swallowed; if AddLifeCircle throws, mActivity stays unset and a
     * later startScreenShotListen only logs that the activity is null.
     */
    public void Init(final Activity activity, final String callbackGoName) {
        runOnMainThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityLifeCirleMgr.getInstance().AddLifeCircle(ScreenShotHelper.this);
                    mActivity = activity;
                    mCallbackGoName = callbackGoName;
                    screenShotListenManager = ScreenShotListenManager.newInstance(activity);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
    }

    /**
     * Runs immediately on the main thread; otherwise the work is posted through the activity, or
     * through mUiHandler when the activity is null, and so may not have run when this returns.
     */
    private void runOnMainThread(Activity activity, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(runnable);
            return;
        }
        mUiHandler.post(runnable);
    }

    private boolean isReadExternalStoragePermissionGranted(Context context) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A denial is known only from the marker file, so it survives restarts until
     * clearReadExternalStoragePermissionDenied deletes it.
     */
    private boolean hasDeniedReadExternalStoragePermission(Context context) {
        if (context == null) {
            return false;
        }
        File markFile = new File(ContextCompat.getNoBackupFilesDir(context), READ_EXTERNAL_STORAGE_DENIED_MARK_FILE);
        return markFile.exists();
    }

    private void markReadExternalStoragePermissionDenied(Context context) {
        try {
            File markFile = new File(ContextCompat.getNoBackupFilesDir(context),
                    READ_EXTERNAL_STORAGE_DENIED_MARK_FILE);
            markFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void clearReadExternalStoragePermissionDenied(Context context) {
        if (context == null) {
            return;
        }
        File markFile = new File(ContextCompat.getNoBackupFilesDir(context), READ_EXTERNAL_STORAGE_DENIED_MARK_FILE);
        // A failed delete is only logged; because GRANTED is checked first, a stale mark matters
        // only while the permission is missing.
        if (markFile.exists() && !markFile.delete()) {
            Log.e(TAG, "clearReadExternalStoragePermissionDenied failed");
        }
    }

    /**
     * Before Init, mActivity is null, so both checks return false and the result is UNKNOWN.
     */
    public int getReadExternalStoragePermissionStatus() {
        if (isReadExternalStoragePermissionGranted(mActivity)) {
            return READ_EXTERNAL_STORAGE_PERMISSION_GRANTED;
        }
        if (hasDeniedReadExternalStoragePermission(mActivity)) {
            return READ_EXTERNAL_STORAGE_PERMISSION_DENIED;
        }
        return READ_EXTERNAL_STORAGE_PERMISSION_UNKNOWN;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void attachBaseContext(Context newBase) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_READ_EXTERNAL_STORAGE) {
            return;
        }
        // Cleared before inspecting the result so a later startScreenShotListen may request again,
        // whatever the answer.
        isRequestingReadExternalStoragePermission = false;
        // Only the first result is read because a single permission is requested; an empty array
        // counts as a denial.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            clearReadExternalStoragePermissionDenied(mActivity);
            // A grant with no pending start only clears the denial mark.
            if (isWaitingStartAfterPermissionGranted) {
                isWaitingStartAfterPermissionGranted = false;
                doStartScreenShotListen();
            }
        } else {
            // Dropping the pending start means the caller must call startScreenShotListen again
            // after a later grant.
            isWaitingStartAfterPermissionGranted = false;
            markReadExternalStoragePermissionDenied(mActivity);
            Log.e(TAG, "READ_EXTERNAL_STORAGE permission denied");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume :");
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause :");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Re-posts itself to the main thread so the flags and the manager are only touched there.
     */
    public void startScreenShotListen() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    startScreenShotListen();
                }
            });
            return;
        }
        if (isHasScreenShotListener) {
            return;
        }
        if (mActivity == null) {
            Log.e(TAG, "startScreenShotListen: activity is null");
            return;
        }
        // The waiting flag is set on each call, but the system request is made only once until its
        // answer arrives.
        if (!isReadExternalStoragePermissionGranted(mActivity)) {
            isWaitingStartAfterPermissionGranted = true;
            if (!isRequestingReadExternalStoragePermission) {
                isRequestingReadExternalStoragePermission = true;
                Log.e(TAG, "request READ_EXTERNAL_STORAGE permission before start listen");
                mActivity.requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        REQUEST_READ_EXTERNAL_STORAGE);
            }
            return;
        }
        // Permission is already held here, so any denial mark left from an earlier run is removed.
        clearReadExternalStoragePermissionDenied(mActivity);
        doStartScreenShotListen();
    }

    /**
     * Reached from startScreenShotListen and from a granted permission answer; if the manager is
     * null nothing starts and the flag stays false, so a later call can try again.
     */
    private void doStartScreenShotListen() {
        if (isHasScreenShotListener) {
            return;
        }
        if (screenShotListenManager != null) {
            Log.e(TAG, "startScreenShotListen");
            //通知Unity
            screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {

                @Override
                public void onShot(String imagePath) {
                    Log.d(TAG, "截屏成功 ---:" + imagePath);
                    NotifyGame(0, "截屏成功", imagePath);
                }
            });
            screenShotListenManager.startListen();
            isHasScreenShotListener = true;
        }
    }


    /**
     * Does nothing when listening never started; after stopping, startScreenShotListen can start
     * again.
     */
    public void stopScreenShotListen(){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    stopScreenShotListen();
                }
            });
            return;
        }
        if (isHasScreenShotListener && screenShotListenManager != null) {
            screenShotListenManager.stopListen();
            isHasScreenShotListener = false;
        }

    }

    private void NotifyGame(final int ret, final String msg, final String imagePath) {
        waitFileReadyThenNotify(ret, msg, imagePath, 0);
    }

    /**
     * Checks immediately with retry 0 and then every 200 ms; if the file becomes non-empty at the
     * third check (retry 2), the game is notified after about 400 ms. At retry 10 it notifies
     * anyway, so the Base64 field may then be empty.
     */
    private void waitFileReadyThenNotify(final int ret, final String msg, final String imagePath, final int retry) {
        File f = new File(imagePath);
        if (f.exists() && f.length() > 0) {
            doNotifyGame(ret, msg, imagePath);
            return;
        }
        if (retry >= FILE_WAIT_MAX_RETRY) {
            Log.e(TAG, "waitFileReady: timeout after " + FILE_WAIT_MAX_RETRY
                    + " retries, path=" + imagePath);
            doNotifyGame(ret, msg, imagePath);
            return;
        }
        Log.e(TAG, "waitFileReady: file not ready, retry=" + retry + " path=" + imagePath);
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitFileReadyThenNotify(ret, msg, imagePath, retry + 1);
            }
        }, FILE_WAIT_INTERVAL_MS);
    }

    /**
     * Sends both the URI-style path and the raw path; any exception is printed and no message
     * reaches the game.
     */
    private void doNotifyGame(int ret, String msg, String imagePath) {
        try {
            String adaptedImagePath = adaptImagePathForUnity(imagePath);
            String imageBytes = readFileAsBase64(imagePath);

            JSONObject json = new JSONObject();
            // The result code is sent as a string, not as a JSON number.
            json.put("ret", String.valueOf(ret));
            json.put("msg", msg);
            json.put("imagePath", adaptedImagePath);
            json.put("rawImagePath", imagePath);
            json.put("imageBytes", imageBytes);

            Log.e(TAG, "SendToUnity json " + json.toString());
            Log.e(TAG, "SendToUnity json imageBytes.length=" + imageBytes.length());

            // Calls the ScreenShotSuccess method on the game object named at Init, with the JSON
            // text as its argument.
            DodBaseContext.UnitySendMessage(mCallbackGoName, "ScreenShotSuccess", json.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for an empty path or when both reading paths fail; NO_WRAP keeps the
     * encoded data on a single line inside the JSON.
     */
    private String readFileAsBase64(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "readFileAsBase64: filePath is empty");
            return "";
        }

        try {
            // 优先用FileInputStream直接读取
            File file = new File(filePath);
            Log.e(TAG, "readFileAsBase64: exists=" + file.exists() + " size=" + file.length() + " path=" + filePath);
            // A missing or empty file falls through to the MediaStore lookup without raising an
            // exception.
            if (file.exists() && file.length() > 0) {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                try {
                    while ((len = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                } finally {
                    fis.close();
                }
                byte[] fileBytes = baos.toByteArray();
                Log.e(TAG, "readFileAsBase64: read " + fileBytes.length + " bytes via FileInputStream");
                return Base64.encodeToString(fileBytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e(TAG, "readFileAsBase64: FileInputStream failed: " + e.getMessage());
        }

        // FileInputStream失败时，通过MediaStore ContentResolver兜底读取
        try {
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Images.Media._ID };
            // Matches rows whose DATA column equals the exact path; only the first row's ID is
            // used.
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = { filePath };
            Cursor cursor = mActivity.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long imageId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                cursor.close();
                Uri imageUri = Uri.withAppendedPath(contentUri, String.valueOf(imageId));
                InputStream inputStream = mActivity.getContentResolver().openInputStream(imageUri);
                // A null stream falls through to the final empty-string return.
                if (inputStream != null) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[8192];
                    int n;
                    try {
                        while ((n = inputStream.read(data)) != -1) {
                            buffer.write(data, 0, n);
                        }
                    } finally {
                        inputStream.close();
                    }
                    byte[] fileBytes = buffer.toByteArray();
                    Log.e(TAG, "readFileAsBase64: read " + fileBytes.length + " bytes via ContentResolver");
                    return Base64.encodeToString(fileBytes, Base64.NO_WRAP);
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                Log.e(TAG, "readFileAsBase64: ContentResolver cursor empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "readFileAsBase64: ContentResolver failed: " + e.getMessage());
        }

        return "";
    }

    private String adaptImagePathForUnity(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        if (imagePath.startsWith("file://") || imagePath.startsWith("content://")) {
            return imagePath;
        }
        return Uri.fromFile(new File(imagePath)).toString();
    }

}
