package app.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * 分享代理
 */
public interface ShareDelegate {
    /**
     * Activity 结果回调
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 分享
     *
     * @param thumbMap     缩略图
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void share(Bitmap thumbMap, String title, String description, String extraInfoMap);

    /**
     * 注册分享结果回调，设置回调类
     */
    void regShareCallBack(ShareCallBack callBack);

    /**
     * 设置屏幕截图接口
     */
    void setScreenCapturer(IScreenImageCapturer capturer);

    /**
     * 分享消息给手Q好友
     *
     * @param url          与消息一起分享的Url
     * @param imgUrl       缩略图
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareURLToQQFriend(String imgUrl, String url, String title, String description, String extraInfoMap);

    /**
     * 检查微信异步回调返回代码
     */
    boolean checkWXCallBack(Intent intent);

    /**
     * 分享消息到微信朋友圈
     *
     * @param bsImage      分享的图片数据
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareToWXTimeline(Bitmap bsImage, String title, String description, String extraInfoMap);

    /**
     * 屏幕截图
     */
    void captureScreen();

    /**
     * 发送图片消息给手Q好友
     *
     * @param thumbMap     分享的Bitmap
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareToQQFriend(Bitmap thumbMap, String title, String description, String extraInfoMap);

    /**
     * 分享消息到Qzone
     *
     * @param url          与消息一起分享的默认的跳转链接
     * @param imgUrl       与消息一起分享的默认预览图链接
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareURLToQZone(String imgUrl, String url, String title, String description, String extraInfoMap);

    /**
     * 发送消息给微信朋友
     *
     * @param bsImage      分享的图片数据
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareToWXFriend(Bitmap bsImage, String title, String description, String extraInfoMap);

    /**
     * 分享消息到微信朋友圈
     *
     * @param url          与消息一起分享的默认的跳转链接
     * @param imgUrl       与消息一起分享的默认预览图链接
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareURLToWXTimeline(String imgUrl, String url, String title, String description, String extraInfoMap);

    /**
     * 分享消息到Qzone
     *
     * @param bsImage      分享的图片数据
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareToQZone(Bitmap bsImage, String title, String description, String extraInfoMap);

    /**
     * 发送消息给微信朋友
     *
     * @param url          与消息一起分享的默认的跳转链接
     * @param imgUrl       与消息一起分享的默认预览图链接
     * @param title        分享标题
     * @param description  分享描述
     * @param extraInfoMap 分享额外参数
     */
    void shareURLToWXFriend(String imgUrl, String url, String title, String description, String extraInfoMap);
}
