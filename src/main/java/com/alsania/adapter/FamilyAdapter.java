/*
 * Shows FamilyInfo entries as search rows with an icon, name, owner, introduction and member
 * count. Each row's views are looked up once when inflated and kept in a holder on the view's tag,
 * so a recycled row is only rebound. Icons load through the ImageLoader instance taken in the
 * constructor, while the name and introduction pass through the shared TextFormatter before
 * display.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.FamilyInfo;
import com.alsania.utils.TextFormatter;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {

    private Context context;
    private List<FamilyInfo> families;
    private ImageLoader imageLoader;

    public FamilyAdapter(Context context, List<FamilyInfo> families) {
        this.context = context;
        this.families = families;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty instead of failing on size().
        return families == null ? 0 : families.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the FamilyInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FamilyViewHolder holder = null;
        if (view == null) {
            holder = new FamilyViewHolder();
            // Inflated without a parent, and the child views are cached in the holder set as the
            // tag.
            view = View.inflate(context, R.layout.family_search_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_family_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_family_name);
            holder.ownerName = (TextView) view.findViewById(R.id.tv_family_owner_name);
            holder.introduction = (TextView) view.findViewById(R.id.tv_family_introduction);
            holder.memberNum = (TextView) view.findViewById(R.id.tv_family_member_num);
            view.setTag(holder);
        } else {
            holder = (FamilyViewHolder) view.getTag();
        }

        // The list is non-null here, because a row is requested only for positions below getCount.
        FamilyInfo family = families.get(position);
        imageLoader.displayImage(family.getFamilyImageUrl(), holder.icon);
        holder.name.setText(TextFormatter.getInstance().format(family.getFamilyName()));
        holder.ownerName.setText(family.getFamilyOwnerName());
        holder.introduction.setText(TextFormatter.getInstance().format(family.getFamilyIntroduction()));
        // Shows count over maximum: 12 and 50 give "12/50".
        holder.memberNum.setText(family.getMemberCount() + "/" + family.getMemberCountMax());
        return view;
    }

    /**
     * Caches one row's child views for reuse across recycled rows.
     */
    private class FamilyViewHolder {
        TextView name;
        TextView memberNum;
        ImageView icon;
        TextView ownerName;
        TextView introduction;
    }
}
