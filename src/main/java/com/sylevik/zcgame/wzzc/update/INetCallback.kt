/*
 * Receives a plain request's result, either the body text or an error.
 */
package com.sylevik.zcgame.wzzc.update

interface INetCallback {
    fun onSuccess(response: String)

    fun onFailed(throwable: Throwable)
}
