// Stand-in for the JVerification SDK (not served): the callback loginAuth(...) answers through;
// on code 6000 content is the login token "onekey:<line number>".
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
