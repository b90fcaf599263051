package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Replacement for the smarteist autoimageslider library (not served here): not the real library.
 * A ViewPager that shows the adapter's pages one at a time and, once started, moves on by itself
 * every scroll time. Auto-cycle direction 0 goes right, 1 left, 2 back and forth. No page
 * indicator is drawn.
 */
public class SliderView extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int direction;
    private long scrollTimeMillis = 2000;
    private boolean forward = true;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                int current = getCurrentItem();
                int next;
                if (direction == 0) {
                    next = (current + 1) % count;
                } else if (direction == 1) {
                    next = (current - 1 + count) % count;
                } else {
                    if (current == count - 1) {
                        forward = false;
                    } else if (current == 0) {
                        forward = true;
                    }
                    next = forward ? current + 1 : current - 1;
                }
                setCurrentItem(next, true);
            }
            handler.postDelayed(this, scrollTimeMillis);
        }
    };

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        setAdapter(adapter);
    }

    /** Accepted for the caller; this replacement draws no indicator. */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    /** CUBEOUTROTATIONTRANSFORMATION: pages turn like the faces of a cube. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        setPageTransformer(true, (page, position) -> {
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(90f * position);
        });
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        this.scrollTimeMillis = seconds * 1000L;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
