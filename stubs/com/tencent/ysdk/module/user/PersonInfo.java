// Stand-in for the host framework's user profile (com.tencent.ysdk.module.user.PersonInfo), outside code.
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String openId;
    public String nickName;
    public String pictureMiddle;
}
