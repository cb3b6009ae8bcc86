// Stand-in for the host SDK's web view of the floating window: a frame holding a WebView that loads the URL given.
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class FloatWindowWebView extends FrameLayout {
    private final WebView webView;

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The inner web view. */
    public WebView b() {
        return webView;
    }

    /** Lays the web view out again after the frame was resized. */
    public void h() {
        webView.requestLayout();
    }

    /** Destroys the web view. */
    public void k() {
        removeView(webView);
        webView.destroy();
    }
}
