// Stand-in for the JShare SDK (not served): the WeChat friends platform's name.
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
