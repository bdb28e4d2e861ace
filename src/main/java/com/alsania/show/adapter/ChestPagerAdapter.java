/*
 * Splits a list of chest results into pages of twelve and shows each page in a ViewPager as a
 * GridView backed by ChestBoxAdapter. The pages are built once in the constructor as subList views
 * over the given list, keyed by page number, and instantiateItem looks them up by position.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.show.chat.ChestBoxFragment;
import com.alsania.show.model.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestPagerAdapter extends PagerAdapter {

    private Context context;
    private ChestBoxFragment listener;
    private LayoutInflater inflater;
    private List<PagedResult> items;
    private HashMap<Integer, List<PagedResult>> pages = new HashMap<Integer, List<PagedResult>>();
    private int pageCount;

    public ChestPagerAdapter(Context context, ArrayList<PagedResult> items, ChestBoxFragment listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page count is the size divided by twelve, rounded up: 25 items give 2 + 1 = 3 pages,
        // 24 give 2, and an empty list gives 0 pages.
        if(this.items.size() % 12 == 0){
            pageCount = this.items.size() / 12;
        } else {
            pageCount = this.items.size() / 12 + 1;
        }
        for(int i = 0; i < pageCount; i++){
            int to = (i + 1) * 12;
            // The last page ends at the list size, so with 25 items page 2 holds only index 24.
            if(i == pageCount - 1)
                to = this.items.size();
            List<PagedResult> page = this.items.subList(i * 12, to);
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
        GridView gridView = (GridView) inflater.inflate(R.layout.show_stage_chestbox, null);
        // Color 0 is fully transparent, so a pressed cell shows no selector highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(new ChestBoxAdapter(listener, context, pages.get(position)));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the grid itself as the page key, so object identity is the test.
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved for the ViewPager to restore.
        return null;
    }
}
