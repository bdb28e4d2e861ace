/*
 * Section header for the task award list: it inflates its layout into itself, and setInfoValue
 * picks the header image by matching the award's title exactly against two fixed strings, hiding
 * the header for a null award.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.show.model.TaskAward;

public class TaskAwardTitle extends RelativeLayout {
    private View rootView;
    private TextView stateText;
    private Context context;

    public TaskAwardTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskAwardTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.task_award_title, this,
                true);
        stateText = (TextView) findViewById(R.id.tv_task_award_state);
    }

    /**
     * 设置条目的值
     */
    public void setInfoValue(TaskAward taskAward) {
        if (taskAward != null) {
            rootView.setVisibility(View.VISIBLE);
            // A title matching neither string leaves the background unchanged; calling equals on
            // the literal lets a null title fall through without error.
            if ("每日任务".equals(taskAward.getTitle()))
                stateText.setBackgroundResource(R.drawable.today_task);
            else if ("高级任务".equals(taskAward.getTitle()))
                stateText.setBackgroundResource(R.drawable.high_task);

        } else {
            rootView.setVisibility(View.GONE);
        }

    }
}
