/*
 * Fills each shop cell from a PropItem and lets the item's subcategory decide what the cell shows.
 * Subcategory 5 swaps the downloaded image for fixed artwork, with picUrl drawn as text in a
 * custom font. Subcategory 3 shows a regular and a discounted price, while other values show
 * price, unit and a currency icon. Subcategory 4 with a nickname adds an owner line. A
 * remaining-time text taken from remain, or failing that from remainOther, feeds both the day
 * count label and the owner line.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.PropItem;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * Grid adapter for PropItem entries; a tap on a cell is passed to the fragment's showPropDialog.
 */
public class ShopItemAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<PropItem> items;
    private ShowChatFragment listener;
    private ImageLoader imageLoader;
    private Drawable lebiIcon;
    private Drawable guardIcon;

    public ShopItemAdapter(List<PropItem> items, Context context, ShowChatFragment listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
        // Bounds are set here because setCompoundDrawables draws each drawable at its own bounds;
        // without them the icons would have no size.
        lebiIcon = context.getResources().getDrawable(R.drawable.lebi_icon);
        lebiIcon.setBounds(0, 0, lebiIcon.getMinimumWidth(), lebiIcon.getMinimumHeight());
        guardIcon = context.getResources().getDrawable(R.drawable.guard_icon);
        guardIcon.setBounds(0, 0, guardIcon.getMinimumWidth(), guardIcon.getMinimumHeight());

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            ViewHolder holder = new ViewHolder();
            view = inflater.inflate(R.layout.show_gift_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_gift_item);
            holder.name = (TextView) view.findViewById(R.id.tv_gift_item_name);
            holder.price = (TextView) view.findViewById(R.id.tv_gift_item_price);
            holder.remain = (TextView) view.findViewById(R.id.tv_prop_item_remain);
            holder.owner = (TextView) view.findViewById(R.id.tv_prop_item_owner);
            holder.dayCount = (TextView) view.findViewById(R.id.tv_show_gift_daycount);
            holder.num = (TextView) view.findViewById(R.id.iv_gift_item_num);
            // One-time setup per inflated view: the remain line starts visible and the day count
            // text is fixed at 12sp.
            holder.remain.setVisibility(View.VISIBLE);
            holder.dayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        PropItem item = items.get(position);
        String remain = null;
        // remain wins over remainOther; when both are empty the value stays null and the day count
        // label is hidden.
        if(!TextUtils.isEmpty(item.remain)){
            remain = item.remain;
        }else if(!TextUtils.isEmpty(item.remainOther)){
            remain = item.remainOther;
        }

        if(!TextUtils.isEmpty(remain)){
            holder.dayCount.setVisibility(View.VISIBLE);
            holder.dayCount.setText(remain);
        }else{
            holder.dayCount.setVisibility(View.GONE);
        }

        // beautiful number items show the number as text over a fixed background
        if(item.subcategory == 5){
            holder.icon.setImageResource(R.drawable.beautiful_num_item_ing);
            // The font is loaded from assets on each bind of such an item.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/NewRankBoardRankNumberFont.ttf");
            holder.num.setText(item.picUrl);
            holder.num.setTypeface(font);
            holder.num.setVisibility(View.VISIBLE);
        }else {
            imageLoader.displayImage(item.picUrl, holder.icon);
            holder.num.setVisibility(View.GONE);
        }

        holder.name.setText(item.name);
        // this subcategory shows both the regular and the discounted price
        if(item.subcategory == 3){
            holder.price.setText(context.getString(R.string.prop_price) + item.price + context.getString(R.string.prop_price_unit));
            // The discounted price is price times discount over 100; for example, price 200 with
            // discount 80 shows 160.
            holder.remain.setText(context.getString(R.string.prop_discount_price) + (item.price * item.discount / 100) + context.getString(R.string.prop_price_unit));
            holder.remain.setVisibility(View.VISIBLE);
        }else {
            holder.price.setText(String.valueOf(item.price) + item.unit);
            holder.price.setCompoundDrawables(lebiIcon, null, null, null);
            holder.remain.setVisibility(View.GONE);
        }

        if(item.subcategory == 4 && !TextUtils.isEmpty(item.nickname)){
            // Names longer than eight characters are cut to their first seven, so a ten-character
            // name becomes seven characters. The shortened name is written back into the item, so
            // later binds see it too.
            if(item.nickname.length() > 8)
                item.nickname = item.nickname.substring(0, 7);
            // The owner line joins the nickname and the remaining-time text with a slash.
            holder.owner.setText(item.nickname + "/" + remain);
            holder.owner.setCompoundDrawables(guardIcon, null, null, null);
            holder.owner.setVisibility(View.VISIBLE);
        } else {
            holder.owner.setVisibility(View.GONE);
        }
        view.setOnClickListener(new ItemClickListener(item));
        return view;
    }

    private class ViewHolder{
        ImageView icon;
        TextView name;
        TextView price;
        TextView dayCount;
        TextView num;
        TextView remain;
        public TextView owner;
    }

    class ItemClickListener implements View.OnClickListener{

        private PropItem item;

        public ItemClickListener(PropItem item){
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Taps flagged by Utils.isFastDoubleClick are dropped before the dialog is requested.
            if(Utils.isFastDoubleClick())
                return;
            listener.showPropDialog(item);
        }
    }
}
