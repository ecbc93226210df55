/*
 * startListen stamps the start time and registers one observer on the internal image table and one
 * on the external one. Each change re-reads its table's newest row on the main thread, and that
 * row is reported only when it is recent, named like a screenshot, and not the path reported last.
 * stopListen unregisters both observers and forgets the last path; setListener may be called at
 * any time, because the listener is read on each change.
 */
package com.galrodex.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Watches the media store for screenshots: on each change it reads the newest image, and reports it when the image
 * was added after listening started and its path names a screenshot.
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";
    /**
     * Only the path and the time added are read from the newest row.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
    /**
     * Matched as substrings of the lower-cased parent folder name plus file name.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture",
            "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"};

    public interface OnScreenShotListener {
        void onShot(String path);
    }

    private final Context mContext;
    /**
     * Observers are bound to the main looper, so the query and the listener both run on the main
     * thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    private long mStartTime;
    /**
     * Consecutive changes often return the same newest row, so a path equal to the last reported
     * one is not reported again.
     */
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        // Keeps the application context, so an Activity passed in is not retained by the manager.
        mContext = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        mStartTime = System.currentTimeMillis();
        // One observer per table, so each change queries the table it came from.
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Descendants are included, so changes to single rows under the table URI also notify.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        // After the next startListen, the same path may be reported again if it passes the new
        // start time.
        mLastPath = null;
    }

    private void handleMediaChange(Uri contentUri) {
        // Sorted newest first, so the first row is the latest image; the cursor is closed by
        // try-with-resources.
        try (Cursor cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // The DATA column can be null; isScreenShot rejects null and empty paths.
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            // DATE_ADDED is in seconds.
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000L;
            if (isScreenShot(path, dateAdded) && !path.equals(mLastPath)) {
                mLastPath = path;
                if (mListener != null) {
                    mListener.onShot(path);
                }
            }
        } catch (Exception e) {
            // A missing column or a denied query ends up here and is only logged, so no report is
            // made.
            Log.e(TAG, "handleMediaChange: " + e);
        }
    }

    private boolean isScreenShot(String path, long dateAdded) {
        // Whole seconds: an image of this second counts as new.
        if (TextUtils.isEmpty(path) || dateAdded < mStartTime / 1000L * 1000L) {
            return false;
        }
        // The folder and the file name tell a screenshot, e.g. "Screenshots/Screenshot_0001.png".
        File file = new File(path);
        File folder = file.getParentFile();
        // Only the immediate folder and the file name are matched, so a keyword higher up the path
        // does not count; Locale.ROOT keeps the lower-casing locale-independent.
        String lower = ((folder == null ? "" : folder.getName() + "/") + file.getName()).toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaObserver(Uri contentUri) {
            // Passing the main-thread handler makes onChange run on the main looper.
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // selfChange is ignored; every change triggers a fresh query of this observer's table.
            handleMediaChange(mContentUri);
        }
    }
}
