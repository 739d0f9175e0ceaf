/*
 * Splash screen that picks a new-user or old-user image, calls JVerification preLogin, asks for
 * storage and phone-state permissions and, after a countdown, opens MainActivity. The handler runs
 * the countdown on the main looper. Message 273 ticks divTimes down once a second and, when it
 * reaches zero, posts 274, which starts MainActivity. The chain starts only after every permission
 * is granted, halts in onPause and resumes in onResume.
 */
package com.sylevik.zcgame.wzzc.core.ui

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.Toast
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.bumptech.glide.Glide
import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseActivity
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.permission.PermissionsManager
import com.sylevik.zcgame.wzzc.utils.LogUtils

/**
 * 启动页
 */
class LaunchActivity: BaseActivity() {
    /**
     * Ticks left before launch. Starting from 3, the ticks at 1, 2 and 3 s bring it to 0, and the
     * fourth tick at 4 s posts 274, so MainActivity opens about four seconds after the grant.
     */
    private var divTimes: Int = 3
    /** Set once the permissions are granted; the countdown runs only then. */
    private var granted = false
    private val handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                273 -> {
                    if(divTimes > 0) {
                        divTimes--
                        sendEmptyMessageDelayed(273, 1000)
                    } else {
                        sendEmptyMessage(274)
                    }
                }
                274 -> {
                    val intent: Intent = Intent()
                    // NEW_TASK with CLEAR_TASK removes this splash from the task, so Back from
                    // MainActivity does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.setClass(this@LaunchActivity, MainActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }
    //初始化layout
    override fun initLayout(): Int {
        return R.layout.activity_launch
    }

    override fun initView() {
        // Only the exact string "1" counts as a first play; any other value loads the old-user
        // image.
        if (BoxObject.firstPlay == "1") {
            Glide.with(this).load(R.mipmap.launch_new_user).into(findViewById<ImageView>(R.id.launch_iv))
        } else {
            Glide.with(this).load(R.mipmap.launch_old_user).into(findViewById<ImageView>(R.id.launch_iv))
        }

        if (JVerificationInterface.isInitSuccess()) {
            LogUtils.i("极光认证初始化成功")
            // This return only skips preLogin, since that call is the last step of initView.
            if (!JVerificationInterface.checkVerifyEnable(BaseApplication.lAContext)) {
                LogUtils.i("当前网络环境不支持认证")
                return
            }
            // 5000 is the preLogin timeout in milliseconds; the result is only logged.
            JVerificationInterface.preLogin(BaseApplication.lAContext.applicationContext, 5000) { i, s ->
                LogUtils.d("[$i]message=$s")
            }
        }
    }

    override fun initData() {
        PermissionsManager.getManager(lActivity)
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
            .execute { allGranted ->
                if (allGranted) {
                    granted = true
                    handler.sendEmptyMessageDelayed(273, 1000)
                } else {
                    // On denial no tick is scheduled, so the splash stays until the user leaves
                    // it.
                    Toast.makeText(lActivity, "未授权", Toast.LENGTH_SHORT).show()
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // divTimes is not reset, so after a pause the countdown resumes from where it stopped.
        // It runs only with the permissions granted, as one chain of 273 ticks.
        if (granted && !handler.hasMessages(273)) handler.sendEmptyMessageDelayed(273, 1000)
    }

    override fun onPause() {
        super.onPause()
        handler.removeMessages(273)
    }
}
