// Stand-in for the JVerification SDK (not served): receives auth page events (the app reads
// 6 = agreement checked, 7 = unchecked). The stand-in draws no auth page, so it sends none.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
