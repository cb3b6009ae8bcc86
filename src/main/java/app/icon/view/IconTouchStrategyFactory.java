/*
 * Builds an IconTouchHandler with core.e() as its context and the given listener, then registers
 * the notch interceptor ahead of the full-screen interceptor, so the notch one is tried first when
 * clamping.
 */
package app.icon.view;

import app.ui.interceptor.IconInterceptor;
import app.ui.interceptor.NotchIconInterceptor;
import com.tencent.ysdk.shell.framework.d;

public class IconTouchStrategyFactory {

    public static IconTouchStrategy create(d core, IconTouchStrategy.DragListener listener) {
        IconTouchHandler handler = new IconTouchHandler(core.e(), listener);
        NotchIconInterceptor notchProvider = new NotchIconInterceptor(core);
        IconInterceptor fullScreenLayoutProvider =
                new IconInterceptor(core);
        handler.addNotchProvider(notchProvider);
        handler.addNotchProvider(fullScreenLayoutProvider);
        return handler;
    }
}
