/*
 * Asks the user to confirm an app update, then downloads and installs it. Confirming with a
 * non-empty BoxObject.updateUrl swaps check_update_layout for updating_layout. It then downloads
 * the APK into the app's external files directory through AppUpdater. The callback drives the
 * progress bar and, on success, restores the layout, hands the file to the installer and
 * dismisses. On failure, or on an IllegalArgumentException from starting the download, the check
 * layout is restored so the user can retry. Cancel dismisses the dialog, while the close icon only
 * hides it.
 */
package com.sylevik.zcgame.wzzc.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.config.BoxObject
import com.sylevik.zcgame.wzzc.update.AppUpdater
import com.sylevik.zcgame.wzzc.update.IDownloadCallback
import com.sylevik.zcgame.wzzc.utils.LogUtils
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils
import com.sylevik.zcgame.wzzc.utils.ToolUtils

import java.io.File

/**
 * 升级弹出界面
 */

class UpdateDialog(private val mContext: Context,themeResId: Int) : Dialog(mContext, themeResId), View.OnClickListener {
    /**
     * The content view must be set before initEvent, because initEvent looks up views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.BOTTOM)

        setContentView(R.layout.dialog_update)
        setCanceledOnTouchOutside(false)
        initData()
        initEvent()
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.query_update_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel_update_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_update_view).setOnClickListener(this)
        // The label is a fixed prefix followed by BoxObject.version_online; for example, "1.2.0"
        // gives "版本号：v1.2.0".
        findViewById<TextView>(R.id.version_long_tv).text = "版本号：v" + BoxObject.version_online


    }

    override fun show() {
        super.show()
        val window: Window = this.window!!
        val attributes: ViewGroup.LayoutParams = window.attributes
        if (attributes is WindowManager.LayoutParams) {
            // Unlike ToolDialog, this keeps the window at the bottom, spanning the full width at
            // its content height.
            attributes.gravity = Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
        }
    }

    private fun initData() {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.query_update_tv -> {
                //开始下载安装新的apk
                if(BoxObject.updateUrl != null  && BoxObject.updateUrl != ""){
                    // Reached only for a non-null, non-empty URL. The layout swaps before the
                    // download starts, so a progress value can be drawn at once.
                    findViewById<ConstraintLayout>(R.id.check_update_layout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.updating_layout).visibility = View.VISIBLE
                    // The file name is fixed, so each download writes to the same path in the
                    // app's external files directory.
                    val file = File(mContext.getExternalFilesDir(null), "target.apk")
                    try {
                        // updateUrl is a shared mutable property, so let captures one non-null
                        // value for the call.
                        BoxObject.updateUrl?.let {
                            AppUpdater.sInstance.iNetManager.download(it, file,
                                    object : IDownloadCallback {
                                        override fun onSuccess(apkFile: File) {
                                            LogUtils.d("success = ${apkFile.absolutePath}")
                                            findViewById<ConstraintLayout>(R.id.check_update_layout).visibility = View.VISIBLE
                                            findViewById<ConstraintLayout>(R.id.updating_layout).visibility = View.GONE
                                            // The context is cast to Activity here, so this dialog
                                            // must be built with an Activity context. Otherwise
                                            // this line throws ClassCastException.
                                            ToolUtils.installApk(mContext as Activity,apkFile)
                                            dismiss()
                                        }

                                        override fun progress(progress: Int) {
                                            LogUtils.d("progress = $progress")
                                            // The value is written both to the bar and as a
                                            // percent label; for example, 42 sets the bar to 42
                                            // and the text to "42%".
                                            findViewById<ProgressBar>(R.id.progressBar).progress = progress
                                            findViewById<TextView>(R.id.progressText).text = "$progress%"
                                        }

                                        override fun onFailure(throwable: Throwable) {
                                            findViewById<ConstraintLayout>(R.id.check_update_layout).visibility = View.VISIBLE
                                            findViewById<ConstraintLayout>(R.id.updating_layout).visibility = View.GONE
                                            LogUtils.e(throwable.stackTraceToString())
                                            Toast.makeText(mContext,"文件下载失败",Toast.LENGTH_SHORT).show()

                                        }
                                    }, this@UpdateDialog)
                        }

                    }catch (e:IllegalArgumentException){
                        // Only an IllegalArgumentException thrown while starting the download is
                        // caught here; it restores the check layout so the user can try again.
                        LogUtils.e("update app url error")
                        findViewById<ConstraintLayout>(R.id.check_update_layout).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.updating_layout).visibility = View.GONE
                    }
                }else{
                    // With no URL, the layouts stay as they are and only this message appears.
                    ShowMessageUtils.show(BaseApplication.lAContext,"下载链接为空")
                }
            }
            R.id.cancel_update_tv -> {
                dismiss()
            }
            R.id.close_update_view ->{
                // hide() keeps the dialog and its current layout state, such as an ongoing
                // progress view, for a later show(). dismiss() closes it instead.
                hide()
            }
        }
    }

    override fun onBackPressed() {
        // Back press closes the dialog only while lock is false.
        if(!lock){
            super.onBackPressed()
        }
    }

    private var lock : Boolean = false


}
