/*
 * Provides a component that is both a LaunchGiftBase and a ShareDelegate, with no behaviour in any
 * method. Share calls routed to it are accepted silently: no share is performed and no callback is
 * fired. checkWXCallBack is the only method that returns a value, and it always returns false.
 */
package app.share.jsbridge;

import app.sdk.proxy.core.module.LaunchGiftBase;
import app.share.ShareDelegate;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * 名为 "share" 的空分享组件
 */
public class DefaultShareDelegate extends LaunchGiftBase implements ShareDelegate {

    public DefaultShareDelegate() {
        super();
        // Uses the same "share" string that ShareApiProxy passes to the registry lookup.
        this.name = "share";
    }

    @Override
    public void share(Bitmap thumbMap, String title, String description, String extraInfoMap) {

    }

    @Override
    public void regShareCallBack(ShareCallBack callBack) {

    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {

    }

    @Override
    public void shareURLToQQFriend(String imgUrl, String url, String title, String description, String extraInfoMap) {

    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        return false;
    }

    @Override
    public void shareToWXTimeline(Bitmap bsImage, String title, String description, String extraInfoMap) {

    }

    @Override
    public void captureScreen() {

    }

    @Override
    public void shareToQQFriend(Bitmap thumbMap, String title, String description, String extraInfoMap) {

    }

    @Override
    public void shareURLToQZone(String imgUrl, String url, String title, String description, String extraInfoMap) {

    }

    @Override
    public void shareToWXFriend(Bitmap bsImage, String title, String description, String extraInfoMap) {

    }

    @Override
    public void shareURLToWXTimeline(String imgUrl, String url, String title, String description, String extraInfoMap) {

    }

    @Override
    public void shareToQZone(Bitmap bsImage, String title, String description, String extraInfoMap) {

    }

    @Override
    public void shareURLToWXFriend(String imgUrl, String url, String title, String description, String extraInfoMap) {

    }

    /**
     * The LaunchGiftBase initialisation hook; this component has nothing to set up.
     */
    @Override
    public void init() {

    }

    /**
     * Activity results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Inner, non-static class, so creating a Token needs an enclosing DefaultShareDelegate;
     * ShareFileConfig.getToken declares this type as its result.
     */
    public class Token {

    }

}
