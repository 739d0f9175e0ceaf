package com.sylevik.zcgame.wzzc.http;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The server's reply {"code":0,"message":"...","data":...}. HttpTask parses it with fastjson, which
 * turns a "data" object or array into its JSON text, so getSubjects() hands callers the data part
 * to parse themselves.
 */
public class HttpResult {
    private int code;
    private String message;
    @JSONField(name = "data")
    private String subjects;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", message=" + message + ", data=" + subjects + '}';
    }
}
