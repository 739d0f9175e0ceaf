/*
 * Loads the native uogamebox library when the class is first used and declares its two string
 * functions.
 */
package com.sylevik.zcgame.wzzc.bridge;

/**
 * 本地签名方法，实现在 uogamebox 库中
 */
public class JniObject {
        static {
                System.loadLibrary("uogamebox");
            }

        public static native String getCodeString(String srcCode);
        public static native String getSignString(String srcStr);

}
