/*
 * Floating icon view that inflates its own layout, sizes the icon from the layout or from remote
 * config, and hands every touch to an IconTouchStrategy. It also tells its IconListener and
 * IconDockListener what happens. Timed behaviour runs through one Handler. scheduleHide, dockSoon
 * and enter post delayed messages whose handleMessage cases call onHidden or dock, and fadeOutNow
 * sends a message that calls fadeOut. A touch removes the pending dock messages. The edge field
 * set by setEdge is shared state: it chooses the visible red badge and is passed to the dock and
 * hide callbacks, so set it before those run.
 */
package app.icon.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.anim.AnimatorUtils;
import app.icon.IconConfig;
import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.impl.core.base.thread.TaskExecutor;
import ysdk.shell.impl.core.base.image.ImageLoader;
import ysdk.shell.impl.core.base.image.res.IdRes;

import com.tencent.ysdk.shell.framework.d;

public class FloatIconView extends LinearLayout implements IconView {
	private View iconLayout;
	private ImageView iconImage;
	private ImageView redRight;
	private ImageView redLeft;
	private ImageView redUp;
	private ImageView redDown;

	private Animator fadeAnimator;
	private Animation rotateAnimation;

	private IconListener listener;
	private IconDockListener dockListener;
	private IconTouchStrategy strategy;
	private Bitmap icon;
	private Handler handler;
	private TaskExecutor uiPoster;

	private int iconWidth;
	private int iconHeight;

	private int[] windowLocation = new int[2];

	private int edge = 0;
	private boolean animating;
	private boolean rotating = false;

