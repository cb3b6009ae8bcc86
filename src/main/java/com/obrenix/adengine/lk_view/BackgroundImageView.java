/*
 * A view group that holds one AdContentView, sizes and lays it out to fill the whole area, and
 * passes nearly every call on to it (loading, scale, source, template, playback values, XML
 * parsing). While the content view reports not ready, a background image is drawn over the child.
 * When the content view signals a change through the inner callback, the cached bitmap is recycled
 * and a redraw is posted. destroy() must be the last call, since the forwarding methods use
 * contentView without a null check.
 */
package com.obrenix.adengine.lk_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewGroup;

import com.obrenix.adengine.lk_sdk.AdConfig;
import com.obrenix.adengine.lk_sdk.interfaces.AdViewListener;

import org.xmlpull.v1.XmlPullParser;

public class BackgroundImageView extends ViewGroup implements AdViewListener {
    private AdContentView contentView;
    private Bitmap bitmap;
    private String imagePath;
    private AdConfig config;
    public BackgroundImageView(AdConfig config) {
        super(config.context);
        this.config = config;
        // The callback is a non-static inner class, so it can reach this view's bitmap, handler
        // and invalidate().
        this.contentView =  new AdContentView(config, new RecycleCallback());
        addView(contentView);
    }

    // Until the content view is ready, the background image is drawn over it.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so drawing the bitmap afterwards is what puts it on top,
        // stretched to the measured size.
        super.dispatchDraw(canvas);
        if (!contentView.ready) {
            if (this.imagePath != null) {
                if (this.bitmap == null) {
                    // The decoded bitmap is cached; if decodeFile yields null, nothing is drawn
                    // and decoding is tried again on the next draw.
                    this.bitmap = BitmapFactory.decodeFile(this.imagePath);
                }
                if (bitmap!= null) {
                    canvas.drawBitmap(this.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), null);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child fills the group from its own origin, so the bounds passed in are not needed.
        contentView.layout(0,0, getMeasuredWidth(), getMeasuredHeight());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        // The group takes the child's measured size unchanged.
        setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }


    public void destroy(){
        if (contentView != null) {
            contentView.release();
            this.contentView = null;
        }
    }

    public void setScale(float scale) {
        contentView.setScale(scale);
    }

    @Override
    public void setSource(String s) {
        contentView.setSource(s);
    }

    public void load(String source, int count, String useFor, String forId, String cardId) {
        contentView.load(source, count, useFor, forId, cardId);
    }

    public void setContentEnabled(boolean enabled) {
        contentView.setEnabled(enabled);
    }

    public void setFlags(boolean hasPreload, boolean enablePreload) {
        contentView.setFlags(hasPreload, enablePreload);
    }

    /**
     * The name argument is not used.
     */
    public boolean parse(XmlPullParser parser, String name) {
        return contentView.parse(parser);
    }

    @Override
    public String getSource() {
        return contentView.getSource();
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onEvent(String s) {

    }

    public float getRatio() {
        return contentView.getRatio();
    }

    public float getScale() {
        return contentView.getScale();
    }

    public float getProgress() {
        return contentView.getProgress();
    }

    public float getVolume() {
        return contentView.getVolume();
    }

    public void setTemplate(String tpl) {
        contentView.setTemplate(tpl);
    }

    public void refresh() {
        contentView.refresh();
    }

    public void setImagePath(String imagePath) {
        // The two strings are joined with no separator, so "/ads/" + "bg.png" gives "/ads/bg.png".
        this.imagePath = config.basePath + imagePath;
    }

    public void pause() {
        contentView.pause();
    }

    // Frees the background bitmap and schedules a redraw.
    class RecycleCallback implements AdContentView.ContentCallback {

        @Override
        public void onContentChanged() {
            // The isRecycled check stops a second recycle when the callback fires again.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            // getHandler() returns null while the view is detached, and then no redraw is posted.
            Handler handler = getHandler();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 0);
            }
        }
    }
}
