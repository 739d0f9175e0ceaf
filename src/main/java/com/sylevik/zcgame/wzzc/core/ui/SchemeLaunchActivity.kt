/*
 * Shows the launch image and, after the storage and phone-state permissions are granted, waits
 * about four seconds before opening MainActivity. The image depends on BoxObject.firstPlay, and
 * when the verification SDK is ready and usable a preLogin is started with its result only logged.
 * The wait is a chain of 273 messages on a main-looper Handler that counts divTimes down and ends
 * with a 274 message. onPause drops pending 273 ticks and onResume resumes the chain, but only
 * after permissions were granted.
 */
package com.sylevik.zcgame.wzzc.core.ui

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseActivity
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.permission.PermissionsManager
import com.sylevik.zcgame.wzzc.utils.LogUtils

import cn.jiguang.verifysdk.api.JVerificationInterface

class SchemeLaunchActivity: BaseActivity() {
    /**
     * Counts the ticks left. With 3, ticks at 1, 2 and 3 s bring it to 0, and the 4 s tick sends
     * 274. It is not reset on pause, so a resumed chain continues from the remaining count.
     */
    private var divTimes: Int = 3
    /** Set once the permissions are granted; the countdown runs only then. */
    private var granted = false


    override fun initLayout(): Int = R.layout.activity_launch

    override fun initView() {
        if (BoxObject.firstPlay == "1"){
            Glide.with(this).load(R.mipmap.launch_new_user).into(findViewById<ImageView>(R.id.launch_iv))
        }else {
            Glide.with(this).load(R.mipmap.launch_old_user).into(findViewById<ImageView>(R.id.launch_iv))
        }
        if (JVerificationInterface.isInitSuccess()) {
            LogUtils.i("极光认证初始化成功")
            // Returning here skips only the preLogin; the launch image is already loading.
            if (!JVerificationInterface.checkVerifyEnable(BaseApplication.lAContext)) {
                LogUtils.i("当前网络环境不支持认证")
                return
            }
            // Starts preLogin with a 5000 ms timeout; its result code and message are only logged,
            // and the countdown does not wait for it.
            JVerificationInterface.preLogin(BaseApplication.lAContext, 5000
            ) { code, message ->
                LogUtils.d("[$code]message=$message")
            }
        }
    }

    override fun initData() {
        PermissionsManager.getManager(lActivity).request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).execute { succeed ->
            if (succeed) {
                // Must be set before the first tick so that onResume can rebuild the chain after a
                // pause.
                granted = true
                handler.sendEmptyMessageDelayed(273, 1000)
            } else {
                // On refusal no 273 message is sent, so this screen stays open and never starts
                // MainActivity.
                Toast.makeText(lActivity,"未授权", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                273 ->{
                    if (divTimes > 0) {
                        divTimes--
                        //发送延时消息
                        sendEmptyMessageDelayed(273, 1000)
                    } else {
                        // Sent with no delay once divTimes reaches 0, so navigation follows the
                        // last tick directly.
                        sendEmptyMessage(274)
                    }
                }
                274 ->{
                    val intent = Intent()
                    // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, removing this
                    // launch screen from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.setClass(this@SchemeLaunchActivity,MainActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only with the permissions granted, and as one chain of 273 ticks.
        if (granted && !handler.hasMessages(273)) handler.sendEmptyMessageDelayed(273,1000)
    }

    override fun onPause() {
        super.onPause()
        // Only 273 is removed, so a 274 already queued still opens MainActivity.
        handler.removeMessages(273)
    }


}
