/*
 * Holds two int flags, mobile and weixin, through plain getters and setters with no checks.
 */
package com.sylevik.zcgame.wzzc.core.beans;

public class BindStatus {

    private int mobile;
    private int weixin;


    public int getMobile() {
        return mobile;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }

    public int getWeixin() {
        return weixin;
    }

    public void setWeixin(int weixin) {
        this.weixin = weixin;
    }

}
