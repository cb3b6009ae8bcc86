/*
 * The size helpers read the context's display metrics. load(ImageView, url) wraps load(url,
 * callback), which runs download() on TaskExecutor's worker pool and passes the bitmap or a
 * failure to the callback. download() returns null for an empty URL, a non-200 status, undecodable
 * data or any exception, and it disconnects any connection it opened.
 */
package ysdk.shell.impl.core.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.impl.core.base.thread.TaskExecutor;

/**
 * Screen sizes and image downloads. Images are fetched with HttpURLConnection and decoded with
 * BitmapFactory on a worker thread.
 */
public final class ImageLoader {
    private static final String TAG = "YSDK ImageLoader";
    /**
     * Applies to both connect and read, so each phase can hold a worker for up to ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /** Hears the result of a download; called on the worker thread. */
    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    private ImageLoader() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded, not truncated. For example, 3 dp at density 1.5 gives 4.5, which
        // rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Downloads the image and sets it on the view on the UI thread; an empty URL does nothing. */
    public static void load(final ImageView target, String url) {
        // Returns at once for a null target or an empty URL, so no worker task is scheduled.
        if (target == null || TextUtils.isEmpty(url)) {
            return;
        }
        load(url, new LoadCallback() {
            @Override
            public void onLoaded(final Bitmap bitmap) {
                // The callback runs on the worker thread, so the bitmap is posted to the view
                // before it is set.
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setImageBitmap(bitmap);
                    }
                });
            }

            // On failure the view keeps the image it already had.
            @Override
            public void onFailed() {
            }
        });
    }

    /** Downloads the image off the UI thread and hands it to the callback. */
    public static void load(final String url, final LoadCallback cb) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The download still runs when cb is null; the result is simply dropped.
                Bitmap bitmap = download(url);
                if (cb == null) {
                    return;
                }
                if (bitmap != null) {
                    cb.onLoaded(bitmap);
                } else {
                    cb.onFailed();
                }
            }
        });
    }

    private static Bitmap download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The second call returns the code already received and does not send another
                // request.
                Logger.warn(TAG, "load " + url + " failed: HTTP " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which the caller treats as
                // a failure.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "load " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
