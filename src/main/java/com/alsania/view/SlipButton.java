/*
 * Two-state slide switch built from child image views. onFinishInflate looks up two indicator
 * images and the on and off button images. onTouch then decides the new state from which half of
 * the off button's width the finger pressed and released on. state holds the on/off value and
 * moved records whether the on-side images are showing, and the two flags together select the
 * branch taken for each event. The listener is called only from ACTION_UP and only when state
 * changes; setState updates the images without calling it.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hailang.ui.R;

public class SlipButton extends RelativeLayout implements View.OnTouchListener {
    /**
     * True while the on-side images are shown; onTouch and setState compare it with state to tell
     * whether the images and the value agree.
     */
    private boolean moved;
    private boolean state;// 按钮的开关状态
    /**
     * Set on the first touch and never cleared; setState uses it to choose between plain
     * visibility changes and slide animations.
     */
    private boolean touched;
    private float touchDownX;
    private float touchUpX;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView onButton;
    private ImageView offButton;
    /**
     * Refreshed from offButton's size on every touch, because the size is only known after layout;
     * the slide distance is derived from it.
     */
    private int buttonWidth;
    private int buttonHeight;
    private OnChangedListener listener;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * 滑块向左的动画
     */
    private AnimationSet getGoLeftAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Slides from a self-relative x of (width - height)/height back to 0; e.g. width 120 and
        // height 40 start at 2.0 times the indicator's own width.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, ((float) (buttonWidth - buttonHeight)) / buttonHeight, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(translateAnimation);
        // setFillAfter keeps the indicator at its end position after the 150 ms run instead of
        // snapping back.
        animationSet.setFillAfter(true);
        animationSet.setDuration(150);
        return animationSet;
    }

    /**
     * 滑块向右的动画
     */
    private AnimationSet getGoRightAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Mirror of the left animation: from 0 out to the same self-relative distance.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, ((float) (buttonWidth - buttonHeight)) / buttonHeight, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(150);
        return animationSet;
    }

    /**
     * 返回按钮的开关状态
     */
    public boolean getState() {
        return state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator1 = (ImageView) findViewById(R.id.indicate1);
        indicator2 = (ImageView) findViewById(R.id.indicate2);
        onButton = (ImageView) findViewById(R.id.btn_on);
        offButton = (ImageView) findViewById(R.id.btn_off);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touched = true;
        // buttonWidth / 2 is integer division, so the halfway line for width 121 is 60.
        buttonWidth = offButton.getWidth();
        buttonHeight = offButton.getHeight();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                // A press on the right half while off previews the on images and sets moved. A
                // press on the left half while on previews the off images and clears moved. Any
                // other press changes nothing, and state is never changed on DOWN.
                if (!state || touchDownX >= buttonWidth / 2) {
                    if (!state && touchDownX > buttonWidth / 2) {
                        indicator1.setVisibility(View.INVISIBLE);
                        indicator2.setVisibility(View.INVISIBLE);
                        onButton.setVisibility(View.VISIBLE);
                        offButton.setVisibility(View.INVISIBLE);
                        indicator1.setAnimation(getGoRightAnimation());
                        moved = true;
                    }
                } else {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    offButton.setVisibility(View.VISIBLE);
                    onButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoLeftAnimation());
                    moved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // With width 120 (half 60), off, a press at 100 sets moved, and a release at 90
                // reaches the third branch, which sets state true and notifies. A release on the
                // opposite side undoes the preview without notifying. The last two branches handle
                // releases where moved still disagrees with the side: they switch the images and
                // state together and notify.
                touchUpX = event.getX();
                if (!state && touchUpX < buttonWidth / 2 && moved) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    offButton.setVisibility(View.VISIBLE);
                    onButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoLeftAnimation());
                    state = false;
                    moved = false;
                } else if (state && touchUpX > buttonWidth / 2 && !moved) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    onButton.setVisibility(View.VISIBLE);
                    offButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoRightAnimation());
                    state = true;
                    moved = true;
                } else if (!state && touchUpX > buttonWidth / 2 && moved) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    state = true;
                    if (this.listener != null)
                        this.listener.onChanged(state);
                } else if (state && touchUpX < buttonWidth / 2 && !moved) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    state = false;
                    if (this.listener != null)
                        this.listener.onChanged(state);
                } else if (!state && touchUpX > buttonWidth / 2 && !moved) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    onButton.setVisibility(View.VISIBLE);
                    offButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoRightAnimation());
                    state = true;
                    moved = true;
                    if (this.listener != null)
                        this.listener.onChanged(state);
                } else if (state && touchUpX < buttonWidth / 2 && moved) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    offButton.setVisibility(View.VISIBLE);
                    onButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoLeftAnimation());
                    state = false;
                    moved = false;
                    if (this.listener != null)
                        this.listener.onChanged(state);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture rolls back any preview so that the images and moved match
                // state again; state itself is unchanged and the listener is not called.
                if (!state && moved) {
                    offButton.setVisibility(View.VISIBLE);
                    onButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoLeftAnimation());
                    state = false;
                    moved = false;

                } else if (state && !moved) {
                    onButton.setVisibility(View.VISIBLE);
                    offButton.setVisibility(View.INVISIBLE);
                    indicator1.setAnimation(getGoRightAnimation());
                    state = true;
                    moved = true;
                }
                break;

            default:
                break;
        }
        return true; // 如果去掉这句话，那么只会有 ACTION DOWN 事件可以被收到。
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Changes state without notifying the listener. The images change only when moved disagrees
     * with the new value: before any touch the indicators are swapped directly, afterwards a slide
     * animation plays. It needs the child views found in onFinishInflate.
     */
    public void setState(boolean state) {
        this.state = state;

        if (!moved && state) {
            offButton.setVisibility(View.INVISIBLE);
            onButton.setVisibility(View.VISIBLE);
            if (!touched) {
                indicator1.setVisibility(View.INVISIBLE);
                indicator2.setVisibility(View.VISIBLE);
            } else {
                indicator2.setVisibility(View.INVISIBLE);
                indicator1.setAnimation(getGoRightAnimation());
            }
            moved = true;
        } else if (moved && !state) {
            onButton.setVisibility(View.INVISIBLE);
            indicator2.setVisibility(View.INVISIBLE);
            offButton.setVisibility(View.VISIBLE);
            if (!touched) {
                indicator1.setVisibility(View.VISIBLE);
            } else {
                indicator1.setAnimation(getGoLeftAnimation());
            }
            moved = false;
        }
    }

    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }
}
