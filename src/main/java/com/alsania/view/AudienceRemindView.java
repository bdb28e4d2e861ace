/*
 * Builds a prompt view that shows a question, a round head image and three reply options inside an
 * AudioShowActivity. createView inflates the layout, and initViews binds the reply texts from
 * questions[0] to questions[2], the question text and the click listeners. Tapping a reply row
 * highlights it and, when the activity's audienceHandler exists, posts message 1, 2 or 3 to it
 * after 500 ms. Tapping the outer layout dismisses the activity's popupWindow if it is showing.
 * The questions array must hold at least three entries.
 */
package com.alsania.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

public class AudienceRemindView implements View.OnClickListener {
    /**
     * Message codes posted to audienceHandler for the first, second and third rows.
     */
    private final int firstIndex = 1;
    private final int secondIndex = 2;
    private final int thirdIndex = 3;
    private AudioShowActivity activity;
    private View rootView;
    private String[] questions;// 三个选项的发送内容文案
    private String question; // 问题描述
    private String headUrl; // 用户头像
    private RelativeLayout remindLayout;
    private RelativeLayout remindSpeakLayout;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private ImageView headImage;
    private TextView questionText;
    private ImageLoader imageLoader;

    public AudienceRemindView(AudioShowActivity activity, String[] questions, String question, String headUrl) {
        this.activity = activity;
        this.questions = questions;
        this.question = question;
        this.headUrl = headUrl;
    }

    /**
     * Each row passed true shows its icon on a #f8f8f8 background; each row passed false hides its
     * icon and turns white. onClick always passes exactly one true.
     */
    private void setSpeakHighlight(boolean isVisibleFirst, boolean isVisibleSecond, boolean isVisibleThird) {
        if (isVisibleFirst) {
            firstIcon.setVisibility(View.VISIBLE);
            firstLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            firstIcon.setVisibility(View.GONE);
            firstLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (isVisibleSecond) {
            secondIcon.setVisibility(View.VISIBLE);
            secondLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            secondIcon.setVisibility(View.GONE);
            secondLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (isVisibleThird) {
            thirdIcon.setVisibility(View.VISIBLE);
            thirdLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            thirdIcon.setVisibility(View.GONE);
            thirdLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    private void initViews() {
        // Must be assigned before the head image is requested below.
        imageLoader = ImageLoader.getInstance(activity);
        remindLayout = (RelativeLayout) rootView.findViewById(R.id.rl_audience_remind);
        remindSpeakLayout = (RelativeLayout) rootView.findViewById(R.id.rl_audience_remind_speak);

        firstLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_audience_speak_first);
        secondLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_audience_speak_second);
        thirdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_audience_speak_third);

        firstIcon = (ImageView) rootView.findViewById(R.id.iv_remind_audience_speak_first);
        secondIcon = (ImageView) rootView.findViewById(R.id.iv_remind_audience_speak_second);
        thirdIcon = (ImageView) rootView.findViewById(R.id.iv_remind_audience_speak_third);

        headImage = (ImageView) rootView.findViewById(R.id.iv_remind_audience_head);
        // HeadImageListener rounds the bitmap before showing it.
        imageLoader.displayImage(headUrl, headImage, new HeadImageListener(headImage));

        firstText = (TextView) rootView.findViewById(R.id.tv_remind_audience_speak_first);
        secondText = (TextView) rootView.findViewById(R.id.tv_remind_audience_speak_second);
        thirdText = (TextView) rootView.findViewById(R.id.tv_remind_audience_speak_third);

        questionText = (TextView) rootView.findViewById(R.id.tv_remind_audience_question);

        // Reads indexes 0 to 2, so a questions array shorter than three throws here.
        firstText.setText(questions[0]);
        secondText.setText(questions[1]);
        thirdText.setText(questions[2]);

        questionText.setText(question);

        // The outer layout's click is handled as a request to close the popup.
        remindLayout.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
    }

    public View createView() {
        rootView = View.inflate(activity, R.layout.audience_remind_speak, null);
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_audience_remind:
                // The popup is dismissed only if it exists and is showing.
                if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                    activity.popupWindow.dismiss();
                }
                break;
            case R.id.rl_remind_audience_speak_first:
                setSpeakHighlight(true, false, false);
                if (activity.audienceHandler != null) {
                    // Posts message 1 after 500 ms; if the handler is null, the row is highlighted
                    // but no message is sent.
                    activity.audienceHandler.sendEmptyMessageDelayed(firstIndex, 500);
                }
                break;
            case R.id.rl_remind_audience_speak_second:
                setSpeakHighlight(false, true, false);
                if (activity.audienceHandler != null) {
                    // Posts message 2 after 500 ms, under the same null check.
                    activity.audienceHandler.sendEmptyMessageDelayed(secondIndex, 500);
                }
                break;
            case R.id.rl_remind_audience_speak_third:
                setSpeakHighlight(false, false, true);
                if (activity.audienceHandler != null) {
                    // Posts message 3 after 500 ms, under the same null check.
                    activity.audienceHandler.sendEmptyMessageDelayed(thirdIndex, 500);
                }
                break;
        }
    }

    /**
     * Shows the loaded head image after passing it through Utils.toRoundBitmap.
     */
    private class HeadImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public HeadImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            // Volley's ImageLoader can call this with isImmediate true and a null bitmap before
            // the load finishes; either way the bitmap goes to Utils.toRoundBitmap with 0 as its
            // second argument.
            imageView.setImageBitmap(Utils.toRoundBitmap(container.getBitmap(), 0));
        }
    }
}
