/*
 * Stand-in for ShareSDK's WeChat handler activity (WeChat sign-in and sharing; not served on Maven
 * Central): the app opened from a WeChat message gets the request in its start intent. This
 * screen reads it, hands the message to the app's callback for its kind ("get" or "show") and
 * closes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    /** The kind of request: {@link #REQUEST_GET} or {@link #REQUEST_SHOW}. */
    public static final String EXTRA_REQUEST = "wx_request";
    /** The app data the message carries, as a {@link WXAppExtendObject}. */
    public static final String EXTRA_EXT_INFO = "wx_ext_info";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleRequest(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleRequest(intent);
        finish();
    }

    private void handleRequest(Intent intent) {
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        String request = intent.getStringExtra(EXTRA_REQUEST);
        if (REQUEST_GET.equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if (REQUEST_SHOW.equals(request)) {
            onShowMessageFromWXReq(msg);
        }
    }

    /** WeChat asks the app for a message to share. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat hands the app a message to show. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
