/*
 * Builds and sends the SDK's HTTP requests for startup, share content, update checks, game package
 * names, the login and binding flows and the recommended-game list. Each method starts from the
 * map returned by ToolUtils.getHttpMap, adds its own fields and a "time" value in seconds, and
 * posts it through HttpUtils.post with an anonymous HttpListener. Every callback calls its super
 * implementation first, then parses the subjects string and stores the results in static fields of
 * BoxObject or in the UserLoadInfo singleton. Outcomes reach callers through UGameNetListener
 * authSuccess/authFail, EventBus events, ShowMessageUtils messages, or only the log. The login
 * requests and getUpdateInfo call reSetLoginTimeAndUoCode first, so the timestamp they send
 * matches the freshly computed BoxObject.uuuoCode.
 */
package com.sylevik.zcgame.wzzc.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylevik.zcgame.wzzc.bridge.JniObject;
import com.sylevik.zcgame.wzzc.bus.MsgEvent;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.core.beans.MineLikeBean;
import com.sylevik.zcgame.wzzc.core.beans.ShareBean;
import com.sylevik.zcgame.wzzc.core.beans.UserLoadInfo;
import com.sylevik.zcgame.wzzc.open.UGameNetListener;
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil;
import com.sylevik.zcgame.wzzc.utils.ImageUtil;
import com.sylevik.zcgame.wzzc.utils.LogUtils;
import com.sylevik.zcgame.wzzc.utils.SharedPreferencesUtils;
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils;
import com.sylevik.zcgame.wzzc.utils.StringUtils;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so any state these requests produce or read lives in BoxObject,
 * UserLoadInfo, SharedPreferences or DeviceIdUtil.
 */
public class HttpService {

