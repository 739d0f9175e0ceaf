/*
 * Holds the logged-in user's session data in one shared object: token, ids, display name and
 * avatar, ID-card and binding status, and payment entries. Callers reach it through getInstance
 * and fill or read it with setters and getters. The nickname is decoded on the way in, and
 * float_show starts at 1 where the other ints start at 0.
 */
package com.sylevik.zcgame.wzzc.core.beans;

import com.sylevik.zcgame.wzzc.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class UserLoadInfo implements Serializable {
    private static UserLoadInfo instance;

    private String token;
    /**
     * Defaults to 1 rather than 0, so it reads 1 until a setter changes it.
     */
    private int float_show=1;
    private String user_id;
    private String nickname;
    private String avatar;
    private IdcardInfo idcard_info;
    private List<PayInfo> pay_info;
    private BindStatus bind_status;
    private int is_reg;

    /**
     * Builds the object lazily on the first call, locking only while instance is still null; later
     * calls return that same object.
     */
    public static final UserLoadInfo getInstance(){
        if(instance==null) {
            synchronized (UserLoadInfo.class) {
                if (instance==null) {
                    instance = new UserLoadInfo();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFloat_show() {
        return float_show;
    }

    public void setFloat_show(int float_show) {
        this.float_show = float_show;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public IdcardInfo getIdcard_info() {
        return idcard_info;
    }

    public void setIdcard_info(IdcardInfo idcard_info) {
        this.idcard_info = idcard_info;
    }

    public List<PayInfo> getPay_info() {
        return pay_info;
    }

    public void setPay_info(List<PayInfo> pay_info) {
        this.pay_info = pay_info;
    }

    public BindStatus getBind_status() {
        return bind_status;
    }

    public void setBind_status(BindStatus bind_status) {
        this.bind_status = bind_status;
    }

    public int getIs_reg() {
        return is_reg;
    }

    public void setIs_reg(int is_reg) {
        this.is_reg = is_reg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        // Stores the result of Utils.toURLDecoded, so getNickname returns the decoded form, not
        // the raw value passed in.
        this.nickname = Utils.toURLDecoded(nickname);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
