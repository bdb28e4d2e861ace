/*
 * Splits shop props into pages of eight for a ViewPager. Each page is a GridView whose
 * ShopItemAdapter binds that page's props and forwards taps to ShowChatFragment. The page slices
 * are built once in the constructor as subList views over the given list.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.PropItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopPagerAdapter extends PagerAdapter {

    private Context context;
    private ShowChatFragment listener;
    private LayoutInflater inflater;
    private ArrayList<PropItem> items;
    private HashMap<Integer, List<PropItem>> pages = new HashMap<Integer, List<PropItem>>();
    private int pageCount;

    public ShopPagerAdapter(Context context, ArrayList<PropItem> items, ShowChatFragment listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page count is rounded up: 17 props give 17 / 8 + 1 = 3 pages of 8, 8 and 1, 8 props
        // give 1, and an empty list gives none.
        if(this.items.size() % 8 == 0){
            pageCount = this.items.size() / 8;
        } else {
            pageCount = this.items.size() / 8 + 1;
        }
        for(int i = 0; i < pageCount; i++){
            int to = (i + 1) * 8;
            // Only the last page stops short of a full eight, ending at the list size.
            if(i == pageCount - 1)
                to = this.items.size();
            List<PropItem> page = this.items.subList(i * 8, to);
            pages.put(i, page);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) inflater.inflate(R.layout.show_gift_grid, null);
        // Each page uses the same grid layout as the gift pager.
        gridView.setAdapter(new ShopItemAdapter(pages.get(position), context, listener));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        // The pager saves no state for these pages.
        return null;
    }
}
