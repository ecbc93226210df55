/*
 * Keeps a disk cache of images keyed by a hash of each url, filled either by downloading over
 * HttpURLConnection or by compressing a Bitmap passed in by the caller. Each writer first fills
 * its own temporary file in the cache directory and checks that it decodes as an image. It then
 * renames that file onto the final name while holding a striped lock chosen by the url, so cache
 * entries are only created by renaming a fully written file. Live connections are kept per url and
 * task id, so cancelDownload on another thread can disconnect a running download. Until
 * setCacheDir gets a non-empty path, every lookup and write returns null, false or does nothing.
 */
package com.lantedex.mapping.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lantedex.mapping.util.HashUtils;
import com.lantedex.utils.log.ErrorLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
    public static final int CONNECT_TIMEOUT = 10000;

    public static final int READ_TIMEOUT = 10000;

    public static final int BUFFER_SIZE = 8192;

    public static final int LOCK_COUNT = 64;
    /**
     * Fixed pool of LOCK_COUNT monitors; lockFor maps every url onto one of them, so two urls can
     * share a lock but one url always gets the same one.
     */
    public final Object[] locks = createLocks();

    /**
     * Connections currently downloading, keyed by taskKey, so cancelDownload can find them;
     * entries are removed in downloadFile's finally block.
     */
    public final ConcurrentHashMap<String, HttpURLConnection> connections = new ConcurrentHashMap<>();

    /**
     * Empty means no cache directory: cacheFile, tempFile and ensureCacheDir then return null.
     */
    public String cacheDir = "";

    // Cache file name derived from the url's hash
    public final String hashName(String url) {
        return HashUtils.hash(url.getBytes());
    }

    /**
     * Fully decodes the file into memory; catching Throwable also turns an OutOfMemoryError from a
     * large image into a logged null.
     */
    public final Bitmap decodeBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return null;
    }

    /**
     * Returns the absolute path of a valid cached image for the url, downloading it first if
     * needed, or null on an empty url, no cache directory, a non-2xx status, cancellation, invalid
     * content or any thrown error.
     */
    public String downloadFile(String url, long taskId, CancelChecker cancelChecker) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File tempFile = null;
        try {
            if (ensureCacheDir() == null || TextUtils.isEmpty(url)) {
                return null;
            }

            // hasValidCache also deletes a cached file that no longer decodes, so that case falls
            // through to a fresh download.
            if (hasValidCache(url)) {
                return getCachedPath(url);
            }

            if (isCancelled(cancelChecker)) {
                return null;
            }

            // The temp name carries the task id, so concurrent downloads of the same url write to
            // separate files; a leftover from an earlier run with the same id is removed first.
            tempFile = tempFile(url, taskId);
            deleteFile(tempFile);
            conn = openConnection(url);
            // Registered before getResponseCode, so a cancel can reach the connection while it is
            // still connecting or reading.
            connections.put(taskKey(url, taskId), conn);

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }

            is = conn.getInputStream();
            if (is == null) {
                return null;
            }
            fos = new FileOutputStream(tempFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Checked once per buffer of up to 8192 bytes, so a cancel stops the copy within
                // one chunk.
                if (isCancelled(cancelChecker)) {
                    return null;
                }
                fos.write(buffer, 0, read);
            }
            fos.flush();
            // Closed and nulled before validation so the length and header checks see every byte
            // and the finally block does not close it again.
            close(fos);
            fos = null;

            if (isCancelled(cancelChecker) || tempFile.length() <= 0 || !isValidImage(tempFile)) {
                return null;
            }

            // Publishing happens under the url's lock; if another task stored the same url since
            // the first check, its file is kept and this temp copy dropped.
            synchronized (lockFor(url)) {
                if (isCancelled(cancelChecker)) {
                    return null;
                }
                if (hasValidCache(url)) {
                    deleteFile(tempFile);
                    return getCachedPath(url);
                }
                File cacheFile = cacheFile(url);
                replaceFile(tempFile, cacheFile);
                // Checked again after the rename; a file that fails here is removed rather than
                // left as a cache entry.
                if (isValidImage(cacheFile)) {
                    return cacheFile.getAbsolutePath();
                }
                deleteFile(cacheFile);
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        } finally {
            connections.remove(taskKey(url, taskId));
            close(is);
            close(fos);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temp file no longer exists, so this only removes
            // partial or rejected downloads.
            deleteFile(tempFile);
        }
        return null;
    }

    /**
     * A null checker means the operation cannot be cancelled this way.
     */
    public final boolean isCancelled(CancelChecker cancelChecker) {
        return cancelChecker != null && cancelChecker.isCancelled();
    }

    /**
     * Does nothing if that url and task id has no registered connection, for example before
     * downloadFile registers it or after it finished.
     */
    public void cancelDownload(String url, long taskId) {
        try {
            HttpURLConnection conn = connections.remove(taskKey(url, taskId));
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * For example url "img" with task 7 gives "img#7"; downloadFile and cancelDownload must build
     * the same key.
     */
    public final String taskKey(String url, long taskId) {
        return url + "#" + taskId;
    }

    public void deleteCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same lock as the publish step in downloadFile and saveBitmap, so a delete cannot
        // interleave with a rename onto this name.
        synchronized (lockFor(url)) {
            deleteFile(cacheFile(url));
        }
    }

    public void deleteTempFile(String url, long taskId) {
        deleteFile(tempFile(url, taskId));
    }

    public String getCachedPath(String url) {
        File cacheFile = cacheFile(url);
        if (cacheFile == null) {
            return null;
        }
        return cacheFile.getAbsolutePath();
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = (cacheDir == null ? "" : cacheDir);
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * Besides answering, deletes a cached file that exists but fails isValidImage.
     */
    public boolean hasValidCache(String url) {
        File cacheFile = cacheFile(url);
        if (cacheFile == null || !cacheFile.exists() || cacheFile.length() <= 0) {
            return false;
        }
        if (!isValidImage(cacheFile)) {
            deleteFile(cacheFile);
            return false;
        }
        return true;
    }

    public Bitmap getCachedBitmap(String url) {
        File cacheFile = cacheFile(url);
        if (cacheFile == null || !cacheFile.exists() || cacheFile.length() <= 0) {
            return null;
        }
        // hasValidCache repeats the size checks and reads the header, deleting a non-image file,
        // before the full decode.
        return hasValidCache(url) ? decodeBitmap(cacheFile) : null;
    }

    /**
     * Stores the bitmap as JPEG at quality 90 under the url's cache name; nothing happens for an
     * empty url, a null or recycled bitmap, or no cache directory.
     */
    public void saveBitmap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File tempFile = null;
        OutputStream fos = null;
        try {
            File dir = ensureCacheDir();
            if (dir == null) {
                return;
            }
            String filename = hashName(url);
            // System.nanoTime in the name keeps two saves of the same url from writing into one
            // temp file.
            tempFile = new File(dir, filename + ".manual.tmp." + System.nanoTime());
            fos = new FileOutputStream(tempFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                deleteFile(tempFile);
                return;
            }
            fos.flush();
            if (tempFile.length() <= 0) {
                deleteFile(tempFile);
                return;
            }
            synchronized (lockFor(url)) {
                replaceFile(tempFile, new File(dir, filename));
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
            deleteFile(tempFile);
        } finally {
            close(fos);
        }
    }

    public final File ensureCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        File file = new File(cacheDir);
        // mkdirs creates missing parents; a path that exists as a plain file yields null.
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file.isDirectory() ? file : null;
    }

    public final File cacheFile(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        return new File(cacheDir, hashName(url));
    }

    public final File tempFile(String url, long taskId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        // Example: hash h and task 7 give h.tmp.7 inside the cache directory.
        return new File(cacheDir, hashName(url) + ".tmp." + taskId);
    }

    public final HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Bypasses the HTTP layer's own cache; redirects are followed, and connect and read each
        // time out after 10 seconds.
        conn.setUseCaches(false);
        return conn;
    }

    public final boolean isValidImage(File file) {
        if (file == null || !file.exists() || file.length() <= 0) {
            return false;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, filling outWidth, outHeight and outMimeType without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            // A missing mime type is accepted; otherwise it must contain image, ignoring case.
            return TextUtils.isEmpty(options.outMimeType) || options.outMimeType.toLowerCase().contains("image");
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return false;
    }

    // Moves source onto target, keeping a backup of an existing target until the move succeeds
    public final void replaceFile(File source, File target) throws IOException {
        if (source == null || target == null || !source.exists()) {
            throw new IOException("source file invalid");
        }
        File backup = null;
        // The old target is renamed aside rather than deleted so it can be put back if the second
        // rename fails.
        if (target.exists()) {
            backup = new File(target.getAbsolutePath() + ".bak." + System.nanoTime());
            if (!target.renameTo(backup)) {
                throw new IOException("backup target failed");
            }
        }
        if (!source.renameTo(target)) {
            if (backup != null && backup.exists()) {
                ErrorLogger.logMessage("image cache restore:" + backup.renameTo(target));
            }
            throw new IOException("rename target failed");
        }
        deleteFile(backup);
    }

    // Striped lock picked by the hash of the url
    public final Object lockFor(String url) {
        // The mask clears the sign bit so the index is never negative; a hashCode of -5 becomes
        // 2147483643, which modulo 64 is slot 59.
        int index = (hashName(url).hashCode() & 0x7fffffff) % locks.length;
        return locks[index];
    }

    public final Object[] createLocks() {
        Object[] ret = new Object[LOCK_COUNT];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new Object();
        }
        return ret;
    }

    /**
     * Never throws; the result of delete is only logged.
     */
    public final void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                ErrorLogger.logMessage("image cache delete:" + file.delete());
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    public final void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    public interface CancelChecker {
        boolean isCancelled();
    }
}
