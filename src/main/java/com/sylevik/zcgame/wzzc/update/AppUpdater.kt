package com.sylevik.zcgame.wzzc.update

/**
 * Single entry point of the app update: holds the network manager the update dialog downloads
 * through.
 */
class AppUpdater private constructor() {
    val iNetManager: INetManager = OkHttpNetManager()

    companion object {
        val sInstance: AppUpdater by lazy { AppUpdater() }
    }
}
