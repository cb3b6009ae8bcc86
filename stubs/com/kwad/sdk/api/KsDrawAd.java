// Stand-in for the Kuaishou (KS) ad SDK's draw (vertical video) ad (the SDK can't be had here).
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsDrawAd extends KsAd {
    void setAdInteractionListener(AdInteractionListener listener);

    /** The ad's view; it is exposed and plays while on screen, and a tap on it is a click. */
    View getDrawView(Context context);

    interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onVideoPlayStart();

        void onVideoPlayError();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayPause();
    }
}
