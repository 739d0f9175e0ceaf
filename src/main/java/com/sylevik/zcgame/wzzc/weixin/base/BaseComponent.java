/*
 * Common base for login providers; subclasses such as WeixinComponent store the caller's callback
 * in loginCallback, exposed through getLoginCallback.
 */
package com.sylevik.zcgame.wzzc.weixin.base;

import android.content.Intent;

public abstract class BaseComponent {
    protected LoginCallback loginCallback;

    protected abstract String getSource();
    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public abstract void login(LoginCallback callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
