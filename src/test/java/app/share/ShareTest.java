/*
 * Tests share calls made through the proxy, with a RecordingShare registered in the ShareRegistry
 * singleton as the "share" component. setUp clears the singletons' instance fields by reflection
 * so each test builds fresh ones, and clears the log so log assertions see only that test;
 * tearDown puts a DefaultShareDelegate back in the registry. The tests cover forwarding, the
 * logged refusal when "share" holds another kind of component, a page share through
 * ShareJsBridgeManager, and the disabled manager.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.sdk.proxy.core.module.LaunchGiftBase;
import app.sdk.proxy.core.module.ShareRegistry;
import app.sdk.proxy.core.util.message.ShareErrorMessages;
import app.share.jsbridge.DefaultShareDelegate;
import app.share.jsbridge.ShareJsBridgeManager;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.web.jsbridge.a_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** A share component that records the calls and keeps the callback, as a real one would. */
    static class RecordingShare extends DefaultShareDelegate {
        /**
         * Each forwarded call adds one entry; shareURLToWXFriend lists all its arguments, so the
         * test sees their order.
         */
        final List<String> calls = new ArrayList<>();
        ShareCallBack callBack;

        @Override
        public void regShareCallBack(ShareCallBack callBack) {
            // Kept so a test can fire the callback by hand, as a component would when a share
            // ends.
            this.callBack = callBack;
        }

        @Override
        public boolean checkWXCallBack(Intent intent) {
            calls.add("checkWXCallBack");
            return true;
        }

        @Override
        public void shareURLToWXFriend(String imgUrl, String url, String title, String description, String extra) {
            calls.add(Arrays.asList("shareURLToWXFriend", imgUrl, url, title, description, extra).toString());
        }

        @Override
        public void shareToQZone(Bitmap bsImage, String title, String description, String extra) {
            calls.add("shareToQZone " + title);
        }
    }

    /** A component registered as "share" that is not a share component. */
    static class OtherComponent extends LaunchGiftBase {
        OtherComponent() {
            // The name alone puts this object in the "share" slot of the registry without it being
            // a share component.
            name = "share";
        }

        @Override
        public void init() {
        }
    }

    private final RecordingShare share = new RecordingShare();

    /**
     * Nulls the private static instance field, so the next getInstance call builds a new object.
     */
    private static void reset(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        reset(ShareApiProxy.class);
        reset(ShareJsBridgeManager.class);
        com.tencent.ysdk.shell.framework.g.a_2.put("", null);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        ShareRegistry.getInstance().register(new DefaultShareDelegate());
    }

    @Test
    public void proxyReachesTheRegisteredShareComponent() throws Exception {
        Constructor<ShareRegistry> fresh = ShareRegistry.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // A registry made through its private constructor already holds a DefaultShareDelegate
        // under "share".
        assertTrue(fresh.newInstance().getComponent("share") instanceof DefaultShareDelegate);
        ShareRegistry.getInstance().register(share);
        ShareApiProxy proxy = ShareApiProxy.getInstance();

        assertTrue(proxy.checkWXCallBack(new Intent()));
        proxy.shareToQZone(null, "t", "d", "e");
        proxy.shareURLToWXFriend("img", "url", "t", "d", "e");
        ShareCallBack cb = new ShareCallBack() {
            public void onCancel(ShareRet ret) { }

            public void onError(ShareRet ret) { }

            public void onSuccess(ShareRet ret) { }
        };
        proxy.regShareCallBack(cb);

        assertEquals(Arrays.asList("checkWXCallBack", "shareToQZone t", "[shareURLToWXFriend, img, url, t, d, e]"),
                share.calls);
        assertEquals(cb, share.callBack);
        // Forwarding logs nothing.
        assertTrue(ShadowLog.getLogsForTag("").isEmpty());
    }

    @Test
    public void withoutShareComponentEachCallIsLoggedAndCheckIsFalse() {
        ShareRegistry.getInstance().register(new OtherComponent());
        ShareApiProxy proxy = ShareApiProxy.getInstance();

        assertFalse(proxy.checkWXCallBack(new Intent()));
        // setScreenCapturer returns nothing, so its refusal shows only in the log.
        proxy.setScreenCapturer(new IScreenImageCapturer() { });

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("");
        assertEquals(2, logs.size());
        // One log entry per refused call, in call order, each naming the call.
        assertEquals(ShareErrorMessages.notSupported("checkWXCallBack"), logs.get(0).msg);
        assertEquals(ShareErrorMessages.notSupported("setScreenCapturer"), logs.get(1).msg);
    }

    @Test
    public void pageShareIsForwardedAndItsResultHandedToThePageOnce() throws Exception {
        ShareRegistry.getInstance().register(share);
        List<String> results = new ArrayList<>();
        a_2 page = (name, type, id, json) -> results.add(name + "|" + type + "|" + id + "|" + json);
        // The query parameters map in order onto the imgUrl, url, title, description and extra
        // arguments of the share call.
        Uri uri = Uri.parse("https://page.test/share?thumbURL=th&pageURL=pg&title=Ti&description=De&=Ex");

        // The share is forwarded at once; 7, id1 and onShare come back with the result.
        ShareJsBridgeManager.getInstance().shareUrlToWXFriend(page, uri, 7, "id1", "onShare");

        assertEquals(Arrays.asList("[shareURLToWXFriend, th, pg, Ti, De, Ex]"), share.calls);
        ShareRet ret = new ShareRet();
        ret.shareType = ShareRet.ShareType.WX_FRIEND;
        ret.isFromCap = true;
        ret.retMsg = "ok";
        // Only the first result reaches the page; the error after the success is dropped.
        share.callBack.onSuccess(ret);
        share.callBack.onError(ret);

        assertEquals(1, results.size());
        // A limit of 4 keeps the JSON whole even if it contains a bar.
        String[] parts = results.get(0).split("\\|", 4);
        assertEquals(Arrays.asList("onShare", "7", "id1"), Arrays.asList(parts).subList(0, 3));
        JSONObject json = new JSONObject(parts[3]);
        assertEquals("WX_FRIEND", json.getString("shareType"));
        assertTrue(json.getBoolean("isFromCap"));
        assertEquals("ok", json.getString(""));
    }

    @Test
    public void switchOffForwardsNothing() {
        // The manager is created after false is put, and comes up disabled: nothing is forwarded,
        // no callback is registered, and one message is logged.
        com.tencent.ysdk.shell.framework.g.a_2.put("", false);
        ShareRegistry.getInstance().register(share);

        ShareJsBridgeManager manager = ShareJsBridgeManager.getInstance();
        manager.shareUrlToWXFriend((n, t, i, j) -> { }, Uri.parse("https://page.test/?title=x"), 1, "id", "cb");

        assertFalse(manager.enabled);
        assertTrue(share.calls.isEmpty());
        assertNull(share.callBack);
        assertEquals("ShareJSBManager is closed ,set Config Enable first.",
                ShadowLog.getLogsForTag("YSDK").get(0).msg);
    }
}
