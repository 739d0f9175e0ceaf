// Stand-in for the JVerification SDK (not served): the callback preLogin(...) answers through.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
