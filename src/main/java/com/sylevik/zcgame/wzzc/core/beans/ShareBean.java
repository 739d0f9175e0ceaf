package com.sylevik.zcgame.wzzc.core.beans;

import android.graphics.Bitmap;

/**
 * One share card (share/link or share/game): title, link, text, picture URL and the picture once
 * loaded. type 1 shares only the link as text, type 2 the full card.
 */
public class ShareBean {
    private String shareTitle;
    private String gameUrl;
    private String content;
    private String picUrl;
    private int type;
    private Bitmap bitmap;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
