package com.sylevik.zcgame.wzzc.db.beans;

import com.sylevik.filedownloader.domain.DownloadInfo;

/**
 * One installed game of the startup_info table, sent to the page as JSON (AppStartupList,
 * getStartupApp).
 */
public class GameInfoBean {
    private String game_id;
    private String game_name;
    private String game_logo;
    private String package_name;
    private String show_tags;
    private String remark;
    private int show_status;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_logo() {
        return game_logo;
    }

    public void setGame_logo(String game_logo) {
        this.game_logo = game_logo;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getShow_tags() {
        return show_tags;
    }

    public void setShow_tags(String show_tags) {
        this.show_tags = show_tags;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getShow_status() {
        return show_status;
    }

    /**
     * Every game in the table is installed, so its status is START_UP (8, "已安装"), the value
     * PushHandler shows for installed games.
     */
    public void setShow_status() {
        this.show_status = DownloadInfo.START_UP;
    }

    @Override
    public String toString() {
        return "GameInfoBean{game_id=" + game_id + ", game_name=" + game_name + ", package_name=" + package_name
                + ", show_status=" + show_status + '}';
    }
}
