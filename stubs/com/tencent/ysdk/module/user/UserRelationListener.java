// Stand-in for the host framework's profile query listener (com.tencent.ysdk.module.user.UserRelationListener),
// outside code.
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
