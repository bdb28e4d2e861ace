/*
 * Lists gift templates in a grid, one cell per template, showing its icon, its note as the name
 * and its count in brackets. A tap on a cell passes that template's id and count to
 * ShowChatFragment.setGiftPage. The adapter only reads the list it is given.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.GiftTemplate;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GiftTemplate> items;
    private ShowChatFragment listener;
    private ImageLoader imageLoader;

    public GiftListAdapter(List<GiftTemplate> items, Context context, ShowChatFragment listener){
        this.items = items;
        this.context = context;
        this.listener = listener;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public int getCount() {
        // A null list is shown as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // New views get a holder stored as their tag; the tag is then read back for both new and
        // recycled views.
        if(view == null){
            ViewHolder holder = new ViewHolder();
            view = inflater.inflate(R.layout.show_gift_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_gift_item);
            holder.name = (TextView) view.findViewById(R.id.tv_gift_item_name);
            holder.price = (TextView) view.findViewById(R.id.tv_gift_item_price);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        GiftTemplate item = items.get(position);
        imageLoader.displayImage(item.icon, holder.icon);
        holder.name.setText(item.note);
        // A count of 5 is shown as (5) in the price slot of the shared gift item layout.
        holder.price.setText("(" + item.count + ")");
        // The listener is rebuilt on each bind so a recycled view reports its current template.
        view.setOnClickListener(new ItemClickListener(item));
        return view;
    }

    private class ViewHolder{
        ImageView icon;
        TextView name;
        TextView price;
    }

    class ItemClickListener implements View.OnClickListener{

        private GiftTemplate item;

        public ItemClickListener(GiftTemplate item){
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            listener.setGiftPage(item.templateId, item.count);
        }
    }
}
