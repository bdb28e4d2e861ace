/*
 * Hosts up to three store pages in a pager, with tab labels above them and an indicator image that
 * slides between tab positions. initViews reads three preference switches and builds the list of
 * page class names from those that are on. It sizes each tab to an equal share of the screen width
 * and records each visible tab's x offset and page index as view tags. Tab taps, selectTab and
 * page swipes all move the indicator from currentX to a target offset and then update currentX, so
 * currentX must hold the indicator's last target. The pager adapter instantiates each page by
 * class name.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.BadgeCounter;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.PropsFragment;
import com.alsania.ui.TaskActivity;
import com.alsania.ui.account.VipFragment;
import com.alsania.utils.AppPrefs;

import java.util.ArrayList;

public class StoreFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private BaseActivity activity ;

    private Context cxt;

    private Button backButton;

    public TextView moneyView;

    private ViewPager pager;

    /**
     * Class names in page order; the pager's page count and each page's type come from this list.
     */
    private ArrayList<String> fragmentClasses;

    /**
     * Visible tab labels in page order, so index i matches pager page i.
     */
    private ArrayList<TextView> tabViews;

    private TextView notificationNum;

    /** Store item 起始位置*/
    float storeX;
    /** vip起始位置*/
    float vipX;
    /** mygoodsbox 起始位置*/
    float taskX;
    /**
     * Width in pixels of each tab and of the indicator: the screen width divided by the number of
     * enabled pages.
     */
    int tabWidth;
    
    /**
     * Offset the indicator was last moved to; it starts at 0, the first tab's offset.
     */
    float currentX = 0;
    int currentTab = 1;
    /**
     * Page requested in the arguments; onCreate defaults it to 0.
     */
    private int initialTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initialTab = getArguments().getInt("currentItem",0);
        activity = (BaseActivity) getActivity();
        cxt = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(cxt).inflate(R.layout.store_content, null);
    }

    @Override
    protected void initViews() {
        notificationNum = (TextView) findView(R.id.tv_notification_num);
        backButton =(Button) findView(R.id.btn_nav_left);
        TextView titleView =(TextView) findView(R.id.tv_nav_title);
        moneyLayout = (LinearLayout) findView(R.id.ll_my_money);
        moneyLayout.setVisibility(View.GONE);
        titleView.setText(R.string.left_menu_stor);
        final Button rightButton = (Button) findView(R.id.btn_nav_right);
        rightButton.setBackgroundDrawable(null);
        rightButton.setText(R.string.task);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(tabClickListener);
        pager = (ViewPager) findView(R.id.viewpager);
        backButton.setOnClickListener(tabClickListener);
        tabViews = new ArrayList<>();
        fragmentClasses = new ArrayList<>();
        // The order here fixes the page order: store, vip, then goods box, each only if its switch
        // is on.
        if(AppPrefs.getStoreSwitch(cxt, "store_switch")){
            fragmentClasses.add(com.alsania.ui.account.StoreFragment.class.getName());
        }
        if(AppPrefs.getStoreSwitch(cxt, "vip_switch")){
            fragmentClasses.add(VipFragment.class.getName());
        }
        if(AppPrefs.getStoreSwitch(cxt, "mygoodsbox_switch")){
            fragmentClasses.add(PropsFragment.class.getName());
        }

        // With no switch on, the pager gets no adapter and no tabs are shown.
        if(fragmentClasses.size()==0){
            return;
        }
        
        Display display  = activity.getWindowManager().getDefaultDisplay();
        indicator = (ImageView) findView(R.id.iv_store_item_bg);
        // A 1080 px wide display with all three switches on gives 360 px tabs; with two switches
        // on, 540 px.
        tabWidth = display.getWidth()/fragmentClasses.size();
        final android.view.ViewGroup.LayoutParams params = indicator.getLayoutParams();
        // The indicator is resized to one tab's width through its existing layout params.
        params.width = tabWidth;
       
        // Offsets accumulate over enabled tabs only: with all three on and 360 px tabs they are 0,
        // 360 and 720; with the store off and 540 px tabs, vip sits at 0 and the goods box at 540.
        storeX = 0;
        if(AppPrefs.getStoreSwitch(cxt, "store_switch")){
            vipX = storeX + tabWidth;
            TextView tab = (TextView) findView(R.id.tv_store_props);
            // The offset is boxed to a Float under tag_tab_position, and onPageSelected casts it
            // back.
            tab.setTag(R.id.tag_tab_position, storeX);
            tabViews.add(tab);
        } else {
            // The requested page is reset to 0 whenever the store tab is off.
            initialTab = 0;
            vipX = storeX;
        }
        if(AppPrefs.getStoreSwitch(cxt, "vip_switch")){
            taskX = vipX + tabWidth;
            TextView tab = (TextView) findView(R.id.tv_vip);
            tab.setTag(R.id.tag_tab_position, vipX);
            tabViews.add(tab);
        } else {
            taskX = vipX;
        }
        if(AppPrefs.getStoreSwitch(cxt, "mygoodsbox_switch")){
            TextView tab = (TextView) findView(R.id.tv_task);
            tab.setTag(R.id.tag_tab_position, taskX);
            tabViews.add(tab);
        }
        for(int i=0;i<tabViews.size();i++){
            tabViews.get(i).setVisibility(View.VISIBLE);
            tabViews.get(i).setOnClickListener(tabClickListener);
            // The plain tag holds the page index used by the click listener; it is separate from
            // the keyed offset tag, so both are kept.
            tabViews.get(i).setTag(i);
        }
        moneyView = (TextView) findView(R.id.tv_my_money);
        // With at most three pages, a limit of 2 keeps every page alive while any one of them is
        // shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new StoreContentAdapter(getChildFragmentManager()));
        // selectTab runs before the page change listener is registered, so this first selection
        // does not reach onPageSelected.
        selectTab(initialTab);
        pager.setOnPageChangeListener(this);
    }
    public LinearLayout moneyLayout;
    private ImageView indicator; 
    /**
     * Stores the page to open; onCreate reads it back as initialTab.
     */
    public static StoreFragment newInstance(int currentItem) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putInt("currentItem", currentItem);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDataReady() {
       String num = BadgeCounter.getInstance().getTotalBadge();
       if(num == null){
           notificationNum.setVisibility(View.GONE);
       } else {
           notificationNum.setText(num);
           notificationNum.setVisibility(View.VISIBLE);
       }
    }
    @Override
    public void onDestroy() {
        // pager is found before the early return in initViews, so it is set whenever the views
        // were created.
        pager.removeAllViews();
        super.onDestroy();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    @Override
    public void onPageSelected(int position) {
        // Resets every label to the unselected color before the selected one is darkened.
        for(int i=0;i < tabViews.size();i++){
            tabViews.get(i).setTextColor(getResources().getColor(R.color.message_pk_color));
        }
        tabViews.get(position).setTextColor(getResources().getColor(R.color.BlackColor));
        // Reads the offset tag, which holds the Float set in initViews.
        float tabX = (Float) tabViews.get(position).getTag(R.id.tag_tab_position);
        // When a tab tap caused this change, currentX already equals tabX, so this animation
        // starts and ends at the same offset.
        TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX, tabX);
        animator.animate();
        // The money row is hidden on every page change.
        findView(R.id.ll_my_money).setVisibility(View.GONE);
        currentX = tabX;
    }
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Intent intent = null;
            switch(v.getId()){
                case R.id.btn_nav_left:
                    activity.finish();
                    break;
                case R.id.btn_nav_right:
                    intent = new Intent(cxt, TaskActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.tv_store_props:
                    // A tap on the tab already under the indicator does nothing.
                    if(currentX != storeX){
                        TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX,storeX);
                        animator.animate();
                        currentX = storeX;
                        currentTab = 1;
                        // The view's plain tag holds its page index, which can differ from the
                        // tab's fixed order when earlier tabs are off.
                        pager.setCurrentItem((Integer) v.getTag());
                    }
                    break;
                case R.id.tv_vip:
                    if(currentX != vipX){
                        TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX, vipX);
                        animator.animate();
                        currentX = vipX;
                        currentTab = 2;
                        pager.setCurrentItem((Integer) v.getTag());
                    }
                    break;
                case R.id.tv_task:
                    if(currentX != taskX){
                        TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX, taskX);
                        animator.animate();
                        currentX = taskX;
                        currentTab = 2;
                        pager.setCurrentItem((Integer) v.getTag());
                    }
                    break;
            }
        }
	};
		    
	/**
	 * State-keeping adapter; pages are made from class names with Fragment.instantiate, which uses
	 * each class's no-argument constructor.
	 */
	private class StoreContentAdapter extends FragmentStatePagerAdapter{

        public StoreContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentClasses.size();
        }

        @Override
        public Fragment getItem(int position) {
            return Fragment.instantiate(cxt, fragmentClasses.get(position));
        }
        
    }
	/**
	 * Maps 0, 1 and 2 to the store, vip and goods box offsets and the same page index, and treats
	 * any other value like 0. For initialTab 0, currentX 0 equals storeX 0, so the branch is
	 * skipped and the pager stays on its default page 0.
	 */
	private void selectTab(int tab) {
        switch (tab) {
            case 0:
                if(currentX != storeX){
                    TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX,storeX);
                    animator.animate();
    
                    currentX = storeX;
                    currentTab = 1;
                    pager.setCurrentItem(0);
                }
                break;
            case 1:
                if(currentX != vipX){
                    TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX, vipX);
                    animator.animate();

                    currentX = vipX;
                    currentTab = 2;
                    pager.setCurrentItem(1);
                }
                break;
            case 2:
                if(currentX != taskX){
                    TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX, taskX);
                    animator.animate();

                    currentX = taskX;
                    currentTab = 2;
                    pager.setCurrentItem(2);
                }
                break;
            default:
                if(currentX != storeX){ 
                    TabIndicatorAnimator animator = new TabIndicatorAnimator(currentX,storeX);
                    animator.animate();

                    currentX = storeX;
                    currentTab = 1;
                    pager.setCurrentItem(0);
                }
            break;
        }
    }
	 /**
	  * Slides the indicator horizontally from xFrom to xTo over 300 ms; fillAfter keeps it drawn
	  * at xTo once the animation ends.
	  */
	 private class TabIndicatorAnimator {
	    float xFrom;
		float xTo;
		public TabIndicatorAnimator(float startX, float endX){
	        xFrom = startX;
	        xTo = endX;
		}
	    public void animate(){
	        // Translate offsets are relative to the indicator's laid-out position, so tab offsets
	        // measured from 0 map directly onto it.
	        Animation ani = new TranslateAnimation(xFrom, xTo, 0, 0);
	        ani.setDuration(300);
	        ani.setFillAfter(true);
	        indicator.startAnimation(ani);
	    }
	}
}
