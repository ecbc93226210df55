// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): goes on with a login held for consent.
package cn.jiguang.verifysdk.api;

public interface JVerifyLoginBtClickCallback {
    void login();
}
