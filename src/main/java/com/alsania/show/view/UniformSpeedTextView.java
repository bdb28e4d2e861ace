/*
 * Scrolls one colored line of text from the right screen edge until it leaves the left edge, then
 * clears its container and notifies a ScrollEndListener. attach must run before show to supply the
 * container and the screen width. show sets the text and color, picks the duration, adds the view
 * and calls runScroll, whose end listener does the cleanup.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;

public class UniformSpeedTextView extends TextView {

    private Spanned text;
    private FrameLayout container;
    private int screenWidth;
    private int textWidth;
    /**
     * A fixed total time for the whole travel, so wider texts cover more pixels in the same time
     * and move faster.
     */
    private int duration=8000;
    private ScrollEndListener listener;
    private Context context;

    public UniformSpeedTextView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    private void initView() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtils.dip2px(getContext(),14.0F));
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setMaxLines(1);
    }

    private void runScroll(){
        Animation animation= getUniformSpeedTranslateAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes every child of the container, not only this view.
                container.removeAllViews();
                if (listener!=null){
                    listener.onScrollEnd(UniformSpeedTextView.this);
                }
            }
        });
        startAnimation(animation);
    }

    private Animation getUniformSpeedTranslateAnimation() {
        TranslateAnimation animation=new TranslateAnimation(screenWidth,-textWidth,0,0);
        animation.setDuration(duration);
        return animation;
    }

    public void show(Spanned text, String color) {
        this.text=text;
        setText(this.text);
        // duration per character; 0 keeps the default duration
        int speedPixelsPerChar = AppPrefs.getUserInfo(context).getScrollMillisPerChar();
        if(speedPixelsPerChar !=0){
            // Depends on character count, not pixel width: a setting of 200 with 15 characters
            // gives 3000 ms. Because duration is a field, a value set here stays for later show
            // calls on this view when the setting is 0.
            duration = speedPixelsPerChar *this.text.length();
        }
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, before the
        // view is added.
        setTextColor(Color.parseColor(color));
        measure(0,0);
        this.textWidth=getMeasuredWidth();
        int textHeight=getMeasuredHeight();
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(textWidth,textHeight);
        params.gravity=Gravity.CENTER_VERTICAL;
        container.addView(this,params);
        runScroll();
    }

    public void attach(FrameLayout container, ScrollEndListener listener) {
        this.container = container;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.listener = listener;
    }

    public interface ScrollEndListener {
        void onScrollEnd(UniformSpeedTextView uniformSpeedTextView);
    }

}
