// Stand-in for the host framework's cache of the signed-in user's avatar and nickname
// (com.tencent.ysdk.shell.framework.c), outside code.
package com.tencent.ysdk.shell.framework;

import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;

import ysdk.shell.impl.core.base.image.ImageLoader;

public class c {
    private static final c INSTANCE = new c();

    private volatile String openId;
    private volatile String nickName;
    private volatile String pictureUrl;

    public static c a() {
        return INSTANCE;
    }

    /** The cached avatar URL of this user, or "" when none is cached for them. */
    public String a(String openId) {
        String url = pictureUrl;
        return openId != null && openId.equals(this.openId) && url != null ? url : "";
    }

    /** Caches the user's nickname and avatar URL. */
    public synchronized void a(String openId, String nickName, String pictureUrl) {
        this.openId = openId;
        this.nickName = nickName;
        this.pictureUrl = pictureUrl;
    }

    /** Loads the cached avatar into the view. */
    public void a(RoundCornerImageView target) {
        ImageLoader.load(target, pictureUrl);
    }

    /** The cached nickname, or "". */
    public String b() {
        String name = nickName;
        return name == null ? "" : name;
    }
}
