/*
 * Shows RewardItem entries as rows, each with a subtitle and a checkbox. Tapping anywhere on a row
 * flips the item's enabled flag and updates that row's checkbox. The enabled flag in the list is
 * the only state kept, so getView applies it again each time a row is bound.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.RewardItem;

import java.util.ArrayList;

public class HobbyAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<RewardItem> hobbies;

    public HobbyAdapter(ArrayList<RewardItem> hobbies, Context context)
    {
        inflater = LayoutInflater.from(context);
        this.hobbies = hobbies;
    }

    @Override
    public int getCount()
    {
        return hobbies == null ? 0 : hobbies.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RewardItem item = hobbies.get(position);
        HobbyViewHolder holder;
        if(convertView == null)
        {
            holder = new HobbyViewHolder();
            convertView = inflater.inflate(R.layout.hobby_item, null, false);
            holder.hobbyName = (TextView)convertView.findViewById(R.id.tv_hobby);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.ck_hobby);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HobbyViewHolder) convertView.getTag();
        }
        holder.hobbyName.setText(item.subtitle);
        holder.checkBox.setChecked(item.enabled);
        // A new listener on each bind ties the row to its current position, so a recycled row
        // toggles the item it now shows.
        convertView.setOnClickListener(new HobbyClickListener(position));
        return convertView;
    }

    private class HobbyViewHolder
    {
        public TextView hobbyName;
        public CheckBox checkBox;
    }
    private class HobbyClickListener implements View.OnClickListener
    {
        private int position;

        public HobbyClickListener(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View v)
        {
            // The model changes first and the checkbox is then set from it, so the flag and the
            // box stay equal. The checkbox is looked up inside the tapped row view.
            RewardItem item = hobbies.get(position);
            item.enabled = !item.enabled;
            CheckBox ckHobby = (CheckBox)v.findViewById(R.id.ck_hobby);
            ckHobby.setChecked(item.enabled);
        }
    }
}
