/*
 * Serves as the single IShareApi entry point and forwards every call to a ShareDelegate found in
 * ShareRegistry under the key "share". getInstance builds the one proxy lazily. getDelegate
 * resolves the delegate on the first call that needs it and caches it for later calls. Each
 * interface method gets the delegate through getDelegate and passes its arguments through
 * unchanged. When no delegate is available, the method logs a not-supported error naming itself
 * instead of throwing. No call order is required, because the lookup is retried on each call until
 * a matching component is found.
 */
package app.share;

import app.sdk.proxy.core.util.log.Logger;
import app.sdk.proxy.core.util.message.ShareErrorMessages;
import app.sdk.proxy.core.module.LaunchGiftBase;
import app.sdk.proxy.core.module.ShareRegistry;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * 分享代理接管类
 */
public class ShareApiProxy implements IShareApi {
    /**
     * volatile so that a thread which sees a non-null instance in the unlocked check of
     * getInstance also sees the fully constructed object.
     */
    private volatile static ShareApiProxy instance;
    /**
     * Cached delegate. It stays null until the registry returns a component that implements
     * ShareDelegate, and once set it is never replaced or cleared.
     */
    private ShareDelegate delegate = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private ShareApiProxy() {
    }


    public static ShareApiProxy getInstance() {
        // Double-checked locking: the first check skips the lock once the instance exists, and the
        // second check inside the lock stops two threads that both saw null from each building a
        // proxy.
        if (instance == null) {
            synchronized (ShareApiProxy.class) {
                if (instance == null) {
                    instance = new ShareApiProxy();
                }
            }
        }

        return instance;
    }

    // 从组件注册表中查找分享组件并缓存
    private ShareDelegate getDelegate() {
        // Fast path once a delegate has been found; later changes to the registry are not seen
        // after this point.
        if (delegate != null) {
            return delegate;
        }
        ShareRegistry registry = ShareRegistry.getInstance();
        // A missing registry yields null without caching anything, so a later call can still find
        // the component.
        if (registry == null) return null;
        LaunchGiftBase component = registry.getComponent("share");
        // A "share" component that is not a ShareDelegate, or no component at all, leaves delegate
        // null and the method returns null; the instanceof test also rejects a null component.
        if (component instanceof ShareDelegate) {
            delegate = (ShareDelegate) component;
        }
        return delegate;
    }

    @Override
    public void captureScreen() {
        // Local copy so that the null check and the forwarded call use the same reference.
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.captureScreen();
        } else {
            Logger.error("", ShareErrorMessages.notSupported("captureScreen"));
        }
    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            return d.checkWXCallBack(intent);
        }
        // Without a delegate the check reports false after logging.
        Logger.error("", ShareErrorMessages.notSupported("checkWXCallBack"));
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("onActivityResult"));
        }
    }

    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.regShareCallBack(callBack);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("regShareCallBack"));
        }
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.setScreenCapturer(capturer);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("setScreenCapturer"));
        }
    }

    /**
     * Bitmap and string arguments are handed over exactly as received, nulls included; the proxy
     * does no validation of its own.
     */
    @Override
    public void share(Bitmap thumbMap, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.share(thumbMap, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("share"));
        }
    }

    @Override
    public void shareToQQFriend(Bitmap thumbMap, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareToQQFriend(thumbMap, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareToQQFriend"));
        }
    }

    @Override
    public void shareToQZone(Bitmap bsImage, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareToQZone(bsImage, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareToQZone"));
        }
    }

    @Override
    public void shareToWXFriend(Bitmap bsImage, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareToWXFriend(bsImage, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareToWXFriend"));
        }
    }

    @Override
    public void shareToWXTimeline(Bitmap bsImage, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareToWXTimeline(bsImage, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareToWXTimeline"));
        }
    }

    /**
     * URL variants take the preview image as a URL string rather than a Bitmap, and the imgUrl,
     * url order is kept when forwarding.
     */
    @Override
    public void shareURLToQQFriend(String imgUrl, String url, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareURLToQQFriend(imgUrl, url, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareURLToQQFriend"));
        }
    }

    @Override
    public void shareURLToQZone(String imgUrl, String url, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareURLToQZone(imgUrl, url, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareURLToQZone"));
        }
    }

    @Override
    public void shareURLToWXFriend(String imgUrl, String url, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareURLToWXFriend(imgUrl, url, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareURLToWXFriend"));
        }
    }

    /**
     * Same forwarding pattern as the other URL shares. A missing delegate only logs, and
     * regShareCallBack has also only logged in that case, so nothing ever reaches a ShareCallBack.
     */
    @Override
    public void shareURLToWXTimeline(String imgUrl, String url, String title, String description, String extraInfoMap) {
        final ShareDelegate d = getDelegate();
        if (d != null) {
            d.shareURLToWXTimeline(imgUrl, url, title, description, extraInfoMap);
        } else {
            Logger.error("", ShareErrorMessages.notSupported("shareURLToWXTimeline"));
        }
    }
}
