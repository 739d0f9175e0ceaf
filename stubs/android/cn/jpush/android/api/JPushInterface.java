// Stand-in for the JPush SDK (push service), which is not served. There is no push server here:
// init only records the application context so the app starts as it would with the real SDK, and
// debug mode makes it log that it is running as a stand-in.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean sDebug;
    private static Context sContext;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        if (sDebug) {
            Log.d("JPushInterface", "push stand-in started for " + sContext.getPackageName());
        }
    }
}
