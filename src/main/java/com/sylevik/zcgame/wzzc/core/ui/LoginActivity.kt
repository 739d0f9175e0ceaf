/*
 * Runs the phone-number login screen, and from its exit and back paths it opens a one-key login
 * page. An SMS code request is allowed only for a valid phone number. Its time is stored in
 * BoxObject.sendCodeLastTime, so a reopened screen resumes the 60-second cooldown instead of
 * re-enabling the button. A phone number and code then go to HttpService.loginByMobileCode, and
 * success posts a sticky MsgEvent("login", 7). Exit and back open the JVerification auth page when
 * that SDK is usable, or start its init otherwise. The auth page reports its own agreement box
 * through events into isCheck, which its login custom view reads, because the screen's CheckBox is
 * not shown there.
 */
package com.sylevik.zcgame.wzzc.core.ui

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PrivacyBean

import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseActivity
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.bus.MsgEvent
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.http.HttpResult
import com.sylevik.zcgame.wzzc.http.HttpService
import com.sylevik.zcgame.wzzc.open.UGameNetListener
import com.sylevik.zcgame.wzzc.utils.DensityUtils
import com.sylevik.zcgame.wzzc.utils.LogUtils
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils
import com.sylevik.zcgame.wzzc.utils.Utils
import com.sylevik.zcgame.wzzc.view.TextImageView
import com.sylevik.zcgame.wzzc.weixin.api.LoginApi

import org.greenrobot.eventbus.EventBus

/**
 * Handles every click itself through onClick, which dispatches on the view id, so each view wired
 * in initView needs a matching branch.
 */
class LoginActivity:BaseActivity(),View.OnClickListener {
    /** 发送验证码计时 */
    private var timer: CountDownTimer? = null
    /** 重置页面获取验证码计时 */
    private var timer_start : CountDownTimer? = null
    /** 默认为未选中状态 */
    private var isCheck = false

    override fun initLayout(): Int = R.layout.activity_login

