// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): options of one loginAuth call.
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    boolean autoFinish = true;
    int timeout;

    public void setAutoFinish(boolean autoFinish) { this.autoFinish = autoFinish; }

    /** Time allowed to open the login page, in milliseconds. */
    public void setTimeout(int timeout) { this.timeout = timeout; }
}
