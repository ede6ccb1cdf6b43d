/*
 * Stand-in for ShareSDK's WeChat app-data media (see WechatHandlerActivity): the text an app put
 * in a message for itself.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
}
