package com.sylevik.zcgame.wzzc.weixin.base;

/**
 * What LoginCallback.onComplete hands over when a login completes. WeChat login results reach the
 * app through WXCallbackActivity and HttpService instead, and no caller reads any field here.
 */
public class UserInfoResponse {
}
