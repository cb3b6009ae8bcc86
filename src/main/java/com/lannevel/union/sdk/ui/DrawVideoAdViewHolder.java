/*
 * Looks up the views of the full-screen draw ad layout once for each inflated root, so binding
 * code reads public fields instead of repeating lookups. Every field is set only in the
 * constructor.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of listitem_ad_draw_video (full-screen draw ad). */
public class DrawVideoAdViewHolder {
    /**
     * Held as a ViewGroup, so views can be added to it as children.
     */
    public ViewGroup video_layout;
    public ImageView iv_head_icon;
    public ImageView iv_app_icon;
    public ImageView img_thumb;
    public TextView user_nick_name;
    public TextView tv_app_name;
    public TextView tv_desc;
    public TextView tv_app_desc;
    public TextView tv_video_ad_action;
    public TextView btn_video_ad_action;
    public ProgressBar pb_ad;
    public View iv_close;
    public View rl_ad_detail_card;
    public View ll_ad_detail;
    public ViewGroup layout_container_ad;

    /**
     * findViewById returns null for any id the root lacks, so a field stays null when root is not
     * this layout; nothing here checks. A view whose class differs from its field's type fails at
     * assignment with ClassCastException.
     */
    public DrawVideoAdViewHolder(View root) {
        video_layout = root.findViewById(R.id.video_layout);
        iv_head_icon = root.findViewById(R.id.iv_head_icon);
        iv_app_icon = root.findViewById(R.id.iv_app_icon);
        img_thumb = root.findViewById(R.id.img_thumb);
        user_nick_name = root.findViewById(R.id.user_nick_name);
        tv_app_name = root.findViewById(R.id.tv_app_name);
        tv_desc = root.findViewById(R.id.tv_desc);
        tv_app_desc = root.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = root.findViewById(R.id.tv_video_ad_action);
        btn_video_ad_action = root.findViewById(R.id.btn_video_ad_action);
        pb_ad = root.findViewById(R.id.pb_ad);
        // These three are plain Views, so only View methods are reachable without a cast.
        iv_close = root.findViewById(R.id.iv_close);
        rl_ad_detail_card = root.findViewById(R.id.rl_ad_detail_card);
        ll_ad_detail = root.findViewById(R.id.ll_ad_detail);
        layout_container_ad = root.findViewById(R.id.layout_container_ad);
    }
}
