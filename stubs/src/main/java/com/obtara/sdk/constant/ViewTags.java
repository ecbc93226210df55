// Stand-in for the "AM" ad network SDK's view tags, com.obtara.sdk.constant.ViewTags.
package com.obtara.sdk.constant;

public class ViewTags {
    public static final Object SHAKE_VIEW_TAG = "am_shake_view";
}
