/*
 * Turns a named app event into a call to the matching JavaScript function and runs it in the
 * shared main WebView. The download and startup events pass their payload through as the call's
 * argument; the other events call their function with no arguments.
 */
package com.sylevik.zcgame.wzzc.bridge;

import com.sylevik.zcgame.wzzc.core.ui.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;

public class AndroidInterface {
    public static void appPostFunName(String postMsgFunName, String postMsgStr) {
        //拼装js消息发送数据
        String strFunc = "";
        // An unknown name leaves strFunc empty, and appPostToJavaScript skips it. The payload is
        // inserted as raw script text: download_task with {"id":1} gives
        // javascript:AppDownloadCenter({"id":1}).
        if ("download_task".equals(postMsgFunName)) {
            //下载中心任务数据
            strFunc = "javascript:AppDownloadCenter(" + postMsgStr + ")";
        } else if ("role_login".equals(postMsgFunName)) {
            //角色登录
            strFunc = "javascript:AppRoleLogin()";
        } else if ("enter_game".equals(postMsgFunName)) {
            //进入游戏
            strFunc = "javascript:AppEnterGame()";
        } else if ("role_up_grade".equals(postMsgFunName)) {
            //角色升级
            strFunc = "javascript:AppRoleUpgrade()";
        } else if ("role_recharge".equals(postMsgFunName)) {
            //角色充值
            strFunc = "javascript:AppRoleRecharge()";
        } else if ("start_up_list".equals(postMsgFunName)) {
            //启动应用列表
            strFunc = "javascript:AppStartupList(" + postMsgStr + ")";
        }

        appPostToJavaScript(strFunc);
    }

    //发送消息JS函数
    private static void appPostToJavaScript(String noticeText) {
        if (!noticeText.equals("")) {
            // Uses the static MainActivity.mWebView, so that WebView must exist before any event
            // is posted.
            MainActivity.mWebView.evaluateJavascript(noticeText, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //js脚本调用返回值不做处理
                }
            });
        }
    }

}
