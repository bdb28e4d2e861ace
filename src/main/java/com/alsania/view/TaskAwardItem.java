/*
 * List row for one task award. The constructor inflates its layout into itself and caches the text
 * views, and bind fills them from a TaskAward. For state 0 it shows progress images and makes the
 * whole row open the task's deep-link action. For state 1 it shows a get-award image and passes
 * clicks on that button, tagged with the task id, to the caller's listener. A null task hides the
 * row.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.show.model.TaskAward;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.Utils;

public class TaskAwardItem extends RelativeLayout {
    private View rootView;
    private TextView stateText;
    private TextView titleText;
    private TextView awardText;
    private TextView getAwardButton;
    private Context context;


    public TaskAwardItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskAwardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // With attachToRoot true, inflate adds the layout under this view and returns this view
        // itself, so hiding rootView hides the whole item.
        rootView = LayoutInflater.from(context).inflate(R.layout.task_award_item, this,
                true);
        stateText = (TextView) findViewById(R.id.tv_task_award_state);
        titleText = (TextView) findViewById(R.id.tv_task_award_title);
        awardText = (TextView) findViewById(R.id.tv_task_award);
        getAwardButton = (TextView) findViewById(R.id.get_task_award);
    }

    /**
     * 设置条目的值
     */
    public void bind(final TaskAward task, OnClickListener listener) {
        if (task != null) {
            rootView.setVisibility(View.VISIBLE);
            // Any other state sets no images or listeners, so the row keeps whatever a previous
            // bind left on it.
            switch (task.getState()) {
                case 0:
                    stateText.setBackgroundResource(R.drawable.task_process);
                    getAwardButton
                            .setBackgroundResource(R.drawable.right_arrow);
                    rootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks for which Utils.isFastDoubleClick() is true are ignored. If
                            // building the intent throws, it is logged and nothing opens.
                            if (!Utils.isFastDoubleClick()) {
                                // The action string and this item's context go to
                                // DeepLinkParser.buildIntent; if it returns null, nothing opens
                                // either.
                                String action = task.getAction();
                                Intent intent = null;
                                try {
                                    intent = DeepLinkParser.buildIntent(
                                            action, context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (intent != null) {
                                    context.startActivity(intent);
                                }

                            }
                        }
                    });
                    break;
                case 1:
                    stateText.setBackgroundResource(R.drawable.task_mayget);
                    getAwardButton.setBackgroundResource(R.drawable.get_award);
                    // The tag carries the task id, so one shared listener can tell from the
                    // clicked view which task's award was requested.
                    getAwardButton.setTag(task.getTaskId());
                    getAwardButton.setOnClickListener(listener);
                    break;
            }
            // Title and award text are set for every non-null task, whatever its state.
            titleText.setText(task.getName());
            awardText.setText(task.getAward());
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

}
