/*
 * Holds one path and MIME type and hands them to the system media scanner on each scan call.
 */
package com.galrodex.dodlib;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.galrodex.utils.DodLog;

/** Adds one file to the media store through the system's media scanner. */
public class MediaScannerWrapper {
    private final Context mContext;
    private final String mPath;
    private final String mMimeType;

    public MediaScannerWrapper(Context context, String path, String mimeType) {
        mContext = context;
        mPath = path;
        mMimeType = mimeType;
    }

    public void scan() {
        // Returns before the scan finishes; the callback runs later and only logs the resulting
        // URI.
        MediaScannerConnection.scanFile(mContext, new String[]{mPath}, new String[]{mMimeType},
                (path, uri) -> DodLog.i(DodLog.TAG, "scanned " + path + " -> " + uri));
    }
}
