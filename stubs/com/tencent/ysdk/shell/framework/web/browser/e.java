// Stand-in for the host SDK's in-window browser: loads URLs into a FloatWindowWebView and tells its callback
// when a page starts, when it is shown, and when the page asks to close (the "menu" JS interface's close(type)).
package com.tencent.ysdk.shell.framework.web.browser;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class e {

    public enum a_2 {
        FLOAT_MENU
    }

    public interface b {
        void a(int closeType);

        void b();

        void a();
    }

    private final FloatWindowWebView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile b callback;

    e(FloatWindowWebView view) {
        this.view = view;
        WebView web = view.b();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView v, String url, Bitmap favicon) {
                b cb = callback;
                if (cb != null) {
                    cb.a();
                }
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                b cb = callback;
                if (cb != null) {
                    cb.b();
                }
            }
        });
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void close(final int closeType) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        b cb = callback;
                        if (cb != null) {
                            cb.a(closeType);
                        }
                    }
                });
            }
        }, "menu");
    }

    /** A setting the stand-in has no use for. */
    public void a(boolean flag) {
    }

    /** The scene; the stand-in serves only the floating menu. */
    public void a(a_2 scene) {
    }

    public void a(b callback) {
        this.callback = callback;
    }

    /** Loads the URL. */
    public void a(String url) {
        view.b().loadUrl(url);
    }

    public void b(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
