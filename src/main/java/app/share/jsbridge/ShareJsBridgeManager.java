/*
 * Turns share requests arriving from a JS bridge into ShareApiProxy URL-share calls and sends the
 * outcome back through the bridge callback as JSON. Each public share method first runs
 * prepareShare. That stores the caller's routing data and the URI query parameters in fields,
 * registers the shared result listener, and then the method forwards those fields to the proxy.
 * When the proxy later reports a result, the listener hands it to onShareResult, which sends one
 * JSON reply and clears the routing data. All of this runs only when the enabled flag read in the
 * constructor is true.
 */
package app.share.jsbridge;

import app.sdk.proxy.core.util.log.Logger;
import app.share.ShareApiProxy;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.web.jsbridge.a_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装调用分享功能 Js 接口
 */

public class ShareJsBridgeManager {
    private static ShareJsBridgeManager instance;
    private String thumbUrl;
    private String pageUrl;
    private String title;
    private String description;
    private String extraParam;

    /**
     * Routing data for the one pending request. A new prepareShare overwrites it, so if two shares
     * start before a result arrives, only the later caller is answered.
     */
    private String callbackName;
    private a_2 callback;
    private String callbackId;
    private int callbackType;
    // 分享结果监听者
    private ShareResultListener shareListener;
    // 分享 Api 代理实例
    private ShareApiProxy shareApi;
    /**
     * Fixed at construction. When it is false, shareApi and shareListener stay null and
     * checkEnabled stops every share before either is used.
     */
    public boolean enabled;

    private ShareJsBridgeManager() {
        // 读取开关配置
        enabled = com.tencent.ysdk.shell.framework.g.a_2.a("", true);
        if (enabled) {
            Logger.info("ShareJSBManager", "ShareJSBManager is enable");
            shareApi = ShareApiProxy.getInstance();
            shareListener = new ShareResultListener();
        } else {
            Logger.info("ShareJSBManager", "ShareJSBManager is closed");
        }
    }


    /**
     * synchronized makes the lazy creation run only once, even with concurrent first calls.
     */
    public synchronized static ShareJsBridgeManager getInstance() {
        if (instance == null) {
            instance = new ShareJsBridgeManager();
        }
        return instance;
    }


    /**
     * Uses the same lock as the share methods, so a result cannot be sent while prepareShare is
     * part way through replacing the routing fields.
     */
    private synchronized void onShareResult(ShareRet ret) {
        // Requires a non-empty name and id. Both are cleared after sending, so each prepareShare
        // yields at most one reply and any further result is dropped.
        if (callback != null && !TextUtils.isEmpty(callbackName) && !TextUtils.isEmpty(callbackId)) {
            JSONObject outResult = new JSONObject();
            try {
                outResult.put("shareType", ret.shareType.name());
                outResult.put("isFromCap", ret.isFromCap);
                outResult.put("", ret.retCode);
                outResult.put("", ret.extInfo);
                outResult.put("", ret.retMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.a(callbackName, callbackType, callbackId, outResult.toString());
            callbackId = null;
            callbackName = null;
            callbackType = 0;
        }
    }

    /**
     * The argument order differs from the public callers: scheme becomes callbackName, requestCode
     * becomes callbackType and schemeData becomes callbackId. For example, shareUrlToQZone(cb,
     * uri, 2, "abc", "xyz") stores name "xyz", type 2 and id "abc".
     */
    private boolean prepareShare(String scheme, String schemeData, int requestCode, Uri uri, a_2 jsBridgeCallback) {
        if (!checkEnabled()) return false;
        this.callbackName = scheme;
        this.callbackType = requestCode;
        this.callbackId = schemeData;
        this.callback = jsBridgeCallback;

        // A parameter missing from the URI is stored as null and passed on to the proxy as it is.
        this.thumbUrl = uri.getQueryParameter("thumbURL");
        this.pageUrl = uri.getQueryParameter("pageURL");
        this.title = uri.getQueryParameter("title");
        this.description = uri.getQueryParameter("description");
        this.extraParam = uri.getQueryParameter("");
        // Registers the single listener again before each share so that results come back to
        // onShareResult.
        shareApi.regShareCallBack(shareListener);
        return true;
    }

    private boolean checkEnabled() {
        if (!enabled) {
            Logger.warn("ShareJSBManager is closed ,set Config Enable first.");
        }
        return enabled;
    }

    /**
     * 分享消息给手Q好友
     */

    public synchronized void shareUrlToQQFriend(a_2 jsBridgeCallback, Uri uri, int requestCode, String schemeData, String scheme) {
        if (prepareShare(scheme, schemeData, requestCode, uri, jsBridgeCallback)) {
            shareApi.shareURLToQQFriend(thumbUrl, pageUrl, title, description, extraParam);
        }
    }

    public synchronized void shareUrlToQZone(a_2 jsBridgeCallback, Uri uri, int requestCode, String schemeData, String scheme) {
        if (prepareShare(scheme, schemeData, requestCode, uri, jsBridgeCallback)) {
            shareApi.shareURLToQZone(thumbUrl, pageUrl, title, description, extraParam);
        }
    }

    public synchronized void shareUrlToWXTimeline(a_2 jsBridgeCallback, Uri uri, int requestCode, String schemeData, String scheme) {
        if (prepareShare(scheme, schemeData, requestCode, uri, jsBridgeCallback)) {
            shareApi.shareURLToWXTimeline(thumbUrl, pageUrl, title, description, extraParam);
        }
    }

    public synchronized void shareUrlToWXFriend(a_2 jsBridgeCallback, Uri uri, int requestCode, String schemeData, String scheme) {
        if (prepareShare(scheme, schemeData, requestCode, uri, jsBridgeCallback)) {
            shareApi.shareURLToWXFriend(thumbUrl, pageUrl, title, description, extraParam);
        }
    }

    // ================================ 内部类
    private class ShareResultListener implements ShareCallBack {
        /**
         * All three outcomes go to the same handler; the reply tells them apart only through the
         * fields of ShareRet.
         */
        @Override
        public void onCancel(ShareRet ret) {
            onShareResult(ret);
        }

        @Override
        public void onError(ShareRet ret) {
            onShareResult(ret);
        }

        @Override
        public void onSuccess(ShareRet ret) {
            onShareResult(ret);
        }
    }

}
