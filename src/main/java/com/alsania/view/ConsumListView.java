/*
 * Loads a paged ranking of users for one room and shows it in a ListView, with four tabs choosing
 * which list is read from each reply. createView() must run first: it finds every view, registers
 * this object as the tab, scroll, item and refresh listener, and starts a refresh. onRefresh() and
 * onScroll() both send through requestConsumList(), whose reply reaches onListLoaded(), which
 * fills items, advances startIndex and sets hasMore. The loading flag keeps a second request from
 * starting while one is pending, and items is the same list object the adapter draws from.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo4;
import com.alsania.model.UserListParser;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.ui.CardActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Content of the consumption ranking dialog: four ranking tabs, a pull-to-refresh list loaded
 * pageSize rows at a time, and a close button that goes through callback.dismiss().
 */
public class ConsumListView implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshView.HeaderRefreshListener {
    /**
     * Rows asked for per request; a reply with fewer rows than this ends paging.
     */
    private final int pageSize = 20;
    private Typeface typeface;
    private TextView weeklyListTab;// 周榜
    private TextView currentListTab;
    private TextView monthlyListTab;
    private TextView totalListTab;
    private Context context;
    private PullToRefreshView refreshView;
    private ListView listView;
    private ConsumAdapter consumAdapter;
    private ArrayList<UserInfo4> items;
    private View rootView;
    private ImageView closeButton;
    private int roomId;
    /**
     * Offset sent as startindex: the number of rows already loaded for the current tab, reset to 0
     * by onRefresh().
     */
    private int startIndex;
    /**
     * Last state from onScrollStateChanged(); it starts at 0, which is SCROLL_STATE_IDLE, so
     * onScroll() does nothing until the user scrolls.
     */
    private int scrollState;
    /**
     * True from sending a request until its reply is handled; onRefresh() and onScroll() send
     * nothing while it is set.
     */
    private boolean loading;
    /**
     * Whether the last page was full; it picks the footer state and whether reaching the bottom
     * asks for more.
     */
    private boolean hasMore = false;
    private LoadMoreFooter loadMoreFooter;
    private int listType;// 1:当前榜 2:周榜 3:月榜 4:总榜
    /**
     * Dismissed by the close button and after a user's card is opened.
     */
    private BaseDialog callback;

    /**
     * Only stores the inputs and loads the typeface used for rank numbers; the views are built
     * later by createView().
     */
    public ConsumListView(Context context, int roomId, BaseDialog callback) {
        this.context = context;
        this.roomId = roomId;
        items = new ArrayList<UserInfo4>();
        this.callback = callback;

        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/BookAntiquaBoldItalic.TTF");
    }

