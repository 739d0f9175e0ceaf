package com.sylevik.zcgame.wzzc.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON to bean with fastjson. A JSON object or array met by a String field is kept as its JSON
 * text, which HttpResult relies on for "data".
 */
public class JsonTool {
    public static <T> T toBean(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
