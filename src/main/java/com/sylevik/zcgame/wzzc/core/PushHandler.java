/*
 * Rebuilds a snapshot of every download task once a second on the main thread and pushes it to the
 * web layer as JSON. Each 345 message reads all tasks from the DownloadManager and turns each into
 * a PushBean. Games whose package is installed get a different status, then the list is sorted by
 * game_id and posted through AndroidInterface as download_task. A sticky refreshTv event follows,
 * and the next 345 is scheduled. Shares BoxObject.downTaskNum and BoxObject.packNameMap with other
 * code, and some caller must send the first 345 to start the loop.
 */
package com.sylevik.zcgame.wzzc.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.sylevik.filedownloader.DownloadService;
import com.sylevik.filedownloader.callback.DownloadManager;
import com.sylevik.filedownloader.domain.DownloadInfo;
import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.sylevik.zcgame.wzzc.bridge.AndroidInterface;
import com.sylevik.zcgame.wzzc.bus.MsgEvent;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.core.beans.PushBean;
import com.sylevik.zcgame.wzzc.utils.LogUtils;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PushHandler extends Handler {
    private static PushHandler instance;
    private final DownloadManager downloadManager;
    /**
     * Reused between passes and cleared at the start of each one, so it holds only the latest
     * snapshot.
     */
    List<PushBean> beans = new ArrayList();

    public PushHandler(Looper looper) {
        super(looper);
        // The DownloadManager is fetched once with the application context, so
        // BaseApplication.lAContext must be set before the first getInstance.
        this.downloadManager = DownloadService.getDownloadManager(BaseApplication.lAContext.getApplicationContext());
    }

    public static PushHandler getInstance() {
        if (instance == null) {
            synchronized (PushHandler.class) {
                if (instance == null) {
                    // Bound to the main looper, so handleMessage and everything it posts run on
                    // the UI thread.
                    instance = new PushHandler(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 345:
                // The counter is rebuilt on each pass and ends up as the number of tasks left
                // downloading.
                BoxObject.downTaskNum=0;
                List<DownloadInfo> list = downloadManager.findAllDownloadTask();
                LogUtils.i("load list:" + JSON.toJSONString(list));
                beans.clear();
                for (int i = 0; i < list.size(); i++) {
                    PushBean bean = new PushBean();
                    // game_id is text on DownloadInfo; a value that is not a plain integer makes
                    // parseInt throw NumberFormatException, and the next 345 is then never
                    // scheduled.
                    bean.setGame_id(Integer.parseInt(list.get(i).getGame_id()));
                    bean.setSize(list.get(i).getSize());
                    bean.setGame_name(list.get(i).getGame_name());
                    bean.setGame_logo(list.get(i).getGame_logo());
                    bean.setRemark(list.get(i).getRemark());
                    bean.setShow_tags(list.get(i).getShow_tags());
                    bean.setIs_redpack(list.get(i).getIs_redpack());
                    bean.setIs_gift(list.get(i).getIs_gift());
                    // Any task not currently downloading, paused or failed alike, is shown as
                    // waiting with progress 0, and the DownloadInfo itself is reset the same way;
                    // a paused task at 40 of 100 bytes goes out as waiting at 0.
                    if (list.get(i).getShow_status() != DownloadInfo.STATUS_DOWNLOADING) {
                        list.get(i).setShow_status(DownloadInfo.STATUS_PREPARE_DOWNLOAD);
                        list.get(i).setProgress(0);
                        bean.setShow_status(DownloadInfo.STATUS_PREPARE_DOWNLOAD);//等待下载
                        bean.setProgress(0);//进度
                    }else{
                        bean.setShow_status(list.get(i).getShow_status());//0下载暂停,1等待下载，2下载中，3下载错误
                        bean.setProgress(list.get(i).getProgress());//进度
                    }
                    // This runs after the status is set, so an installed package always wins with
                    // START_UP and full size as progress, and it is not counted below.
                    if (BoxObject.packNameMap != null) {
                        for (Map.Entry<Integer,String> entry : BoxObject.packNameMap.entrySet()) {
                            // The Integer key is unboxed, so this compares id values, not
                            // references.
                            if (entry.getKey() == bean.getGame_id()) {
                                if (ToolUtils.isPackageInstallation(BaseApplication.lAContext.getApplicationContext(), entry.getValue())) {
                                    bean.setShow_status(DownloadInfo.START_UP);//已安装
                                    bean.setProgress(list.get(i).getSize());
                                }
                            }
                        }
                    }
                    beans.add(bean);
                    if (bean.getShow_status() == DownloadInfo.STATUS_DOWNLOADING) {
                        BoxObject.downTaskNum+=1;
                    }
                }
                // Uses PushBean.compareTo, so beans go out in ascending game_id order.
                Collections.sort(beans);
                AndroidInterface.appPostFunName("download_task", JSON.toJSONString(beans));
                EventBus.getDefault().postSticky(new MsgEvent("refreshTv", 5));
                // Reposting here keeps the one-second loop alive; removing pending 345 messages
                // stops it.
                sendEmptyMessageDelayed(345, 1000);
                break;
        }

    }
}
