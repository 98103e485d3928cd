package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The LED screen's one-line form, shown above the message list.
 */
public class LEDViewLand extends LEDView {

    public LEDViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String pattern() {
        return "yyyy年M月d日 EEEE HH:mm";
    }
}
