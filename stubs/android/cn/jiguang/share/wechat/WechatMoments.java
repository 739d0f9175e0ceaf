// Stand-in for the JShare SDK (not served): the WeChat Moments platform's name.
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
