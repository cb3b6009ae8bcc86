/*
 * Looks up the views of the TT compact draw ad layout once for each root; binding code reads the
 * public fields, which are set only here.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of listitem_tt_ad_draw_video (compact draw ad). */
public class TTDrawVideoAdViewHolder {
    public RelativeLayout adInfoContainer;
    /**
     * A ViewGroup, so children can be added to it.
     */
    public ViewGroup video_layout;
    public ImageView img_thumb;
    public TextView ad_title;
    public TextView ad_action;
    public TextView ad_video_time;
    public TextView tv_ad_desc;
    public ViewGroup layout_container_ad;
    public View layoutTitle;
    public View layoutAction;

    /**
     * A field whose id is absent from root stays null; a view whose class differs from the field's
     * type throws ClassCastException at assignment.
     */
    public TTDrawVideoAdViewHolder(View root) {
        adInfoContainer = root.findViewById(R.id.adInfoContainer);
        video_layout = root.findViewById(R.id.video_layout);
        img_thumb = root.findViewById(R.id.img_thumb);
        ad_title = root.findViewById(R.id.ad_title);
        ad_action = root.findViewById(R.id.ad_action);
        ad_video_time = root.findViewById(R.id.ad_video_time);
        tv_ad_desc = root.findViewById(R.id.tv_ad_desc);
        layout_container_ad = root.findViewById(R.id.layout_container_ad);
        layoutTitle = root.findViewById(R.id.layoutTitle);
        layoutAction = root.findViewById(R.id.layoutAction);
    }
}
