/*
 * Scrolls one line of white text on a background drawable across the screen from right to left at
 * a given top offset, then removes itself and notifies a FlyingEndListener. attach must run first
 * to supply the container and the screen width. show stores an index that the listener can read
 * back through getIndex.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hailang.ui.R;

public class FlyingTextView extends TextView {

    private Spanned text;
    private FrameLayout container;
    private int screenWidth;
    private int textWidth;
    private int duration;
    private FlyingEndListener listener;
    private int index;

    public FlyingTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.live_show_flying_bg);
        setTextColor(Color.WHITE);
        // The single-argument form takes the size in sp.
        setTextSize(19);
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        duration=5000;
    }

    private Animation getTranslateAnimation() {
        Animation animation = new TranslateAnimation(screenWidth, -textWidth, 0, 0);
        // Scales the 5000 ms base by the total travel, so every text moves one screen width per
        // 5000 ms; with screenWidth 1080 and textWidth 540 the travel is 1620 px and the duration
        // is 7500 ms.
        animation.setDuration((long) ((screenWidth + textWidth) / (float) screenWidth * duration));
        return animation;
    }

    /**
     * top becomes the view's top margin, placing the text in its own row of the container.
     */
    public void show(Spanned text, int top, int index) {
        this.index = index;
        this.text=text;
        setText(this.text);
        measure(0, 0);
        this.textWidth = getMeasuredWidth();
        int textHeight = getMeasuredHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, textHeight);
        params.setMargins(0, top, 0, 0);
        container.addView(this, params);
        Animation animation = getTranslateAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes only this view, so other flying texts in the same container keep
                // running.
                container.removeView(FlyingTextView.this);
                if (listener != null) {
                    listener.onFlyingEnd(FlyingTextView.this);
                }
            }
        });
        startAnimation(animation);
    }


    public void attach(FrameLayout container, FlyingEndListener listener) {
        this.container = container;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.listener = listener;
    }


    public int getIndex() {
        return index;
    }

    public interface FlyingEndListener {
        void onFlyingEnd(FlyingTextView flyingTextView);
    }

}
