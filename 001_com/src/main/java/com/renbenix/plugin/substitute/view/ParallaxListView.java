package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header image stretches when the list is pulled down at its top and springs
 * back on release; the title background fades in as the header scrolls away.
 */
public class ParallaxListView extends ListView {

    private ImageView parallaxImage;
    private TextView mHeadBg;
    private int imageHeight = -1;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public void setParallaxImageView(ImageView imageView) {
        parallaxImage = imageView;
    }

    public void setmHeadBg(TextView headBg) {
        mHeadBg = headBg;
        mHeadBg.setAlpha(0f);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // pulling down past the top grows the image by half the finger's travel
        if (parallaxImage != null && isTouchEvent && deltaY < 0) {
            if (imageHeight < 0) imageHeight = parallaxImage.getHeight();
            parallaxImage.getLayoutParams().height = parallaxImage.getHeight() - deltaY / 2;
            parallaxImage.requestLayout();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && parallaxImage != null && imageHeight >= 0) {
            parallaxImage.getLayoutParams().height = imageHeight;
            parallaxImage.requestLayout();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHeadBg == null || getChildCount() == 0) return;
        View first = getChildAt(0);
        float shown = getFirstVisiblePosition() > 0 || first.getHeight() == 0
                ? 1f : Math.min(1f, -first.getTop() / (float) first.getHeight());
        mHeadBg.setAlpha(shown);
    }
}
