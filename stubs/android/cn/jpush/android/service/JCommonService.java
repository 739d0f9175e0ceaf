// Stand-in for the JPush SDK's common service (not served). The app subclasses it (vervice.JGService)
// to host the push connection; with no push server there is nothing to bind to, so binding returns
// null and a start is not kept alive.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
