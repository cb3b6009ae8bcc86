/*
 * Wraps one ADX-served draw video ad: render builds a FrameLayout holding a VideoView and a title
 * TextView once, and wires clicks and attaches to the listener. The listener must be set before
 * render to hear the result, and startVideo does nothing until render has created the video view.
 * destroy stops playback and drops the listener, so later clicks and shows go unreported.
 */
package com.lannevel.adx.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A draw (vertical video) ad served by the ADX itself: its view is the video with the title over
 * it. render() builds the view and answers the listener; the video plays from startVideo().
 */
public class LiquidDrawVideoAd {
    private final Context context;
    private final String id;
    private final String title;
    private final String videoUrl;
    private final double duration;
    /**
     * Read at each event, so setting a new listener later redirects clicks, shows and render
     * results.
     */
    private InteractionListener listener;
    private FrameLayout view;
    private VideoView videoView;

    /** duration in seconds. */
    public LiquidDrawVideoAd(Context context, String id, String title, String videoUrl, double duration) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.videoUrl = videoUrl;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public View getView() {
        return view;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    /** Builds the view; it reports a show when it comes on screen and a click when tapped. */
    public void render() {
        // A null or empty URL fails with code -1 and leaves the view null, so getView returns
        // null.
        if (TextUtils.isEmpty(videoUrl)) {
            if (listener != null) {
                listener.onRenderFail(null, "no video", -1);
            }
            return;
        }
        // A second render reuses the built view and reports success again without adding more
        // callbacks.
        if (view == null) {
            view = new FrameLayout(context);
            videoView = new VideoView(context);
            videoView.setVideoURI(Uri.parse(videoUrl));
            view.addView(videoView);
            TextView text = new TextView(context);
            text.setText(title);
            view.addView(text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, 0);
                    }
                }
            });
            // Each attach reports a show, so a view detached and attached again reports another
            // one.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) {
                        listener.onAdShow(v, 0);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        if (listener != null) {
            // The size reported is the whole screen in pixels, for example 1080 by 2340 on such a
            // display, not the view's measured size.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            listener.onRenderSuccess(view, dm.widthPixels, dm.heightPixels);
        }
    }

    /** Starts the video; call on the main thread. */
    public void startVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void destroy() {
        if (videoView != null) {
            // The view stays in any parent it has; only the callbacks fall silent.
            videoView.stopPlayback();
        }
        listener = null;
    }

    public interface InteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }
}
