// Stand-in for the Kuaishou ad network SDK's native extras, com.kwad.sdk.api.model.NativeAdExtraData.
package com.kwad.sdk.api.model;

public class NativeAdExtraData {
    public NativeAdExtraData setEnableShake(boolean enable) { return this; }
    public NativeAdExtraData setEnableRotate(boolean enable) { return this; }
}
