// Stand-in for the "AM" ad network SDK's remote settings, com.obtara.sdk.config.RemoteConfig (basic shake mode).
package com.obtara.sdk.config;

public class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** 1 = advanced (accelerometer and gravity), otherwise basic. */
    public int getShakeMode() {
        return 0;
    }
}
