// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): click on a custom view of its login page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
