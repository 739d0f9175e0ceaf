package com.sylevik.zcgame.wzzc.http;

/**
 * Every callback is an empty default, so subclasses override only what they need; HttpTask calls
 * onStart first and onFinish last.
 */
public class HttpListener {

    public void onStart() {
    }

    public void onFinish() {
    }

    /**
     * 返回数据为空或解析出错时执行该方法
     *
     * @param ex 错误信息
     */
    public void onExcetion(String ex) {
    }

    /**
     * code!=0 时执行该方法,由自己选择是否是用这个方法
     *
     * @param result 服务器响应信息
     */
    public void onFailure(HttpResult result) {
    }

    /**
     * code==0 时执行该方法
     *
     * @param result 服务器响应信息
     */
    public void onSuccess(HttpResult result) {
    }

}
