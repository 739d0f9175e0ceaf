/*
 * Fluent entry point for login, used as getInstance, then callback, platform and login, in that
 * order. platform binds the WeixinComponent using the weakly held context. Calling login before
 * platform does nothing and returns null.
 */
package com.sylevik.zcgame.wzzc.weixin.api;

import android.content.Context;

import com.sylevik.zcgame.wzzc.weixin.WeixinComponent;
import com.sylevik.zcgame.wzzc.weixin.base.BaseComponent;
import com.sylevik.zcgame.wzzc.weixin.base.LoginCallback;

import java.lang.ref.WeakReference;

public class LoginApi {
    private BaseComponent _component;
    private LoginCallback _callback;
    private static LoginApi _instance;
    private static WeakReference<Context> wr;

    private LoginApi(Context context) {
        wr = new WeakReference<Context>(context);
    }

    public static LoginApi getInstance(Context context) {
        // A new instance, with empty callback and component, is made only once the stored context
        // has been collected. Otherwise the passed context is ignored.
        if (_instance == null || wr.get() == null) {
            _instance = new LoginApi(context);
        }
        return _instance;
    }

    public LoginApi callback(LoginCallback callback) {
        this._callback = callback;
        return this;
    }

    public LoginApi platform() {
        if (wr.get() == null) {
            throw new IllegalStateException("Please call LoginApi.getInstance(context), context is null");
        }
        this._component = WeixinComponent.getInstance(wr.get());
        return this;
    }

    public BaseComponent login() {
        if (this._component != null) {
            this._component.login(this._callback);
        }
        return this._component;
    }
}
