// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): result of loginAuth; content is the
// login token on code 6000.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject operatorReturn);
}
