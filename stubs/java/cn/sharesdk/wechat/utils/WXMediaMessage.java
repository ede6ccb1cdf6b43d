/*
 * Stand-in for ShareSDK's WeChat message (see WechatHandlerActivity): the media it carries.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** A {@link WXAppExtendObject}, or null when the message carries no app data. */
    public Object mediaObject;
}
