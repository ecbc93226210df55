// Stand-in for Volcengine TTSDK's player error (a video renderer); see TTVideoEngine for the codes.
package com.ss.ttvideoengine.utils;

public class Error {
    public final int code;
    public final String domain;

    public Error(String domain, int code) {
        this.domain = domain;
        this.code = code;
    }
}
