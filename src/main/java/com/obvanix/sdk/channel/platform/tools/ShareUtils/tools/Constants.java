/*
 * Holds the share target and share type codes, the WeChat image thumbnail size, and the WeChat and
 * Sina app keys, which are mutable statics with accessors.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.tools;

public class Constants {
    /**
     * 分享标识
     */
    public static final int ST_ALL_PLATFORM = 0;
    public static final int ST_WECHAT_PLATFORM = 1;
    public static final int ST_WECHATMOMENTS_PLATFORM = 2;
    public static final int ST_SINA_WEIBO_PLATFORM = 3;

    /**
     * 分享类型
     */
    public static final int AUTO_SHARE = 0; // 自动分享
    public static final int TEXT_SHARE = 1; // 分享文本
    public static final int PHOTO_SHARE = 2; // 分享图片
    public static final int WEBURL_SHARE = 3; // 分享网页链接
    public static final int APP_SHARE = 4; // 分享应用安装包
    public static final int MUSIC_SHARE = 5; // 分享音乐
    public static final int VIDEO_SHARE = 6; // 分享视频
    public static final int FILE_SHARE = 7; // 分享文件

    public static final int THUMB_SIZE = 80; // 定义微信分享图片的压缩大小

    /**
     * 分享平台应用key
     */
    public static String WECHAT_APPKEY;
    /**
     * The _NAME fields are fixed strings, while WECHAT_APPKEY and SINA_APPID start as null; both
     * are public, so they can change through their setters or by direct assignment.
     */
    public static final String WHCHAT_APPKEY_NAME = "wx_key";
    public static String SINA_APPID;
    public static final String SINA_APPID_NAME = "sina_key";

    public static String getWechatAppkey() {
        return WECHAT_APPKEY;
    }

    /**
     * Setters overwrite the shared static value for every caller, and getters return the last
     * stored value, or null if none was set.
     */
    public static void setWechatAppkey(String wechatAppkey) {
        WECHAT_APPKEY = wechatAppkey;
    }

    public static String getSinaAppid() {
        return SINA_APPID;
    }

    public static void setSinaAppid(String sinaAppid) {
        SINA_APPID = sinaAppid;
    }

    /**
     * 微博认证授权的url回调地址
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * 授权时请求的权限
     */
    public static final String SCOPE =
            "all";
}
