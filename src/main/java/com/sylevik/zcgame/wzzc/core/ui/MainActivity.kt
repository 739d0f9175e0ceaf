/*
 * Hosts the app's main screen: a bottom tab bar whose first four tabs load routes of one hosted
 * web app into a single shared X5WebView, and a fifth native "mine" page shown in a scroll view.
 * Tab choice, the back key and EventBus messages all switch between the web view, its loading and
 * error overlays and the mine page, and BoxObject.lastIndex records the current tab for onKeyDown
 * and onResume. Login state comes from UserLoadInfo and is redrawn on message code 7. One-tap
 * phone login runs through JVerification and falls back to LoginActivity through a sticky message
 * with code 4. Sharing, full-screen web video, package broadcasts and double-press exit are also
 * handled here.
 */
package com.sylevik.zcgame.wzzc.core.ui

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PrivacyBean

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.sylevik.filedownloader.DownloadService
import com.sylevik.filedownloader.callback.DownloadManager
import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseActivity
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.base.BaseApplication.Companion.lAContext
import com.sylevik.zcgame.wzzc.bridge.AndroidInterface
import com.sylevik.zcgame.wzzc.bridge.JavaScriptInterface
import com.sylevik.zcgame.wzzc.bus.MsgEvent
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.core.PushHandler
import com.sylevik.zcgame.wzzc.core.adapter.MineLikeAdapter
import com.sylevik.zcgame.wzzc.core.beans.MineLikeBean
import com.sylevik.zcgame.wzzc.core.beans.ShareBean
import com.sylevik.zcgame.wzzc.core.beans.UserLoadInfo
import com.sylevik.zcgame.wzzc.http.HttpResult
import com.sylevik.zcgame.wzzc.http.HttpService
import com.sylevik.zcgame.wzzc.open.UGameNetListener
import com.sylevik.zcgame.wzzc.receiver.PackageInstalledReceiver
import com.sylevik.zcgame.wzzc.utils.DensityUtils
import com.sylevik.zcgame.wzzc.utils.LogUtils
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils
import com.sylevik.zcgame.wzzc.utils.ToolUtils.clearClipboard
import com.sylevik.zcgame.wzzc.utils.ToolUtils.getByClipboard
import com.sylevik.zcgame.wzzc.utils.ToolUtils.getHttpAgent
import com.sylevik.zcgame.wzzc.view.SharePopwindow
import com.sylevik.zcgame.wzzc.view.TextImageView
import com.sylevik.zcgame.wzzc.view.ToolDialog
import com.sylevik.zcgame.wzzc.view.UpdateDialog
import com.sylevik.zcgame.wzzc.view.X5WebView
import com.sylevik.zcgame.wzzc.weixin.api.LoginApi
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the single click listener for the start-up icon and every mine-page view wired in
 * initMineEvens, dispatching on view id in onClick.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Registered for package add, remove and replace broadcasts in register and unregistered first
     * thing in onDestroy.
     */
    private val receiver: PackageInstalledReceiver = PackageInstalledReceiver()

    private lateinit var bottomTabBar: BottomNavigationView
    private lateinit var startUpIv: ImageView
    private lateinit var downloadManager: DownloadManager

    /**
     * One MATCH_PARENT params object reused by showCustomView both for the video view inside its
     * container and for the container inside the decor view, so the video covers the whole window.
     */
    private val coverParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    private lateinit var mineLayout: ConstraintLayout
    private lateinit var headIv: ImageView
    private lateinit var downLoadIv: ImageView
    private lateinit var focusOnGzhTv: TextView
    private lateinit var myRecyclerView: RecyclerView
    private lateinit var accountInfo: ConstraintLayout
    private lateinit var updateApk: ConstraintLayout
    private lateinit var browseHistory: ConstraintLayout
    private lateinit var noLoginLayout: RelativeLayout
    private lateinit var helpLayout: RelativeLayout
    private lateinit var shareLayout: RelativeLayout
    private lateinit var refreshLayout: LinearLayout
    private lateinit var reloadTv: TextView

    private lateinit var updateDialog: UpdateDialog
    private lateinit var toolDialog: ToolDialog
    /**
     * Created lazily on the first exit prompt and reused, so backApp can cancel the same toast
     * when it finishes the activity.
     */
    private var toast: Toast? = null
    /**
     * Time of the last exit prompt; starting at 0 means the first back press always shows the
     * prompt instead of finishing.
     */
    private var mExitTime: Long = 0
    /**
     * Start point of the current touch, paired with mCurPosX and mCurPosY from the latest move to
     * measure swipe distance in onTouchEvent.
     */
    private var mPosX = 0f
    private var mPosY = 0f
    private var mCurPosX = 0f
    private var mCurPosY = 0f
    private lateinit var myAdapter: MineLikeAdapter
    private lateinit var likeList: MutableList<MineLikeBean>
    /**
     * Random start offset chosen by refreshGuessLike; the loops there use their own variables of
     * the same name.
     */
    private var index = 0
    private lateinit var mPopWindow: SharePopwindow

    /**
     * Cleared on an upward swipe in onTouchEvent.
     */
    private var isRefresh = false
    /**
     * Whether the agreement checkbox on the one-tap login page is ticked; the Wechat login view
     * refuses to proceed while it is false.
     */
    private var isCheck = false
    /**
     * Time of the last accepted tab selection, used by mOnNavItemSelectListener to drop repeated
     * taps.
     */
    private var mClickTime: Long = 0

    companion object {
        /**
         * Kept in the companion object so it can be reached without an instance; initWebView
         * assigns it, and any read before that throws UninitializedPropertyAccessException.
         */
        lateinit var mWebView: X5WebView
    }

    /**
     * Each branch stores the tab's number in BoxObject.lastIndex (home 0 through mine 4), which
     * onKeyDown and onResume read to decide what back and resume do.
     */
    private val mOnNavItemSelectListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        if (System.currentTimeMillis() - mClickTime > 300) {
            mClickTime = System.currentTimeMillis()
            when (item.itemId) {
                R.id.tab_home -> {
                    BoxObject.lastIndex = 0
                    turnOtherTab("https://sdk.example/app/#/home")
                    return@OnNavigationItemSelectedListener true
                }

                R.id.tab_game -> {
                    BoxObject.lastIndex = 1
                    turnOtherTab("https://sdk.example/app/#/find")
                    return@OnNavigationItemSelectedListener true
                }

                R.id.tab_redpag -> {
                    BoxObject.lastIndex = 2
                    turnOtherTab("https://sdk.example/app/#/hb")
                    return@OnNavigationItemSelectedListener true
                }

                // The start-up game list is pushed to the page as JSON before the route loads;
                // onPageFinished pushes it again once the page is ready.
                R.id.tab_startup -> {
                    BoxObject.lastIndex = 3
                    AndroidInterface.appPostFunName(
                        "start_up_list",
                        JSON.toJSONString(BoxObject.startUpManager?.findStartUpGameList())
                    )
                    turnOtherTab("https://sdk.example/app/#/startup")
                    return@OnNavigationItemSelectedListener true
                }

                // The mine tab is native, so the web view and both overlays are hidden and the
                // scroll view is shown without loading anything.
                R.id.tab_mine -> {
                    BoxObject.lastIndex = 4
                    err_view.visibility = View.GONE
                    loadView.visibility = View.GONE
                    mWebView.visibility = View.GONE
                    scrollview.visibility = View.VISIBLE
                    return@OnNavigationItemSelectedListener true
                }
            }
        }
        // Returning false tells the navigation view not to mark the item selected, both for
        // debounced taps and for unknown ids.
        false
    }

    /**
     * Order matters: initMineView must find headIv before initMineData loads the default avatar
     * into it, and initMineData must create myAdapter before initMineEvens attaches it to the
     * list.
     */
    override fun initView() {
        downloadManager = DownloadService.getDownloadManager(BaseApplication.lAContext)
        bottomTabBar = findViewById(R.id.bottomNavigationView)
        startUpIv = findViewById(R.id.startup_iv)
        // Runs before any page loads so BoxObject.userAgnet captures the web view's default agent,
        // which every later load extends with getHttpAgent instead of appending to an already
        // extended string.
        initWebView()
        reloadTv = findViewById(R.id.reload_tv)

        initMineView()
        initMineData()
        initMineEvens()
        register()
        initPopWindow()
        updateDialog = UpdateDialog(this, R.style.MyDiyDialog)
        toolDialog = ToolDialog(this, R.style.MyDiyDialog)
        PushHandler.getInstance().sendEmptyMessage(345)
        // A null or empty user_id both count as logged out and show the login prompt layout;
        // otherwise the stored profile fills the header.
        if (UserLoadInfo.getInstance().user_id != null) {
            if (UserLoadInfo.getInstance().user_id.isNotEmpty()) {
                BoxObject.userIsLogin = true

                if (UserLoadInfo.getInstance().nickname.isNotEmpty()) {
                    nickname_tv.text = UserLoadInfo.getInstance().nickname
                } else {
                    // With no nickname the user id is shown as the name.
                    nickname_tv.text = UserLoadInfo.getInstance().user_id
                }

                // With an empty avatar the default avatar drawn by initMineData stays; a failed
                // load also falls back to it through error().
                if (UserLoadInfo.getInstance().avatar.isNotEmpty()) {
                    Glide.with(this).load(UserLoadInfo.getInstance().avatar)
                        .apply(
                            RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.defaut_avatar)
                        )
                        .into(headIv)
                }

                no_login_lay.visibility = View.GONE
                logined_lay.visibility = View.VISIBLE
            } else {
                no_login_lay.visibility = View.VISIBLE
                logined_lay.visibility = View.GONE
            }
        } else {
            no_login_lay.visibility = View.VISIBLE
            logined_lay.visibility = View.GONE
        }

        // The update dialog opens at start-up as well as from the update row in onClick.
        if (BoxObject.updateTurn) {
            updateDialog.show()
        }
    }

    private fun initMineView() {
        mineLayout = findViewById(R.id.mine_layout)
        headIv = findViewById(R.id.head_iv)
        downLoadIv = findViewById(R.id.down_load_iv)
        focusOnGzhTv = findViewById(R.id.focuson_gzh_tv)
        myRecyclerView = findViewById(R.id.my_recycler_view)
        accountInfo = findViewById(R.id.account_info)
        updateApk = findViewById(R.id.update_apk)
        browseHistory = findViewById(R.id.browse_histroy)
        noLoginLayout = findViewById(R.id.no_login_lay)
        helpLayout = findViewById(R.id.help_layout)
        shareLayout = findViewById(R.id.share_layout)
        refreshLayout = findViewById(R.id.refresh_layout)
        down_load_news_tv.visibility = View.GONE
    }

    private fun initMineEvens() {
        // Four columns fit the four games refreshGuessLike places in one row.
        val gridLayoutManager = GridLayoutManager(this, 4)
        myRecyclerView.layoutManager = gridLayoutManager
        myAdapter.setItemClickListener(object : MineLikeAdapter.OnItemClickListener {
            // Clearing history means goBack cannot return to an earlier page; back on a detail
            // page is instead handled in onKeyDown and onEventMsg by returning to the mine page.
            override fun onItemClick(view: RecyclerView.ViewHolder, positon: Int) {
                scrollview.visibility = View.GONE
                mWebView.visibility = View.VISIBLE
                mWebView.clearHistory()
                mWebView.clearCache(true)
                mWebView.settings.userAgentString =
                    BoxObject.userAgnet + getHttpAgent(lAContext, false)
                mWebView.loadUrl("https://sdk.example/app/#/detail?from=app&id=" + likeList[positon].gameID)
            }

        })
        myRecyclerView.adapter = myAdapter

        accountInfo.setOnClickListener(this)
        updateApk.setOnClickListener(this)
        browseHistory.setOnClickListener(this)
        downLoadIv.setOnClickListener(this)
        focusOnGzhTv.setOnClickListener(this)
        noLoginLayout.setOnClickListener(this)
        helpLayout.setOnClickListener(this)
        shareLayout.setOnClickListener(this)
        refreshLayout.setOnClickListener(this)
        reloadTv.setOnClickListener(this)
        logined_lay.setOnClickListener(this)
    }

    /**
     * Draws the default avatar and fills the guess-you-like list; likeList is the same list object
     * the adapter holds, so refreshGuessLike can refill it in place.
     */
    private fun initMineData() {
        Glide.with(this).load(R.mipmap.defaut_avatar)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(headIv)

        likeList = mutableListOf()
        myAdapter = MineLikeAdapter(this, likeList)
        refreshGuessLike()
    }

    private fun initWebView() {
        mWebView = findViewById(R.id.mywebview)
        mWebView.isHorizontalScrollBarEnabled = false
        mWebView.isVerticalScrollBarEnabled = false
        // Page scripts reach JavaScriptInterface under the name AndroidObject.
        mWebView.addJavascriptInterface(JavaScriptInterface(this), "AndroidObject")
        mWebView.webViewClient = webClient
        mWebView.webChromeClient = webChromeClient
        // Saves the untouched default user agent as the base string for all later loads.
        BoxObject.userAgnet = mWebView.settings.userAgentString
    }

    private fun initPopWindow() {
        // One listener handles all three share buttons; the card comes from BoxObject.gameInfo
        // when BoxObject.shareFrom is true, otherwise from BoxObject.shareInfo.
        mPopWindow = SharePopwindow(this, View.OnClickListener { v ->
            var shareCard: ShareBean? = null
            if (BoxObject.shareFrom) {
                shareCard = BoxObject.gameInfo
            } else {
                shareCard = BoxObject.shareInfo
            }
            LogUtils.i("share info:" + shareCard?.bitmap)
            // The type is overwritten with 2 before the buttons are checked, so any non-null card
            // is sent as a shareType 3 link with title, text, url and image.
            shareCard?.type = 2
            when (v?.id) {
                R.id.weixinghaoyou -> {
                    if (shareCard != null) {
                        if (shareCard.type == 1) {
                            val params = ShareParams()
                            params.shareType = 1
                            params.text = shareCard.gameUrl
                            JShareInterface.share(Wechat.Name, params, null)
                        } else if (shareCard.type == 2) {
                            val params = ShareParams()
                            params.title = shareCard.shareTitle
                            params.text = shareCard.content
                            params.shareType = 3
                            params.url = shareCard.gameUrl
                            params.setImageData(shareCard.bitmap)
                            JShareInterface.share(Wechat.Name, params, null)
                        }
                    } else {
                        ShowMessageUtils.show(this, "获取分享资源失败")
                    }
                }
                R.id.pengyouquan -> {
                    if (shareCard != null) {
                        if (shareCard.type == 1) {
                            val params = ShareParams()
                            params.shareType = 1
                            params.text = shareCard.gameUrl
                            JShareInterface.share(WechatMoments.Name, params, null);
                        } else if (shareCard.type == 2) {
                            val params = ShareParams()
                            params.title = shareCard.shareTitle
                            params.text = shareCard.content
                            params.shareType = 3
                            params.url = shareCard.gameUrl
                            params.setImageData(shareCard.bitmap)
                            JShareInterface.share(WechatMoments.Name, params, null);
                        }
                    } else {
                        ShowMessageUtils.show(this, "获取分享资源失败")
                    }
                }
                // The link option needs no card: it sends the game URL as plain text through the
                // system chooser, and with no card the extra is null.
                R.id.linkshare -> {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, shareCard?.gameUrl)
                    startActivity(Intent.createChooser(intent, "分享"))
                }
            }
        }
        )
        // A transparent background drawable is set on the popup window.
        mPopWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun showPopWindow() {
        // Dims the activity to half opacity while the popup is shown at the bottom, anchored to
        // the tab bar.
        mPopWindow.backgroundalpha(this, 0.5f)
        mPopWindow.showAtLocation(
            bottomTabBar, Gravity.BOTTOM, 0, 0
        )
    }

    /**
     * Runs after initView, so the tab bar and web view already exist when the listener and user
     * agent are set.
     */
    override fun initData() {
        bottomTabBar.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        bottomTabBar.setOnNavigationItemSelectedListener(mOnNavItemSelectListener)
        startUpIv.setOnClickListener(this)
        initEventBus()
        mWebView.settings.userAgentString = BoxObject.userAgnet + getHttpAgent(lAContext, false)
        // Posting defers the clipboard read and the first home load until the decor view's queue
        // runs it, after the current setup has returned.
        window.decorView.post(Runnable {
            val shareContent = getByClipboard(lAContext)
            // A recommendation is accepted only if the text starts and ends with the marker
            // character and splits on # into exactly five parts; for
            // marker+a#name#tags#icon#b+marker, parts 1 to 3 give name, tags and icon, and the
            // clipboard is then cleared so it is read once.
            if (shareContent.startsWith("₤") && shareContent.endsWith("₤") && shareContent.contains(
                    "#"
                ) && shareContent.split("#").size == 5
            ) {
                BoxObject.isRecomment = true
                BoxObject.recGameName = shareContent.split("#")[1]
                BoxObject.recGameTags = shareContent.split("#")[2]
                BoxObject.recGameIcon = shareContent.split("#")[3]
                LogUtils.i("tttt 游戏名称：" + BoxObject.recGameName + ",游戏标签：" + BoxObject.recGameTags + ",游戏Icon：" + BoxObject.recGameIcon)
                clearClipboard(lAContext)
            }
            // The home URL always carries the recommend flag and the three fields; when nothing
            // matched they are whatever BoxObject already holds.
            mWebView.loadUrl("https://sdk.example/app/#/home" + "?recommend="+BoxObject.isRecomment+"&title=" + BoxObject.recGameName + "&tags=" + BoxObject.recGameTags + "&icon=" + BoxObject.recGameIcon)
        })
    }

    /**
     * Leaves the mine page and any error or loading overlay, stops the current load so its
     * callbacks do not overlap the new one, and reloads the web view with a fresh user agent.
     */
    private fun turnOtherTab(url: String) {
        err_view.visibility = View.GONE
        loadView.visibility = View.GONE
        scrollview.visibility = View.GONE
        mWebView.visibility = View.VISIBLE
        mWebView.stopLoading()

        mWebView.settings.userAgentString = BoxObject.userAgnet + getHttpAgent(lAContext, false)
        mWebView.loadUrl(url)
    }

    /**
     * Mine-page rows either open another activity, open a dialog or popup, or point the shared web
     * view at a route after hiding the mine page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.startup_iv -> {
                // Setting the selected id runs mOnNavItemSelectListener as a user tap would,
                // including its 300 ms debounce.
                bottomTabBar.selectedItemId = R.id.tab_redpag
            }
            R.id.head_iv,
            R.id.account_info -> {
                // Logged-out flow: one-tap login opens only if JVerification is initialised and
                // the network supports it; otherwise a sticky code 4 message makes onEventMsg open
                // LoginActivity.
                if (BoxObject.userIsLogin) {
                    startActivity(Intent(this, AccountSetActivity::class.java))
                } else {
                    if (JVerificationInterface.isInitSuccess()) {
                        val enable = JVerificationInterface.checkVerifyEnable(this)
                        if (!enable) {
                            LogUtils.i("当前网络环境不支持认证")
                            EventBus.getDefault().postSticky(MsgEvent("showLogin", 4))
                        } else {
                            loginByJG()
                        }
                    } else {
                        // When not yet initialised, init starts with a 10000 timeout whose
                        // callback only logs a code other than 8000, and the user goes straight to
                        // LoginActivity without waiting for it.
                        JVerificationInterface.init(
                            BaseApplication.lAContext,
                            10000
                        ) { code, msg ->
                            if (code != 8000) {
                                LogUtils.e("极光认证 err:$msg")
                            }
                        }
                        EventBus.getDefault().postSticky(MsgEvent("showLogin", 4))
                    }
                }

            }
            R.id.update_apk -> {
                if (BoxObject.updateTurn) {
                    updateDialog.show()
                } else {
                    ShowMessageUtils.show(
                        BaseApplication.lAContext.applicationContext,
                        "当前已是最新版本"
                    )
                }
            }
            // Unlike turnOtherTab this does not stop the current load before loading the history
            // route.
            R.id.browse_histroy -> {
                err_view.visibility = View.GONE
                loadView.visibility = View.GONE
                scrollview.visibility = View.GONE
                mWebView.visibility = View.VISIBLE
                mWebView.settings.userAgentString =
                    BoxObject.userAgnet + getHttpAgent(lAContext, false)
                mWebView.loadUrl("https://sdk.example/app/#/history")
            }
            R.id.down_load_iv -> {
                err_view.visibility = View.GONE
                loadView.visibility = View.GONE
                scrollview.visibility = View.GONE
                mWebView.visibility = View.VISIBLE
                mWebView.settings.userAgentString =
                    BoxObject.userAgnet + getHttpAgent(lAContext, false)
                mWebView.loadUrl("https://sdk.example/app/#/download?from=app")
            }
            R.id.focuson_gzh_tv -> {
                toolDialog.setViewIndex(1)
                toolDialog.show()
            }
            // Same login decision as the account row above.
            R.id.no_login_lay -> {
                if (BoxObject.userIsLogin) {
                    startActivity(Intent(this, AccountSetActivity::class.java))
                } else {
                    if (JVerificationInterface.isInitSuccess()) {
                        val enable = JVerificationInterface.checkVerifyEnable(this)
                        if (!enable) {
                            LogUtils.i("当前网络环境不支持认证")
                            EventBus.getDefault().postSticky(MsgEvent("showLogin", 4))
                        } else {
                            loginByJG()
                        }
                    } else {
                        JVerificationInterface.init(
                            BaseApplication.lAContext,
                            10000
                        ) { code, msg ->
                            if (code != 8000) {
                                LogUtils.e("极光认证 err:$msg")
                            }
                        }
                        EventBus.getDefault().postSticky(MsgEvent("showLogin", 4))
                    }
                }
            }
            R.id.help_layout -> {
                startActivity(Intent(lActivity, HelpActivity::class.java))
            }
            R.id.share_layout -> {
                BoxObject.shareFrom = false
                showPopWindow()
            }
            // Spins the refresh icon with a linear interpolator and picks a new set of four games.
            R.id.refresh_layout -> {
                val rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
                rotateAnimation.interpolator = LinearInterpolator()//设置动画匀速运动
                refresh_iv.startAnimation(rotateAnimation)
                refreshGuessLike()
            }
            // Reloads the failed page and hides the error view; onReceivedError shows it again if
            // the reload also fails.
            R.id.reload_tv -> {
                mWebView.reload()
                err_view.visibility = View.GONE
            }
        }
    }

    /**
     * Receives MsgEvent on the main thread at priority 2 and dispatches on code; codes 4 and 7 are
     * posted sticky from this class.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    fun onEventMsg(event: MsgEvent) {
        when (event.code) {
            // Code 1 acts like the back key on the mine tab: a detail, download or history page
            // returns to the mine page, any other web page goes back, and with the web view hidden
            // it prompts to exit.
            1 -> {
                if (mWebView.visibility == View.VISIBLE) {
                    if (mWebView.url.contains("#/detail")
                        || mWebView.url.contains("#/download")
                        || mWebView.url.contains("#/history")
                    ) {
                        scrollview.visibility = View.VISIBLE
                        mWebView.visibility = View.GONE
                        err_view.visibility = View.GONE
                    } else {
                        mWebView.goBack()
                    }
                } else {
                    backApp()
                }

            }
            // Code 2 with message find switches to the find tab by selecting it, which runs the
            // tab listener.
            2 -> {
                if (event.msg == "find") {
                    bottomTabBar.selectedItemId = R.id.tab_game
                }
            }
            3 -> {
                refreshGuessLike()
            }
            // Code 4 is the fallback posted whenever one-tap login cannot be used.
            4 -> {
                startActivity(Intent(lActivity, LoginActivity::class.java))
            }
            // Code 5 shows the count of download tasks on the download icon, or hides the badge
            // when it is zero or less.
            5 -> {
                if (BoxObject.downTaskNum > 0) {
                    down_load_news_tv.visibility = View.VISIBLE
                    down_load_news_tv.text = BoxObject.downTaskNum.toString()
                } else {
                    down_load_news_tv.visibility = View.GONE
                }
            }
            6 -> {
                showPopWindow()
            }
            // Code 7 follows a successful one-tap login and redraws avatar, name and which header
            // layout is visible.
            7 -> {
                Glide.with(this).load(UserLoadInfo.getInstance().avatar)
                    .apply(
                        RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.defaut_avatar)
                    )
                    .into(headIv)
                if (UserLoadInfo.getInstance().user_id != null) {
                    if (UserLoadInfo.getInstance().user_id.isNotEmpty()) {
                        BoxObject.userIsLogin = true

                        if (UserLoadInfo.getInstance().nickname.isNotEmpty()) {
                            nickname_tv.text = UserLoadInfo.getInstance().nickname
                        } else {
                            nickname_tv.text = UserLoadInfo.getInstance().user_id
                        }

                        no_login_lay.visibility = View.GONE
                        logined_lay.visibility = View.VISIBLE
                        // Returns so the logged-out layout below is applied only when user_id is
                        // null or empty.
                        return
                    }
                }
                no_login_lay.visibility = View.VISIBLE
                logined_lay.visibility = View.GONE
            }
        }
    }

    /**
     * Package broadcasts carry a package: data URI, so the filter needs the package scheme or none
     * of the three actions would match.
     */
    private fun register() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addDataScheme("package")
        registerReceiver(receiver, filter)
    }

    /**
     * Undoes showCustomView: restores the status bar, removes the full-screen container, clears
     * both references and tells the web engine the custom view is gone.
     */
    private fun hideCustomView() {
        if (customView == null) {
            return
        }
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        customViewCallback?.onCustomViewHidden()
        mWebView.visibility = View.VISIBLE
    }

    private fun showCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        // The container is added to the decor view so the video covers the whole window, including
        // the tab bar.
        val decor = window.decorView as FrameLayout
        fullscreenContainer = FrameLayout(this@MainActivity)
        fullscreenContainer!!.addView(view, coverParams)
        decor.addView(fullscreenContainer, coverParams)
        customView = view
        setStatusBarVisibility(false)
        // The callback is kept for hideCustomView, which calls onCustomViewHidden when the video
        // leaves full screen.
        customViewCallback = callback
    }

    /**
     * Drives the loading and error overlays: a start shows the loading view, a finish hides it and
     * pushes the start-up list to the page, and a load error shows the error view with its reload
     * button.
     */
    private val webClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, s, bitmap)
            loadView.visibility = View.VISIBLE
            mWebView.visibility = View.VISIBLE
            super.onPageStarted(webView, s, bitmap)
        }

        override fun onPageFinished(webView: WebView?, s: String?) {
            super.onPageFinished(webView, s)
            loadView.visibility = View.GONE

            AndroidInterface.appPostFunName(
                "start_up_list",
                JSON.toJSONString(BoxObject.startUpManager?.findStartUpGameList())
            )

            super.onPageFinished(webView, s)
        }

        override fun onReceivedError(
            webView: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(webView, errorCode, description, failingUrl)
            err_view.visibility = View.VISIBLE
        }

        override fun onReceivedSslError(
            webView: WebView,
            sslErrorHandler: SslErrorHandler,
            sslError: SslError
        ) {
            // Cancelling the handler aborts any page with a certificate error instead of loading
            // it.
            sslErrorHandler.cancel()
        }
    }

    /**
     * Full-screen state shared by showCustomView and hideCustomView; customView being non-null
     * means a custom view is showing.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    private var fullscreenContainer: FrameLayout? = null
    private var customView: View? = null
    /**
     * Forwards full-screen requests from page video to showCustomView and hideCustomView.
     */
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(webView: WebView, s: String) {
            super.onReceivedTitle(webView, s)
        }

        override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
            showCustomView(view, callback)
        }

        override fun onHideCustomView() {
            hideCustomView()
        }
    }

    /**
     * setFlags with mask FLAG_FULLSCREEN changes only that bit: 0 clears it and FLAG_FULLSCREEN
     * sets it. The immersive UI flags are set when hiding and cleared when showing.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        var flag = 0
        if (visible) {
            flag = 0
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } else {
            flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        window?.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Builds the one-tap login page with three custom views (back, other number and Wechat login),
     * applies the UI config, then starts loginAuth; a successful token is sent to the server
     * through HttpService.loginByOneKey.
     */
    private fun loginByJG() {
        // each auth page opens with its agreement box unchecked
        isCheck = false
        // The back button only dismisses the auth page.
        val backBtn = Button(this)
        backBtn.setPadding(0, 0, 0, 0)
        backBtn.background = ContextCompat.getDrawable(this, R.mipmap.exit)
        val backBtnLP =
            RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 10f),
                DensityUtils.dip2px(this, 15f)
            )
        backBtnLP.setMargins(
            DensityUtils.dip2px(this, 30f),
            DensityUtils.dip2px(this, 30f),
            DensityUtils.dip2px(this, 30f),
            0
        )
        backBtn.layoutParams = backBtnLP

        // The other number button posts the sticky code 4 message so onEventMsg opens
        // LoginActivity.
        val registerButton = Button(this)
        registerButton.text = "其他号码登录"
        registerButton.setTextColor(-0x9A4A9)
        registerButton.textSize = 15F
        registerButton.setPadding(0, 0, 0, 0)
        try {
            registerButton.background =
                ContextCompat.getDrawable(this, R.drawable.wr_login_bg)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        val registerParams =
            RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 280f),
                DensityUtils.dip2px(this, 36f)
            )
        registerParams.setMargins(
            0,
            DensityUtils.dip2px(this, 300f),
            0,
            0
        )
        registerButton.gravity = Gravity.CENTER
        registerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        registerButton.layoutParams = registerParams
        val customWeiXinLoginView = TextImageView(this)
        val wxDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_wechat_login)
        if (wxDrawable != null) {
            // Bounds are raw pixels, not converted with dip2px like the other sizes.
            wxDrawable.setBounds(0, 0, 60, 60)
        }
        customWeiXinLoginView.setCompoundDrawables(wxDrawable, null, null, null)
        customWeiXinLoginView.compoundDrawablePadding = DensityUtils.dip2px(this, 6f)
        customWeiXinLoginView.text = "微信登录"
        customWeiXinLoginView.setTextColor(-0xC32AFA)
        customWeiXinLoginView.gravity = Gravity.CENTER_VERTICAL
        val weixinParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(this, 40f)
            )
        weixinParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        weixinParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        weixinParams.setMargins(
            0, 0, 0, DensityUtils.dip2px(
                this, 80f
            )
        )
        customWeiXinLoginView.layoutParams = weixinParams
        // A single agreement entry shown in the privacy line between the two setPrivacyText
        // strings.
        val privacyList = mutableListOf(
            PrivacyBean(
                "用户协议",
                "https://h5.example/agreement.html",
                "、",
                ""
            )
        )
        // Handed to enableHintToast together with the true flag.
        val toastSt = Toast.makeText(this, "请先同意用户协议", Toast.LENGTH_SHORT)

        val builder: JVerifyUIConfig.Builder = JVerifyUIConfig.Builder()
            .setNavColor(Color.RED)  //导航栏颜色
            .setNavHidden(true)

            .setNumberColor(-0x9A4A9)  //手机号码字体颜色
            .setAppPrivacyColor(-0x5E5E5F, -0x2F8CC0)  //隐私条款名称
            .setLogBtnImgPath("red_login_bg")//登录按钮图片
            .setLogoImgPath("icon_cricld")
            .enableHintToast(true, toastSt)
            .setLogBtnText("本机号码一键登录")
            .setPrivacyOffsetX(30)
            .setUncheckedImgPath("icon_nocheck")
            .setCheckedImgPath("icon_check")
            .setLogoOffsetY(80)
            .setPrivacyCheckboxSize(28)
            .setPrivacyTextSize(12)
            .setLogBtnWidth(280)
            .setLogBtnHeight(36)
            .setPrivacyText("我已阅读并同意", "并使用本机号码登录")
            .setPrivacyNameAndUrlBeanList(privacyList)
            .addCustomView(backBtn, true) { context, view ->
                JVerificationInterface.dismissLoginAuthActivity()
            }
            .addCustomView(registerButton, true) { context, view ->
                EventBus.getDefault().postSticky(MsgEvent("showLogin", 4))
            }
            .addCustomView(customWeiXinLoginView, false) { context, view ->
                if (isCheck) {
                    // Marks the login as coming from Wechat before starting it, then dismisses the
                    // auth page.
                    BoxObject.isWeixinLogin = true
                    LoginApi.getInstance(this@MainActivity).platform().login()
                    JVerificationInterface.dismissLoginAuthActivity()
                } else {
                    ShowMessageUtils.show(this@MainActivity, "请先同意用户协议")
                }
            }
        // The config is applied before loginAuth so the page opens with these views.
        JVerificationInterface.setCustomUIWithConfig(builder.build(), null)
        val loginSettings = LoginSettings()
        loginSettings.autoFinish = true//设置登录完成后是否自动关闭授权页
        loginSettings.timeout = 30 * 1000 //设置超时时间，单位毫秒。
        loginSettings.setAuthPageEventListener(object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String?) {
                // Cmd 6 sets isCheck and cmd 7 clears it; loginByJG clears it for each new page.
                if (cmd == 6) {
                    isCheck = true
                } else if (cmd == 7) {
                    isCheck = false
                }
            }
        })
        // Only code 6000 continues: message is passed to loginByOneKey, whose success posts sticky
        // code 7 to refresh the header and whose failure shows the server's error text; other
        // codes are only logged.
        JVerificationInterface.loginAuth(
            this,
            loginSettings
        ) { code, message, operator ->
            if (code == 6000) {//成功
                HttpService.loginByOneKey(
                    this@MainActivity,
                    message,
                    object : UGameNetListener<HttpResult> {
                        override fun authSuccess(bean: HttpResult?) {
                            EventBus.getDefault()
                                .postSticky(MsgEvent("login", 7))
                        }

                        override fun authFail(errorInfo: String?) {
                            ShowMessageUtils.show(
                                this@MainActivity,
                                errorInfo
                            )
                        }
                    }
                )
            } else {
                LogUtils.d("code=$code, message=$message")
            }
        }
    }

    /**
     * The back key is always consumed, so leaving the screen goes through backApp's double press.
     * Every other key goes on to the system's handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back depends on the tab in BoxObject.lastIndex: home stays put on its own route and
        // otherwise goes back, tabs 1 to 3 prompt to exit, and the mine tab leaves detail,
        // download or history for the mine page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (BoxObject.lastIndex) {
                0 -> {
                    if (mWebView.visibility == View.VISIBLE) {
                        // On the home route back does nothing, so the home tab never exits through
                        // this branch while the web view is visible.
                        if (mWebView.url.contains("#/home")) {
                            return true
                        } else {
                            mWebView.goBack()
                            return true
                        }
                    } else {
                        backApp()
                        return true
                    }
                }
                1 -> {
                    backApp()
                    return true
                }
                2 -> {
                    backApp()
                    return true
                }
                3 -> {
                    backApp()
                    return true
                }
                4 -> {
                    if (mWebView.visibility == View.VISIBLE) {
                        LogUtils.i("mWebView url：" + mWebView.url)
                        if (mWebView.url.contains("#/detail")
                            || mWebView.url.contains("#/download")
                            || mWebView.url.contains("#/history")
                        ) {
                            scrollview.visibility = View.VISIBLE
                            mWebView.visibility = View.GONE
                            err_view.visibility = View.GONE
                            return true
                        } else {
                            mWebView.goBack()
                            return true
                        }
                    } else {
                        backApp()
                        return true
                    }
                }
            }
            // Reached for a lastIndex outside 0 to 4; the back key is still consumed.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Double-press exit: a press more than 3000 ms after the last prompt shows the prompt and
     * restarts the window; a press at 4000 ms after one at 2000 ms finishes the activity.
     */
    private fun backApp() {
        if (System.currentTimeMillis() - mExitTime > 3000) {
            if (toast == null) {
                toast =
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
            }
            toast!!.show()
            mExitTime = System.currentTimeMillis()
        } else {
            toast?.cancel()
            finish()
        }
    }

    /**
     * Tracks vertical swipes on touches the activity receives: the distance from the down point to
     * the last move point must exceed 25 px either way; a downward swipe does nothing.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                mPosX = ev.x
                mPosY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                mCurPosX = ev.x
                mCurPosY = ev.y
            }

            MotionEvent.ACTION_UP -> {
                if (mCurPosY - mPosY > 0
                    && Math.abs(mCurPosY - mPosY) > 25
                ) {
                    //向下滑动

                } else if (mCurPosY - mPosY < 0
                    && Math.abs(mCurPosY - mPosY) > 25
                ) {
                    //向上滑动

                    isRefresh = false

                }
            }
        }

        // Returning true consumes every touch event passed to the activity.
        return true
    }

    /**
     * Refills likeList with at most four games from BoxObject.gameLoveList; a null list leaves the
     * current items, and an empty one leaves likeList empty.
     */
    private fun refreshGuessLike() {
        val gameLoveList = BoxObject.gameLoveList
        if (gameLoveList != null) {
            likeList.clear()

            val loveListSize = gameLoveList.size
            if (loveListSize >= 4) {
                // With ten games the start is random in 0..6, so a start of 3 takes games 3, 4, 5
                // and 6, four in a row.
                index = (0..loveListSize - 4).random()
                for (index in index..index + 3) {
                    likeList.add(gameLoveList.get(index))
                }
            } else {
                // With fewer than four games all are shown in order; for two games the range is
                // 0..1.
                for (index in 0..loveListSize - 1) {
                    likeList.add(gameLoveList.get(index))
                }
            }
            myAdapter.notifyDataSetChanged()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Returning while the mine tab is current makes the mine page visible again.
     */
    override fun onResume() {
        if (BoxObject.lastIndex == 4) {
            scrollview.visibility = View.VISIBLE
        }
        super.onResume()
    }


    /**
     * Unregisters the receiver, then detaches the web view from its parent and stops and clears it
     * before destroy.
     */
    override fun onDestroy() {
        unregisterReceiver(receiver)
        val parent: ViewParent? = mWebView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(mWebView)
        }
        mWebView.stopLoading()
        mWebView.settings.javaScriptEnabled = false
        mWebView.clearHistory()
        mWebView.clearView()
        mWebView.removeAllViews()
        try {
            mWebView.destroy()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            // In finally so the base onDestroy runs even if destroying the web view throws.
            super.onDestroy()
        }
    }
}
