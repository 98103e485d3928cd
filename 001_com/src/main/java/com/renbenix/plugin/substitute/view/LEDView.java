package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The idle LED screen: once started it shows the time and the date, refreshed every second.
 */
public class LEDView extends TextView {

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(new SimpleDateFormat(pattern()).format(new Date()));
            postDelayed(this, 1000);
        }
    };

    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected String pattern() {
        return "HH:mm\nyyyy年M月d日 EEEE";
    }

    public void start() {
        removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
