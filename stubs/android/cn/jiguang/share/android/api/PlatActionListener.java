// Stand-in for the JShare SDK (not served): told whether a share reached the platform's app.
package cn.jiguang.share.android.api;

public interface PlatActionListener {
    void onComplete(String platform, ShareParams params);

    void onError(String platform, int errorCode, Throwable error);
}
