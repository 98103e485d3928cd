package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the selected item in the middle, its neighbours above and below. Dragging up or
 * down moves the selection one item per row height; the listener hears the item when the finger
 * lifts on a new one. The first item is selected until the user picks another.
 */
public class NumberSwitchView extends View {

    public interface OnSelectListener {
        void onSelect(String item);
    }

    private static final int VISIBLE_ROWS = 3;
    private List<String> data = new ArrayList<>();
    private int selected;
    private int downSelected;
    private float downY;
    private OnSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        invalidate();
    }

    public String getSelected() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ROWS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
                // dragging down brings the earlier items into the middle
                int steps = Math.round((downY - event.getY()) / rowHeight());
                int index = Math.max(0, Math.min(data.size() - 1, downSelected + steps));
                if (index != selected) {
                    selected = index;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (selected != downSelected && listener != null) {
                    listener.onSelect(getSelected());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int offset = -1; offset <= 1; offset++) {
            int index = selected + offset;
            if (index < 0 || index >= data.size()) continue;
            boolean current = offset == 0;
            paint.setTextSize(row * (current ? 0.6f : 0.45f));
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            float baseline = centerY + offset * row - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(data.get(index), getWidth() / 2f, baseline, paint);
        }
    }
}
