// Stand-in for the JPush SDK's wake-up receiver base (not served). A broadcast that wakes the app
// carries its wake type as the int extra "wakeType" (0 when absent); onReceive hands it to onWake,
// which subclasses (receiver.MyWakeResultReceiver) override. The base onWake logs the wake.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WakedResultReceiver extends BroadcastReceiver {
    public static final String EXTRA_WAKE_TYPE = "wakeType";

    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(intent.getIntExtra(EXTRA_WAKE_TYPE, 0));
    }

    public void onWake(int wakeType) {
        Log.d("WakedResultReceiver", "woken, type " + wakeType);
    }
}
