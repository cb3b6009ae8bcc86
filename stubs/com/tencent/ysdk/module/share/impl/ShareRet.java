// Stand-in for the host framework's share result (com.tencent.ysdk.module.share.impl.ShareRet), outside
// code: the fields the project's files read.
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    /** Where a share went. */
    public enum ShareType {
        QQ_FRIEND, QZONE, WX_FRIEND, WX_TIMELINE
    }

    public ShareType shareType;
    public boolean isFromCap;
    public int retCode;
    public String extInfo;
    public String retMsg;
}