    /**
     * Sends one page request for the current offset. Room, offset and page size are the only
     * parameters, the same for all four tabs; the tab decides only which key of the reply
     * onListLoaded() reads.
     */
    private void requestConsumList() {
        RequestParams params = new RequestParams();
        params.putParam("roomid", roomId);
        params.putParam("startindex", startIndex);
        params.putParam("recordnum", pageSize);

        String uri = BaseRequest.encodeRequest(ApiEndpoints.getFans, 0);
        UserListParser parser = new UserListParser();

        // Tab and offset as they were at send time, compared with the live fields when the reply
        // arrives.
        final int requestType = listType;
        final int requestIndex = startIndex;
        BaseRequest request = new BaseRequest(uri, params, parser, context);
        request.executeDefault(new ResultListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(BaseRequest request, Object rawData) {
                // A first-page reply (requestIndex 0) is always kept, because onListLoaded() reads
                // listType when it runs. Example: the page at startindex 20 for tab 1 is in flight
                // and the user picks tab 2 while loading is set, so onRefresh() cannot reload; the
                // reply has requestIndex 20 and requestType 1, so it is discarded and tab 2
                // reloads from 0.
                if (requestIndex != 0 && requestType != listType) {
                    // The tab changed while a later page was loading; reload the new tab.
                    loading = false;
                    onRefresh(refreshView);
                    return;
                }
                onListLoaded((HashMap<Object, Object>) rawData);
            }
        });
    }

    /**
     * Must be called before any other method, since every view field is set here. The context is
     * cast to Activity for the footer, so it must be an Activity.
     */
    public View createView() {
        rootView = View.inflate(context, R.layout.show_consumption_dialog,
                null);

        currentListTab = (TextView) rootView.findViewById(R.id.tv_current_list);
        weeklyListTab = (TextView) rootView.findViewById(R.id.tv_weekly_list);
        monthlyListTab = (TextView) rootView.findViewById(R.id.tv_monthly_list);
        totalListTab = (TextView) rootView.findViewById(R.id.tv_total_list);

        // Each call starts on the first tab at offset 0 with no request pending.
        listType = 1;// 默认为当前榜

        refreshView = (PullToRefreshView) rootView
                .findViewById(R.id.refresh_consum);
        listView = (ListView) rootView.findViewById(R.id.lv_consum);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_consum_close);

        startIndex = 0;

        loading = false;

        currentListTab.setOnClickListener(this);
        weeklyListTab.setOnClickListener(this);
        monthlyListTab.setOnClickListener(this);
        totalListTab.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        consumAdapter = new ConsumAdapter(context);
        consumAdapter.setItems(items);

        // The footer is added before setAdapter(), the order ListView needs on older Android
        // releases for a footer to appear; it becomes the row at position items.size().
        loadMoreFooter = new LoadMoreFooter((Activity) context);
        listView.addFooterView(loadMoreFooter.createFooter());

        listView.setOnScrollListener(this);

        listView.setAdapter(consumAdapter);

        refreshView.setOnHeaderRefreshListener(this);

        listView.setOnItemClickListener(this);

        // Starts the first load through the pull header, with this object already registered as
        // its listener above.
        refreshView.startRefresh();

        return rootView;

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        if (!loading) {
            loading = true;
            startIndex = 0;
            listView.setSelection(0);

            requestConsumList();
        }
    }

    /**
     * Clears loading and the pull header first, so a later pull or scroll can load again even when
     * the reply is null or carries an error status. A null reply only re-applies the footer for
     * the current hasMore; a non-zero status keeps items as they were and shows the server message
     * as a toast.
     */
    protected void onListLoaded(HashMap<Object, Object> object) {
        loading = false;

        refreshView.resetHeader();

        if (object != null) {
            int statusCode = (Integer) object.get(ApiEndpoints.statusCodeKey);
            String message = (String) object.get(ApiEndpoints.messageKey);

            if (statusCode == 0) {
                ArrayList<UserInfo4> usersList = null;
                // Each tab reads its own key from the reply; a listType outside 1 to 4 leaves
                // usersList null, which is handled like an empty page.
                switch (listType) {
                    case 1:// 当前榜
                        usersList = (ArrayList<UserInfo4>) object.get("user");
                        break;
                    case 2:// 周榜
                        usersList = (ArrayList<UserInfo4>) object.get("userW");
                        break;
                    case 3:// 月榜
                        usersList = (ArrayList<UserInfo4>) object.get("userM");
                        break;
                    case 4:// 总榜
                        usersList = (ArrayList<UserInfo4>) object.get("userA");
                        break;
                }
                // Cleared only for a first-page reply, so a refresh replaces the rows while later
                // pages append.
                if (startIndex == 0) {
                    items.clear();
                }
                if (usersList != null && !usersList.isEmpty()) {
                    items.addAll(usersList);

                    // Example with pageSize 20: a first reply of 20 rows sets hasMore true and
                    // startIndex 20; the next reply of 7 rows sets hasMore false and startIndex
                    // 27, and the footer then shows state 2.
                    if (usersList.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    startIndex += usersList.size();

                } else {
                    hasMore = false;
                }

                if (hasMore) {
                    loadMoreFooter.setState(0);
                } else {
                    loadMoreFooter.setState(2);
                }

                // setItems() is called again because the adapter caches the size in count;
                // notifyDataSetChanged() alone would keep the old row count.
                consumAdapter.setItems(items);
                consumAdapter.notifyDataSetChanged();

            } else {
                Utils.showToast(context, message);
            }
        } else {
            if (hasMore) {
                loadMoreFooter.setState(0);

            } else {
                loadMoreFooter.setState(2);
            }

        }
    }

    /**
     * The tapped tab is always restyled, but a reload happens only when the selection changes.
     * listType picks the list when the reply arrives; a later page that arrives after a tab change
     * is dropped and the new tab is reloaded.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_current_list:// 点击当前榜
                // Every tab case first greys all four tabs, then highlights its own, so exactly
                // one tab looks selected.
                resetTabStyles();
                currentListTab
                        .setBackgroundResource(R.drawable.fans_and_audience_tab_btn_selected);
                currentListTab.setTextColor(Color.parseColor("#ffffff"));
                if (listType != 1) {
                    // The refresh starts before listType changes; the reply handler reads listType
                    // when it runs, not when the request was sent.
                    refreshView.startRefresh();
                    listType = 1;
                }
                break;
            case R.id.tv_weekly_list:// 点击周榜
                resetTabStyles();
                weeklyListTab
                        .setBackgroundResource(R.drawable.fans_and_audience_tab_btn_selected);
                weeklyListTab.setTextColor(Color.parseColor("#ffffff"));
                if (listType != 2) {
                    refreshView.startRefresh();
                    listType = 2;
                }
                break;
            case R.id.tv_monthly_list:// 点击月榜
                resetTabStyles();
                monthlyListTab
                        .setBackgroundResource(R.drawable.fans_and_audience_tab_btn_selected);
                monthlyListTab.setTextColor(Color.parseColor("#ffffff"));

                if (listType != 3) {
                    refreshView.startRefresh();
                    listType = 3;
                }
                break;
            case R.id.tv_total_list:// 点击总榜
                resetTabStyles();
                totalListTab
                        .setBackgroundResource(R.drawable.fans_and_audience_tab_btn_selected);
                totalListTab.setTextColor(Color.parseColor("#ffffff"));
                if (listType != 4) {
                    refreshView.startRefresh();
                    listType = 4;
                }
                break;
            case R.id.iv_consum_close:// 点击关闭
                callback.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 点击底部的加载更多视图时不做处理
        if (position >= items.size()) {
            return;
        }
        // The list has no header views, so the click position is the index into items.
        UserInfo4 userinfo = items.get(position);
        Intent cardIntent = new Intent(context, CardActivity.class);
        cardIntent.putExtra("id", userinfo.getUid());
        context.startActivity(cardIntent);
        // Dismissed after the card screen is started, so the dialog does not stay over it.
        callback.dismiss();

    }

    /**
     * Loads the next page when the last adapter row, the footer, comes into view while scrolling.
     * Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem 15 and
     * visibleItemCount 6, 15 + 6 - 1 = 20 equals 21 - 1, so a request for startindex 20 goes out
     * if hasMore is set and nothing is loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // onScroll() is also called on layout without any user scroll; skipping idle calls means
        // paging starts only while the user scrolls.
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }

        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore && !loading) {
                loading = true;

                requestConsumList();
            } else {
                if (!hasMore) {
                    loadMoreFooter
                            .setState(2);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

    }

    /**
     * getCount() returns the size captured by the last setItems() call, not the live size of the
     * list, so setItems() must be called again after items changes. getItem() and getItemId() both
     * return the position itself.
     */
    public class ConsumAdapter extends BaseAdapter {
        private int count = 0;
        private ArrayList<UserInfo4> items;
        private Context context;

        public ConsumAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<UserInfo4> items) {
            this.items = items;
            this.count = items.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled with a ConsumViewHolder stored as the view's tag, so every per-user
         * field is set or cleared on each call to keep a recycled row from showing the previous
         * user's rank or badges.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ConsumViewHolder holder = null;
            if (convertView == null) {
                holder = new ConsumViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.consum_list_item_layout, parent, false);
                holder.rankText = (TextView) convertView
                        .findViewById(R.id.tv_fans_rank_ranking);
                holder.nicknameText = (TextView) convertView
                        .findViewById(R.id.tv_nickname);
                holder.consumText = (TextView) convertView
                        .findViewById(R.id.tv_consum_num);
                holder.avatarImage = (ImageView) convertView
                        .findViewById(R.id.iv_fans_avatar_img);
                holder.roleIcon = (ImageView) convertView
                        .findViewById(R.id.iv_role);
                holder.nobleIcon = (ImageView) convertView
                        .findViewById(R.id.iv_noble);
                holder.levelIcon = (ImageView) convertView
                        .findViewById(R.id.iv_level);
                holder.vipIcon = (ImageView) convertView
                        .findViewById(R.id.iv_vip);
                holder.roomIdText = (TextView) convertView
                        .findViewById(R.id.tv_room_id);

                holder.treasureIcon = (ImageView) convertView.findViewById(R.id.iv_treasure);
                convertView.setTag(holder);
            } else {
                holder = (ConsumViewHolder) convertView.getTag();
            }
            final UserInfo4 userinfo = items.get(position);
            // Row 0 shows the top-rank drawable with no text; other rows show position + 1, in
            // notificationColor for ranks 2 and 3 and grey from rank 4. Example: position 4 shows
            // "5" in grey. The background is cleared here so a recycled top row loses its
            // drawable.
            if (position != 0) {
                holder.rankText.setBackgroundDrawable(null);

                holder.rankText.setText(String.valueOf(position + 1));
                if (position < 3) {
                    holder.rankText
                            .setTextColor(AppConstants.notificationColor);
                } else {
                    holder.rankText.setTextColor(Color.parseColor("#999999"));
                }
                holder.rankText.setTypeface(typeface);
            } else {
                holder.rankText.setBackgroundResource(R.drawable.rank_top);
                holder.rankText.setText("");
            }

            // The avatar goes through ScaledImageListener, which rounds the bitmap; the badges
            // below use SizedImageListener.
            ImageLoader.getInstance(ConsumListView.this.context).displayImage(userinfo.getAvatar(), holder.avatarImage,
                    new ScaledImageListener(holder.avatarImage));

            holder.nicknameText.setText(userinfo.getNickname());
            holder.treasureIcon.setVisibility(View.GONE);
            // Each badge is shown only when its URL is non-empty and not the literal text "null";
            // otherwise it is hidden, which also resets a recycled row.
            if (!TextUtils.isEmpty(userinfo.getRankUrl()) && !userinfo.getRankUrl().equals("null")) {
                holder.treasureIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayShowImage(userinfo.getRankUrl(), holder.treasureIcon,
                        new SizedImageListener(holder.treasureIcon));
            } else {
                holder.treasureIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userinfo.getRoleUrl()) && !userinfo.getRoleUrl().equals("null")) {
                holder.roleIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayShowImage(userinfo.getRoleUrl(), holder.roleIcon,
                        new SizedImageListener(holder.roleIcon));
            } else {
                holder.roleIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userinfo.getNobleUrl()) && !userinfo.getNobleUrl().equals("null")) {
                holder.nobleIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayShowImage(userinfo.getNobleUrl(), holder.nobleIcon,
                        new SizedImageListener(holder.nobleIcon));
            } else {
                holder.nobleIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userinfo.getCreditUrl()) && !userinfo.getCreditUrl().equals("null")) {
                holder.levelIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayShowImage(userinfo.getCreditUrl(), holder.levelIcon,
                        new SizedImageListener(holder.levelIcon));
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userinfo.getVipUrl()) && !userinfo.getVipUrl().equals("null")) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayShowImage(userinfo.getVipUrl(), holder.vipIcon,
                        new SizedImageListener(holder.vipIcon));
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            holder.consumText.setText(userinfo.getContribute());

            return convertView;
        }

        public class ConsumViewHolder {
            ImageView treasureIcon;
            ImageView roleIcon;
            ImageView nobleIcon;
            ImageView levelIcon;
            ImageView vipIcon;
            TextView rankText;
            TextView nicknameText;
            TextView consumText;
            ImageView avatarImage;
            TextView roomIdText;
        }
    }

    /**
     * Rounds the loaded bitmap with Utils.toRoundBitmap() before setting it; a response without a
     * bitmap or a load error changes nothing, so the view keeps its current image.
     */
    public class ScaledImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public ScaledImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response != null && response.getBitmap() != null) {
                imageView.setImageBitmap(Utils.toRoundBitmap(
                        response.getBitmap(), 0.0F));
            }
        }
    }

    /**
     * 绑定图像
     */
    private class SizedImageListener implements ImageLoader.ImageListener {
        private int mode = 0; // 0：以图片高度为基准，缩放图片。
        private ImageView imageView;
        private LinearLayout.LayoutParams layoutParams;

        public SizedImageListener(ImageView imageView) {
            this.imageView = imageView;
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response != null && response.getBitmap() != null) {
                if (mode == 1) {
                    Bitmap bitmap = Utils.getRoundedScaledBitmap(
                            response.getBitmap(),
                            30, imageView.getWidth(), imageView.getHeight());
                    imageView.setImageBitmap(bitmap);
                } else {

                    // Height is fixed at 15dp and width follows the bitmap's aspect ratio,
                    // computed with integer division before the dp conversion, so it truncates: a
                    // 60x20 bitmap gives 15*60/20 = 45dp, a 40x30 bitmap gives 600/30 = 20dp.
                    layoutParams.height = DensityUtils.dip2px(context, 15);

                    layoutParams.width = DensityUtils.dip2px(context, (15 * response.getBitmap().getWidth() / response.getBitmap().getHeight()));
                    layoutParams.rightMargin = DensityUtils.dip2px(context, 4.0F);

                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageBitmap(response.getBitmap());
                }
            }
        }
    }

    /**
     * Clears the highlight and sets grey text on all four tabs; onClick() then highlights the
     * tapped one.
     */
    private void resetTabStyles() {
        currentListTab.setBackgroundDrawable(null);
        currentListTab.setTextColor(Color.parseColor("#616161"));
        weeklyListTab.setBackgroundDrawable(null);
        weeklyListTab.setTextColor(Color.parseColor("#616161"));
        totalListTab.setBackgroundDrawable(null);
        totalListTab.setTextColor(Color.parseColor("#616161"));
        monthlyListTab.setBackgroundDrawable(null);
        monthlyListTab.setTextColor(Color.parseColor("#616161"));
    }
}
