/*
 * Holds one game's download state as PushHandler sends it to the web layer: id, size, progress,
 * status and display fields. PushHandler fills every field from a DownloadInfo and sorts lists of
 * these with compareTo before serializing them with fastjson. Beans are Serializable and ordered
 * only by game_id.
 */
package com.sylevik.zcgame.wzzc.core.beans;

import java.io.Serializable;

public class PushBean implements Serializable ,Comparable<PushBean> {

    /**
     * Parsed by PushHandler from the text id on DownloadInfo.
     */
    private int game_id;
    private long size;
    /**
     * PushHandler sets this to 0 for tasks not downloading and to size for installed games.
     */
    private long progress;
    /**
     * Besides the values listed, PushHandler also stores DownloadInfo.START_UP here for installed
     * games.
     */
    private int show_status;//0下载暂停,1等待下载，2下载中，3下载错误
    private String game_logo;
    private String game_name;
    private String show_tags;
    private String remark;
    private int is_redpack;
    private int is_gift;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getShow_status() {
        return show_status;
    }

    public void setShow_status(int show_status) {
        this.show_status = show_status;
    }

    public String getGame_logo() {
        return game_logo;
    }

    public void setGame_logo(String game_logo) {
        this.game_logo = game_logo;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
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

    public int getIs_redpack() {
        return is_redpack;
    }

    public void setIs_redpack(int is_redpack) {
        this.is_redpack = is_redpack;
    }

    public int getIs_gift() {
        return is_gift;
    }

    public void setIs_gift(int is_gift) {
        this.is_gift = is_gift;
    }

    @Override
    public int compareTo(PushBean o) {
        // Ids 3 and 7 give -4, so 3 sorts first; equal ids give 0, and Collections.sort, being
        // stable, keeps their input order.
        return this.game_id-o.game_id;
    }
}
