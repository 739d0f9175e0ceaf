// Stand-in for the JVerification SDK (not served): the callback init(...) answers through.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
