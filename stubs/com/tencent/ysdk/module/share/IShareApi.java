// Stand-in for the host framework's share API (com.tencent.ysdk.module.share.IShareApi), outside code:
// the methods the project's share proxy implements.
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public interface IShareApi {
    void captureScreen();

    boolean checkWXCallBack(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void regShareCallBack(ShareCallBack callBack);

    void setScreenCapturer(IScreenImageCapturer capturer);

    void share(Bitmap thumbMap, String title, String description, String extraInfoMap);

    void shareToQQFriend(Bitmap thumbMap, String title, String description, String extraInfoMap);

    void shareToQZone(Bitmap bsImage, String title, String description, String extraInfoMap);

    void shareToWXFriend(Bitmap bsImage, String title, String description, String extraInfoMap);

    void shareToWXTimeline(Bitmap bsImage, String title, String description, String extraInfoMap);

    void shareURLToQQFriend(String imgUrl, String url, String title, String description, String extraInfoMap);

    void shareURLToQZone(String imgUrl, String url, String title, String description, String extraInfoMap);

    void shareURLToWXFriend(String imgUrl, String url, String title, String description, String extraInfoMap);

    void shareURLToWXTimeline(String imgUrl, String url, String title, String description, String extraInfoMap);
}
