/*
 * Inherits all WeChat callback handling unchanged under the wxapi package name.
 */
package com.sylevik.zcgame.wzzc.wxapi;

import com.sylevik.zcgame.wzzc.weixin.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
