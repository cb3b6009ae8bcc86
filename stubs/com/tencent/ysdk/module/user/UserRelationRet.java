// Stand-in for the host framework's profile query result (com.tencent.ysdk.module.user.UserRelationRet),
// outside code: ret 0 is success.
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int ret;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<>();
}
