/*
 * Holds app-wide mutable state in one singleton: login results, update details, share data,
 * recommendation picks and device values, most starting at null, zero or false until other code
 * writes them. Members marked @JvmField are exposed to Java as static fields, and the rest go
 * through generated getters and setters. packNameMap is lateinit, so reading it before anything
 * assigns it throws UninitializedPropertyAccessException.
 */
package com.sylevik.zcgame.wzzc.config

import com.sylevik.zcgame.wzzc.core.beans.MineLikeBean
import com.sylevik.zcgame.wzzc.core.beans.ShareBean
import com.sylevik.zcgame.wzzc.db.StartUpManager

/**
 * 本地保存的一些状态信息
 */


object BoxObject {

    // 登录返回参数
    @JvmField var UNID: String? = null    // 用户唯一id
    @JvmField var APP_ID: String? = null     // 应用id
    @JvmField var APP_NAME: String? = null   // APP名称
    @JvmField var APP_KEY: String? = null

    @JvmField var version_online: String? = null   //当前版本号
    @JvmField var updateUrl: String? = null    //更新地址
    @JvmField var updateTurn = false  //是否强制更新

    @JvmField var loginToken: String? = null
    /**
     * Starts at 0 until a login stores a time.
     */
    @JvmField var loginTimeStamp = 0L

    @JvmField var uuuoCode: String? = null    //兑换码
    var userIsLogin = false    // 用户是否登录
    @JvmField var shareFrom = false   //分享活动后监听回掉

    // 其他参数
    // 微信分享
    val WXAPPKEY = "YOUR_WECHAT_APP_ID"

    //最后一次推荐的游戏List index
    var lastIndex = 0
    /**
     * Stays null until a list is assigned, so readers must check for null first.
     */
    @JvmField var gameLoveList: MutableList<MineLikeBean>? = null

    //最近正在游戏的列表
    lateinit var packNameMap: HashMap<Int, String>

    //推荐的游戏
    var recGameName: String? = null
    var recGameTags: String? = null
    var recGameIcon: String? = null

    //开服时间
    @JvmField var timeStamp: Long? = null

    //分享游戏信息
    @JvmField var gameInfo: ShareBean? = null
    //分享信息
    @JvmField var shareInfo: ShareBean? = null

    //本地保存启动页管理类
    @JvmField var startUpManager: StartUpManager? = null
    @JvmField var channel: String? = null
    /**
     * Defaults to true, unlike the other flags here, which start false.
     */
    @JvmField var isWeixinLogin: Boolean = true
    //第一次登陆游戏
    var firstPlay = "1"
    //网络参数
    var userAgnet: String? = null
    @JvmField var IMEI: String? = null    //设备标识
    @JvmField var UUID: String? = null    //设备UUID号
    /**
     * Starts at 0, so any earlier timestamp comparison sees no previous send.
     */
    @JvmField var sendCodeLastTime = 0L  //获取验证码
    //是否是初始化安装后默认打开
    @JvmField var isFirst = 1
    //当前下载任务数量
    @JvmField var downTaskNum = 0
    var isRecomment = false
}
