/*
 * Shows the account screen, with the user id from the UserLoadInfo singleton, mobile and WeChat
 * bind labels, and actions for binding and logout. initView fills the labels and wires the clicks.
 * The mobile row opens a reused BindMobileView popup whose dismissal re-reads bind_status, the
 * WeChat row starts the platform login, and the logout row clears session state. onEventMsg
 * updates the WeChat label once initData has run initEventBus.
 */
package com.sylevik.zcgame.wzzc.core.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseActivity
import com.sylevik.zcgame.wzzc.bus.MsgEvent
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.core.beans.UserLoadInfo
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil
import com.sylevik.zcgame.wzzc.view.BindMobileView
import com.sylevik.zcgame.wzzc.weixin.api.LoginApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountSetActivity: BaseActivity() {
    //初始化layout
    override fun initLayout(): Int {
        return R.layout.activity_account_set
    }

    override fun initView() {
        findViewById<TextView>(R.id.user_id_tv).text = UserLoadInfo.getInstance().user_id
        // Only a value of 1 shows "已绑定"; any other value shows the bind prompt.
        if(UserLoadInfo.getInstance().bind_status.mobile == 1)
            findViewById<TextView>(R.id.bing_mobile_tv).text = "已绑定"
        else
            findViewById<TextView>(R.id.bing_mobile_tv).text = "绑定手机号"

        if(UserLoadInfo.getInstance().bind_status.weixin == 1)
            findViewById<TextView>(R.id.bing_wechat_tv).text = "已绑定"
        else
            findViewById<TextView>(R.id.bing_wechat_tv).text = "绑定微信号"

        findViewById<ImageView>(R.id.exit_btn_iv).setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.mobile_lay).setOnClickListener {
            // The label text, not bind_status, decides whether the row reacts, so a label already
            // switched by onEventMsg or by the popup's dismiss refresh stops a second bind.
            if(findViewById<TextView>(R.id.bing_mobile_tv).text != "已绑定") {
                showBindMobileView(this)
            }
        }

        findViewById<RelativeLayout>(R.id.wechat_lay).setOnClickListener {
            if(findViewById<TextView>(R.id.bing_wechat_tv).text != "已绑定") {
                BoxObject.isWeixinLogin = false
                LoginApi.getInstance(this).platform().login()
            }
        }

        findViewById<RelativeLayout>(R.id.exit_login).setOnClickListener {
            // Logout clears the in-memory user and token, then saves the empty token so the stored
            // one is overwritten too.
            BoxObject.userIsLogin = false
            UserLoadInfo.getInstance().user_id = ""
            UserLoadInfo.getInstance().avatar = ""
            BoxObject.loginToken = ""
            DeviceIdUtil.saveLoginToken(this, BoxObject.APP_ID, BoxObject.loginToken)
            // A sticky post keeps the event for subscribers that register after this activity has
            // finished.
            EventBus.getDefault().postSticky(MsgEvent("login",7))
            finish()
        }
    }

    override fun initData() {
        initEventBus()
    }

    /** HttpService.bindByWeiXin posts ("bind", 8) once WeChat is bound. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(event: MsgEvent) {
        if (event.code == 8) findViewById<TextView>(R.id.bing_wechat_tv).text = "已绑定"
    }

    /**
     * Created on first use and kept for the activity's lifetime, so repeated clicks reuse one
     * popup.
     */
    private var bindMobileView: BindMobileView? = null
    fun showBindMobileView(activity: Activity){
        if(bindMobileView == null) {
            bindMobileView = BindMobileView(activity)
            bindMobileView!!.setOnClickBackListener {
                bindMobileView!!.dismiss();
            }
        }
        bindMobileView!!.showAtLocation(View(activity),Gravity.RIGHT or Gravity.CENTER_VERTICAL,0,0);
        // This listener is set on every show and replaces the previous one. It refreshes both
        // labels from bind_status, which picks up a bind made inside the popup.
        bindMobileView!!.setOnDismissListener {
            if(UserLoadInfo.getInstance().bind_status.mobile == 1)
                findViewById<TextView>(R.id.bing_mobile_tv).text = "已绑定"
            else
                findViewById<TextView>(R.id.bing_mobile_tv).text = "绑定手机号"

            if(UserLoadInfo.getInstance().bind_status.weixin == 1)
                findViewById<TextView>(R.id.bing_wechat_tv).text = "已绑定"
            else
                findViewById<TextView>(R.id.bing_wechat_tv).text = "绑定微信号"
        }
    }
}
