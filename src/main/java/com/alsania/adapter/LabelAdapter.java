/*
 * Adapts a list of ChoiceItem labels for an AdapterView. getView inflates label_item once per
 * recycled row and caches its text view and that view's parent in a holder kept as the row's tag.
 * Each later bind copies the item's text and selected flag onto those cached views. The list is
 * kept by reference, so edits to it show once the list view is refreshed.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.ChoiceItem;

import java.util.ArrayList;

public class LabelAdapter extends BaseAdapter {

    private ArrayList<ChoiceItem> labels;
    private LayoutInflater inflater;

    public LabelAdapter(Context context, ArrayList<ChoiceItem> items) {
        inflater = LayoutInflater.from(context);
        labels = items;
    }

    public ChoiceItem getLabel(int i) {
        return labels.get(i);
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChoiceItem label = getLabel(position);
        LabelViewHolder holder;
        if (view == null) {
            holder = new LabelViewHolder();
            view = inflater.inflate(R.layout.label_item, null);
            holder.text = (TextView) view.findViewById(R.id.text1);
            // The container is the text view's direct parent, so selection state and the tag are
            // set on that enclosing view rather than on the text itself.
            holder.container = (View) holder.text.getParent();
            view.setTag(holder);
        }

        holder = (LabelViewHolder) view.getTag();
        // Set on every bind, not only on inflation, because a recycled row may still show the
        // previous item's selection.
        holder.container.setSelected(label.selected);
        holder.text.setText(label.text);
        // The container carries its ChoiceItem as its tag, so code given that view can recover the
        // item without knowing the position.
        holder.container.setTag(label);
        return view;
    }

    private class LabelViewHolder {
        public TextView text;
        public View container;
    }

}
