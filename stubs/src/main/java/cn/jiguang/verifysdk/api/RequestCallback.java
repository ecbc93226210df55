// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): result of init and dismiss.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T content);
}
