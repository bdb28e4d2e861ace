/*
 * Supplies one list row per PagedResult, showing the title and picture of one item chosen by the
 * result's type. Row taps are passed to the owning ChestBoxFragment by position. Rows are recycled
 * through a ChestViewHolder stored as the view tag.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.chat.ChestBoxFragment;
import com.alsania.show.model.PagedResult;

import java.util.List;

public class ChestBoxAdapter extends BaseAdapter {

    private List<PagedResult> chestBoxes;
    private ImageLoader imageLoader;
    private Context context;
    private LayoutInflater inflater;
    private ChestBoxFragment chestListener;

    class ChestViewHolder {
        ImageView icon;
        TextView title;
        public View dotView;
    }

    public ChestBoxAdapter(ChestBoxFragment chestListener, Context context, List<PagedResult> chests) {
        super();
        this.chestListener = chestListener;
        this.context = context;
        this.chestBoxes = chests;
        imageLoader = ImageLoader.getInstance(context);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this is the
        // standard system inflater.
        inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
    }

    @Override
    public int getCount() {
        return chestBoxes.size();
    }

    @Override
    public Object getItem(int location) {
        return chestBoxes.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ChestViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag and are rebound below.
        if (convertView == null) {
            holder = new ChestViewHolder();
            convertView = this.inflater.inflate(R.layout.chestbox_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_chest_item);
            holder.title = (TextView) convertView.findViewById(R.id.tv_chest_item);
            holder.dotView = convertView.findViewById(R.id.dot_chest_box);
            convertView.setTag(holder);
        } else {
            holder = (ChestViewHolder) convertView.getTag();
        }
        PagedResult result = chestBoxes.get(pos);
        // 类型1取第一项，类型2取第二项
        if (result.type == 1) {
            // Each branch also requires the chosen item's sort to match the type. A type 1 result
            // needs items.get(0).sort == 1, and a type 2 result needs at least two items with
            // items.get(1).sort == 2. Otherwise this call sets neither the title nor the icon.
            if (result.items.size() > 0 && result.items.get(0).sort == 1) {
                holder.title.setText(result.items.get(0).title);
                // A non-empty imageUrl is treated as a local file path and decoded on the calling
                // thread with BitmapFactory. Otherwise subtitle is passed to the image loader as
                // the image source.
                if(!TextUtils.isEmpty(result.items.get(0).imageUrl)){
                    holder.icon.setImageBitmap(BitmapFactory.decodeFile(result.items.get(0).imageUrl));
                }else{
                    imageLoader.displayImage(result.items.get(0).subtitle,holder.icon);
                }
            }
        } else if (result.type == 2) {
            if (result.items.size() > 1 && result.items.get(1).sort == 2) {
                holder.title.setText(result.items.get(1).title);
                if(!TextUtils.isEmpty(result.items.get(1).imageUrl)){
                    holder.icon.setImageBitmap(BitmapFactory.decodeFile(result.items.get(1).imageUrl));
                }else{
                    imageLoader.displayImage(result.items.get(1).subtitle,holder.icon);
                }
            }
        }
        // A new listener is attached on every bind, so a recycled row reports its current position
        // and not the one it was created for.
        convertView.setOnClickListener(new ChestItemClickListener(pos));
        return convertView;
    }


    /**
     * Holds only the row position; the fragment resolves which result that position refers to.
     */
    class ChestItemClickListener implements View.OnClickListener {

        private int position;

        public ChestItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            chestListener.onBoxClick(position);
        }
    }
}
