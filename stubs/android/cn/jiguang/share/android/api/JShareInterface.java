// Stand-in for the JShare SDK (not served). init keeps the application context and the platform
// config. share(platform, params, listener) hands the share to the WeChat app (package
// com.tencent.mm) as an ACTION_SEND text/plain intent started in a new task, for both Wechat.Name
// and WechatMoments.Name: shareType 1 sends params' text; any other type sends title, text and url,
// one per line (empty parts left out), with the title also as EXTRA_SUBJECT. The listener, when
// given, gets onComplete once WeChat's share screen is started, or onError when nothing can take
// the intent (WeChat not installed, code 40009) or init was not called (code 40001).
package cn.jiguang.share.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class JShareInterface {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static Context sContext;
    private static PlatformConfig sConfig;

    public static void init(Context context, PlatformConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    public static void share(String platform, ShareParams params, PlatActionListener listener) {
        if (sContext == null) {
            if (listener != null) {
                listener.onError(platform, 40001, new IllegalStateException("JShareInterface.init was not called"));
            }
            return;
        }
        String text;
        if (params.getShareType() == 1) {
            text = params.getText();
        } else {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{params.getTitle(), params.getText(), params.getUrl()}) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(part);
                }
            }
            text = sb.toString();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(params.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        intent.setPackage(WECHAT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, 40009, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(platform, params);
        }
    }
}
