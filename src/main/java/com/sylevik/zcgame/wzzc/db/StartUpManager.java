/*
 * Keeps one shared StartUpDBController and a list of GameInfoBean in memory for the startup_info
 * table. save and delete change the list first and then the database. findStartUpGameList replaces
 * the list with a fresh read from the database. destroy closes the database and drops the shared
 * instance.
 */
package com.sylevik.zcgame.wzzc.db;

import android.content.Context;

import com.sylevik.zcgame.wzzc.db.beans.GameInfoBean;
import com.sylevik.zcgame.wzzc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class StartUpManager {

    private List<GameInfoBean> startGameBeans;
    private StartUpDBController startUpDBController;

    private StartUpManager(Context context) {
        if (startUpDBController==null) {
            startUpDBController=new StartUpDBController(context);
        }
        if (startGameBeans==null) {
            startGameBeans = new ArrayList<GameInfoBean>();
        }else{
            startGameBeans=startUpDBController.findStartUpGameList();
        }
    }

    private static StartUpManager instance;

    /**
     * Locks on every call; the Context is used only when the first instance is built.
     */
    public static StartUpManager getInstance(Context context) {
        synchronized (StartUpManager.class) {
            if (instance==null) {
                instance = new StartUpManager(context);
            }
        }
        return instance;
    }


    public List<GameInfoBean> findStartUpGameList(){
        // Replaces the cached list wholesale, dropping any entries that save added without
        // reloading.
        startGameBeans=startUpDBController.findStartUpGameList();
        LogUtils.i("start up data list:"+this.startGameBeans.toString());
        return startGameBeans;
    }

    public void save(GameInfoBean startGameBean){
        // The list is not deduplicated, so saving the same game_id twice leaves two entries here
        // until the next reload, while the table keeps one row.
        this.startGameBeans.add(startGameBean);
        startUpDBController.save(startGameBean);
    }

    public void delete(GameInfoBean startGameBean){
        this.startGameBeans.remove(startGameBean);
        // The table row is removed by game_id, whatever the list removal found.
        startUpDBController.delete(startGameBean.getGame_id());
    }

    /**
     * Closes this manager's database; the next getInstance builds a new manager with a new
     * controller and an empty list.
     */
    public void destroy(){
        startUpDBController.close();
        instance=null;
    }

}
