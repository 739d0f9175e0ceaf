/*
 * Single-method callback that receives a UserInfoResponse when login completes.
 */
package com.sylevik.zcgame.wzzc.weixin.base;

public interface LoginCallback {
    /**
     * 登陆回调
     */
    void onComplete(UserInfoResponse userInfoResponse);
}
