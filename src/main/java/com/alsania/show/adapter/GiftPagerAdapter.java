/*
 * Splits gift items into pages of eight and shows each page in a ViewPager as a GridView driven by
 * BagGiftAdapter. The constructors store the fragment and an optional lastType, then run init,
 * which builds the page slices. instantiateItem chooses the BagGiftAdapter constructor by type and
 * hands itself to the page adapter through setPager. The grids it creates are kept in grids, so
 * hideSelection, called from a page adapter's click, can clear the highlight on every recorded
 * page.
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
import com.alsania.show.model.GiftItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {

    private Context context;
    private ShowChatFragment listener;
    private LayoutInflater inflater;
    private ArrayList<GiftItem2> items;
    private HashMap<Integer, List<GiftItem2>> pages = new HashMap<Integer, List<GiftItem2>>();
    private List<GridView> grids = new ArrayList<GridView>();
    private int pageCount;
    private String lastType;

    /**
     * Hides the highlight background on each cell currently laid out as a child of each recorded
     * grid; the items' count fields are left unchanged.
     */
    public void hideSelection() {
        for(GridView gridView: grids) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                gridView.getChildAt(i).findViewById(R.id.iv_show_gift_bg).setVisibility(View.INVISIBLE);
            }
        }
    }

    private String type;

    public GiftPagerAdapter(Context context, ArrayList<GiftItem2> items, String type, ShowChatFragment listener){
        this.listener = listener;
        init(context, items, type);
    }

    public GiftPagerAdapter(Context context, ArrayList<GiftItem2> items, String type, ShowChatFragment listener, String lastType){
        this.listener = listener;
        this.lastType = lastType;
        init(context, items, type);
    }

    public void init(Context context, ArrayList<GiftItem2> items, String type){
        this.type = type;
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page count is rounded up: 20 items give 20 / 8 + 1 = 3 pages of 8, 8 and 4 items, 16
        // give 2, and none give 0.
        if(this.items.size() % 8 == 0){
            pageCount = this.items.size() / 8;
        } else {
            pageCount = this.items.size() / 8 + 1;
        }
        for(int i = 0; i < pageCount; i++){
            int to = (i + 1) * 8;
            if(i == pageCount - 1)
                to = this.items.size();
            List<GiftItem2> page = this.items.subList(i * 8, to);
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
        BagGiftAdapter adapter = null;
        // The 背包 type gets page-aware adapters that keep an earlier pick when lastType matches;
        // every other type starts each page unselected.
        if(type.equals("背包")){
            adapter = new BagGiftAdapter(position, pages.get(position), type, lastType, context, listener, gridView);
            gridView.setAdapter(adapter);
        }else{
            adapter = new BagGiftAdapter(pages.get(position), type, context, listener, gridView);
            gridView.setAdapter(adapter);
        }
        // The list stops growing once it holds pageCount grids, so a page created again after
        // being destroyed is not added.
        if(grids.size() < pageCount)
            grids.add(gridView);
        // With the pager set, a click clears highlights across all recorded grids rather than only
        // its own grid.
        adapter.setPager(this);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
