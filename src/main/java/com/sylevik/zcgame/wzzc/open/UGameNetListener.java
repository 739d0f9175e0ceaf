/*
 * Callback reporting authorization success with typed data, or failure with a message.
 */
package com.sylevik.zcgame.wzzc.open;

public interface UGameNetListener<T> {
    void authSuccess(T data);
    void authFail(String msg);
}