    /**
     * Every branch of every callback calls either authSuccess or authFail on listener, so listener
     * must be non-null. authSuccess is reached only when the code is 0, the subjects string is
     * non-empty and it parses as a JSON object with an integer "is_first".
     */
    public static void postAppStartup(final Context context, String is_first, final UGameNetListener<HttpResult> listener){
        Map<String,String> param = ToolUtils.getHttpMap(context);
        param.put("mac", ToolUtils.getWifiMACAddress(context.getApplicationContext()));
        param.put("is_first", is_first);
        // The time is whole seconds: 1700000000123 ms divided by 1000 gives 1700000000, and the
        // fraction is dropped by integer division.
        param.put("time", String.valueOf(System.currentTimeMillis()/1000));
        HttpUtils.post(context, false, "https://api.example/boot/startup", param, new HttpListener(){
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if(result.getCode() == 0){
                    if(!TextUtils.isEmpty(result.getSubjects())){
                        try {
                            JSONObject object = new JSONObject(result.getSubjects());
                            // BoxObject.isFirst is assigned before authSuccess, so the listener
                            // can already read it. If the key is missing or not numeric, getInt
                            // throws, isFirst keeps its old value and authFail receives the
                            // exception message.
                            BoxObject.isFirst = object.getInt("is_first");
                            listener.authSuccess(result);
                        } catch (JSONException e) {
                            listener.authFail(e.getMessage());
                        }
                    }else{
                        listener.authFail("返回数据为空");
                    }
                }else{
                    listener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                listener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                listener.authFail(e);
            }
        });
    }
    /**
     * 获取分享信息
     */
    public static void postGetShareContent(final Context context){
        Map<String,String> param = ToolUtils.getHttpMap(context);
        param.put("time", String.valueOf(System.currentTimeMillis()/1000));
        HttpUtils.post(context, false, "https://api.example/share/link", param, new HttpListener(){
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if(result.getCode() == 0){
                    if(!StringUtils.isEmpty(result.getSubjects())){
                        try {
                            JSONObject object = new JSONObject(result.getSubjects());
                            // The ShareBean is created once and then reused, so each later call
                            // overwrites the fields of the same object that other code may already
                            // hold.
                            if(BoxObject.shareInfo == null){
                                BoxObject.shareInfo = new ShareBean();
                            }
                            // The setters run in order, and each getString or getInt throws if its
                            // key is missing. For example, if "pic_url" is absent, the title, URL
                            // and content are already updated, while pic_url and type keep their
                            // earlier values.
                            BoxObject.shareInfo.setShareTitle(object.getString("title"));//分享标题
                            BoxObject.shareInfo.setGameUrl(object.getString("game_url"));//分享URL
                            BoxObject.shareInfo.setContent(object.getString("content"));//分享内容
                            BoxObject.shareInfo.setPicUrl(object.getString("pic_url"));//分享图标
                            BoxObject.shareInfo.setType(object.getInt("type"));//分享类型

                            // The image is fetched from pic_url on a new thread, so this callback
                            // does not wait for it. Until that thread finishes,
                            // shareInfo.getBitmap still returns whatever it held before, or
                            // nothing on the first call.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    BoxObject.shareInfo.setBitmap(ImageUtil.getBitMBitmap(BoxObject.shareInfo.getPicUrl()));
                                }
                            }).start();
                            LogUtils.i(  "获取分享内容成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.i("获取分享内容失败 1111 " + e.getMessage());
                        }
                    }else{
                        LogUtils.i("获取分享内容失败 返回数据为空");
                    }


                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
               LogUtils.i("获取分享内容失败 " + result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                LogUtils.i("获取分享内容异常 " + e);
            }
        });
    }

    /**
     * 获取游戏分享信息
     */
    public static void postGameShareContent(final Context context, String gid, final UGameNetListener<HttpResult> listener){
        Map<String,String> param = ToolUtils.getHttpMap(context);
        param.put("gid",gid);
        param.put("time", String.valueOf(System.currentTimeMillis()/1000));
        HttpUtils.post(context, false, "https://api.example/share/game", param, new HttpListener(){

            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // With a non-zero result code there is no else branch, so listener receives
                // neither authSuccess nor authFail for that response.
                if(result.getCode() == 0){
                    if(!StringUtils.isEmpty(result.getSubjects())){
                        try {
                            JSONObject object = new JSONObject(result.getSubjects());
                            if(BoxObject.gameInfo == null){
                                BoxObject.gameInfo = new ShareBean();
                            }
                            BoxObject.gameInfo.setShareTitle(object.getString("title"));//分享标题
                            BoxObject.gameInfo.setGameUrl(object.getString("game_url"));//分享URL
                            BoxObject.gameInfo.setContent(object.getString("content"));//分享内容
                            BoxObject.gameInfo.setPicUrl(object.getString("pic_url"));//分享图标
                            BoxObject.gameInfo.setType(object.getInt("type"));//分享类型

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    BoxObject.gameInfo.setBitmap(ImageUtil.getBitMBitmap(BoxObject.gameInfo.getPicUrl()));
                                }
                            }).start();
                            // authSuccess runs right after the bitmap thread is started, so the
                            // listener can see gameInfo with its text fields set while its bitmap
                            // is not yet loaded.
                            listener.authSuccess(result);
                            LogUtils.i(  "获取分享内容成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.authFail(e.getMessage());
                            LogUtils.i("获取分享内容失败 1111 " + e.getMessage());
                        }
                    }else{
                        listener.authFail("分享数据为空");
                        LogUtils.i("获取分享内容失败 返回数据为空");
                    }
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                listener.authFail(result.getMessage());
                LogUtils.i("获取分享内容失败 " + result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                listener.authFail(e);
                LogUtils.i("获取分享内容异常 " + e);
            }
        });
    }

    /**
     * 获取最新版本信息
     * @param context
     * @param version
     */
    public static void getUpdateInfo(final Context context,String version) {
        reSetLoginTimeAndUoCode(context);
        Map<String, String> param = ToolUtils.getHttpMap(context);
        param.put("version",version);
        // This uses BoxObject.loginTimeStamp, not the current clock, so it equals the value just
        // folded into uuuoCode by reSetLoginTimeAndUoCode.
        param.put("time",String.valueOf(BoxObject.loginTimeStamp));
        HttpUtils.post(context, false, "https://api.example/sdk/update",param, new HttpListener(){
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if(result.getCode()==0){
                    if(!StringUtils.isEmpty(result.getSubjects())){
                        try {
                            JSONObject object = new JSONObject(result.getSubjects());
                            // updateTurn is set before the two getString calls. If "version" or
                            // "update_pack" is missing, updateTurn stays true while version_online
                            // or updateUrl keep their earlier values. A code of 0 with an empty
                            // subjects string leaves all three untouched.
                            BoxObject.updateTurn = true;
                            BoxObject.version_online = object.getString("version");
                            BoxObject.updateUrl = object.getString("update_pack");

                            LogUtils.i(  "获取版本更新 成功：" + result.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.i("获取版本失败：json异常");
                        }
                    }
                }else{
                    // Only a non-zero code clears updateTurn, and the server message is shown to
                    // the user. Transport failures and exceptions leave updateTurn as it was and
                    // only log.
                    BoxObject.updateTurn = false;
                    ShowMessageUtils.show(context,result.getMessage());
                }

            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("获取版本更新 失败：" + result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                LogUtils.i("获取版本更新 异常：" + e);
            }
        });
    }

    /**
     * 获取所有游戏的包名
     * @param context
     */
    public static void getGamePackName(final Context context){
        Map<String, String> param = ToolUtils.getHttpMap(context);
        param.put("time",String.valueOf(BoxObject.loginTimeStamp));
        HttpUtils.post(context, false, "https://api.example/game/packname", param, new HttpListener(){
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if(result.getCode() == 0){
                    if(!TextUtils.isEmpty(result.getSubjects())){
                        try {
                            JSONArray array = new JSONArray(result.getSubjects());
                            // Each array element must be an object with a string "package" and an
                            // integer "game_id". A JSONException at element i ends the loop, but
                            // entries already put for elements before i stay in the map.
                            for(int i = 0;i<array.length();i++) {
                                JSONObject game = array.getJSONObject(i);
                                String packageName = game.getString("package");
                                // Entries with an empty package name are skipped. Entries are
                                // written only if BoxObject.packNameMap already exists, because
                                // this method never creates the map.
                                if (packageName.length() > 0) {
                                    if (BoxObject.packNameMap != null) {
                                        BoxObject.packNameMap.put(game.getInt("game_id"), game.getString("package"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.e("获取packageName列表 数据解析异常");
                        }
                    }else{
                        LogUtils.d("获取packageName列表 返回数据为空");
                    }
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.d("获取packageName列表 失败" + result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                LogUtils.d("获取packageName列表 异常" + e);
            }
        });
    }

    /**
     * 使用Token快速登陆
     * @param context
     * @param authListener 登陆接口回调
     */
    public static void loginByToken(final Context context, final UGameNetListener authListener) {
        reSetLoginTimeAndUoCode(context);
        Map<String, String> param = ToolUtils.getHttpMap(context);
        param.put("time",String.valueOf(BoxObject.loginTimeStamp));
        HttpUtils.post(context,true, "https://api.example/user/login_by_token", param, new HttpListener(){
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo loadInfo=null;
                // An empty subjects string leaves loadInfo null, which forces the else branch
                // below, so the listener gets exactly one authFail whatever the code was.
                if(!TextUtils.isEmpty(result.getSubjects())){
                    loadInfo = new Gson().fromJson(result.getSubjects(),UserLoadInfo.class);
                }else{
                    LogUtils.i("Token登录失败：实体类转化失败");
                    // the else branch below reports the failure once
                }

                // On success the token is stored in three places: SharedPreferences under "token",
                // BoxObject.loginToken, and DeviceIdUtil keyed by BoxObject.APP_ID. The same token
                // is then copied into the singleton.
                if(result.getCode()==0 && loadInfo!=null){
                    SharedPreferencesUtils.setString(context, "token", loadInfo.getToken());
                    BoxObject.loginToken = loadInfo.getToken();
                    DeviceIdUtil.saveLoginToken(context,BoxObject.APP_ID,BoxObject.loginToken);
                    // The parsed bean is copied field by field into the existing UserLoadInfo
                    // instance instead of replacing it, so code that already holds getInstance()
                    // sees the new values.
                    UserLoadInfo.getInstance().setToken(loadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(loadInfo.getFloat_show());// 浮标显示
                    UserLoadInfo.getInstance().setUser_id(loadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(loadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(loadInfo.getPay_info());
                    UserLoadInfo.getInstance().setBind_status(loadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(loadInfo.getIs_reg());
                    UserLoadInfo.getInstance().setAvatar(loadInfo.getAvatar());
                    UserLoadInfo.getInstance().setNickname(loadInfo.getNickname());
                    LogUtils.i("Token登陆成功");
                    authListener.authSuccess(result);
                }else{
                    LogUtils.i("Token登陆失败" + result.getMessage());
                    authListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                // A transport failure or exception clears the token DeviceIdUtil saved for APP_ID.
                // A server rejection in onSuccess leaves that saved token, the SharedPreferences
                // entry and BoxObject.loginToken unchanged.
                DeviceIdUtil.saveLoginToken(context,BoxObject.APP_ID,"");
                LogUtils.i(  "Token登陆 失败" + result.getMessage());
                authListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                DeviceIdUtil.saveLoginToken(context,BoxObject.APP_ID,"");
                LogUtils.i(  "Token登陆 异常" + e);
                authListener.authFail(e);
            }
        });
    }

    // 手机一键登陆
    public static void loginByOneKey(final Context context,String login_token, final UGameNetListener authListener){
        reSetLoginTimeAndUoCode(context);
        Map<String, String> param = ToolUtils.getHttpMap(context);
        param.put("login_token",login_token);
        param.put("time",String.valueOf(BoxObject.loginTimeStamp));
        HttpUtils.post(context, true, "https://api.example/user/onkey_login", param, new HttpListener(){

            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo loadInfo=null;
                if(!TextUtils.isEmpty(result.getSubjects())){
                    loadInfo = new Gson().fromJson(result.getSubjects(),UserLoadInfo.class);
                }else{
                    LogUtils.i("手机一键登陆失败：实体类转化失败");
                    // the else branch below reports the failure once

                }

                if(result.getCode()==0 && loadInfo!=null){
                    SharedPreferencesUtils.setString(context, "token", loadInfo.getToken());
                    BoxObject.loginToken = loadInfo.getToken();
                    DeviceIdUtil.saveLoginToken(context,BoxObject.APP_ID,BoxObject.loginToken);
                    UserLoadInfo.getInstance().setToken(loadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(loadInfo.getFloat_show());// 浮标显示
                    UserLoadInfo.getInstance().setUser_id(loadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(loadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(loadInfo.getPay_info());
                    UserLoadInfo.getInstance().setBind_status(loadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(loadInfo.getIs_reg());
                    UserLoadInfo.getInstance().setAvatar(loadInfo.getAvatar());
                    UserLoadInfo.getInstance().setNickname(loadInfo.getNickname());
                    LogUtils.i(  "手机一键登陆成功");
                    authListener.authSuccess(result);
                }else{
                    LogUtils.i(  "手机一键登陆失败：" + result.getMessage());
                    authListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i(  "手机一键登陆失败：" + result.getMessage());
                authListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String e) {
                super.onExcetion(e);
                LogUtils.i(  "手机一键登陆异常：" + e);
                authListener.authFail(e);
            }
        });
    }

    /**
     * 获取短信验证码
     */
    public static void getMobileCode(final Context context, String phone) {
        Map<String, String> params = ToolUtils.getHttpMap(context);
        params.put("mobile", phone);
        params.put("client_type", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()/1000));
        HttpUtils.post(context, false,"https://api.example/user/send_code", params, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // The server message is shown whether or not the code is 0. The success log is
                // written only when the code is 0.
                if(result.getCode()==0) LogUtils.i(  "获取验证码 成功");
                ShowMessageUtils.show(context, result.getMessage());
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("获取验证码 失败" + result.getMessage());
                ShowMessageUtils.show(context, result.getMessage());
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                LogUtils.i( "获取验证码 异常" + errorMsg);
                ShowMessageUtils.show(context, errorMsg);
            }
        });
    }

    /**
     * 手机号码登录
     */
    public static void loginByMobileCode(final Context context, final String phone, String code, final UGameNetListener authListener) {
        reSetLoginTimeAndUoCode(context);
        Map<String, String> params = ToolUtils.getHttpMap(context);
        params.put("mobile", phone);
        params.put("sms_code", code);
        params.put("time", String.valueOf(BoxObject.loginTimeStamp));
        HttpUtils.post(context,false, "https://api.example/user/login_by_mobile", params, new HttpListener() {

            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo loadInfo=null;
                if(!TextUtils.isEmpty(result.getSubjects())){
                    loadInfo = new Gson().fromJson(result.getSubjects(),UserLoadInfo.class);
                }else{
                    LogUtils.i("手机验证码登陆失败：实体类转化失败");
                    // the else branch below reports the failure once
                }

                if(result.getCode()==0 && loadInfo!=null){
                    SharedPreferencesUtils.setString(context, "token", loadInfo.getToken());
                    BoxObject.loginToken = loadInfo.getToken();
                    DeviceIdUtil.saveLoginToken(context,BoxObject.APP_ID,BoxObject.loginToken);
                    UserLoadInfo.getInstance().setToken(loadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(loadInfo.getFloat_show());// 浮标显示
                    UserLoadInfo.getInstance().setUser_id(loadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(loadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(loadInfo.getPay_info());
                    UserLoadInfo.getInstance().setBind_status(loadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(loadInfo.getIs_reg());
                    UserLoadInfo.getInstance().setAvatar(loadInfo.getAvatar());
                    UserLoadInfo.getInstance().setNickname(loadInfo.getNickname());
                    LogUtils.i(  "手机验证码登陆成功");
                    authListener.authSuccess(result);
                }else{
                    LogUtils.i(  "手机验证码登陆失败：" + result.getMessage());
                    authListener.authFail(result.getMessage());
                }

            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i(  "手机验证码登陆失败：" + result.getMessage());
                authListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                LogUtils.i( "手机验证码登陆异常：" + errorMsg);
                authListener.authFail(errorMsg);
            }
        });
    }

    /**
     * 微信登陆
     * @param act
     * @param code
     */
    public static void loginByWeiXin(final Context act, final String code){
        reSetLoginTimeAndUoCode(act);


        Map<String, String> params = ToolUtils.getHttpMap(act);
        params.put("wx_code", code);
        params.put("appkey", BoxObject.APP_KEY);//游戏的key
        params.put("package_name", ToolUtils.getPackageName(act));//游戏包名
        params.put("uid", ToolUtils.getUid());
        params.put("suid", ToolUtils.getSuid());
        // appkey, package_name, uid and suid are sent only by the weixin login and bind requests;
        // the other calls rely on the base map alone.
        params.put("time", String.valueOf(BoxObject.loginTimeStamp));

        HttpUtils.post(act, false, "https://api.example/user/wechat_login", params, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if(result.getCode()==0){
                    UserLoadInfo loadInfo=null;
                    if(!TextUtils.isEmpty(result.getSubjects())){
                        loadInfo = new Gson().fromJson(result.getSubjects(),UserLoadInfo.class);
                    }else{
                        LogUtils.i("微信登录失败：实体类转化失败");
                        ShowMessageUtils.show(act, "微信登录失败");
                    }

                    if(result.getCode()==0 && loadInfo!=null){
                        LogUtils.i("微信登录 成功");
                        SharedPreferencesUtils.setString(act, "token", loadInfo.getToken());
                        BoxObject.loginToken = loadInfo.getToken();
                        DeviceIdUtil.saveLoginToken(act,BoxObject.APP_ID,BoxObject.loginToken);
                        UserLoadInfo.getInstance().setToken(loadInfo.getToken());
                        UserLoadInfo.getInstance().setFloat_show(loadInfo.getFloat_show());// 浮标显示
                        UserLoadInfo.getInstance().setUser_id(loadInfo.getUser_id());
                        UserLoadInfo.getInstance().setIdcard_info(loadInfo.getIdcard_info());
                        UserLoadInfo.getInstance().setPay_info(loadInfo.getPay_info());
                        UserLoadInfo.getInstance().setBind_status(loadInfo.getBind_status());
                        UserLoadInfo.getInstance().setIs_reg(loadInfo.getIs_reg());
                        UserLoadInfo.getInstance().setAvatar(loadInfo.getAvatar());
                        UserLoadInfo.getInstance().setNickname(loadInfo.getNickname());

                        // postSticky keeps the event in EventBus, so a subscriber that registers
                        // after this response still receives it. A plain post would reach only
                        // subscribers registered at that moment.
                        EventBus.getDefault().postSticky(new MsgEvent("login",7));
                    }else{
                        LogUtils.i("微信登录失败" +  result.getMessage());
                        ShowMessageUtils.show(act, "微信登录失败");
                    }
                }else{
                    LogUtils.i("微信登录失败：" + result.getMessage());
                    ShowMessageUtils.show(act,"微信登录失败");
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("微信登录失败：" + result.getMessage());
                ShowMessageUtils.show(act,result.getMessage());
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                LogUtils.i("微信登录失败：" + errorMsg);
                ShowMessageUtils.show(act,errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 绑定微信
     * @param code
     */
    public static void bindByWeiXin(final Context context, String code) {
        Map<String, String> params = ToolUtils.getHttpMap(context);
        params.put("wx_code", code);
        params.put("appkey", BoxObject.APP_KEY);//游戏的key
        params.put("package_name", ToolUtils.getPackageName(context));//游戏包名
        params.put("time", String.valueOf(System.currentTimeMillis()/1000));
        HttpUtils.post(context, false, "https://api.example/user/wechat_bind", params, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // onSuccess marks weixin as 1 on the singleton's bind-status object, which must be
                // non-null at this point. It then posts a non-sticky MsgEvent("bind",8), so only
                // subscribers already registered receive it.
                UserLoadInfo.getInstance().getBind_status().setWeixin(1);
                EventBus.getDefault().post(new MsgEvent("bind",8));
                ShowMessageUtils.show(context, result.getMessage());
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                ShowMessageUtils.show(context, result.getMessage());
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                ShowMessageUtils.show(context, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 手机绑定
     * @param context
     * @param code
     */
    public static void bindByMobile(final Context context, String phone, String code, final UGameNetListener authListener){
        Map<String, String> param = ToolUtils.getHttpMap(context);
        param.put("mobile", phone);
        param.put("sms_code", code);
        param.put("time", String.valueOf(System.currentTimeMillis()/1000));
        HttpUtils.post(context,true, "https://api.example/user/mobile_bind", param, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // The flag is changed before authSuccess, so the listener already sees the mobile
                // marked as bound.
                if (result.getCode() == 0) {
                    LogUtils.i("手机绑定 成功");
                    UserLoadInfo.getInstance().getBind_status().setMobile(1);
                    authListener.authSuccess(result);
                } else {
                    LogUtils.i("手机绑定 失败" + result.getMessage());
                    authListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("手机绑定 失败" + result.getMessage());
                authListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                LogUtils.i("手机绑定 异常" + errorMsg);
                authListener.authFail(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 广告列表(首页用户喜好游戏)
     * @param context
     */
    public static void getGuessYouLike(final Context context){
        Map<String, String> param = ToolUtils.getHttpMap(context);
        // Like getGamePackName, this reuses the stored loginTimeStamp without refreshing it.
        param.put("time",String.valueOf(BoxObject.loginTimeStamp));
        HttpUtils.post(context, false, "https://api.example/my/gamelove", param, new HttpListener(){
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if(result.getCode() == 0){
                    if(!TextUtils.isEmpty(result.getSubjects())){
                        try {
                            JSONObject data = new JSONObject(result.getSubjects());
                            // A missing "adv1" or "list" key throws before any bean is added, so
                            // gameLoveList is unchanged and no event is posted.
                            JSONObject object = data.getJSONObject("adv1");
                            JSONArray array = object.getJSONArray("list");
                            for(int i = 0;i<array.length();i++){
                                JSONObject game = array.getJSONObject(i);
                                JSONArray tagArray = game.getJSONArray("show_tags");
                                String tags = "";
                                // The loop adds a comma after every tag, and trimmedTags then
                                // drops the final character. For example, tags ["hot","new"] give
                                // "hot,new," and then "hot,new". An empty tag array stays "".
                                for(int j = 0;j<tagArray.length();j++){
                                    tags = tags.concat(tagArray.getString(j)).concat(",");
                                }
                                // 去掉末尾的逗号
                                String trimmedTags = tags.isEmpty() ? tags : tags.substring(0,(tags.length()-1));
                                MineLikeBean bean = new MineLikeBean(String.valueOf(game.getInt("game_id")), game.getString("game_logo"), game.getString("game_name"), trimmedTags);
                                // Beans are appended to BoxObject.gameLoveList, which is never
                                // cleared here, so calling this twice adds the same games twice. A
                                // JSONException mid-list keeps the beans already added.
                                BoxObject.gameLoveList.add(bean);
                            }
                            // Posted only after the whole list parses. Because it is sticky, a
                            // subscriber that registers later still receives the "guesslike"
                            // event.
                            EventBus.getDefault().postSticky(new MsgEvent("guesslike",3));
                        } catch (JSONException e) {
                            LogUtils.e("获取packageName列表 数据解析异常");
                        }
                    }else{
                        LogUtils.d("获取packageName列表 返回数据为空");
                    }
                }
                LogUtils.i("猜你喜欢 失败" + result.getMessage());
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("猜你喜欢 失败" + result.getMessage());
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                LogUtils.i("猜你喜欢 异常" + errorMsg);
            }
        });

    }

    /**
     * Must run before the caller builds its params, because the callers then read loginTimeStamp
     * for "time". This keeps the time they send equal to the one used to compute uuuoCode.
     */
    private static void reSetLoginTimeAndUoCode(Context context){
        BoxObject.loginTimeStamp = System.currentTimeMillis()/1000;
        // The device UUID is fetched from DeviceIdUtil only while BoxObject.UUID is empty, so
        // after the first call the same UUID is reused.
        if(TextUtils.isEmpty(BoxObject.UUID)){
            BoxObject.UUID = DeviceIdUtil.getDeviceUUId(context,BoxObject.APP_ID);
        }
        // The input is the plain string concatenation of the UUID, the seconds timestamp in
        // decimal and BoxObject.UNID. For example, UUID "u1", timestamp 1700000000 and UNID "n"
        // give "u11700000000n", which is passed to JniObject.getCodeString.
        BoxObject.uuuoCode =  JniObject.getCodeString(BoxObject.UUID + BoxObject.loginTimeStamp + BoxObject.UNID);
        LogUtils.i("sdk UUID:"+BoxObject.UUID);
        LogUtils.i("sdkCode:"+BoxObject.uuuoCode);

    }


}