	public FloatIconView(Context context, IconTouchStrategy strategy) {
		super(context);

		// Messages are handled on the looper that d.k().a(0) returns, which need not be the
		// calling thread; fadeOutNow skips the queue by using dispatchMessage.
		handler = new Handler(d.k().a(0)) {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case MSG_SCHEDULE_HIDE:
						if (msg.obj instanceof IconView) {
							onHidden((IconView) msg.obj);
						}
						break;

					case MSG_FADE_OUT:
						fadeOut();
						break;

					case MSG_DOCK_SOON:
						dock();
						break;

					case MSG_IDLE_DIM:
						dimIcon();
						break;

					case MSG_DOCK_DELAYED:
						dockDelayed();
						break;
				}
			}
		};

		uiPoster = TaskExecutor.getInstance();

		this.strategy = strategy;

		LayoutInflater.from(context).inflate(IdRes.getLayoutId("com_tencent_ysdk_icon_icon_view"), this);

		iconLayout = findViewById(IdRes.getViewId("com_tencent_ysdk_icon_icon_layout"));
		iconImage  = findViewById(IdRes.getViewId("com_tencent_ysdk_icon_icon"));
		redLeft    = findViewById(IdRes.getViewId("com_tencent_ysdk_icon_icon_redl"));
		redRight   = findViewById(IdRes.getViewId("com_tencent_ysdk_icon_icon_redr"));
		redUp      = findViewById(IdRes.getViewId("com_tencent_ysdk_icon_icon_redu"));
		redDown    = findViewById(IdRes.getViewId("com_tencent_ysdk_icon_icon_redd"));

		// The starting size comes from the inflated layout params. If the layout uses MATCH_PARENT
		// or WRAP_CONTENT, these are negative constants, not pixels.
		iconWidth  = this.iconLayout.getLayoutParams().width;
		iconHeight = this.iconLayout.getLayoutParams().height;
		
		int remoteWidth = IconConfig.getInstance().getRemoteIconWidth();
		int remoteHeight = IconConfig.getInstance().getRemoteIconHeight();
		// The remote size replaces the layout size only when both dimensions are positive; for
		// example, remote 48 by 0 keeps the layout size. The values are dp and are converted to
		// pixels.
		if (remoteWidth > 0 && remoteHeight > 0) {
			iconWidth = ImageLoader.dpToPx(getContext(), remoteWidth);
			iconHeight = ImageLoader.dpToPx(getContext(), remoteHeight);
		}
		// The layout params objects are edited in place, so the container and the image both take
		// the final size at their next layout.
		ViewGroup.LayoutParams params = this.iconLayout.getLayoutParams();
		params.width = iconWidth;
		params.height = iconHeight;
		ViewGroup.LayoutParams imageParams = this.iconImage.getLayoutParams();
		imageParams.width = iconWidth;
		imageParams.height = iconHeight;

		initRotation();
	}

	private void initRotation() {
		if(rotateAnimation == null) {
			// Turns from 359 to 0 degrees about the centre, one turn per 800 ms, repeating until
			// cleared. It is built once and reused.
			rotateAnimation = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(800);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
		}
	}

	/**
	 * Handles every touch itself and always returns true without calling super, so child views
	 * never get touch events. Every event, not only ACTION_DOWN, reports onTouchDown, restores
	 * full alpha, removes the pending dock messages and reports onDockFailed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(listener != null) {
			listener.onTouchDown(this);

			setAlpha(1f);
		}

		handler.removeMessages(MSG_DOCK_SOON);
		handler.removeMessages(MSG_DOCK_DELAYED);
		if(dockListener != null) {
			dockListener.onDockFailed();
		}

		if (strategy != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//如果图标在震荡中则恢复图标震荡
				if (rotating) {
					iconImage.startAnimation(rotateAnimation);
				}

				// A press cancels a pending dim and a pending scheduled hide.
				handler.removeMessages(MSG_IDLE_DIM);
				handler.removeMessages(MSG_SCHEDULE_HIDE);

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// hideNow runs before the strategy sees the release, so onHideRequested reaches
				// the listener before the strategy's tap or drag-end callback.
				hideNow();

				break;
			}

			// The strategy gets iconLayout, not this view, as the window view it measures and
			// positions.
			strategy.onTouchEvent(iconLayout, event);
		}

		return true;
	}

	@Override
	public int getEdge() {
		return edge;
	}

	/**
	 * Message codes for the shared handler, each matched by one case in handleMessage; they only
	 * need to differ from each other.
	 */
	private static final int MSG_SCHEDULE_HIDE = -1;
	private static final int MSG_IDLE_DIM = 1;
	private static final int MSG_FADE_OUT = 448;
	private static final int MSG_DOCK_SOON = 896;
	private static final int MSG_DOCK_DELAYED = 1792;

	@Override
	public void hideNow() {
		// Clearing the image animation stops a running rotation or dim before the listeners are
		// told.
		iconImage.clearAnimation();
		if (listener != null) {
			listener.onHideRequested();
		}
		if(dockListener != null) {
			dockListener.onDockFailed();
		}
	}

	@Override
	public void cancelRotation() {
		// Only iconLayout's animation is checked; nothing happens if it has none or it has not
		// started.
		if (iconLayout.getAnimation() == null) {
			return;
		}
		if (iconLayout.getAnimation().hasStarted()) {
			iconLayout.clearAnimation();
		}
	}

	@Override
	public void stopFade() {
		// Resetting animating lets the next fadeIn build a new animator.
		animating = false;
		if ((fadeAnimator != null) && (fadeAnimator.isRunning())) {
			fadeAnimator.cancel();
		}
	}

	@Override
	public void setListener(IconListener l) {
		listener = l;
	}

	@Override
	public void setDockListener(IconDockListener l) {
		this.dockListener = l;
	}

	@Override
	public void setIcon(Bitmap bitmap) {
		if (bitmap == null) {
			Logger.error("YSDK_ICON_VIEW", "Icon bitmap is Empty can`t update");
			return;
		}
		// This is an identity check: passing the same Bitmap object again skips the redraw.
		if ((icon != null) && (icon == bitmap)) {
			return;
		}

		icon = bitmap;
		applyIcon();
	}

	@Override
	public void setEdge(int edge) {
		this.edge = edge;
	}

	@Override
	public void setEdgeRedVisible(boolean edgeRedVisible) {
		if (edgeRedVisible) {
			// Badge placement reads the current edge, so setEdge must be called first.
			updateRedDot();
		} else {
			// INVISIBLE rather than GONE, so the badges keep their layout space.
			redLeft.setVisibility(View.INVISIBLE);
			redRight.setVisibility(View.INVISIBLE);
			redUp.setVisibility(View.INVISIBLE);
			redDown.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void scheduleHide(boolean fadeOut, IconView iconView) {
		// The target IconView rides in message.obj and is passed back through
		// listener.onIconHidden. With fadeOut the hide waits 300 ms, the same length as the fade
		// animators.
		Message message = Message.obtain();
		message.what = MSG_SCHEDULE_HIDE;
		message.obj = iconView;
		if (fadeOut) {
			handler.sendMessageDelayed(message, 300);
		} else {
			handler.sendMessage(message);
		}
	}

	@Override
    public void dockSoon() {
        Message message = Message.obtain();
        message.what = MSG_DOCK_SOON;
		// Docks 200 ms later unless a touch removes the message first.
		handler.sendMessageDelayed(message, 200);
	}

	@Override
	public int getBadgeCount() {
		return 0;
	}

	@Override
	public void fadeIn() {
		// Once animating is set, later calls do nothing until stopFade clears it; ending the
		// animator does not clear it. An IllegalArgumentException from building or starting the
		// animator is caught and dropped.
		if (!animating) {
			try {
				animating = true;
				fadeAnimator = AnimatorUtils.ofAlpha(this, 0.35f, 1.0f);
				fadeAnimator.setDuration(300);
				fadeAnimator.start();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void enter() {
		Logger.info("YSDK_ICON_VIEW", "enter");
		Message message = Message.obtain();
		message.what = MSG_DOCK_DELAYED;
		// Docks after 500 ms unless a touch removes MSG_DOCK_DELAYED first.
		handler.sendMessageDelayed(message, 500);
	}

	@Override
	public void fadeOutNow() {
		Message message = Message.obtain();
		message.what = MSG_FADE_OUT;
		// dispatchMessage runs handleMessage at once on the calling thread, so fadeOut starts
		// right away instead of going through the queue.
		handler.dispatchMessage(message);
	}

	@Override
	public int getIconWidth() {
		return iconWidth;
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public IconTouchStrategy getTouchStrategy() {
        return strategy;
    }

	@Override
	public int getIconHeight() {
		return iconHeight;
	}

	@Override
	public View getIconImage() {
		return iconImage;
	}

	private void onHidden(IconView iconView) {
		// Restores the image alpha before the listener learns the icon is hidden.
		iconImage.setAlpha(1f);
		Logger.info("YSDK_ICON_VIEW", "hideIcon edge : " + edge);
		if (listener != null) {
			listener.onIconHidden(edge, iconView);
		}
	}

	private void updateRedDot() {
		switch (edge) {
		// Edge 3 shows the top badge, edge 2 the bottom one, edge 0 the right one, and any other
		// edge the left one.
		case 2:
		case 3:
			redLeft.setVisibility(View.INVISIBLE);
			redRight.setVisibility(View.INVISIBLE);
			if(edge == 3) {
				redDown.setVisibility(View.INVISIBLE);
				redUp.setVisibility(View.VISIBLE);
			} else {
				redUp.setVisibility(View.INVISIBLE);
				redDown.setVisibility(View.VISIBLE);
			}
			break;
		// default comes before case 0 here, but Java matches case labels by value, so edge 0 still
		// reaches case 0.
		default:
			redUp.setVisibility(View.INVISIBLE);
			redDown.setVisibility(View.INVISIBLE);
			redRight.setVisibility(View.INVISIBLE);
			redLeft.setVisibility(View.VISIBLE);
			break;
		case 0:
			redUp.setVisibility(View.INVISIBLE);
			redDown.setVisibility(View.INVISIBLE);
			redLeft.setVisibility(View.INVISIBLE);
			redRight.setVisibility(View.VISIBLE);
			break;
		}
    }

	private void applyIcon() {
		try {
			// Off the main thread, the bitmap is posted to the UI thread. The runnable reads the
			// icon field when it runs, so a newer setIcon made before then shows the newer bitmap.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				Runnable runnable = new Runnable() {
					public void run() {
						iconImage.setImageBitmap(icon);
					}
				};
				uiPoster.runOnUiThread(runnable);
			} else {
				iconImage.setImageBitmap(icon);
			}
		} catch (Exception e) {
			Logger.error("YSDK_ICON_VIEW", e);
		}
	}

	private void dimIcon() {		
        //半透明变暗
        Animation dimAnimation = new AlphaAnimation(1.0f, 0.5f);
        dimAnimation.setDuration(300);
        // fillAfter keeps the 0.5 dim after the 300 ms animation ends. The view's alpha property
        // is not changed, and clearing the animation undoes the dim.
        dimAnimation.setFillAfter(true);
        iconImage.startAnimation(dimAnimation);
	}

	private void dock() {
		try {
			if (dockListener != null) {
				// An IllegalArgumentException from onDock is turned into onDockFailed, so the
				// listener still hears an outcome.
				dockListener.onDock(edge, this);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (dockListener != null) {
				dockListener.onDockFailed();
			}
		}
	}
	
	private void dockDelayed() {
		dock();
	}

	private void fadeOut() {
		// Stores the window position into windowLocation, then fades from 0.35 to fully
		// transparent over 300 ms.
		getLocationInWindow(windowLocation);

		ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[] {0.35F, 0.0F});
		animator.setDuration(300L);
		animator.start();
	}
}
