// Stand-in for the JVerification one-key sign-in SDK (not served). No operator gateway exists here,
// so the device's own SIM line number stands in for the operator's answer:
// - init(...) marks the SDK ready (isInitSuccess() turns true) and answers code 8000 "init success".
// - checkVerifyEnable(context) is true only when TelephonyManager.getLine1Number() is non-empty
//   (false when the phone-state permission is missing).
// - preLogin(...) answers 7000 when a number is available, else 7001.
// - loginAuth(...) answers 6000 with the login token "onekey:<line number>" (e.g.
//   "onekey:13800138000"), which the backend stand-in's user/onkey_login reads the number back
//   from; without init it answers 6001 "not initialised", without a number 6001 "no SIM number".
//   The third argument is the SIM operator name. No auth page is drawn: the UI config and the
//   auth page listener are kept but not shown; dismissLoginAuthActivity() drops an answer that is
//   still pending and reports 6002 "auth page closed" instead.
// Every answer is delivered on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class JVerificationInterface {
    public static final String TOKEN_PREFIX = "onekey:";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean sInitSuccess;
    private static JVerifyUIConfig sPortraitConfig;
    private static JVerifyUIConfig sLandscapeConfig;
    private static Runnable sPendingAuth;
    private static VerifyListener sPendingListener;

    public static void init(Context context, int timeout, final RequestCallback<String> callback) {
        sInitSuccess = true;
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(8000, "init success");
                }
            });
        }
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        return !TextUtils.isEmpty(lineNumber(context));
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        final boolean enable = sInitSuccess && checkVerifyEnable(context);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(enable ? 7000 : 7001, enable ? "prelogin success" : "no SIM number");
            }
        });
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        sPortraitConfig = portrait;
        sLandscapeConfig = landscape;
    }

    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        final int code;
        final String content;
        String number = lineNumber(context);
        if (!sInitSuccess) {
            code = 6001;
            content = "not initialised";
        } else if (TextUtils.isEmpty(number)) {
            code = 6001;
            content = "no SIM number";
        } else {
            code = 6000;
            content = TOKEN_PREFIX + number;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = tm == null ? "" : tm.getSimOperatorName();
        cancelPending();
        sPendingListener = listener;
        sPendingAuth = new Runnable() {
            @Override
            public void run() {
                sPendingAuth = null;
                sPendingListener = null;
                listener.onResult(code, content, operator);
            }
        };
        sMainHandler.post(sPendingAuth);
    }

    public static void dismissLoginAuthActivity() {
        final VerifyListener listener = sPendingListener;
        if (cancelPending() && listener != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(6002, "auth page closed", "");
                }
            });
        }
    }

    private static boolean cancelPending() {
        if (sPendingAuth == null) {
            return false;
        }
        sMainHandler.removeCallbacks(sPendingAuth);
        sPendingAuth = null;
        sPendingListener = null;
        return true;
    }

    private static String lineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
