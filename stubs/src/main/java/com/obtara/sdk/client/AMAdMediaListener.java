// Stand-in for the "AM" ad network SDK's video listener, com.obtara.sdk.client.AMAdMediaListener.
package com.obtara.sdk.client;

public interface AMAdMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoLoaded(int duration);

    void onVideoReady();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoStop();

    void onVideoCompleted();

    void onVideoClicked();

    void onVideoError(AMError error);
}
