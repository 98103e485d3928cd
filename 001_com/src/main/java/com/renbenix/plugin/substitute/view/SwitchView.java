package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap only tells the listener which way the user wants to turn it; the switch
 * changes when the listener commits with setState, and setState never calls back.
 */
public class SwitchView extends View {

    private static final int STATE_OFF = 1;
    private static final int STATE_ON = 4;

    /**
     * toggleToOn/toggleToOff are what a tap calls; onChecked/onUnchecked are the other names
     * callers implement.
     */
    public interface OnStateChangedListener {
        default void toggleToOn() {
            onChecked();
        }

        default void toggleToOff() {
            onUnchecked();
        }

        default void onChecked() {
        }

        default void onUnchecked() {
        }
    }

    private int state = STATE_OFF;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public int getState() {
        return state;
    }

    public void setState(boolean on) {
        state = on ? STATE_ON : STATE_OFF;
        setSelected(on);
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            if (state == STATE_ON) {
                listener.toggleToOff();
            } else {
                listener.toggleToOn();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(state == STATE_ON ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xe5, 0xe5, 0xe5));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - h / 16;
        canvas.drawCircle(state == STATE_ON ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
