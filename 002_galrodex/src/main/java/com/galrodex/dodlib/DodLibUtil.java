package com.galrodex.dodlib;

import android.content.Context;

import com.galrodex.utils.DodLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DodLibUtil {

    /** The bytes of a file of the game's streaming assets (the APK's assets), or null when it can't be read. */
    public static byte[] LoadStreamAssetFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in);
        } catch (IOException e) {
            DodLog.e(DodLog.TAG, "LoadStreamAssetFile " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /** The stream's whole content as UTF-8 text; closes the stream. */
    public static String ReadText(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(readAll(stream), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