    /**
     * Registers this activity as the click listener for the seven tappable views; views not listed
     * here never reach onClick.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.exit_login).setOnClickListener(this)
        findViewById<TextView>(R.id.click_get_sms_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.click_login_btn_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.user_xiyi).setOnClickListener(this)
        findViewById<TextImageView>(R.id.wechat_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.check_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.exit_xieyi).setOnClickListener(this)
    }

    /**
     * Works out how much of the 60 s cooldown is left from the last send time. For example, a code
     * sent 20 s ago gives time_cha = 20000, so the button stays disabled and timer_start counts
     * the remaining 40000 ms, showing about "40秒" and counting down to 1.
     */
    override fun initData() {
        val time_cha = System.currentTimeMillis() - BoxObject.sendCodeLastTime
        // Also true on first use if sendCodeLastTime still holds a time far in the past, so the
        // button starts enabled.
        if (time_cha >= 60000){
            findViewById<TextView>(R.id.click_get_sms_tv).isEnabled = true
            findViewById<TextView>(R.id.click_get_sms_tv).text = "获取验证码"
        }else{
            findViewById<TextView>(R.id.click_get_sms_tv).isEnabled = false
            timer_start = object : CountDownTimer(60000 - time_cha,1000){
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.click_get_sms_tv).text = "${millisUntilFinished / 1000}秒"
                }

                override fun onFinish() {
                    findViewById<TextView>(R.id.click_get_sms_tv).isEnabled = true
                    findViewById<TextView>(R.id.click_get_sms_tv).text = "获取验证码"
                }
            }.start()
        }
        // Only built here; it starts in the click branch for click_get_sms_tv, and its onFinish is
        // what re-enables the button disabled there.
        timer = object : CountDownTimer(60000,1000){
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.click_get_sms_tv).text = "${millisUntilFinished / 1000}秒"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.click_get_sms_tv).isEnabled = true
                findViewById<TextView>(R.id.click_get_sms_tv).text = "发送验证码"
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.user_xiyi ->{ findViewById<ConstraintLayout>(R.id.xieyi_layout).visibility = View.VISIBLE }
            R.id.exit_xieyi -> { findViewById<ConstraintLayout>(R.id.xieyi_layout).visibility = View.GONE }
            R.id.wechat_login ->{
                // The agreement CheckBox gates the platform login, the same gate the SMS login
                // checks before calling the server.
                if (findViewById<CheckBox>(R.id.checkbox).isChecked){
                    //微信登录
                    BoxObject.isWeixinLogin = true
                    LoginApi.getInstance(this).platform().login()
                    // Closes this screen right after starting the LoginApi platform login; no
                    // result is awaited here.
                    finish()
                }else{ ShowMessageUtils.show(BaseApplication.lAContext.applicationContext, "请先同意用户协议") }
            }
            R.id.check_iv -> {
                // The image check_iv toggles the CheckBox, so tapping either one changes the same
                // agreement state.
                findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked
            }
            R.id.click_get_sms_tv -> {
                val phone = findViewById<EditText>(R.id.phone_edit).text.toString()
                if (Utils.isPhoneNumberValid(phone)){
                    // Stores the send time before the request so that a reopened screen computes
                    // the remaining cooldown in initData, even if this activity is destroyed
                    // mid-countdown.
                    BoxObject.sendCodeLastTime = System.currentTimeMillis()
                    // Disabling the view blocks repeat sends until timer's onFinish enables it
                    // again 60 s later.
                    v!!.isEnabled = false
                    timer!!.start()
                    //发送验证码
                    HttpService.getMobileCode(this,phone)
                }else {
                    ShowMessageUtils.show(BaseApplication.lAContext.applicationContext,"请检查手机号是否填写完整")
                }
            }
            R.id.click_login_btn_tv -> {
                val phone = findViewById<EditText>(R.id.phone_edit).text.toString()
                val smsCode = findViewById<EditText>(R.id.phone_sms_edit).text.toString()
                if (findViewById<CheckBox>(R.id.checkbox).isChecked){
                    // Accepts only an 11-character phone and a 6-character code; the phone is not
                    // passed through Utils.isPhoneNumberValid on this path, only its length is
                    // checked.
                    if (phone == "" || smsCode == "" || phone.length != 11 || smsCode.length != 6){
                        ShowMessageUtils.show(BaseApplication.lAContext.applicationContext,"请检查手机号和验证码是否填写完整")
                        return
                    }
                    //调用手机号验证码接口
                    HttpService.loginByMobileCode(this,phone,smsCode,object :UGameNetListener<HttpResult>{
                        override fun authSuccess(info: HttpResult) {
                            //退出Activity
                            EventBus.getDefault().postSticky(MsgEvent("login", 7))
                            finish()
                        }

                        // A null failure message is shown as an empty string.
                        override fun authFail(msg: String?) {
                            ShowMessageUtils.show(BaseApplication.lAContext.applicationContext,msg ?: "")
                        }

                    })
                }else{
                    ShowMessageUtils.show(BaseApplication.lAContext.applicationContext, "请先同意用户协议")
                }
            }
            R.id.exit_login -> {
                // Checks both SDK init state and whether the current environment supports
                // verification before opening the auth page.
                val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(this)
                if (JVerificationInterface.isInitSuccess() && checkVerifyEnable) {
                    loginByJG()
                } else {
                    //平台未正常初始化
                    JVerificationInterface.init(BaseApplication.lAContext,10 * 1000) { i, s ->
                        if (i != 8000){ LogUtils.e("极光认证 err:$s") }
                    }
                }
                // Finishes in both branches, so the auth page (when opened) is what remains on
                // screen.
                finish()
            }
        }
    }

    override fun onPause() {
        // Sets the exit animation before super.onPause so it applies to the transition away from
        // this screen.
        overridePendingTransition(R.anim.left_in,R.anim.right_out)
        super.onPause()
    }


    override fun onDestroy() {
        // Both timers are cancelled and cleared so that no pending tick updates the TextView of a
        // destroyed activity.
        if (timer_start != null){
            timer_start!!.cancel()
            timer_start = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        super.onDestroy()
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key follows the same path as the exit image: a one-key login attempt or SDK
        // init, then finish; the key event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(this)
            if (JVerificationInterface.isInitSuccess() && checkVerifyEnable) {
                loginByJG()
            } else {
                //平台未正常初始化
                JVerificationInterface.init(BaseApplication.lAContext,10 * 1000) { i, s ->
                    if (i != 8000){ LogUtils.e("极光认证 err:$s") }
                }
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds three custom views for the auth page, applies the UI config, registers the agreement
     * event listener, and then calls loginAuth. On result code 6000 it sends the returned message
     * to HttpService.loginByOneKey; on any other code it only logs.
     */
    private fun loginByJG(){
        val activity = this;
        val btnExit = Button(activity)
        btnExit.setPadding(0, 0, 0, 0)
        btnExit.background = ContextCompat.getDrawable(activity,R.mipmap.exit)
        // Sizes are converted from dp with DensityUtils so the exit button keeps the same physical
        // size across screen densities.
        val exitLp = RelativeLayout.LayoutParams(DensityUtils.dip2px(activity,10f), DensityUtils.dip2px(activity,15f))
        exitLp.setMargins(DensityUtils.dip2px(activity,30f),DensityUtils.dip2px(activity,30f),DensityUtils.dip2px(activity,30f),0)
        btnExit.layoutParams = exitLp

        val btnLoginMethod = Button(activity)
        btnLoginMethod.text = "其他号码登录"
        btnLoginMethod.setTextColor(-631977)
        btnLoginMethod.textSize = 15f
        btnLoginMethod.setPadding(0, 0, 0, 0)
        btnLoginMethod.background = ContextCompat.getDrawable(activity,R.drawable.wr_login_bg)
        // Matches the 280 x 36 size given to the one-key login button in the config below, so both
        // buttons line up.
        val loginMethodLp = RelativeLayout.LayoutParams(DensityUtils.dip2px(activity,280f), DensityUtils.dip2px(activity,36f))
        loginMethodLp.setMargins(0,DensityUtils.dip2px(activity,300f),0,0)
        btnLoginMethod.gravity = Gravity.CENTER
        loginMethodLp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        btnLoginMethod.layoutParams = loginMethodLp

        val imgWeChatLogin = TextImageView(activity)
        val weChatLogin = ContextCompat.getDrawable(activity,R.mipmap.icon_wechat_login)
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; 60 here
        // is in raw pixels, not dp.
        weChatLogin?.setBounds(0,0,60,60)
        imgWeChatLogin.setCompoundDrawables(weChatLogin,null,null,null)
        imgWeChatLogin.compoundDrawablePadding = DensityUtils.dip2px(activity,6f)
        imgWeChatLogin.text = "微信登录"
        imgWeChatLogin.setTextColor(-12790522)
        imgWeChatLogin.gravity = Gravity.CENTER_VERTICAL
        val weChatLoginLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(activity,40f))
        weChatLoginLp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        weChatLoginLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Places the platform login entry 80 dp above the bottom edge of the auth page, centred
        // horizontally.
        weChatLoginLp.setMargins(0,0,0,DensityUtils.dip2px(activity,80f))
        imgWeChatLogin.layoutParams = weChatLoginLp

        // A single agreement entry; the auth page's privacy text is built from this list with the
        // prefix and suffix set below.
        val privacyList = mutableListOf(PrivacyBean("用户协议","https://h5.gamebox.example/agreement.html","、",""))
        val config = JVerifyUIConfig.Builder()
            .setNavColor(Color.RED)                               //标题栏背景颜色
            .setNavHidden(true)                                      //隐藏标题栏
            .setNumberColor(-631977)                                 //认证号码颜色
            .setAppPrivacyColor(-6184543, -3116224)         //设置协议栏文字颜色
            .setLogBtnImgPath("red_login_bg")           //登录按钮背景
            .setLogoImgPath("icon_cricld")                            //设置logo
            .enableHintToast(true, Toast.makeText(BaseApplication.lAContext.applicationContext, "请先同意用户协议", Toast.LENGTH_SHORT))  //设置协议勾选检测提示
            .setLogBtnText("本机号码一键登录")                            //登录按钮文本
            .setPrivacyOffsetX(30)                                  //协议的X轴位置
            .setUncheckedImgPath("icon_nocheck")        //未选中的勾选框
            .setCheckedImgPath("icon_check")               //设置协议勾选的图片
            .setLogoOffsetY(80)                                     //logo的y轴位置
            .setPrivacyCheckboxSize(28)                            //隐私选择圈大小
            .setLogBtnWidth(280)                                      //登录按钮宽度
            .setLogBtnHeight(36)                                      //登录按钮高度
            .setPrivacyTextSize(12)                                   //协议字体大小
            .setPrivacyText("我已阅读并同意", "并使用本机号码登录")  //协议前后的文字
            .setPrivacyNameAndUrlBeanList(privacyList)
            .addCustomView(btnExit,true){ _, _->
                JVerificationInterface.dismissLoginAuthActivity()
            }
            .addCustomView(btnLoginMethod,true){ _, _ ->
                //跳转输入手机号页面
                EventBus.getDefault().postSticky(MsgEvent("showLogin", 4))
            }
            .addCustomView(imgWeChatLogin,false){ _, _ ->
                if (isCheck) {
                    //微信登录
                    BoxObject.isWeixinLogin = true
                    // Reads isCheck instead of the CheckBox, because on the auth page only the
                    // SDK's own agreement box is visible and its state arrives through the event
                    // listener.
                    LoginApi.getInstance(activity).platform().login()
                    // Closes the auth page after starting the platform login so that login flow is
                    // not hidden behind it.
                    JVerificationInterface.dismissLoginAuthActivity()
                }else{ ShowMessageUtils.show(BaseApplication.lAContext.applicationContext, "请先同意用户协议") }
            }
            .build()
        // Must run before loginAuth for the custom views and colours to appear on the page it
        // opens.
        JVerificationInterface.setCustomUIWithConfig(config, null)

        val loginSettings = LoginSettings()
        /**
         * 设置自动关闭页面
         */
        loginSettings.autoFinish = true
        // Gives the one-key login request up to 30 s before the SDK reports a result.
        loginSettings.timeout = 30 * 1000
        loginSettings.setAuthPageEventListener(object : AuthPageEventListener(){
            override fun onEvent(cmd: Int, msg: String?) {
                // 6: 协议勾选, 7: 取消勾选
                when(cmd){
                    // isCheck changes only here, so it starts false on every new auth page until
                    // its box is ticked.
                    6 -> isCheck = true
                    7 -> isCheck = false
                }
            }
        })
        // The callback runs once per loginAuth call; only code 6000 leads to a server login.
        JVerificationInterface.loginAuth(activity,loginSettings) { code, message, operator ->
            if (code == 6000) {
                HttpService.loginByOneKey(activity, message, object : UGameNetListener<HttpResult> {
                    override fun authSuccess(info: HttpResult) {
                        // Same sticky event as the SMS login success, so subscribers handle both
                        // login paths alike.
                        EventBus.getDefault().postSticky(MsgEvent("login", 7))
                    }

                    override fun authFail(msg: String?) {
                        ShowMessageUtils.show(BaseApplication.lAContext.applicationContext, msg ?: "")
                    }
                })
            }else{
                // Failures and cancellations are only logged; no message is shown to the user.
                LogUtils.d("code=$code, message=$message")
            }
        }
    }
}
