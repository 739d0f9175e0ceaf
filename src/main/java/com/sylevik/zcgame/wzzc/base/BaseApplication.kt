/*
 * Sets up the app once per process start. It stores the application context for global use. Only
 * in the main process, it also loads app info, tries a silent token login, and starts the web
 * core, push, verification and share libraries. It then records whether this is the first launch
 * and fires startup network calls. Results of those calls land in BoxObject fields or logs, and
 * nothing here waits for them.
 */
package com.sylevik.zcgame.wzzc.base

import android.app.Application
import android.content.Context
import android.text.TextUtils

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatformConfig
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface

import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.http.HttpResult
import com.sylevik.zcgame.wzzc.http.HttpService
import com.sylevik.zcgame.wzzc.open.UGameNetListener
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil
import com.sylevik.zcgame.wzzc.utils.LogUtils
import com.sylevik.zcgame.wzzc.utils.SharedPreferencesUtils
import com.sylevik.zcgame.wzzc.utils.ToolUtils
import com.sylevik.zcgame.wzzc.utils.Utils
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener

import java.util.ArrayList
import java.util.HashMap

class BaseApplication : Application() {

    /**
     * Assigned at the start of onCreate; reading it before then throws because it is lateinit.
     */
    companion object { lateinit var lAContext: Context}

    override fun onCreate() { super.onCreate()
        lAContext = this

        val processName: String = Utils.getProcessName(lAContext)
        // Other processes of the app also run onCreate; this check keeps the SDK setup and network
        // calls to the process whose name ends with the package name.
        if (processName.endsWith("com.sylevik.zcgame.wzzc")){
            ToolUtils.initGameAppInfo(lAContext)
            BoxObject.loginToken = DeviceIdUtil.getLoginToken(lAContext, BoxObject.APP_ID)
            // Login is tried only for a non-empty token longer than 100 characters; for example,
            // 120 characters triggers loginByToken, while 80 skips it and userIsLogin stays as it
            // was.
            if (!(BoxObject.loginToken == "" || BoxObject.loginToken?.length!! <= 100)){
                HttpService.loginByToken(lAContext, object :UGameNetListener<HttpResult>{
                    override fun authSuccess(t: HttpResult?) {
                        BoxObject.userIsLogin = true
                    }

                    override fun authFail(msg: String?) {
                    }

                })
            }
            initTBSSDK()
            initJGLogin()
            BoxObject.packNameMap = HashMap()
            BoxObject.gameLoveList = ArrayList()
            var isFirst: String = SharedPreferencesUtils.getString(lAContext, "is_first")
            // An unset is_first means first launch: the flag is "1" the first time, then "0" on
            // later launches because the next line stores "0".
            BoxObject.firstPlay = if (TextUtils.isEmpty(isFirst)) "1" else "0"
            SharedPreferencesUtils.setString(lAContext, "is_first", "0")
            HttpService.postAppStartup(lAContext, BoxObject.firstPlay, object :UGameNetListener<HttpResult>{
                override fun authSuccess(s: HttpResult) {
                    SharedPreferencesUtils.setString(lAContext, "is_first", "0")
                    LogUtils.e("初始化成功 $s")
                }

                override fun authFail(msg: String?) {
                    LogUtils.e("初始化失败 $msg")
                }

            })

            HttpService.getUpdateInfo(lAContext, Utils.getVersionName(lAContext))
            HttpService.postGetShareContent(lAContext)
            HttpService.getGuessYouLike(lAContext)
            HttpService.getGamePackName(lAContext)
        }
    }


    private fun initJGLogin(){
        JPushInterface.setDebugMode(false)
        JPushInterface.init(lAContext)
        // Code 8000 is taken as success; any other code only logs the message.
        JVerificationInterface.init(lAContext, 10000,
            { code, msg -> if (code == 8000) { /* 初始化成功 */ } else { LogUtils.e("极光认证 err:$msg") } })


        val config: PlatformConfig = PlatformConfig()
            .setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")

        JShareInterface.init(lAContext, config)
    }

    private fun initTBSSDK() {
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // 非 wifi 网络下也可进行下载
        QbSdk.setDownloadWithoutWifi(true)

        // This listener only logs X5 download and install progress.
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(code: Int) {
                LogUtils.d("腾讯X5 onDownloadFinish -->下载X5内核完成：$code")
            }

            override fun onInstallFinish(code: Int) {
                LogUtils.d("腾讯X5 onInstallFinish -->安装X5内核进度：$code")
            }

            override fun onDownloadProgress(progress: Int) {
                LogUtils.d("腾讯X5 onDownloadProgress -->下载X5内核进度：$progress")
            }

        })

        // The callback logs when the X5 web view and the core finish initializing; it is handed to
        // initX5Environment below.
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5 : Boolean) {
                LogUtils.i("腾讯X5 onViewInitFinished is $isX5")
            }

            override fun onCoreInitFinished() {
                LogUtils.i("腾讯X5 onCoreInitFinished ")
            }

        }
        // x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, cb)
    }
}
