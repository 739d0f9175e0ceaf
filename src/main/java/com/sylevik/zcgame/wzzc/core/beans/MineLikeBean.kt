package com.sylevik.zcgame.wzzc.core.beans

/**
 * 猜你喜欢列表
 */
data class MineLikeBean(
    var gameID: String,
    var gameIcon: String,
    var gameName: String,
    var gameRemark: String
)
