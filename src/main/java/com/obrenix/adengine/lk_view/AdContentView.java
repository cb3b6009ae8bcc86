package com.obrenix.adengine.lk_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Xml;
import android.view.View;

import com.obrenix.adengine.lk_sdk.AdConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Shows an ad's content: the image at basePath + source, drawn over the whole view. It is ready
 * once that image is loaded and tells its ContentCallback whenever the loaded content changes.
 * Its definition (src, scale, volume) can come from XML, through parse or setTemplate.
 */
public class AdContentView extends View {

    public interface ContentCallback {
        void onContentChanged();
    }

    /**
     * Volatile so a read from a thread other than the loading one sees the latest value.
     */
    volatile boolean ready;

    private final AdConfig config;
    private ContentCallback callback;
    private Bitmap content;
    private String source;
    private float scale = 1f;
    private float volume = 1f;
    private float progress;
    /**
     * setSource loads at once only when both flags are true. Either one false defers the load.
     */
    private boolean hasPreload;
    private boolean enablePreload;
    private boolean paused;

    public AdContentView(AdConfig config, ContentCallback callback) {
        super(config.context);
        this.config = config;
        this.callback = callback;
    }

    /**
     * Loads the content of source now; count, useFor, forId and cardId name the placement the
     * content is shown in and do not change what is loaded.
     */
    public void load(String source, int count, String useFor, String forId, String cardId) {
        this.source = source;
        loadContent();
    }

    /**
     * Sets the source; it is loaded at once only when it was preloaded and preloading is enabled,
     * otherwise on load() or refresh().
     */
    public void setSource(String s) {
        this.source = s;
        if (hasPreload && enablePreload) {
            loadContent();
        }
    }

    public String getSource() {
        return source;
    }

    public void setFlags(boolean hasPreload, boolean enablePreload) {
        this.hasPreload = hasPreload;
        this.enablePreload = enablePreload;
    }

    /**
     * Reads the attributes src, scale and volume of the parser's next start tag; false when there
     * is no start tag or a value can't be read.
     */
    public boolean parse(XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            // Skips anything before the first start tag. Only that tag's attributes are read, and
            // later or nested tags are ignored.
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG) {
                return false;
            }
            String scaleValue = parser.getAttributeValue(null, "scale");
            String volumeValue = parser.getAttributeValue(null, "volume");
            String src = parser.getAttributeValue(null, "src");
            // Values are applied in the order scale, volume, src. A bad volume after a valid scale
            // leaves the new scale set, returns false and never sets src.
            if (scaleValue != null) {
                setScale(Float.parseFloat(scaleValue));
            }
            if (volumeValue != null) {
                volume = Float.parseFloat(volumeValue);
            }
            if (src != null) {
                setSource(src);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The content's definition as XML text, e.g. {@code <content src="a.png" scale="2"/>}.
     */
    public void setTemplate(String tpl) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(tpl));
            // parse's result is dropped. A broken template changes nothing, or only the attributes
            // read before the bad one.
            parse(parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Width / height of the loaded content, 0 while nothing is loaded.
     */
    public float getRatio() {
        // From the bitmap's pixel size, not scaled. E.g. 200x100 gives 2.
        return content == null ? 0f : (float) content.getWidth() / content.getHeight();
    }

    /**
     * Load progress: 0 until the content is loaded, then 1.
     */
    public float getProgress() {
        return progress;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Stops drawing the content until refresh() or load().
     */
    public void pause() {
        // The bitmap stays loaded and only drawing stops. load() or refresh() clears paused by
        // reloading.
        paused = true;
        invalidate();
    }

    /**
     * Loads the current source again and draws it.
     */
    public void refresh() {
        loadContent();
    }

    /**
     * Frees the content; no callback is made afterwards.
     */
    public void release() {
        // The callback is cleared first so loading can't call it later. ready goes false before
        // the bitmap is recycled, so onDraw skips it.
        callback = null;
        ready = false;
        progress = 0f;
        if (content != null) {
            content.recycle();
            content = null;
        }
    }

    private void loadContent() {
        paused = false;
        Bitmap old = content;
        // Decoded synchronously on the calling thread. A null source, missing file or undecodable
        // file leaves no content and ready false.
        content = source == null ? null : BitmapFactory.decodeFile(config.basePath + source);
        ready = content != null;
        progress = ready ? 1f : 0f;
        // The old bitmap is recycled only after the field points at the new one, so the view never
        // keeps a recycled bitmap.
        if (old != null && old != content) {
            old.recycle();
        }
        requestLayout();
        invalidate();
        // No callback when there was content neither before nor after, e.g. a failed first load.
        if ((old != null || content != null) && callback != null) {
            callback.onContentChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted size is the bitmap size times scale, e.g. 200x100 at 1.5 gives 300x150;
        // resolveSize then fits it to the parent's spec.
        int w = content == null ? 0 : Math.round(content.getWidth() * scale);
        int h = content == null ? 0 : Math.round(content.getHeight() * scale);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ready && !paused && content != null) {
            // Stretched to the view's bounds, so the aspect ratio holds only when the measured
            // size follows the bitmap.
            canvas.drawBitmap(content, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
