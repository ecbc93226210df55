// Stand-in for Volcengine TTSDK's video player (a renderer): it draws no frames. prepare() opens the media URL and
// reads the length from the MP4 header (moov/mvhd); then play, pause, seek and the position run on a clock, and
// the end of the media reports completion. Errors: domain "http" with the HTTP status, "io" (-1, unreadable),
// "format" (-2, no MP4 header found).
package com.ss.ttvideoengine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import com.ss.ttvideoengine.source.DirectUrlSource;
import com.ss.ttvideoengine.utils.Error;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TTVideoEngine {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<VideoEngineCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Runnable completion = this::complete;
    private String url;
    private Surface surface;
    private int startTime, durationMs, positionMs, generation;
    private long playingSince;
    private boolean prepared, preparing, playing, playWhenPrepared, released;

    /**
     * The engine type is ignored in this stub; the real player uses it to choose its engine
     * implementation.
     */
    public TTVideoEngine(Context context, int engineType) {
        this.context = context.getApplicationContext();
    }

    public static String computeMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addVideoEngineCallback(VideoEngineCallback callback) { callbacks.add(callback); }

    public void removeVideoEngineCallback(VideoEngineCallback callback) { callbacks.remove(callback); }

    public void setStrategySource(DirectUrlSource source) {
        url = source.items().isEmpty() ? null : source.items().get(0).url;
    }

    public void setStartTime(int ms) { startTime = ms; }

    public void setSurface(Surface newSurface) {
        boolean attached = surface == null && newSurface != null;
        surface = newSurface;
        if (attached && prepared) for (VideoEngineCallback c : callbacks) c.onReadyForDisplay(this);
    }

    /** How the frames fit the view; the stand-in draws none. */
    public void setDisplayMode(View view, int mode) {}

    public void prepare() {
        if (released || preparing || prepared) return;
        preparing = true;
        final int gen = ++generation;
        final String source = url;
        new Thread(() -> {
            Error error = null;
            int duration = 0;
            try {
                duration = readDurationMs(source);
                if (duration < 0) error = new Error("format", -2);
            } catch (HttpStatusException e) {
                error = new Error("http", e.status);
            } catch (IOException | RuntimeException e) {
                error = new Error("io", -1);
            }
            final Error failure = error;
            final int length = duration;
            main.post(() -> onPrepareDone(gen, failure, length));
        }, "TTVideoEngine-prepare").start();
    }

    private void onPrepareDone(int gen, Error error, int length) {
        if (gen != generation || released) return;
        preparing = false;
        if (error != null) {
            for (VideoEngineCallback c : callbacks) c.onError(error);
            return;
        }
        prepared = true;
        durationMs = length;
        positionMs = Math.max(0, Math.min(startTime, length));
        // Load state 1 is reported once and never changes, so no buffering stalls are reported
        // here, unlike a real player waiting for data.
        for (VideoEngineCallback c : callbacks) c.onLoadStateChanged(this, 1);
        for (VideoEngineCallback c : callbacks) c.onPrepared(this);
        if (surface != null) for (VideoEngineCallback c : callbacks) c.onReadyForDisplay(this);
        if (playWhenPrepared) play();
    }

    public void play() {
        if (released) return;
        if (!prepared) {
            playWhenPrepared = true;
            prepare();
            return;
        }
        playWhenPrepared = false;
        if (playing) return;
        if (positionMs >= durationMs) positionMs = 0;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        main.postDelayed(completion, durationMs - positionMs);
        for (VideoEngineCallback c : callbacks) c.onPlaybackStateChanged(this, 1);
    }

    public void pause() {
        playWhenPrepared = false;
        if (!playing) return;
        positionMs = getCurrentPlaybackTime();
        playing = false;
        main.removeCallbacks(completion);
        for (VideoEngineCallback c : callbacks) c.onPlaybackStateChanged(this, 2);
    }

    public void seekTo(int ms, SeekCompletionListener listener) {
        positionMs = Math.max(0, Math.min(ms, durationMs));
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            main.removeCallbacks(completion);
            main.postDelayed(completion, durationMs - positionMs);
        }
        // The listener runs synchronously, with the prepared flag, before seekTo returns; a real
        // seek reports completion later, once the new position is reached.
        if (listener != null) listener.onCompletion(prepared);
    }

    public void stop() {
        boolean wasActive = prepared;
        generation++;
        main.removeCallbacks(completion);
        prepared = preparing = playing = playWhenPrepared = false;
        positionMs = 0;
        if (wasActive) for (VideoEngineCallback c : callbacks) c.onPlaybackStateChanged(this, 0);
    }

    public void release() {
        stop();
        released = true;
        callbacks.clear();
    }

    public boolean isReleased() { return released; }

    public int getDuration() { return durationMs; }

    public int getCurrentPlaybackTime() {
        if (!playing) return positionMs;
        return (int) Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSince);
    }

    private void complete() {
        positionMs = durationMs;
        playing = false;
        for (VideoEngineCallback c : callbacks) c.onPlaybackStateChanged(this, 0);
        for (VideoEngineCallback c : callbacks) c.onCompletion(this);
    }

    private static final class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    /** The media length in ms from the MP4 movie header, or -1 when the stream has none. */
    private int readDurationMs(String source) throws IOException {
        // Only an MP4 movie header is understood here, so streams the real player can play, such
        // as HLS playlists, fail in this stub with the "format" error.
        if (source == null || source.isEmpty()) throw new IOException("no media url");
        InputStream in;
        Uri uri = Uri.parse(source);
        if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
            in = context.getContentResolver().openInputStream(uri);
        } else {
            URLConnection connection = new URL(source).openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            if (connection instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status / 100 != 2) throw new HttpStatusException(status);
            }
            in = connection.getInputStream();
        }
        try (DataInputStream data = new DataInputStream(in)) {
            return findMvhd(data, Long.MAX_VALUE);
        }
    }

    private static int findMvhd(DataInputStream in, long limit) throws IOException {
        long read = 0;
        while (read + 8 <= limit) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xFFFFFFFFL;
                type = in.readInt();
            } catch (EOFException e) {
                return -1;
            }
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = limit - read;
            }
            if (size < header) return -1;
            if (type == 0x6d6f6f76) { // moov
                return findMvhd(in, size - header);
            }
            if (type == 0x6d766864) { // mvhd
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return timescale == 0 ? -1 : (int) Math.min(Integer.MAX_VALUE, duration * 1000 / timescale);
            }
            long skip = size - header;
            while (skip > 0) {
                int n = in.skipBytes((int) Math.min(skip, 1 << 20));
                if (n <= 0) return -1;
                skip -= n;
            }
            read += size;
        }
        return -1;
    }
}
