/*
 * Keeps a row of dot images in step with a ViewPager. When a page is selected, the dot at that
 * position gets the selected drawable and every other dot gets the unselected one.
 */
package com.alsania.view;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.hailang.ui.R;

import java.util.List;

/**
 * 
 * 点点监听当前展示的是那页
 */
public class DotPageListener implements ViewPager.OnPageChangeListener {

    List<GridView> pages;
    ImageView[] dots;

    /**
     * The dots array must have at least as many entries as there are pages, because the wrapped
     * position indexes it directly; pages is read only for its size.
     */
    public DotPageListener(List<GridView> pages, ImageView[] dots) {
        this.pages = pages;
        this.dots = dots;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions below the page count are used as is, and higher ones wrap: with 3 pages,
        // position 4 selects dot 1.
        if (position >= pages.size()) {
            position = position % pages.size();
        }
        // 当前页的点设为选中
        for (int i = 0; i < dots.length; i++) {
            dots[position].setBackgroundResource(R.drawable.foucson);
            // 其余的点设为未选中
            if (position != i) {
                dots[i].setBackgroundResource(R.drawable.foucssoff);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

}
