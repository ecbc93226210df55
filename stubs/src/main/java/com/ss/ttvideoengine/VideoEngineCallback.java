// Stand-in for Volcengine TTSDK's player callbacks (a video renderer). States: playback 0 stopped, 1 playing,
// 2 paused, 3 error; load 1 playable, 2 stalled, 3 error.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineCallback {
    default void onPrepared(TTVideoEngine engine) {}
    default void onReadyForDisplay(TTVideoEngine engine) {}
    default void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {}
    default void onLoadStateChanged(TTVideoEngine engine, int loadState) {}
    default void onCompletion(TTVideoEngine engine) {}
    default void onError(Error error) {}
}
