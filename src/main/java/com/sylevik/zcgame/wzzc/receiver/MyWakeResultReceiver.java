/*
 * JPush waked-result receiver whose onWake only delegates to the superclass implementation.
 */
package com.sylevik.zcgame.wzzc.receiver;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakeResultReceiver extends WakedResultReceiver {

    @Override
    public void onWake(int wakeType) {
        super.onWake(wakeType);
    }
}
