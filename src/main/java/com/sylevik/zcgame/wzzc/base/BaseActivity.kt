/*
 * Base for screens: onCreate sets the layout from initLayout, then calls initView and initData in
 * that order, and onDestroy drops any EventBus registration made through initEventBus.
 */
package com.sylevik.zcgame.wzzc.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    abstract fun initLayout(): Int

    abstract fun initView()

    abstract fun initData()

    val lActivity: Activity get() {
        return this
    }
    val lContext: Context get() {
        return this
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView so subclasses can look up their views.
        setContentView(initLayout())
        initView()
        initData()
    }


    open fun initEventBus() { EventBus.getDefault().register(lActivity) }

    override fun onDestroy() { super.onDestroy()
        if (EventBus.getDefault().isRegistered(lActivity)) {
            EventBus.getDefault().unregister(lActivity)
        }
    }

    /**
     * The reified type lets callers write startActivity<Target>() without passing a class.
     */
    protected inline fun <reified T : Activity> startActivity() = lActivity.startActivity(Intent(lContext, T::class.java))
}
