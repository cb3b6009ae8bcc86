package ysdk.shell.impl.core.module.user;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;

/**
 * The signed-in user: the login result and profile the host's sign-in hands over, and the query of
 * the user's profile, answered on the UI thread.
 */
public final class LoginSession {
    /**
     * Built eagerly when the class loads, so every caller shares one session without locking.
     */
    private static final LoginSession INSTANCE = new LoginSession();

    /**
     * Both fields are volatile because the host sets them on one thread and queries read them on
     * another.
     */
    private volatile UserLoginRet loginRet;
    private volatile PersonInfo userInfo;

    private LoginSession() {
    }

    public static LoginSession getInstance() {
        return INSTANCE;
    }

    /** The current login result, or null when no one is signed in. */
    public UserLoginRet getLoginRet() {
        return loginRet;
    }

    /** Set by the host's sign-in (null on logout, which also drops the profile). */
    public void setLoginRet(UserLoginRet ret) {
        loginRet = ret;
        // Clearing the profile on logout stops a later sign-in from returning the previous user's
        // profile.
        if (ret == null) {
            userInfo = null;
        }
    }

    /** The signed-in user's profile, as the host's sign-in hands it over. */
    public void setUserInfo(PersonInfo info) {
        userInfo = info;
    }

    /**
     * Queries the signed-in user's profile on the given platform. The listener hears ret 0 with the
     * profile when the user is signed in on that platform and the profile is known, else a non-zero ret.
     */
    public void queryUserInfo(ePlatform platform, final UserRelationListener listener) {
        final UserRelationRet result = new UserRelationRet();
        result.info_type = 1; // a query of the user's own profile
        // Each field is read once, so the checks and the result use the same values even if the
        // host sets new ones meanwhile.
        UserLoginRet login = loginRet;
        PersonInfo info = userInfo;
        // ret 1 means no one is signed in or the platform differs; ret 2 means the profile is
        // missing or belongs to another openId.
        if (login == null || platform != ePlatform.getEnum(login.platform)) {
            result.ret = 1;
        } else if (info == null || info.openId == null || !info.openId.equals(login.open_id)) {
            result.ret = 2;
        } else {
            result.ret = 0;
            result.persons.add(info);
        }
        // The listener is always called later on the main thread, even when the query runs on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnRelationNotify(result);
            }
        });
    }
}
