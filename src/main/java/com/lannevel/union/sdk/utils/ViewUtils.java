/*
 * Adds a tagged hint TextView to the current activity's content frame on the main thread; the tag
 * keeps a second call from adding another hint to the same activity.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Views the mediation lays over the app. */
public class ViewUtils {
    static final String REWARD_TIPS_TAG = "union_reward_view_tips";

    /** Shows the reward hint at the top of the current activity, once per activity. */
    public static void addRewardViewTips() {
        // Posted to the main looper, so the method can be called from any thread; the activity is
        // read when the post runs, not when the method is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The tag lookup skips adding a second hint to the same content view.
            if (content == null || content.findViewWithTag(REWARD_TIPS_TAG) != null) {
                return;
            }
            TextView tips = new TextView(activity);
            tips.setTag(REWARD_TIPS_TAG);
            // A fixed literal, not a string resource, so it does not follow the app's locale.
            tips.setText("观看完整视频即可获得奖励");
            tips.setTextColor(Color.WHITE);
            tips.setBackgroundColor(0x99000000);
            // These padding values are raw pixels, not dp.
            tips.setPadding(24, 12, 24, 12);
            content.addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        });
    }
}
