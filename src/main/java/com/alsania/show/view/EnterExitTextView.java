/*
 * Shows one line of styled text that slides in from the right edge, drifts left past the middle,
 * then slides off the left edge, and reports when it has gone. attach must run before show,
 * because show adds the view to the container and builds its animations from the screen width that
 * only attach stores. show measures the text and starts the enter animation. The end listener of
 * each animation starts the next one: enter, then hold, then exit. The end of the exit clears the
 * container and calls the ExitListener. setDurations should be called before show, since both
 * durations otherwise stay 0.
 */
package com.alsania.show.view;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;

public class EnterExitTextView extends TextView {

    private Spanned text;
    private FrameLayout container;
    private int screenWidth;
    private int textWidth;
    private ExitListener listener;
    private int animDuration;
    private int holdDuration;

    public EnterExitTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(getContext(), 18.0F));
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setMaxLines(1);
    }

    /**
     * X offsets are relative to the view's laid-out position at the container's left edge, so with
     * screenWidth 1080 the left edge moves from 1080 to 540.
     */
    private Animation getEnterTranslateAnimation() {
        Animation animation = new TranslateAnimation(screenWidth, screenWidth / 2, 0, 0);
        animation.setDuration(animDuration);
        return animation;
    }

    private Animation getExitTranslateAnimation() {
        // Starts where the hold animation ends and finishes with the right edge at 0; with
        // screenWidth 1080 and textWidth 400 the left edge runs from 140 to -400.
        Animation animation = new TranslateAnimation(screenWidth / 2 - textWidth, -textWidth, 0, 0);
        animation.setDuration(animDuration);
        return animation;
    }

    private Animation getNormalTranslateAnimation() {
        // Covers exactly textWidth pixels over holdDuration, so longer text drifts faster during
        // the hold; with 1080 and 400 the left edge goes from 540 to 140.
        Animation animation = new TranslateAnimation(screenWidth / 2, screenWidth / 2 - textWidth, 0, 0);
        animation.setDuration(holdDuration);
        return animation;
    }

    public void setDurations(int animDuration, int holdDuration) {
        this.animDuration = animDuration;
        this.holdDuration = holdDuration;
    }

    public void show(Spanned text) {
        this.text = text;
        setText(this.text);
        // Zero specs are UNSPECIFIED, so the text measures at its natural single-line width, which
        // then sizes the layout params and the exit distance.
        measure(0, 0);
        this.textWidth = getMeasuredWidth();
        int textHeight = getMeasuredHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, textHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(this, params);
        Animation animation = getEnterTranslateAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holdCenter();
            }
        });
        startAnimation(animation);
    }

    protected void holdCenter() {
        Animation animation = getNormalTranslateAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideOut();
            }
        });
        startAnimation(animation);
    }

    protected void slideOut() {
        Animation animation = getExitTranslateAnimation();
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
                if (listener != null) {
                    listener.onExited(EnterExitTextView.this);
                }
            }
        });
        startAnimation(animation);
    }

    public void attach(FrameLayout container, ExitListener listener) {
        this.container = container;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.listener = listener;
    }

    public interface ExitListener {
        void onExited(EnterExitTextView view);
    }

}
