package com.lanvera.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that a banner view shows its ad in.
 */
abstract class AdViewBase extends FrameLayout {

    /** Told when a banner's show animation has ended. */
    interface AnimationListener {
        void onComplete();
    }

    AdViewBase(Context context) {
        super(context);
    }
}
