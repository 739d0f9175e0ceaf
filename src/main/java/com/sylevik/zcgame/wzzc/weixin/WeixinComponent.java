/*
 * Starts WeChat authorization with scope snsapi_userinfo and stores a fresh random state in the
 * static authState field, which WXCallbackActivity compares against and clears. Instances are
 * cached only through a weak reference, so a new one is built whenever the previous one was
 * collected. login stores the callback in the inherited field before sending the request.
 */
package com.sylevik.zcgame.wzzc.weixin;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.sylevik.zcgame.wzzc.weixin.base.BaseComponent;
import com.sylevik.zcgame.wzzc.weixin.base.LoginCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.SecureRandom;

public class WeixinComponent extends BaseComponent {
    protected IWXAPI wxapi;
    private static WeakReference<WeixinComponent> weakReference;
    private static final SecureRandom STATE_RANDOM = new SecureRandom();
    /**
     * Holds only the latest state, so starting a second login invalidates the first.
     */
    static volatile String authState;

    private WeixinComponent(Context context) {
        wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WX_APP_ID", true);
    }

    public static WeixinComponent getInstance(Context context){
        // Nothing else here holds the instance strongly, so callers must keep their own reference
        // or a later call may build a fresh object without the callback.
        if(weakReference==null||weakReference.get()==null){
            WeixinComponent weixinComponent = new WeixinComponent(context);
            weakReference = new WeakReference<WeixinComponent>(weixinComponent);
        }
        return weakReference.get();
    }

    @Override
    protected String getSource() {
        return "weixin";
    }

    @Override
    public void login(final LoginCallback callback) {
        this.loginCallback = callback;
        if (wxapi != null && wxapi.isWXAppInstalled()) {
            wxapi.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // 130 random bits rendered in base 32 give at most 26 characters, since each digit
            // covers 5 bits.
            String state = new BigInteger(130, STATE_RANDOM).toString(32);
            authState = state;
            req.state = state;
            wxapi.sendReq(req);
        } else {
            // No request is sent here, and authState keeps its previous value.
            Toast.makeText(BaseApplication.lAContext, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
