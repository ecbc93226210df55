// Stand-in for the "AM" ad network SDK's media view, com.obtara.sdk.client.AMAdMediaView.
package com.obtara.sdk.client;

import android.content.Context;
import android.widget.FrameLayout;

public class AMAdMediaView extends FrameLayout {
    public AMAdMediaView(Context context) {
        super(context);
    }
}
