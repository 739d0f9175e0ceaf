/*
 * Collects server addresses as compile-time constants. The page addresses carry a hash route after
 * "#", while the others are plain paths on the same host. Only the public constants can be used
 * outside this object.
 */
package com.sylevik.zcgame.wzzc.config

/**
 * url配置
 */
object UrlConfig {
    
    private const val BASE_URL = "https://sdk.example"   //服务器地址
    /**
     * Same value as BASE_URL, and private like it.
     */
    private const val SERVER_URL = BASE_URL
    /**
     * Uses http rather than the https of BASE_URL.
     */
    private const val SERVER_URL_TEST = "http://sdk.example"
    
    /**
     * Each public constant repeats the host literal instead of building on BASE_URL, so changing
     * BASE_URL alone leaves these unchanged.
     */
    const val GAME_URL = "https://sdk.example/yfl/#/find"    //游戏列表
    /**
     * This already carries the query "?from=app", so any further parameter must be appended with
     * "&", not "?"; DOWNLOAD_URL below is the same.
     */
    const val DETAIL_URL = "https://sdk.example/yfl/#/detail?from=app"    //游戏详情
    const val DOWNLOAD_URL = "https://sdk.example/yfl/#/download?from=app"    //下载中心
    const val HISTORY_URL = "https://sdk.example/yfl/#/history"    //历史下载列表
    const val HOME_URL = "https://sdk.example/yfl/#/home"    //首页
    const val START_UP_URL = "https://sdk.example/yfl/#/startup"    //启动页
    /**
     * Unlike the pages above, this and GAME_PACKNAME have no "#" route.
     */
    const val GUESS_YOU_LIKE = "https://sdk.example/my/gamelove"   //猜你喜欢
    const val RED_PACKAGE_URL = "https://sdk.example/yfl/#/hb"    //红包页面
    const val GAME_PACKNAME = "https://sdk.example/game/packname" //获取游戏信息
    
    /**
     * The login and bind endpoints from here down sit under the /user/ path.
     */
    const val GET_MOBILE_CODE = "https://sdk.example/user/send_code" //获取验证码
    const val LOGIN_BY_MOBILE_CODE = "https://sdk.example/user/login_by_mobile"
    const val LOGIN_BY_WECHAT = "https://sdk.example/user/wechat_login"
    
    const val BIND_BY_MOBILE = "https://sdk.example/user/mobile_bind" // 手机绑定
    const val BIND_BY_WECHAT = "https://sdk.example/user/wechat_bind"  // 微信绑定
    const val LOGIN_BY_TOKEN = "https://sdk.example/user/login_by_token"    // token登陆
    /**
     * The two share endpoints sit under /share/.
     */
    const val GET_SHARE_CONTENT = "https://sdk.example/share/link"  //获取分享游戏链接
    const val SHARE_GAME_DETAIL = "https://sdk.example/share/game"  // 获取分享游戏详情
    const val ONEKEY_LOGIN = "https://sdk.example/user/onkey_login" // 一键登录
    const val APP_STARTUP = "https://sdk.example/boot/startup" // APP启动页图片
    const val APP_UPDATE = "https://sdk.example/sdk/update" // APP更新
}
