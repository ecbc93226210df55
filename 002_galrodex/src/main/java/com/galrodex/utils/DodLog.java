package com.galrodex.utils;

import android.util.Log;

/** Log output of the plug-in, under one tag. */
public class DodLog {
    public static final String TAG = "DodLib";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
