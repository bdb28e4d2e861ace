/*
 * Lists TaskAward entries in two row forms. An entry with a null or empty title is drawn as a
 * TaskAwardItem bound to the click listener given at construction; any other entry is drawn as a
 * TaskAwardTitle. Until setAwards runs, the count stays 0, so getView, which reads the list
 * directly, is not reached.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.show.model.TaskAward;
import com.alsania.view.TaskAwardItem;
import com.alsania.view.TaskAwardTitle;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskAwardAdapter extends BaseAdapter {

    private ArrayList<TaskAward> awards;

    private int count = 0;
    private Activity activity;
    private View.OnClickListener clickListener;

    public TaskAwardAdapter(Activity activity, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
    }

    /**
     * A null or empty list sets count to 0. The count is cached here rather than read from the
     * list, so later size changes are not seen until setAwards is called again.
     */
    public void setAwards(ArrayList<TaskAward> list) {
        awards = list;
        if (awards != null && awards.size() > 0) {
            count = awards.size();
        } else {
            count = 0;
        }
    }


    @Override
    public int getCount() {
        return count;
    }


    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the same value for every position: 1 when every award has a non-empty title, and 0
     * as soon as one has a null or empty title. Titles "A", "", "B" give 0 for all rows.
     */
    @Override
    public int getItemViewType(int i) {
        boolean flag = true;
        TaskAward award;
        for (Iterator iterator = awards.iterator(); iterator.hasNext(); ) {
            award = (TaskAward) iterator.next();
            if (award.getTitle() == null || "".equals(award.getTitle())) {
                flag = false;
                break;
            }
        }
        return (flag) ? 1 : 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        getItemViewType(index);
        View view = null;
        TaskAward award = awards.get(index);
        if (award.getTitle() == null || "".equals(award.getTitle())) {
            TaskAwardItem v = (TaskAwardItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.task_award_itemadapter, parent, false);
            v.bind(award, clickListener);
            view = v;
        } else {
            TaskAwardTitle v = (TaskAwardTitle) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.task_award_titleadapter, parent, false);
            v.setInfoValue(award);
            view = v;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
