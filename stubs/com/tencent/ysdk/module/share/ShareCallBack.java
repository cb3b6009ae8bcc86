// Stand-in for the host framework's share result callback (com.tencent.ysdk.module.share.ShareCallBack),
// outside code.
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

public interface ShareCallBack {
    void onCancel(ShareRet ret);

    void onError(ShareRet ret);

    void onSuccess(ShareRet ret);
}
