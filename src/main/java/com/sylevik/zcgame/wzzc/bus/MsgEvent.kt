/*
 * Event payload pairing a text message with an integer code.
 */
package com.sylevik.zcgame.wzzc.bus

data class MsgEvent(val msg: String, val code: Int)
