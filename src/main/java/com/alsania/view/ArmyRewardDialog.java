/*
 * Builds the content of a dialog that lets one user pick a gift from a paged grid and send it as
 * an army group reward to another user. createView inflates the layout, adds one radio-button page
 * indicator per page, and attaches GiftPageAdapter. That adapter splits the gift list into pages
 * of eight, each shown in a GridView backed by GiftItemAdapter. Tapping a grid cell copies the
 * gift's id, type and remain value into this dialog's fields. The send button posts those values,
 * with the group and user ids, through BaseRequest, and onSendResult then either dismisses through
 * the BaseDialog callback or toasts the server message. createView must run before any page
 * change, because it is what assigns indicatorGroup.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.net.NetConstants;
import com.alsania.show.model.GiftInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmyRewardDialog implements View.OnClickListener {
    private View rootView;
    private ViewPager viewPager;
    private TextView sendToText;
    private Button sendButton;
    private ImageView closeImage;
    private RadioGroup indicatorGroup;
    /**
     * Owner of the dialog; it is dismissed on the close icon and after a successful send.
     */
    private BaseDialog callback;
    private Context context;
    //接收方名称
    private String sendTo;
    //接收方id
    private int reciveUid;
    //赠送方
    private int grantUid;
    /**
     * Sent unchanged as the armyGroupId request parameter.
     */
    private int armyGroupId;
    private GiftPageAdapter pagerAdapter;
    private ArrayList<GiftInfo> gifts;
    /**
     * True while a reward request is pending, so further taps on send start no second request;
     * only onSendResult clears it.
     */
    private boolean sending = false;
    //当前选中礼物id
    private int giftId;
    //当前选中礼物类型
    private int giftType;
    /**
     * Filled from the selected gift's getRemain() value and sent as the giftDate parameter.
     */
    private int giftDate;

    public ArmyRewardDialog(Context context, BaseDialog callback, ArrayList<GiftInfo> gifts, String sendTo, int reciveUid, int grantUid, int armyGroupId) {
        this.context = context;
        this.callback = callback;
        this.gifts = gifts;
        this.sendTo = sendTo;
        this.armyGroupId = armyGroupId;
        this.grantUid=grantUid;
        this.reciveUid=reciveUid;
        pagerAdapter = new GiftPageAdapter(this.context, this.gifts);
        // Zero means no gift is selected; onClick refuses to send until a grid tap stores a gift
        // id.
        giftId = 0;
    }

    //创建分页指示器
    private void showPageIndicators(int pageCont) {
        // Each indicator is 8dp wide and 5dp tall with an 8dp left margin, and all indicators
        // share this one params object.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 5));
        params.leftMargin = DensityUtils.dip2px(context, 8);
        // With zero or one page no indicators are added; with two or more, the first is checked so
        // it matches page 0.
        if (pageCont > 1) {
            for (int i = 0; i < pageCont; i++) {
                RadioButton radioButton = new RadioButton(context);
                // An empty BitmapDrawable replaces the default radio mark, so only the
                // show_gift_radio background is drawn.
                radioButton.setButtonDrawable(new BitmapDrawable());
                radioButton.setBackgroundResource(R.drawable.show_gift_radio);
                radioButton.setLayoutParams(params);

                indicatorGroup.addView(radioButton);
            }
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    //点击发送按钮
    private void sendReward() {
        // Taps made while a request is pending do nothing.
        if (!sending) {
            sending = true;
            RequestParams params = new RequestParams();
            params.putParam("armyGroupId", armyGroupId);
            params.putParam("grantUid", grantUid);
            params.putParam("reciveUid", reciveUid);
            params.putParam("giftId", giftId);
            params.putParam("giftType", giftType);
            params.putParam("giftDate", giftDate);
            // The encoded URL and ResponseParser(2) produce the result map that onSendResult reads
            // its status and message from.
            String url = BaseRequest.encodeRequest("armyservice/custarmygroupreward/updatecustarmyrewardsentgift.do", 1);
            BaseRequest request = new BaseRequest(url, params, new ResponseParser(2), context);
            request.executeDefault(new ResultListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onComplete(BaseRequest request, Object result) {
                    // A null result is passed through as well; onSendResult then only clears the
                    // sending flag.
                    HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                    onSendResult(resultMap);
                }
            });
        }
    }

    public View createView() {
        rootView = View.inflate(context, R.layout.army_reward_dialog, null);
        sendToText = (TextView) rootView.findViewById(R.id.tv_army_reward_send_to);
        sendToText.setText(sendTo);
        sendButton = (Button) rootView.findViewById(R.id.btn_army_reward_send);
        closeImage = (ImageView) rootView.findViewById(R.id.iv_army_reward_close);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_army_reward);
        indicatorGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        closeImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Ceiling of gifts.size() / 8: 19 gifts give 19 / 8 + 1 = 3 pages, 16 give exactly 2, and
        // a null list leaves 0, the same count GiftPageAdapter computes.
        int pages = 0;

        if (gifts != null) {
            if (gifts.size() % 8 == 0) {
                pages = gifts.size() / 8;
            } else {
                pages = gifts.size() / 8 + 1;
            }
        }

        showPageIndicators(pages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the checked indicator in step with the visible page.
        viewPager.setOnPageChangeListener(new PagePositionListener());
        return rootView;
    }

    protected void onSendResult(HashMap<Object, Object> resultMap) {
        // Cleared before the map is checked, so a null result still allows a new send.
        sending = false;
        if (resultMap != null) {
            String msg = (String) resultMap.get(NetConstants.KEY_MESSAGE);
            int code = (Integer) resultMap.get(NetConstants.KEY_STATUS);
            // On success the dialog closes and a fixed success string is shown; any other status
            // shows the server's own message instead.
            if (code == NetConstants.STATUS_SUCCESS) {
                callback.dismiss();
                Utils.showToast(context, R.string.army_reward_send_succeed);
            } else {
                Utils.showToast(context, msg);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_army_reward_close:
                callback.dismiss();
                break;
            case R.id.btn_army_reward_send:
                // Still 0 until a gift cell has been tapped, so the user gets the not-selected
                // toast instead of a request.
                if (giftId == 0) {
                    Toast.makeText(context, R.string.gift_unselected, Toast.LENGTH_SHORT).show();
                } else {
                    sendReward();
                }
                break;
        }
    }

    /**
     * Serves one GridView per page of up to eight gifts; instantiateItem inflates a fresh grid
     * each time and destroyItem removes it from the pager.
     */
    public class GiftPageAdapter extends PagerAdapter {

        private int pageCount = 0;
        private Context context;
        private ArrayList<GiftInfo> gifts;
        /**
         * Maps page index to a subList view of the shared gift list.
         */
        private SparseArray<List<GiftInfo>> pages = new SparseArray<List<GiftInfo>>();
        private LayoutInflater inflater;

        public GiftPageAdapter(Context context, ArrayList<GiftInfo> gifts) {
            this.gifts = gifts;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (this.gifts != null) {
                if (this.gifts.size() % 8 == 0) {
                    this.pageCount = this.gifts.size() / 8;
                } else {
                    this.pageCount = this.gifts.size() / 8 + 1;
                }
            }
            for (int i = 0; i < this.pageCount; i++) {
                int end = (i + 1) * 8;
                // The last page ends at the list size: 19 gifts give ranges 0–8, 8–16 and 16–19.
                if (i == pageCount - 1) {
                    end = this.gifts.size();
                }
                pages.put(i, this.gifts.subList(i * 8, end));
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
            // Each page gets its own GiftItemAdapter holding that grid, so its click listener can
            // clear selection within the same grid.
            gridView.setAdapter(new GiftItemAdapter(pages.get(position), context, gridView));

            container.addView(gridView);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself, so identity is the match test.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept, so pages are rebuilt from the gift list.
            return null;
        }
    }

    /**
     * Fills one page's grid with gift cells, showing icon, name, remaining amount and an optional
     * count badge. Each cell's click writes the chosen gift back into the enclosing dialog.
     */
    public class GiftItemAdapter extends BaseAdapter {

        private Context context;
        private List<GiftInfo> gifts;
        private LayoutInflater inflater;
        private GridView gridView;
        private ImageLoader imageLoader;

        public GiftItemAdapter(List<GiftInfo> gifts, Context context, GridView view) {
            this.gifts = gifts;
            this.context = context;
            this.gridView = view;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoader.getInstance(this.context);
        }

        @Override
        public int getCount() {
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftItemHolder itemHolder = null;
            // New cells are inflated once and their child views cached in a GiftItemHolder tag;
            // recycled cells reuse that holder.
            if (convertView == null) {
                itemHolder = new GiftItemHolder();
                convertView = inflater.inflate(R.layout.show_gift_item, null);
                itemHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_gift_item);
                itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_gift_item_name);
                itemHolder.countText = (TextView) convertView.findViewById(R.id.tv_show_gift_count);
                itemHolder.remainText = (TextView) convertView.findViewById(R.id.tv_prop_item_remain);
                itemHolder.priceText = (TextView) convertView.findViewById(R.id.tv_gift_item_price);
                itemHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_show_gift);
                // The cell background is built from show_gift_selected and transparent; the click
                // listener toggles this layout's selected state.
                itemHolder.layout.setBackgroundDrawable(Utils.getSelectorDrawable(R.drawable.show_gift_selected, R.color.transparent));
                convertView.setTag(itemHolder);
            }

            GiftItemHolder holder = (GiftItemHolder) convertView.getTag();
            GiftInfo gift = gifts.get(position);
            imageLoader.displayImage(gift.getIconUrl(), holder.iconView);
            holder.nameText.setText(gift.getName());

            // The price is always hidden and the remain line always shown, filled from
            // gift.getRemain() through the gift_remain format string.
            holder.priceText.setVisibility(View.GONE);
            holder.remainText.setVisibility(View.VISIBLE);

            holder.priceText = (TextView) convertView.findViewById(R.id.tv_gift_item_price);
            holder.remainText.setText(String.format(context.getString(R.string.gift_remain),
                    gift.getRemain()));

            // The count badge is made visible only when the gift's count is positive.
            if (gift.getCount() > 0) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(gift.getCount() + "");
            }

            holder.layout.setOnClickListener(new GiftItemClickListener());
            // The GiftInfo rides on the layout's tag so the shared listener type knows which gift
            // was tapped.
            holder.layout.setTag(gift);
            return convertView;
        }

        private class GiftItemHolder {
            LinearLayout layout;
            ImageView iconView;
            TextView nameText;
            TextView countText;
            TextView remainText;
            TextView priceText;
        }

        class GiftItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Taps that Utils.isFastDoubleClick flags as too quick are ignored.
                if (!Utils.isFastDoubleClick()) {
                    // Clears the selected state on every child cell of this page's grid before
                    // marking the tapped one.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View v = gridView.getChildAt(i);
                        v.findViewById(R.id.ll_show_gift).setSelected(false);
                    }
                    view.setSelected(true);
                    GiftInfo gift = (GiftInfo) view.getTag();
                    // These writes go to the outer dialog's fields, which sendReward later sends.
                    giftId = gift.getGiftId();
                    giftType = gift.getGiftType();
                    giftDate = gift.getRemain();
                }
            }
        }
    }

    class PagePositionListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Checks the indicator at the new page index; indicators exist only when there are two or
         * more pages.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
