/*
 * Shows a dialog with three panels (gzh_view, help_view, share_view), of which setViewIndex picks
 * the one to show. The choice goes as a message to a main-looper handler, which sets the picked
 * panel VISIBLE and the other two GONE. The handler holds the dialog only weakly. Every close icon
 * dismisses the dialog, and save_pic_tv saves an image through ToolUtils, shows a message and then
 * dismisses.
 */
package com.sylevik.zcgame.wzzc.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils
import com.sylevik.zcgame.wzzc.utils.ToolUtils

import java.lang.ref.WeakReference

/**
 * themeResId is passed straight to Dialog; the window size and position are set later in show().
 */
class ToolDialog(mContext: Context,themeResId: Int) : Dialog(mContext, themeResId), View.OnClickListener {

    private val mHandler = WithoutLeakHandler(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This bottom gravity is replaced by CENTER in show(), so the window ends up centered once
        // shown.
        window?.setGravity(Gravity.BOTTOM)

        setContentView(R.layout.dialog_tool)
        // Only the three close icons and the save button close the dialog; touches outside it do
        // not.
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.save_pic_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_gzh_view).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_help_view).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_share_view).setOnClickListener(this)

    }

    /**
     * Panel switch: 1 shows gzh_view, 2 shows help_view, 3 shows share_view, and any other value
     * is ignored with nothing queued. For example, setViewIndex(2) leaves help_view visible and
     * the other two GONE.
     */
    fun setViewIndex(index : Int){
        when(index){
            1->mHandler.sendEmptyMessage(1)
            2 -> mHandler.sendEmptyMessage(2)
            3 -> mHandler.sendEmptyMessage(3)
        }
    }


    override fun show() {
        super.show()

        // super.show() has already built the window, so these changes resize a live window.
        // Reassigning window.attributes is what pushes the changed gravity, width and height to
        // it.
        val window: Window = this.window!!
        val attributes: ViewGroup.LayoutParams = window.attributes

        if (attributes is WindowManager.LayoutParams) {
            attributes.gravity = Gravity.CENTER
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.close_gzh_view -> dismiss()
            R.id.close_help_view -> dismiss()
            R.id.close_share_view -> dismiss()
            R.id.save_pic_tv -> {
                // The message is shown as soon as saveImageApp returns, whatever the outcome of
                // the save.
                ToolUtils.saveImageApp()
                ShowMessageUtils.show(BaseApplication.lAContext,"公众号图片已保存至相册")
                dismiss()
            }
        }
    }

    /**
     * Queued messages reach the dialog only through a WeakReference, so a pending message does not
     * keep a dismissed dialog alive.
     */
    private class WithoutLeakHandler(dialog: Dialog) : Handler(Looper.getMainLooper()) {

        private var mDialog: WeakReference<Dialog> = WeakReference(dialog)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Every lookup below uses a safe call, so a collected dialog or a view not found
            // leaves the panels unchanged.
            val dialog = mDialog.get()
            when(msg.what){
                1 -> {
                    dialog?.findViewById<ConstraintLayout>(R.id.gzh_view)?.visibility = View.VISIBLE
                    dialog?.findViewById<ConstraintLayout>(R.id.help_view)?.visibility = View.GONE
                    dialog?.findViewById<ConstraintLayout>(R.id.share_view)?.visibility = View.GONE
                }
                2 -> {
                    dialog?.findViewById<ConstraintLayout>(R.id.gzh_view)?.visibility = View.GONE
                    dialog?.findViewById<ConstraintLayout>(R.id.help_view)?.visibility = View.VISIBLE
                    dialog?.findViewById<ConstraintLayout>(R.id.share_view)?.visibility = View.GONE
                }
                3 -> {
                    dialog?.findViewById<ConstraintLayout>(R.id.gzh_view)?.visibility = View.GONE
                    dialog?.findViewById<ConstraintLayout>(R.id.help_view)?.visibility = View.GONE
                    dialog?.findViewById<ConstraintLayout>(R.id.share_view)?.visibility = View.VISIBLE
                }
            }
        }
    }

}
