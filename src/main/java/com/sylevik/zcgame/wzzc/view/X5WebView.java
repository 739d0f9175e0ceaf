/*
 * Configures a Tencent X5 web view for in-app pages. JavaScript, DOM storage, databases, file
 * access and geolocation are on, zoom gestures are off, and pages are fitted to the view width.
 * Both constructors apply the same settings, and the attribute-set constructor also makes the
 * underlying view clickable.
 */
package com.sylevik.zcgame.wzzc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    private final Context mContext;

    public X5WebView(Context context) {
        super(context);
        mContext = context;
        initWebViewSettings();
    }

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initWebViewSettings();
        this.getView().setClickable(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With multiple windows off, pages that script-open a window load it in this view instead
        // of creating a new one.
        webSetting.setSupportMultipleWindows(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // only passive mixed content (images, media) is loaded
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(false);
        // Cache and database paths use the application's external cache directory through
        // BaseApplication.lAContext, so that context must be set before any X5WebView is built.
        webSetting.setAppCachePath(BaseApplication.lAContext.getApplicationContext().getExternalCacheDir().getAbsolutePath());
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath(BaseApplication.lAContext.getApplicationContext().getExternalCacheDir().getAbsolutePath());
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //适应页面大小
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
    }

}
