// Stand-in for the host SDK's browser factory: makes the in-window browser for a FloatWindowWebView.
package com.tencent.ysdk.shell.framework.web.browser;

public class f {
    public static e a(int type, FloatWindowWebView view) {
        return new e(view);
    }
}
