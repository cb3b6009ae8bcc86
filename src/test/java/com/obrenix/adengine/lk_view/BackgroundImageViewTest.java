/*
 * Checks BackgroundImageView against PNG files written into the config's basePath: a 4x4 red
 * placeholder and a 30x10 blue content image. A Canvas subclass intercepts drawBitmap to record
 * what each draw paints. This lets the tests see the placeholder give way to content and the
 * measured size follow the scale. They also check that XML templates set fields without loading
 * until preload is on, and that pause, refresh and destroy change what is drawn and held. The
 * view's first child is read as its AdContentView, whose ready flag shows whether content is
 * loaded.
 */
package com.obrenix.adengine.lk_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Xml;
import android.view.View;

import com.obrenix.adengine.lk_sdk.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class BackgroundImageViewTest {

    private Activity activity;
    private AdConfig config;
    private Bitmap lastDrawn;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new AdConfig();
        config.context = activity;
        // Names given to the view are appended straight to basePath, so it must end in a slash.
        config.basePath = activity.getCacheDir().getAbsolutePath() + "/";
        writePng("placeholder.png", 4, 4, Color.RED);
        writePng("content.png", 30, 10, Color.BLUE);
    }

    private void writePng(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(config.basePath + name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Exact specs force the given size, so the drawn destination rectangle can be checked against
     * it.
     */
    private static void layoutExactly(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Sizes of the bitmaps a draw of the view paints, in order: 4x4 is the placeholder, 30x10 the content. */
    private String drawnBitmaps(View view) {
        final StringBuilder drawn = new StringBuilder();
        // Only the four-argument drawBitmap is overridden; other draw calls go to the base Canvas
        // and are not recorded.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                lastDrawn = bitmap;
                // Each bitmap is written as WxH@dstWxdstH, separated by spaces; for example,
                // 4x4@40x20 is the placeholder stretched over a 40x20 view.
                drawn.append(drawn.length() == 0 ? "" : " ").append(bitmap.getWidth()).append('x')
                        .append(bitmap.getHeight()).append("@").append(dst.width()).append('x').append(dst.height());
            }
        });
        return drawn.toString();
    }

    @Test
    public void drawsThePlaceholderUntilTheContentIsLoaded() {
        BackgroundImageView view = new BackgroundImageView(config);
        activity.setContentView(view);
        view.setImagePath("placeholder.png");
        layoutExactly(view, 40, 20);
        assertEquals("4x4@40x20", drawnBitmaps(view));
        Bitmap placeholder = lastDrawn;

        view.load("content.png", 1, "feed", "slot-1", "card-1");
        // load recycles the placeholder bitmap at once, before the main looper runs.
        assertTrue(placeholder.isRecycled());
        // The content is drawn only after the work posted to the main looper has run.
        ShadowLooper.idleMainLooper();
        layoutExactly(view, 40, 20);

        assertEquals("30x10@40x20", drawnBitmaps(view));
        assertEquals("content.png", view.getSource());
        // The ratio is the content's width over its height: 30 / 10 = 3.
        assertEquals(3f, view.getRatio(), 0.001f);
        assertEquals(1f, view.getProgress(), 0.001f);
    }

    @Test
    public void takesTheSizeOfItsScaledContent() {
        BackgroundImageView view = new BackgroundImageView(config);
        view.load("content.png", 1, "feed", "slot-1", "card-1");
        view.setScale(2f);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With unspecified specs the view takes its content size times the scale, so 30x10 at
        // scale 2 gives 60x20.
        view.measure(unspecified, unspecified);

        assertEquals(60, view.getMeasuredWidth());
        assertEquals(20, view.getMeasuredHeight());
        assertEquals(2f, view.getScale(), 0.001f);
    }

    @Test
    public void definitionFromXmlIsLoadedOnlyWhenPreloadIsOn() throws Exception {
        BackgroundImageView view = new BackgroundImageView(config);
        AdContentView content = (AdContentView) view.getChildAt(0);
        // The template sets source and volume but does not load, so ready stays false while
        // preload is off.
        view.setTemplate("<content src=\"content.png\" scale=\"2\" volume=\"0.5\"/>");
        assertEquals("content.png", view.getSource());
        assertEquals(0.5f, view.getVolume(), 0.001f);
        assertFalse(content.ready);

        view.setFlags(true, true);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<content src=\"content.png\"/>"));
        // Once the flags are set, parsing a content tag loads it and returns true.
        assertTrue(view.parse(parser, "content"));
        assertTrue(content.ready);

        parser.setInput(new StringReader(""));
        // Empty input has no content tag, so parse returns false.
        assertFalse(view.parse(parser, "content"));
    }

    @Test
    public void pauseHidesTheContentUntilRefreshAndDestroyReleasesIt() {
        BackgroundImageView view = new BackgroundImageView(config);
        AdContentView content = (AdContentView) view.getChildAt(0);
        view.load("content.png", 1, "feed", "slot-1", "card-1");
        layoutExactly(view, 40, 20);

        view.pause();
        // A paused view draws no bitmap at all.
        assertEquals("", drawnBitmaps(view));
        view.refresh();
        assertEquals("30x10@40x20", drawnBitmaps(view));

        view.destroy();
        // destroy clears the content's ready flag and resets its ratio to 0.
        assertFalse(content.ready);
        assertEquals(0f, content.getRatio(), 0.001f);
    }
}
