package com.renbenix.plugin.substitute.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the local video view of the consultation screen.
 */
public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
