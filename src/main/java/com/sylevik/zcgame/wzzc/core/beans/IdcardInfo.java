/*
 * Carries three int fields, plat_auth, play_max_sec and status, through getters and setters with
 * no checks; each is 0 until set.
 */
package com.sylevik.zcgame.wzzc.core.beans;

public class IdcardInfo {

    private int plat_auth;
    private int play_max_sec;
    private int status;

    public int getPlat_auth() {
        return plat_auth;
    }

    public void setPlat_auth(int plat_auth) {
        this.plat_auth = plat_auth;
    }

    public int getPlay_max_sec() {
        return play_max_sec;
    }

    public void setPlay_max_sec(int play_max_sec) {
        this.play_max_sec = play_max_sec;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, for example IdcardInfo{plat_auth=1,
        // play_max_sec=3600, status=0}.
        return "IdcardInfo{" +
                "plat_auth=" + plat_auth +
                ", play_max_sec=" + play_max_sec +
                ", status=" + status +
                '}';
    }
}
