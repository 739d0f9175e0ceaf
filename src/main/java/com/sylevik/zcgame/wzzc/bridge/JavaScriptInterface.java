/*
 * Exposes the methods the web page calls through the WebView JavaScript bridge. These create,
 * pause, resume and remove game downloads, launch installed games, and return clipboard text, the
 * version and a signed parameter set. Others send navigation or share events over EventBus.
 * Download methods parse a JSON string from the page, look the task up by game id in the download
 * manager and act on it; a finished download triggers APK installation and then a status reset.
 * Installed-state checks go through BoxObject.packNameMap, which maps a game id to a package name.
 * The downloadManager and downloadInfo fields are overwritten by each call rather than kept per
 * task.
 */
package com.sylevik.zcgame.wzzc.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.sylevik.filedownloader.DownloadService;
import com.sylevik.filedownloader.callback.DownloadManager;
import com.sylevik.filedownloader.domain.DownloadInfo;
import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.sylevik.zcgame.wzzc.bus.MsgEvent;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.db.beans.GameInfoBean;
import com.sylevik.zcgame.wzzc.http.HttpResult;
import com.sylevik.zcgame.wzzc.http.HttpService;
import com.sylevik.zcgame.wzzc.open.UGameNetListener;
import com.sylevik.zcgame.wzzc.utils.LogUtils;
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils;
import com.sylevik.zcgame.wzzc.utils.StringUtils;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;
import com.sylevik.zcgame.wzzc.utils.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @JavascriptInterface webview appjs交互核心类
 */
public class JavaScriptInterface {
    /**
     * Used for the application context, installing and launching APKs, clipboard access and
     * messages.
     */
    private final Activity activity;
    /**
     * Both fields are reassigned by every download call, so listeners capture a local final copy
     * of the task instead of reading downloadInfo later.
     */
    private DownloadManager downloadManager;
    private DownloadInfo downloadInfo;


    public JavaScriptInterface(Activity activity) {
        this.activity = activity;
    }


    /**
     * 返回APK版本号
     */
    @JavascriptInterface
    public String getVersion() {
        // Concatenating with an empty string turns the numeric version code into text for the
        // page.
        return "" + Utils.getVersionCode(activity);
    }

