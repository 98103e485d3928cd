package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A payment password field: a row of boxes, one per digit, each showing a dot once typed. When
 * the last digit is typed the listener gets the whole password.
 */
public class PayPwdEditText extends EditText {

    public interface TextFinishListener {
        void onFinish(String text);
    }

    private int pwdLength = 6;
    private float boxGap;
    private float dotRadius;
    private Drawable boxDrawable;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextFinishListener listener;

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == pwdLength && listener != null) {
                    listener.onFinish(s.toString());
                }
            }
        });
    }

    /**
     * @param bgColor        colour of the whole field, -1 for none
     * @param pwdLength      number of digits (boxes)
     * @param boxGapDp       space between boxes, in dp
     * @param borderColorRes colour resource of the box borders
     * @param pwdColorRes    colour resource of the dots
     * @param pwdSizeDp      dot diameter, in dp
     * @param boxDrawableRes background drawable of each box
     */
    public void initStyle(int bgColor, int pwdLength, int boxGapDp, int borderColorRes, int pwdColorRes,
                          int pwdSizeDp, int boxDrawableRes) {
        float density = getResources().getDisplayMetrics().density;
        setBackground(null);
        if (bgColor != -1) setBackgroundColor(bgColor);
        this.pwdLength = pwdLength;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        boxGap = boxGapDp * density;
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(getResources().getColor(borderColorRes));
        dotPaint.setColor(getResources().getColor(pwdColorRes));
        dotRadius = pwdSizeDp * density / 2;
        boxDrawable = getResources().getDrawable(boxDrawableRes);
        invalidate();
    }

    public void setOnTextFinishListener(TextFinishListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float boxWidth = (getWidth() - boxGap * (pwdLength - 1)) / pwdLength;
        float radius = Math.min(dotRadius, Math.min(boxWidth, getHeight()) / 4);
        for (int i = 0; i < pwdLength; i++) {
            float left = i * (boxWidth + boxGap);
            if (boxDrawable != null) {
                boxDrawable.setBounds((int) left, 0, (int) (left + boxWidth), getHeight());
                boxDrawable.draw(canvas);
            }
            canvas.drawRect(left, 0, left + boxWidth, getHeight(), borderPaint);
            if (i < length()) {
                canvas.drawCircle(left + boxWidth / 2, getHeight() / 2f, radius, dotPaint);
            }
        }
    }
}
