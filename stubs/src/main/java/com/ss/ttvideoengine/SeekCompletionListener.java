// Stand-in for Volcengine TTSDK's seek result listener (a video renderer).
package com.ss.ttvideoengine;

public interface SeekCompletionListener {
    void onCompletion(boolean success);
}
