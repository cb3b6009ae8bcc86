/*
 * Shows an icon with a text label inside a rounded, bordered pill by wrapping another IconView and
 * a single-line TextView in a FrameLayout. Most IconView calls pass straight to the wrapped icon,
 * while the controller's bubble callbacks set the state field and widen or collapse the label.
 * show adds the bubble to the IconStateController, labelled with the message's action text. An
 * ACTION_UP that no child handles hands the bubble back through detach and reports the close.
 * Without setManager, show and detach do nothing.
 */
package app.ui.bubble;

import app.common.info.AppInfo;
import app.report.ErrorReporter;
import ysdk.shell.impl.core.module.user.LoginSession;

import app.icon.view.IconDockListener;
import app.icon.view.IconListener;
import app.icon.view.IconStateController;
import app.icon.view.IconTouchStrategy;
import app.icon.view.IconView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.d;

import java.util.HashMap;
import java.util.Map;

public class BubbleView extends FrameLayout implements IconView, IconStateController.BubbleListener
{
	private static final int MSG_REMOVE = 0x3000;
	private TextView textView;
	private IconView iconView;
	private Paint borderPaint;
	private Paint backgroundPaint;
	private IconStateController manager;
	/**
	 * Width drawn while state is 2: the last layout width seen in any other state, or the value
	 * last passed to onEdgeChanged.
	 */
	private int cachedWidth;
	/**
	 * One density unit in pixels, at least 1; it is the pill's offset from the view edges and the
	 * border stroke width.
	 */
	private int inset;
	private RectF bounds;
	/**
	 * Set by show and the callbacks: 0 after a close request, 1 after show or a no-more-tips
	 * request, 2 once the icon is shown, and 3 when ready or dismissed.
	 */
	private int state;

	private int iconSize;
	private MsgItem msgItem;
	private Handler handler;

	/**
	 * Does nothing until show has stored a message item; the event carries the message type and is
	 * tagged with the current login's platform and open id.
	 */
	private void reportClose()
	{
		if (msgItem == null)
		{
			return;
		}
		Map<String, String> report = new HashMap<>();
		report.put("app_name", AppInfo.getAppName(d.k().e()));
		report.put("media_type", d.k().d());
		report.put("media_version", AppInfo.getAppVersion(d.k().e()));
		report.put("media_channel", d.k().f());
		report.put("log_version", d.k().p());
		report.put("bubbleType", Integer.toString(msgItem.getMessageType()));
		UserLoginRet ret = LoginSession.getInstance().getLoginRet();
		ErrorReporter.report("YSDK_Bubble_Click_For_Close", 0, "bubble show", ret.platform,
			ret.open_id, report, System.currentTimeMillis(), true);
	}

	@Override
	public void setEdge(int edge)
	{
		iconView.setEdge(edge);
	}

	/**
	 * While the controller is showing, events are declined without reaching the children.
	 * Otherwise the children see the event first and any queued removal is cancelled; a handled
	 * ACTION_UP removes the bubble unless state is 0, and an unhandled one hands it back via
	 * detach.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (manager != null && manager.isShowing())
		{
			return false;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		handler.removeMessages(MSG_REMOVE);
		if (handled)
		{

			if (state != 0)
			{
				if (ev.getAction() == MotionEvent.ACTION_UP)
				{
					manager.removeIcon(this);
				}
			}
			return true;
		}
		else
		{
			if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				detach();
				reportClose();
			}
		}
		return true;
	}

	@Override
	public int getEdge()
	{
		return iconView.getEdge();
	}

	@Override
	public void hideNow()
	{
		iconView.hideNow();

	}

	@Override
	public void cancelRotation()
	{
		iconView.cancelRotation();

	}

	@Override
	public void dockSoon()
	{
		//no-op
	}


	@Override
	public View asView()
	{
		return this;
	}


	@Override
	public View getIconImage()
	{

		return iconView.getIconImage();
	}

	/**
	 * The pill is inset on every side and its corner radius is half the height rounded up: a 200
	 * by 45 layout with inset 3 gives the rect 3,3 to 197,42 and radius 23. Fill goes first so the
	 * border stays on top.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);

		int height = getLayoutParams().height;
		int width;
		if (state != 2)
		{
			width = getLayoutParams().width;
			cachedWidth = width;
		}
		else
		{
			width = cachedWidth;
		}
		bounds.top = bounds.left = inset;
		bounds.right = width - inset;
		bounds.bottom = height - inset;
		float radius = (float) Math.ceil(height / 2.0F);
		canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
		canvas.drawRoundRect(bounds, radius, radius, borderPaint);
	}

	/**
	 * Collapses the label to zero width; state 2 makes onDraw keep the cached width.
	 */
	@Override
	public void onIconShown()
	{

		state = 2;
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		layoutParams.width = 0;
		textView.setLayoutParams(layoutParams);
	}

