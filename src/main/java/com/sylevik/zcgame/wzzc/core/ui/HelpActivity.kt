/*
 * Help screen with a close button that finishes the activity and a save link that stores an image
 * through ToolUtils.saveImageApp and then shows a toast saying it was saved to the album.
 */
package com.sylevik.zcgame.wzzc.core.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.base.BaseActivity
import com.sylevik.zcgame.wzzc.base.BaseApplication
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils
import com.sylevik.zcgame.wzzc.utils.ToolUtils

class HelpActivity: BaseActivity(), View.OnClickListener {
    //初始化layout
    override fun initLayout(): Int {
        return R.layout.activity_help
    }

    override fun initView() {
        findViewById<ImageView>(R.id.exit_btn_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.save_pic_tv).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        // v is nullable; a null view, or any other id, matches no branch and does nothing.
        when (v?.id) {
            R.id.exit_btn_iv -> finish()
            R.id.save_pic_tv -> {
                ToolUtils.saveImageApp()
                ShowMessageUtils.show(BaseApplication.lAContext,"公众号图片已保存至相册")
            }
        }
    }
}
