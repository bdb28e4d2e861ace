/*
 * Splits a list of emoji status entries into pages of twenty-eight for a ViewPager. Each page is a
 * GridView whose EmojiGridAdapter receives that page's slice, the shared emoji set, the chat
 * fragment and the grid itself. The slices are computed once in the constructor as subList views
 * keyed by page number and are only read afterwards.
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
import com.alsania.model.StatusResult;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.ActivityInfo;

import java.util.HashMap;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private Context context;
    private ShowChatFragment listener;
    private LayoutInflater inflater;
    private List<StatusResult> items;
    private HashMap<Integer, List<StatusResult>> pages = new HashMap<Integer, List<StatusResult>>();
    private ActivityInfo emojiSet;
    private int pageCount;

    public EmojiPagerAdapter(Context ctx, List<StatusResult> items, ActivityInfo emojiSet, ShowChatFragment chatFragment){
        this.emojiSet = emojiSet;
        this.items = items;
        context = ctx;
        listener = chatFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rounds the page count up: 60 items give 60 / 28 + 1 = 3 pages holding 28, 28 and 4
        // entries, while 56 give exactly 2.
        if(this.items.size() % 28 == 0){
            pageCount = this.items.size() / 28;
        } else {
            pageCount = this.items.size() / 28 + 1;
        }
        for(int i = 0; i < pageCount; i++){
            int to = (i + 1) * 28;
            // The last page is cut at the list size rather than at a full twenty-eight.
            if(i == pageCount - 1)
                to = this.items.size();
            List<StatusResult> page = this.items.subList(i * 28, to);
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
        GridView gridView = (GridView) inflater.inflate(R.layout.show_common_emoji_grid, null);
        // The grid is handed to its own adapter along with the slice for this position.
        gridView.setAdapter(new EmojiGridAdapter(pages.get(position), emojiSet, context, listener, gridView));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no saved state for these pages.
        return null;
    }
}
