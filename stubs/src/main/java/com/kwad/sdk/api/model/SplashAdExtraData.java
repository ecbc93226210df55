// Stand-in for the Kuaishou ad network SDK's splash extras, com.kwad.sdk.api.model.SplashAdExtraData.
package com.kwad.sdk.api.model;

public class SplashAdExtraData {
    public void setDisableShakeStatus(boolean disable) { }
    public void setDisableRotateStatus(boolean disable) { }
}
