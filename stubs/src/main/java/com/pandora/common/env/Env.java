// Stand-in for Volcengine TTSDK's start-up (a video renderer): the stand-in player (com.ss.ttvideoengine) needs no
// app id, licence or cache, so starting only checks that a config was built.
package com.pandora.common.env;

import com.pandora.common.env.config.Config;

public final class Env {
    private Env() {}

    public static void start(Config config) {
        if (config == null) throw new IllegalArgumentException("config is null");
    }
}
