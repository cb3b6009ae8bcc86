/*
 * Notch-clearing interceptor backed by NotchHelper.getNotchInstance() with edge snapping on, so
 * non-animated moves snap against the notch instead of keeping margins on both sides.
 */
package app.ui.interceptor;

import app.common.device.notch.NotchController;
import app.common.device.notch.NotchHelper;

import com.tencent.ysdk.shell.framework.d;

public class NotchIconInterceptor extends AbstractIconViewInterceptor
{
	public NotchIconInterceptor(d context)
	{
		super(context);
	}

	@Override
	protected NotchController getNotchController()
	{
		return NotchHelper.getNotchInstance();
	}

	@Override
	protected boolean isEdgeSnapEnabled()
	{
		return true;
	}
}