    /**
     * 下载创建
     *
     * @param loadStartInfo 包含游戏id/下载地址/游戏名/icon/备注/红包/礼包/标签
     */
    @JavascriptInterface
    public void downloadCreate(final String loadStartInfo) {
        try {
            JSONObject loadJson = new JSONObject(loadStartInfo);
            // game_id and download_url are required; a missing or mistyped value throws
            // JSONException, which is caught below and ends the call with nothing started.
            int game_id = loadJson.getInt("game_id");
            String url = loadJson.getString("download_url");
            String gamename = "";
            // Optional keys are found by a substring search over the raw JSON text. If that text
            // appears anywhere, even inside another value, getString runs and throws when the key
            // itself is absent.
            if (loadStartInfo.contains("game_name")) {
                gamename = loadJson.getString("game_name");
            }
            String logourl = "";
            if (loadStartInfo.contains("game_logo")) {
                logourl = loadJson.getString("game_logo");
            }
            String remark = "";
            if (loadStartInfo.contains("remark")) {
                remark = loadJson.getString("remark");
            }
            int isRedpack = 0;
            if (loadStartInfo.contains("is_redpack")) {
                isRedpack = loadJson.getInt("is_redpack");
            }
            int isGift = 0;
            if (loadStartInfo.contains("is_gift")) {
                isGift = loadJson.getInt("is_gift");
            }
            //游戏标签读取 ,show_tags
            String strTagsList = "";
            if (loadStartInfo.contains("show_tags")) {
                JSONArray tagsList = loadJson.getJSONArray("show_tags");
                // Joins the tags with commas and then trims the last comma: ["rpg","pk"] builds
                // "rpg,pk," and becomes "rpg,pk"; an empty array leaves an empty string.
                for (int idx = 0; idx < tagsList.length(); idx++) {
                    strTagsList = strTagsList.concat(tagsList.getString(idx)).concat(",");
                }
                //去掉末尾的逗号
                if (strTagsList.length() > 0) {
                    strTagsList = strTagsList.substring(0, strTagsList.length() - 1);
                }
            }
            //游戏是否已安装
            boolean isInstalls = false;
            if (BoxObject.packNameMap != null) {
                for (Map.Entry<Integer, String> entry : BoxObject.packNameMap.entrySet()) {
                    // The Integer key is unboxed before being compared with the int id, so the
                    // match is by value.
                    if (entry.getKey() == game_id) {
                        if (ToolUtils.isPackageInstallation(BaseApplication.lAContext.getApplicationContext(), entry.getValue())) {
                            isInstalls = true;
                        }
                    }
                }
            }

            downloadManager = DownloadService.getDownloadManager(activity.getApplicationContext());
            // The manager keys tasks by string, so the int id is converted with String.valueOf.
            downloadInfo = downloadManager.getDownloadById(String.valueOf(game_id));
            if (downloadInfo != null) {
                // An existing task for a game that is not installed gets a fresh listener and is
                // started again; for an installed game it is only added to the manager's list.
                if (!isInstalls) {
                    final DownloadInfo task = downloadInfo;
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                        @Override
                        public void onRefresh() {
                        }

                        @Override
                        public void onDownloadSuccess() {
                            super.onDownloadSuccess();
                            // On success the APK at the task's path is handed to the installer
                            // first, and only then is the task status reset.
                            ToolUtils.installApk(activity, new File(task.getPath()));
                            downloadManager.resetStatus(task);
                        }
                    });
                    downloadManager.download(downloadInfo);
                } else {
                    //已安装应用加入列表
                    downloadManager.pushList(downloadInfo);
                }
            } else {
                // Files go to the app's external files directory under down, created on demand;
                // game 42, for example, saves to that directory as down/42.apk.
                File saveFile = new File(BaseApplication.lAContext.getExternalFilesDir(null).getAbsolutePath(), "down");
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }
                //获取下载目录
                String baseSavePath = saveFile.getAbsolutePath();
                String savePath = baseSavePath
                        .concat("/")
                        .concat(String.valueOf(game_id))
                        .concat(".apk");
                // build() throws an unchecked DownloadException on an empty URL, and the
                // JSONException handler does not catch it.
                downloadInfo = new DownloadInfo.Builder()
                        .setUrl(url)
                        .setId(String.valueOf(game_id))
                        .setGame_logo(logourl)
                        .setGame_name(gamename)
                        .setRemark(remark)
                        .setShow_tags(strTagsList)
                        .setPath(savePath)
                        .setIs_redpack(isRedpack)
                        .setIs_gift(isGift)
                        .build();
                final DownloadInfo task = downloadInfo;
                downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onDownloadSuccess() {
                        super.onDownloadSuccess();
                        ToolUtils.installApk(activity, new File(task.getPath()));
                        LogUtils.i("look link resetStatus");
                        downloadManager.resetStatus(task);
                    }
                });
                // Even for an installed game the new task is created and listed, just not
                // downloaded.
                if (!isInstalls) {
                    downloadManager.download(downloadInfo);
                } else {
                    downloadManager.pushList(downloadInfo);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载暂停
     */
    @JavascriptInterface
    public void downloadSuspend(String gameInfo) {
        try {
            JSONObject loadJson = new JSONObject(gameInfo);
            int id = loadJson.getInt("id");
            downloadManager = DownloadService.getDownloadManager(activity.getApplicationContext());
            downloadInfo = downloadManager.getDownloadById(String.valueOf(id));
            if (downloadInfo != null) {
                // Pauses only a task that isPause does not already count as paused, errored or
                // removed.
                if (!downloadInfo.isPause()) {
                    downloadManager.pause(downloadInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除下载：暂停对应的下载任务
     */
    @JavascriptInterface
    public void deleteApp(String gameInfo) {
        try {
            JSONObject loadJson = new JSONObject(gameInfo);
            int id = loadJson.getInt("id");
            downloadManager = DownloadService.getDownloadManager(activity.getApplicationContext());
            downloadInfo = downloadManager.getDownloadById(String.valueOf(id));
            if (downloadInfo != null) {
                // Only pauses the task; nothing here deletes the file or the record.
                downloadManager.pause(downloadInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏下载继续
     */
    @JavascriptInterface
    public void downloadComeon(String gameInfo) {
        try {
            JSONObject loadJson = new JSONObject(gameInfo);
            int id = loadJson.getInt("id");
            downloadManager = DownloadService.getDownloadManager(activity.getApplicationContext());
            downloadInfo = downloadManager.getDownloadById(String.valueOf(id));
            // Resumes only a task in a paused-like state, leaving missing or active tasks alone.
            // The success listener is attached after resume() is called.
            if (downloadInfo != null && downloadInfo.isPause()) {
                downloadManager.resume(downloadInfo);
                final DownloadInfo task = downloadInfo;
                downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onDownloadSuccess() {
                        super.onDownloadSuccess();
                        ToolUtils.installApk(activity, new File(task.getPath()));
                        LogUtils.i("look link resetStatus");
                        downloadManager.resetStatus(task);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用安卓功能启动APK
     */

    @JavascriptInterface
    public void downloadStartup(String json) {
        try {
            JSONObject mJSONObject = new JSONObject(json);
            int id = mJSONObject.getInt("id");
            // Looks up the package name by id; an unknown id gives null and nothing is launched.
            String strPackName = BoxObject.packNameMap.get(id);
            if (strPackName != null && !strPackName.isEmpty()) {
                ToolUtils.launchAPK(activity, strPackName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回网页首页
     */

    @JavascriptInterface
    public void backToAppMy() {
        // Posted sticky, so a subscriber that registers later still receives the latest event. The
        // numeric second argument marks back (1), a screen number (2) and a share id (6).
        EventBus.getDefault().postSticky(new MsgEvent("back", 1));
    }

    /**
     * 跳转到指定的界面编号
     */
    @JavascriptInterface
    public void turnToFragment(String strNmu) {
        EventBus.getDefault().postSticky(new MsgEvent(strNmu, 2));
    }

    @JavascriptInterface
    public String getCopyText() {
        return ToolUtils.getByClipboard(activity);
    }

    @JavascriptInterface
    public void shareToApp(String shareInfo) {
        try {
            JSONObject shareJson = new JSONObject(shareInfo);
            LogUtils.i("share app:" + shareInfo);
            // The id is final so the asynchronous callback can use it after this method returns.
            final int id = shareJson.getInt("id");
            HttpService.postGameShareContent(activity, String.valueOf(id), new UGameNetListener<HttpResult>() {
                @Override
                public void authSuccess(HttpResult httpResult) {
                    // The shareFrom flag is set before the event is posted, so a receiver that
                    // reads it while handling the event sees true.
                    BoxObject.shareFrom = true;
                    EventBus.getDefault().postSticky(new MsgEvent(String.valueOf(id), 6));
                }

                @Override
                public void authFail(String errorMsg) {
                    ShowMessageUtils.show(activity, "获取分享数据失败");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getNetParamsApp(String paramStr) {
        LogUtils.d("getNetParamsApp() params:" + paramStr);
        // Default reply if building the result JSON fails; a malformed input string returns fail
        // instead.
        String strData = "{}";
        Map<String, String> dataMap = new HashMap<String, String>();
        try {
            // Null, empty or data-free input skips parsing, and only the common parameters are
            // signed.
            if (!StringUtils.isEmpty(paramStr) && paramStr.contains("data")) {
                JSONObject jobjData = new JSONObject(paramStr).getJSONObject("data");
                Iterator<String> keys = jobjData.keys(); // 获取所有节点名字的集合
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is stored in its string form, so nested objects and numbers
                    // become text.
                    String value = jobjData.get(key).toString();
                    dataMap.put(key, value);
                }
            }
            /** 获取公共参数 */
            dataMap = ToolUtils.getEncryptionMap(activity, dataMap,true);
            LogUtils.d("map value:"+dataMap);
            // The merged map, including the common parameters added by getEncryptionMap, is
            // flattened into one sorted string, and the native signer then signs it.
            String linkStr = ToolUtils.HashMapVauleSort(dataMap);
            LogUtils.d("sortValue:"+linkStr);
            /** 调用算法进行签名结果 */
            String uuuoSign = JniObject.getSignString(linkStr);
            LogUtils.d("uuuoSign:"+uuuoSign);
            /** 数据打包传输 */
            JSONObject paramJson = new JSONObject();
            try {
                // The reply holds only the shared BoxObject timestamp and the signature, not the
                // data values themselves.
                paramJson.put("time", BoxObject.timeStamp);
                paramJson.put("sign",uuuoSign);
                strData = paramJson.toString();
            } catch (JSONException e) {
                LogUtils.d("getNetParamsApp(): send JSON string Err");
            }

        }catch (JSONException e){
            e.printStackTrace();
            return "fail";
        }
        return strData;
    }

    /**
     * @return 返回启动游戏列表
     */
    @JavascriptInterface
    public String getStartupApp() {
        // Filters the stored startup list in place before returning it as JSON.
        List<GameInfoBean> startUpGBList = BoxObject.startUpManager.findStartUpGameList();
        for (int x = 0; x < startUpGBList.size(); x++) {
            //未安装的游戏从列表中移除
            for (Map.Entry<Integer, String> entry : BoxObject.packNameMap.entrySet()) {
                // A game is dropped only when it has a package name in packNameMap and that
                // package is not installed; games with no mapping stay.
                if (entry.getKey().equals(Integer.valueOf(startUpGBList.get(x).getGame_id()))) {
                    if (!ToolUtils.isPackageInstallation(BaseApplication.lAContext.getApplicationContext(), entry.getValue())) {
                        startUpGBList.remove(x);
                        // Stepping x back after a removal makes the loop revisit the index that
                        // now holds the next game, and break ends the map scan for the removed
                        // one.
                        x--;
                        break;
                    }
                }
            }
        }
        LogUtils.i("getStartupApp() data:" + JSON.toJSONString(startUpGBList));


        return JSON.toJSONString(startUpGBList);
    }

}
