// Stand-in for the host framework's login result (com.tencent.ysdk.module.user.UserLoginRet), outside code:
// the fields the project's files read.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
}
