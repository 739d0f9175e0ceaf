/*
 * Reacts to package broadcasts for apps whose package name appears as a value in
 * BoxObject.packNameMap. On install, it maps the package back to its game id and stores the login
 * token and device ids under that id. It then copies the matching download record into a
 * GameInfoBean, which startUpManager saves, and then calls the download manager's prepareStartUp.
 * On removal, the same lookup builds the bean and passes it to startUpManager.delete. A replace is
 * only logged, and a package missing from the map or without a download record causes nothing
 * beyond the log line.
 */
package com.sylevik.zcgame.wzzc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sylevik.filedownloader.DownloadService
import com.sylevik.filedownloader.callback.DownloadManager
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.db.beans.GameInfoBean
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil
import com.sylevik.zcgame.wzzc.utils.LogUtils
import com.sylevik.zcgame.wzzc.utils.ToolUtils

class PackageInstalledReceiver : BroadcastReceiver() {
    /**
     * Resolved when the receiver is created, so BaseApplication.lAContext must already be set by
     * then.
     */
    private val downloadManager: DownloadManager? =
        DownloadService.getDownloadManager(BaseApplication.lAContext.applicationContext)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action ==  Intent.ACTION_PACKAGE_ADDED) {
            // Package broadcasts carry a data URI of the form package:<name>, so the
            // scheme-specific part is the bare package name.
            val packageName = intent?.data?.schemeSpecificPart
            val appName = packageName?.let { ToolUtils.getProgramNameByPackageName(it) }
            LogUtils.i("${packageName} 安装成功, appName:$appName")

            // Reverse lookup of the game id. Every entry is visited with no break, so the entry
            // visited last wins: {3->"x", 9->"x"}, iterated in that order, gives 9. A null map or
            // no match leaves key null.
            var key: Int? = null
            BoxObject.packNameMap?.entries?.forEach {
                if (it.value == packageName) {
                    key = it.key
                }
            }
            // The game id is an Int map key, so it is turned into a string for every storage and
            // lookup call below.
            key?.let { game_id ->
                DeviceIdUtil.saveLoginToken(
                    BaseApplication.lAContext,
                    game_id.toString(),
                    BoxObject.loginToken
                )
                DeviceIdUtil.getDeviceUUId(BaseApplication.lAContext,game_id.toString())
                DeviceIdUtil.getRandomUNID(BaseApplication.lAContext, game_id.toString())
                // The download record is looked up by the game id string. If it is null, nothing
                // is saved and prepareStartUp is not called.
                var downInfo = downloadManager?.getDownloadById(game_id.toString())
                downInfo?.also {
                    val game_info_bean = GameInfoBean()
                    game_info_bean.apply {
                        this.game_id = it.game_id
                        this.game_name = it.game_name
                        this.game_logo = it.game_logo
                        // The package name comes from the broadcast, while all other fields come
                        // from the download record.
                        this.package_name = packageName
                        this.remark = it.remark
                        this.show_tags = it.show_tags
                    }

                    BoxObject.startUpManager?.save(game_info_bean)
                    // This runs after the save and receives the download record itself, not the
                    // new bean.
                    downloadManager?.prepareStartUp(it)
                }
            }

        } else if (intent?.action == Intent.ACTION_PACKAGE_REPLACED) {
            val packageName = intent?.data?.schemeSpecificPart
            val appName = packageName?.let { ToolUtils.getProgramNameByPackageName(it) }
            LogUtils.i("${packageName} 替换成功, appName:$appName")

        } else if (intent?.action == Intent.ACTION_PACKAGE_REMOVED) {
            val packageName = intent?.data?.schemeSpecificPart
            LogUtils.i("${packageName} 卸载成功")

            var key: Int? = null
            BoxObject.packNameMap?.entries?.forEach {
                if (it.value == packageName) {
                    key = it.key
                }
            }
            // Unlike the install branch, removal leaves the stored login token and device ids
            // untouched.
            key?.let { game_id ->

                var downInfo = downloadManager?.getDownloadById(game_id.toString())
                LogUtils.i("receiver downInfo:${downInfo}")
                downInfo?.also {
                    val game_info_bean = GameInfoBean()
                    game_info_bean.apply {
                        this.game_id = it.game_id
                        this.game_name = it.game_name
                        this.game_logo = it.game_logo
                        this.package_name = packageName
                        this.remark = it.remark
                        this.show_tags = it.show_tags
                    }

                    // The bean passed here is filled the same way as in the install branch.
                    BoxObject.startUpManager?.delete(game_info_bean)
                }
            }

        }
    }
}
