/*
 * Notch-clearing interceptor backed by NotchHelper.getInstance(), with edge snapping left off, so
 * only the plain clamps apply.
 */
package app.ui.interceptor;

import app.common.device.notch.NotchController;
import app.common.device.notch.NotchHelper;

import com.tencent.ysdk.shell.framework.d;

public class IconInterceptor extends AbstractIconViewInterceptor {
    public IconInterceptor(d context)
    {
        super(context);
    }

    @Override
    protected NotchController getNotchController()
    {
        return NotchHelper.getInstance();
    }
}