	@Override
	public void stopFade()
	{
	}

	@Override
	public void fadeOutNow()
	{
	}

	@Override
	public void fadeIn()
	{
	}

	@Override
	public void enter()
	{
	}

	@Override
	public void onReady()
	{
		state = 3;
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		layoutParams.width = 0;
		textView.setLayoutParams(layoutParams);
	}

	/**
	 * State 0 stops a handled ACTION_UP from removing the bubble.
	 */
	@Override
	public void onCloseRequested()
	{
		state = 0;
		textView.setText("");
	}

	/**
	 * Unless a removal is already queued, widens the label to fit its text and queues removal in
	 * 2000 ms; a repeat call in that window neither re-expands the label nor restarts the timer.
	 */
	@Override
	public void onNoMoreTipsRequested()
	{
		state = 1;
		if (handler.hasMessages(MSG_REMOVE))
		{
			return;
		}
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		textView.setLayoutParams(layoutParams);
		handler.sendEmptyMessageDelayed(MSG_REMOVE, 2000L);
	}

	@Override
	public void onEdgeChanged(int edge)
	{
		cachedWidth = edge;
		invalidate();
	}

	@Override
	public void setEdgeRedVisible(boolean visible)
	{
		iconView.setEdgeRedVisible(visible);
	}

	@Override
	public void setListener(final IconListener listener)
	{
		iconView.setListener(listener);
	}

	/**
	 * Registers this view as the controller's state callback, so the controller can call the
	 * listener methods here.
	 */
	public void setManager(final IconStateController manager)
	{
		this.manager = manager;
		manager.setStateCallback(this);
	}

	@Override
	public void setDockListener(final IconDockListener listener)
	{
		//no-op
	}

	@Override
	public void setIcon(Bitmap bitmap)
	{

		iconView.setIcon(bitmap);
	}

	public void show(MsgItem msgItem)
	{
		this.msgItem = msgItem;

		if (manager != null)
		{
			state = 1;
			manager.addIconWithLabel(this, msgItem.getMsgAction().getText());
		}
	}

	@Override
	public void onIconDismissed()
	{
		state = 3;
	}

	public void setText(String text)
	{
		textView.setText(text);
	}

	public void detach()
	{

		if (manager != null)
		{
			manager.addIcon(this);
		}
	}



	@Override
	public void scheduleHide(final boolean animate, final IconView successor)
	{
		iconView.scheduleHide(animate, successor);
	}

	@Override
	public IconTouchStrategy getTouchStrategy()
	{

		return iconView.getTouchStrategy();
	}

	@Override
	public int getIconWidth()
	{
		// Icon width and height both return iconSize, so the icon is treated as square.
		return iconSize;
	}

	@Override
	public int getIconHeight()
	{

		return iconSize;
	}

	@Override
	public int getBadgeCount()
	{
		return state;
	}

	/**
	 * Wraps the icon view: the icon sits at the start and the label runs on after it.
	 */
	public BubbleView(Context context, IconView iconView)
	{
		super(context);
		this.iconView = iconView;
		iconSize = iconView.getIconWidth();
		// Rounded density, raised to 1 if smaller: density 2.625 gives 3, and 0.4 gives 1.
		inset = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		bounds = new RectF();
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xB3000000);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(inset);
		borderPaint.setColor(0x66FFFFFF);
		textView = new TextView(context);
		textView.setSingleLine(true);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Text starts four insets past the icon, which the leftMargin of iconSize clears, and
		// keeps half an icon of space after it.
		textView.setPadding(inset * 4, 0, iconSize / 2, 0);
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize);
		labelParams.leftMargin = iconSize;
		addView(textView, labelParams);
		addView(iconView.asView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The delayed removal queued by onNoMoreTipsRequested takes the bubble off the controller.
		handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_REMOVE && manager != null)
				{
					manager.removeIcon(BubbleView.this);
				}
			}
		};
		// ViewGroups skip onDraw by default; without this call the pill is never drawn.
		setWillNotDraw(false);
	}
}
