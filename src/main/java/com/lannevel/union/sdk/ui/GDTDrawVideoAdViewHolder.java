/*
 * Looks up the views of the GDT draw ad layout once for each inflated root. Two fields are typed
 * as the GDT SDK's own NativeAdContainer and MediaView rather than Android base classes, and every
 * field is set only in the constructor.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/** The views of listitem_gdt_ad_draw_video. */
public class GDTDrawVideoAdViewHolder {
    public RelativeLayout adInfoContainer;
    public TextView ad_video_time;
    public TextView tv_ad_desc;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public TextView tv_video_ad_action;
    public TextView ad_title;
    public TextView ad_action;
    public View rl_ad_detail_card;
    public ImageView iv_app_icon;
    public View iv_close;
    public View layoutTitle;
    public View layoutAction;
    /**
     * Typed as the SDK's NativeAdContainer, so the view with this id must be of that class, or the
     * assignment throws ClassCastException at runtime.
     */
    public NativeAdContainer layout_container_ad;
    /**
     * The same rule applies: the view must be a MediaView, unlike the ViewGroup field of the same
     * name in the other holders.
     */
    public MediaView video_layout;

    /**
     * Any id missing from root leaves its field null.
     */
    public GDTDrawVideoAdViewHolder(View root) {
        adInfoContainer = root.findViewById(R.id.adInfoContainer);
        ad_video_time = root.findViewById(R.id.ad_video_time);
        tv_ad_desc = root.findViewById(R.id.tv_ad_desc);
        tv_app_name = root.findViewById(R.id.tv_app_name);
        tv_app_desc = root.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = root.findViewById(R.id.tv_video_ad_action);
        ad_title = root.findViewById(R.id.ad_title);
        ad_action = root.findViewById(R.id.ad_action);
        rl_ad_detail_card = root.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = root.findViewById(R.id.iv_app_icon);
        iv_close = root.findViewById(R.id.iv_close);
        layoutTitle = root.findViewById(R.id.layoutTitle);
        layoutAction = root.findViewById(R.id.layoutAction);
        layout_container_ad = root.findViewById(R.id.layout_container_ad);
        video_layout = root.findViewById(R.id.video_layout);
    }
}
