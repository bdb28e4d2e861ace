/*
 * Shows a one-line tip that slides up from the bottom of its container, waits, then slides up out
 * of the top, and opens the tip's link when tapped. attach stores the container, its current
 * height and the DismissListener, and sets the text size. It must therefore run before show, which
 * measures the text at that size. show fills in the text and color, adds the view and calls
 * slideIn. The end of the enter animation posts a delayed message whose handler starts slideOut
 * and calls onDismiss, so the listener hears of the dismissal before the exit animation removes
 * the view.
 */
package com.alsania.show.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SmileyEffectManager;
import com.alsania.utils.SmileyReplacer;

public class TimedTipTextView extends TextView {

    private int textWidth;
    private int containerHeight;

    private FrameLayout container;
    private DismissListener listener;

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * view; any message starts the exit, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                slideOut();
                listener.onDismiss(TimedTipTextView.this);
            }
        }
    };
    private Context context;
    private String roomId;

    public TimedTipTextView(Context context, int roomId) {
        super(context);
        this.context = context;
        initView();
        this.roomId = String.valueOf(roomId);
    }

    private void initView() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    private void slideIn() {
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
                // Keeps the tip still for 2000 ms between the 500 ms enter and the 500 ms exit.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        startAnimation(animation);
    }

    private Animation getEnterTranslateAnimation() {
        // Slides from one container height below its place up to its place; a container that has
        // not been laid out yet has height 0, so the tip does not move.
        Animation animation = new TranslateAnimation(0, 0, containerHeight, 0);
        animation.setDuration(500);
        return animation;
    }

    private Animation getExitTranslateAnimation() {
        Animation animation = new TranslateAnimation(0, 0, 0, -containerHeight);
        animation.setDuration(500);
        return animation;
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
                container.removeView(TimedTipTextView.this);
            }
        });
        startAnimation(animation);
    }

    public void attach(FrameLayout container, DismissListener listener) {
        this.container = container;
        // The height is read once here, so later size changes of the container don't change the
        // slide distance.
        this.containerHeight = this.container.getHeight();
        this.listener = listener;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(getContext(), 14.0F));
        setMaxLines(1);
    }

    public void show(final SmileyEffectManager.SmileyMessage message) {
        SmileyReplacer smileyReplacer = new SmileyReplacer(context);
        setText(smileyReplacer.replaceSmileys(message.text));
        setTextColor(message.color);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(message.url)) {
                    try {
                        if (message.url != null) {
                            String urlStr = message.url;
                            // Splitting on "/" puts the scheme with its colon at index 0, an empty
                            // string at 1, the host at 2 and the first path segment at 3, which is
                            // taken as the room id.
                            String[] urls = urlStr.split("/");
                            String curRoomId = urls[3];
                            // The room id is compared as a string with the int given to the
                            // constructor. A link with fewer than four parts throws at the index
                            // above, and the catch only prints the trace.
                            if (roomId.equals(curRoomId)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(context)
                                        .setTitle("您已在此房间内 !")
                                        .setPositiveButton("确定", null)
                                        .show();
                            } else {
                                context.startActivity(DeepLinkParser.buildIntent(message.url, context));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Measured after attach has set the text size, so the layout params match the shown size.
        measure(0, 0);
        this.textWidth = getMeasuredWidth();
        int textHeight = getMeasuredHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, textHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(this, params);
        slideIn();
    }

    public interface DismissListener {
        void onDismiss(TimedTipTextView textView);
    }

}
