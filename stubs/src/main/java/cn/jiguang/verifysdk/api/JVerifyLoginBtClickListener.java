// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): the login button was tapped while the
// privacy box is unticked; callback.login() goes on with the login.
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import java.util.List;

public interface JVerifyLoginBtClickListener {
    void onClicked(Context context, Activity activity, List<PrivacyBean> privacyBeans, JVerifyLoginBtClickCallback callback);
}
