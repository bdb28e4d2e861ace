/*
 * Builds the content view of a purchase panel and runs the purchase flow behind it. createView
 * picks its layout by type. Type 1 fills gold and silver rows of ward items, type 3 pages vehicle
 * items twelve to a page in a ViewPager with radio-button dots, and type 16 splits number items
 * into three tabs paged six at a time. A tapped ward item, or a call to openMotorDialog, opens a
 * detail dialog whose buy button leads to a confirming AlertDialog, which sends a purchase request
 * through the activity. createView must run first, because the listeners read the views, pageCount
 * and item lists it sets up.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.BeautyPagerAdapter;
import com.alsania.adapter.MotoringPagerAdapter;
import com.alsania.show.model.PropItem;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenInfo;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The outer panel dialog is created by the caller and passed in as callback, and this class only
 * dismisses it. The ward and motor detail dialogs are created here on demand.
 */
public class ShowWardDialog {
    private Context context;
    private AudioShowActivity activity;
    private View rootView;
    private ImageLoader imageLoader;
    /**
     * The buyer's id, read from stored user info when the object is built and sent as uid in every
     * purchase request.
     */
    private int uid;
    /**
     * Taken from the first anchor of the activity's roomInfo in createView, and left at 0 when
     * roomInfo is null. sendBuyTask sends it as fuid for items of type 1.
     */
    private int ownerUid;
    /**
     * Chooses the panel: 1, 3 or 16 build content in createView, and any other value leaves only
     * the shared views wired.
     */
    private int type;
    private TextView titleView;

    /**
     * Replaced by a new BaseDialog each time showWardDialog runs, after any showing instance is
     * dismissed. It stays null until the first ward item is tapped.
     */
    private BaseDialog wardDialog;
    private BaseDialog callback;
    private Handler handler;
    private ImageView closeView;
    private TextView moneyView;
    private RelativeLayout topUpView;
    private LinearLayout wardContainer;
    private LinearLayout goldContainer;
    private LinearLayout silverContainer;
    private LinearLayout.LayoutParams itemParams;
    private ImageView wardCloseView;
    private RotateTextView targetText;
    private RelativeLayout wardTargetLayout;
    /**
     * Item lists keyed by category name. createView reads only the keys "金守护", "银守护", "座驾" and
     * "用户靓号".
     */
    private LinkedHashMap<String, ArrayList<PropItem>> categories;

    private LinearLayout motorContainer;
    private BaseDialog motorDialog;
    private ImageView motorCloseView;
    private MotoringPagerAdapter motorAdapter;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioGroup.LayoutParams dotParams;
    /**
     * Number of ViewPager pages for the list currently shown. It is shared by createView,
     * TabClickListener and PageChangeListener, which uses it to map a page position to a dot.
     */
    private int pageCount;
    /**
     * Last selected page, kept across createView calls on this object and restored with
     * setCurrentItem.
     */
    private int currentPage = 0;

    //用于标识，判断点击的是什么
    private ItemClickListener itemClickListener = new ItemClickListener();

    /**
     * The application context is used for inflating views and loading images, while the activity
     * itself is used wherever a window is needed: detail dialogs, AlertDialogs, tab buttons and
     * starting ProductsActivity.
     */
    public ShowWardDialog(AudioShowActivity activity, BaseDialog callback, Handler handler, int type, LinkedHashMap<String, ArrayList<PropItem>> categories) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.handler = handler;
        this.callback = callback;
        this.categories = categories;
        this.imageLoader = ImageLoader.getInstance(this.context);
        this.uid = AppPrefs.getUserInfo(this.context).getUserId();
        this.type = type;
    }

    /**
     * Inflates a fresh view on every call. For type 16, rootView is swapped for a separate layout
     * before the shared lookups, so the close, balance and top-up views below come from that
     * layout.
     */
    public View createView() {
        rootView = View.inflate(context, R.layout.show_ward_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        if (type == 1) {
            titleView.setText("开通守护");
        } else if (type == 3) {
            titleView.setText("购买座驾");
        } else if (type == 16) {
            titleView.setText("靓号");
            rootView = View.inflate(context, R.layout.show_prop_number_dialog, null);
        }
        closeView = (ImageView) rootView.findViewById(R.id.iv_ward_close);
        closeView.setOnClickListener(itemClickListener);
        moneyView = (TextView) rootView.findViewById(R.id.tv_ward_my_money);
        topUpView = (RelativeLayout) rootView.findViewById(R.id.rl_top_up);
        topUpView.setOnClickListener(itemClickListener);
        // With no roomInfo, the balance text is left as inflated and ownerUid keeps its previous
        // value, which is 0 on first use.
        if (this.activity.roomInfo != null) {
            moneyView.setText("" + this.activity.roomInfo.getMoney());
            ownerUid = this.activity.roomInfo.getAnchors().get(0).getUid();
        }
        if (type == 1) {
            wardContainer = (LinearLayout) rootView.findViewById(R.id.ll_ward_container);
            silverContainer = (LinearLayout) rootView.findViewById(R.id.ll_ward_silver_container);
            goldContainer = (LinearLayout) rootView.findViewById(R.id.ll_ward_gold_container);
            wardContainer.setVisibility(View.VISIBLE);
            goldContainer.removeAllViews();
            silverContainer.removeAllViews();
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.rightMargin = DensityUtils.dip2px(context, 11.0F);
            // Both lists go through addWardItems, which places each item by its subcategory rather
            // than by the key it came from.
            if (categories != null && categories.size() > 0) {
                if (categories.containsKey("金守护")) {
                    addWardItems(categories.get("金守护"));
                }
                if (categories.containsKey("银守护")) {
                    addWardItems(categories.get("银守护"));
                }
            }
        } else if (type == 3) {
            motorContainer = (LinearLayout) rootView.findViewById(R.id.ll_motor_container);
            viewPager = (ViewPager) rootView.findViewById(R.id.vp_show_motor);
            tabGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_motor);
            dotParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 7.0F), DensityUtils.dip2px(context, 7.0F));//设置小圆点大小
            dotParams.rightMargin = DensityUtils.dip2px(context, 10.0F);
            tabGroup.removeAllViews();
            motorContainer.setVisibility(View.VISIBLE);
            if (categories != null && categories.size() > 0) {
                if (categories.containsKey("座驾")) {
                    ArrayList<PropItem> motorItems = categories.get("座驾");
                    // Pages are the item count divided by 12, rounded up: 24 items give 2 pages
                    // and 25 give 3. An empty list gives 0, and addDots then adds nothing.
                    if (motorItems.size() % 12 == 0) {
                        pageCount = motorItems.size() / 12;
                    } else {
                        pageCount = motorItems.size() / 12 + 1;
                    }
                    addDots(pageCount);
                    //标记页面变化的监听器
                    viewPager.setOnPageChangeListener(new PageChangeListener());
                    motorAdapter = new MotoringPagerAdapter(context, motorItems, this);
                    viewPager.setAdapter(motorAdapter);
                    // Reopens on the page last selected through this object, which is 0 the first
                    // time.
                    viewPager.setCurrentItem(currentPage);
                }
            }
        } else if (type == 16) {
            motorContainer = (LinearLayout) rootView.findViewById(R.id.ll_motor_container);
            viewPager = (ViewPager) rootView.findViewById(R.id.vp_show_motor);
            tabGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_motor);
            // emptyLayout and tabContainer are fields declared near TabClickListener, which reads
            // them again on each tab click.
            emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_number_none);
            tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_show_addtab);
            dotParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 7.0F), DensityUtils.dip2px(context, 7.0F));//设置小圆点大小
            dotParams.rightMargin = DensityUtils.dip2px(context, 10.0F);
            tabGroup.removeAllViews();
            motorContainer.setVisibility(View.VISIBLE);
            // Loads ScreenInfo.screenWidth, which the tab width calculation below divides up.
            ScreenInfo.init(activity);
            if (categories != null && categories.size() > 0) {
                if (categories.containsKey("用户靓号")) {
                    ArrayList<PropItem> motorItems = categories.get("用户靓号");
                    if (motorItems.isEmpty() || motorItems == null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Sorts number items into the three tab lists by item type; items of any other
                    // type appear in no tab. The lists are fields and are only appended to here.
                    for (PropItem item : motorItems) {
                        if (item.type == 1) {
                            hotItems.add(item);
                        } else if (item.type == 2) {
                            tallItems.add(item);
                        } else if (item.type == 3) {
                            luxuryItems.add(item);
                        }
                    }
                    if (hotItems.isEmpty() || hotItems == null || tallItems.isEmpty() || tallItems == null
                            || luxuryItems.isEmpty() || luxuryItems == null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // str joins all tab titles so that its length is the total character count, 7
                    // for these three titles.
                    String[] title = {"热门", "高大上", "奢华"};
                    String str = "";
                    for (String aTitle : title) {
                        str += aTitle;
                    }
                    for (String aTitle : title) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        Button tabBtn = new Button(activity);
                        tabBtn.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                        tabBtn.setTextColor(Color.parseColor("#505050"));
                        tabBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, 12.0F));
                        tabBtn.setText(aTitle);
                        tabBtn.setPadding(0, 1, 0, 0);
                        tabBtn.setSingleLine();
                        tabListener = new TabClickListener(aTitle);
                        tabBtn.setOnClickListener(tabListener);
                        if (title.length > 3) {
                            int width = ScreenInfo.screenWidth / (str.length() + 1);
                            params.width = aTitle.length() * width - 40;
                        } else {
                            // Each tab gets a share of the screen width in proportion to its title
                            // length, minus 40 px. With a 1080 px screen, width = 1080 / 7 = 154,
                            // so "热门" gets 2 × 154 − 40 = 268 and "高大上" gets 3 × 154 − 40 = 422.
                            int width = ScreenInfo.screenWidth / str.length();
                            params.width = aTitle.length() * width - 40;
                        }
                        params.setMargins(20, 0, 20, 0);
                        tabContainer.addView(tabBtn, params);
                    }
                    // The first tab starts highlighted, and the branch below gives it its list.
                    Button btn = (Button) tabContainer.getChildAt(0);
                    btn.setBackgroundResource(R.drawable.icon_gift_tab_background);
                    btn.setTextColor(Color.parseColor("#af41cf"));
                    // Tab 0 carries title[0], so the hot list and its page count are what the
                    // pager first shows. Pages hold 6 items each: 13 items give 3 pages.
                    if (btn.getText().toString().equals(title[0])) {
                        motorItems = hotItems;
                        if (motorItems.size() % 6 == 0) {
                            pageCount = motorItems.size() / 6;
                        } else {
                            pageCount = motorItems.size() / 6 + 1;
                        }
                    }
                    // The visibility of the empty view ends up decided by hotItems alone,
                    // overriding the check on all three lists above, since the hot tab is the one
                    // shown first.
                    if (!hotItems.isEmpty() && hotItems != null) {
                        if (hotItems.size() > 0) {
                            emptyLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    addDots(pageCount);
                    //标记页面变化的监听器
                    viewPager.setOnPageChangeListener(new PageChangeListener());
                    // The adapter receives this object, which exposes confirmNumberPurchase and
                    // openMotorDialog for items shown in the pager.
                    propAdapter = new BeautyPagerAdapter(context, motorItems, this);
                    viewPager.setAdapter(propAdapter);
                    viewPager.setCurrentItem(currentPage);
                } else {
                    // Without a "用户靓号" list the empty view is shown and the same three tabs are
                    // built, but no adapter is set until a tab is clicked. At that point the click
                    // handler pages through the still-empty lists.
                    emptyLayout.setVisibility(View.VISIBLE);
                    String[] title = {"热门", "高大上", "奢华"};
                    String str = "";
                    for (String aTitle : title) {
                        str += aTitle;
                    }
                    for (String aTitle : title) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        Button tabBtn = new Button(activity);
                        tabBtn.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                        tabBtn.setTextColor(Color.parseColor("#505050"));
                        tabBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, 12.0F));
                        tabBtn.setText(aTitle);
                        tabBtn.setPadding(0, 1, 0, 0);
                        tabBtn.setSingleLine();
                        tabListener = new TabClickListener(aTitle);
                        tabBtn.setOnClickListener(tabListener);
                        if (title.length > 3) {
                            int width = ScreenInfo.screenWidth / (str.length() + 1);
                            params.width = aTitle.length() * width - 40;
                        } else {
                            int width = ScreenInfo.screenWidth / str.length();
                            params.width = aTitle.length() * width - 40;
                        }
                        params.setMargins(20, 0, 20, 0);
                        tabContainer.addView(tabBtn, params);
                    }
                    Button btn = (Button) tabContainer.getChildAt(0);
                    btn.setBackgroundResource(R.drawable.icon_gift_tab_background);
                    // This branch highlights the first tab in a different colour from the other
                    // branch; later tab clicks always use #af41cf.
                    btn.setTextColor(Color.parseColor("#ff4b45"));
                    btn.getText().toString();
                }
            }
        }
        return rootView;
    }

    /**
     * Dots appear only when there is more than one page, so a single page shows none. The first
     * dot starts checked, and because the dots share one RadioGroup, checking another unchecks it.
     */
    private void addDots(int pageCount) {
        if (pageCount > 1) {
            //添加小圆点的图片
            for (int i = 0; i < pageCount; i++) {
                //创建一个点对象
                RadioButton radioButton = new RadioButton(context);
                //设置按钮
                radioButton.setButtonDrawable(new BitmapDrawable());
                //设置选中效果
                radioButton.setBackgroundResource(R.drawable.show_chestbox_radio);
                radioButton.setLayoutParams(dotParams);
                //添加点
                tabGroup.addView(radioButton);
            }
            ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
        }
    }

    private void addWardItems(ArrayList<PropItem> propItems) {
        // A null or empty list adds nothing.
        if (propItems == null || propItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < propItems.size(); i++) {
            final PropItem propItem = propItems.get(i);
            View itemView = View.inflate(context, R.layout.item_constellation_ward, null);
            ImageView itemPortait = (ImageView) itemView.findViewById(R.id.iv_constellation_ward);
            TextView remainTime = (TextView) itemView.findViewById(R.id.tv_ward_days);
            TextView propName = (TextView) itemView.findViewById(R.id.tv_ward_name);
            String remain = null;
            // The days-left badge is shown only when remain has text; when remain is null or empty
            // the badge is hidden.
            if (!TextUtils.isEmpty(propItem.remain)) {
                remain = propItem.remain;
            }
            if (!TextUtils.isEmpty(remain)) {
                remainTime.setText(remain);
                remainTime.setBackgroundResource(R.drawable.icon_ward_surplus_days);
            } else {
                remainTime.setVisibility(View.GONE);
            }
            imageLoader.displayImage(propItem.picUrl, itemPortait);
            propName.setText(propItem.name);
            // The PropItem tag is what lets ItemClickListener tell item taps apart from the close
            // and top-up views, which carry no tag.
            itemView.setTag(propItem);
            itemView.setOnClickListener(itemClickListener);
            // Subcategory 4 goes to the gold row and 0 to the silver row; items with any other
            // subcategory are inflated but never added.
            if (propItem.subcategory == 4) {
                goldContainer.addView(itemView, itemParams);
            } else if (propItem.subcategory == 0) {
                silverContainer.addView(itemView, itemParams);
            }
        }
    }

    @SuppressLint("NewApi")
    private void showWardDialog(final PropItem propItem) {
        if (propItem == null) {
            return;
        }
        // Only one ward detail dialog is kept: any showing one is dismissed, and the field then
        // points to the new one.
        if (wardDialog != null && wardDialog.isShowing()) {
            wardDialog.dismiss();
        }
        wardDialog = new BaseDialog();
        View view = View.inflate(context, R.layout.buy_ward_dialog, null);
        wardTargetLayout = (RelativeLayout) view.findViewById(R.id.rl_gold_ward_target);
        targetText = (RotateTextView) view.findViewById(R.id.tv_ward_target);
        ImageView picView = (ImageView) view.findViewById(R.id.iv_ward_pic);
        TextView nameView = (TextView) view.findViewById(R.id.tv_ward_name);
        TextView priceView = (TextView) view.findViewById(R.id.tv_ward_price);
        TextView daysView = (TextView) view.findViewById(R.id.tv_ward_days);
        TextView descView = (TextView) view.findViewById(R.id.tv_ward_desc);
        TextView byView = (TextView) view.findViewById(R.id.btn_ward_by);

        wardCloseView = (ImageView) view.findViewById(R.id.iv_ward_buy_close);
        wardCloseView.setOnClickListener(itemClickListener);
        imageLoader.displayImage(propItem.picUrl, picView);
        nameView.setText("" + propItem.name);
        priceView.setText("" + propItem.price);
        daysView.setText("" + propItem.duration);
        descView.setText("" + propItem.description);
        // remain equal to the empty string marks a first purchase; any other value, null included,
        // switches the button to the renew label.
        if (!"".equals(propItem.remain)) {
            byView.setText(R.string.text_renew);
        }
        // Only gold items (subcategory 4) show the target label. The nickname is cut to 8
        // characters, so "abcdefghij" becomes "abcdefgh", and remainOther goes on a second line of
        // the rotated text.
        if (propItem.subcategory == 4) {
            String target = propItem.nickname;
            if (target != null && target.length() > 8) {
                target = target.substring(0, 8);
            }
            if (!TextUtils.isEmpty(propItem.nickname)) {
                //设置守护显示和倾斜角度
                targetText.setText(target + "\n" + propItem.remainOther);
                wardTargetLayout.setVisibility(View.VISIBLE);
                targetText.setDegrees(-24);
            } else {
                wardTargetLayout.setVisibility(View.GONE);
            }
        }
        byView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that Utils.isFastDoubleClick reports as too close together are dropped, so
                // one confirmation dialog opens per press.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                confirmPurchase(propItem);
            }
        });
        wardDialog.showDialog(activity, view, 1.0F, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style, R.style.dialog);
    }

    /**
     * The recipient depends on item type: type 0 sends fuid as the buyer, type 1 as the room's
     * first anchor, and any other type omits fuid. The request code and the remaining parameters
     * match sendSelfBuyTask.
     */
    private void sendBuyTask(PropItem propItem) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", uid);
        if (propItem.type == 0) {
            //用于标识赠送给自己还是赠送给主播
            params.put("fuid", uid);
        } else if (propItem.type == 1) {
            //用于标识赠送给自己还是赠送给主播
            params.put("fuid", ownerUid);
        }
        // Renewals send type 2 with renewPid; first purchases send type 1 with adminPid. The same
        // remain rule decides as in the dialogs, so the dialog text and the request agree.
        if (!"".equals(propItem.remain)) {
            //用于标识是第一次赠送还是后面的再次赠送
            params.put("type", 2);
            params.put("admin_pid", propItem.renewPid);
        } else {
            params.put("type", 1);
            params.put("admin_pid", propItem.adminPid);
        }
        params.put("used", 2);
        //房间id，对应实际的房间id
        params.put("roomid", activity.getRoomId());
        ServiceRequest request = new ServiceRequest(10085, params);
        // The request is passed with the context and the handler given to the constructor, so the
        // handler receives whatever addTask reports back.
        activity.addTask(request, context, handler);
    }

    /**
     * Same request as sendBuyTask except that fuid is always the buyer, regardless of item type;
     * confirmNumberPurchase uses it.
     */
    private void sendSelfBuyTask(PropItem propItem) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", uid);
        //用于标识赠送给自己还是赠送给主播
        params.put("fuid", uid);
        if (!"".equals(propItem.remain)) {
            //用于标识是第一次赠送还是后面的再次赠送
            params.put("type", 2);
            params.put("admin_pid", propItem.renewPid);
        } else {
            params.put("type", 1);
            params.put("admin_pid", propItem.adminPid);
        }
        params.put("used", 2);
        //房间id，对应实际的房间id
        params.put("roomid", activity.getRoomId());
        ServiceRequest request = new ServiceRequest(10085, params);
        activity.addTask(request, context, handler);
    }


    /**
     * Public entry point to the vehicle detail dialog, taking the PropItem to show.
     */
    public void openMotorDialog(PropItem model) {
        showMotorDialog(model);
    }

    private void showMotorDialog(final PropItem propItem) {
        if (propItem == null) {
            return;
        }
        // As with the ward dialog, a showing motor dialog is closed before the field is replaced.
        if (motorDialog != null && motorDialog.isShowing()) {
            motorDialog.dismiss();
        }
        motorDialog = new BaseDialog();
        View view = View.inflate(context, R.layout.buy_motoring_dialog, null);
        ImageView picView = (ImageView) view.findViewById(R.id.iv_motoring_pic);
        TextView nameView = (TextView) view.findViewById(R.id.tv_motoring_name);
        TextView costView = (TextView) view.findViewById(R.id.tv_motoring_cost_price);
        TextView costBgView = (TextView) view.findViewById(R.id.tv_motoring_cost_bg);
        TextView priceView = (TextView) view.findViewById(R.id.tv_motoring_discount_price);
        TextView daysView = (TextView) view.findViewById(R.id.tv_motoring_days);
        TextView byView = (TextView) view.findViewById(R.id.btn_motoring_by);

        motorCloseView = (ImageView) view.findViewById(R.id.iv_motoring_buy_close);
        motorCloseView.setOnClickListener(itemClickListener);
        imageLoader.displayImage(propItem.picUrl, picView);
        nameView.setText("" + propItem.name);
        daysView.setText("" + propItem.duration);
        // Renewals show renewPrice both as the cost and as the base of the discounted price.
        // discount is a percentage: renewPrice 1000 with discount 80 shows 1000 × 80 / 100 = 800.
        if (!"".equals(propItem.remain)) {
            byView.setText(R.string.text_renew);
            costView.setText("" + propItem.renewPrice);
            costBgView.setBackgroundResource(R.drawable.icon_motoring_price_renew);
            priceView.setText("" + propItem.renewPrice * propItem.discount / 100);
        } else {
            costView.setText("" + propItem.price);
            costBgView.setBackgroundResource(R.drawable.icon_motoring_price_cost);
            priceView.setText("" + propItem.price * propItem.discount / 100);
        }
        byView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                confirmPurchase(propItem);
            }
        });
        motorDialog.showDialog(activity, view, 1.0F, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style, R.style.dialog);
    }

    public void confirmPurchase(final PropItem propItem) {
        if (propItem == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int text;
        // The message is the buy text only when remain is exactly the empty string; otherwise it
        // is the renew text.
        if ("".equals(propItem.remain)) {
            text = R.string.dialog_text_ask_buy;
        } else {
            text = R.string.dialog_text_ask_renew;
        }
        builder.setMessage(text);
        builder.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Subcategories 0 and 4 are ward items, so the ward dialog closes; subcategory 3
                // closes the motor dialog. Any other subcategory closes only the outer panel.
                if (propItem.subcategory == 0 || propItem.subcategory == 4) {
                    wardDialog.dismiss();
                } else if (propItem.subcategory == 3) {
                    motorDialog.dismiss();
                }
                if (callback != null) {
                    callback.dismiss();
                }
                // The request is sent after the dialogs are dismissed, whichever dialog opened
                // this confirmation.
                sendBuyTask(propItem);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (propItem.subcategory == 0 || propItem.subcategory == 4) {
                    wardDialog.dismiss();
                } else if (propItem.subcategory == 3) {
                    motorDialog.dismiss();
                }
                if (callback != null) {
                    callback.dismiss();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void confirmNumberPurchase(final PropItem propItem) {
        if (propItem == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String name = propItem.name;
        String text;
        if ("".equals(propItem.remain)) {
            text = "确认购买靓号" + name + "?";
        } else {
            text = "确认续费靓号" + name + "?";
        }
        builder.setMessage(text);
        // A number item whose remainOther is not the empty string (null included) only triggers a
        // sold-out toast, and no confirmation dialog appears.
        if (!"".equals(propItem.remainOther)) {
            Toast.makeText(context, "该靓号已售出，无法购买", Toast.LENGTH_SHORT).show();
        } else {
            builder.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (propItem.subcategory == 0 || propItem.subcategory == 4) {
                        wardDialog.dismiss();
                    } else if (propItem.subcategory == 3) {
                        motorDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.dismiss();
                    }
                    // Number purchases always go to the buyer through sendSelfBuyTask, unlike
                    // confirmPurchase.
                    sendSelfBuyTask(propItem);
                }
            });
            builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (propItem.subcategory == 0 || propItem.subcategory == 4) {
                        wardDialog.dismiss();
                    } else if (propItem.subcategory == 3) {
                        motorDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.dismiss();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shared by every item view and by the close and top-up views, so one instance serves both
     * detail dialogs and the panel.
     */
    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //屏蔽连续点击事件
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // Item views carry their PropItem as the tag and open the ward detail dialog; untagged
            // views are told apart by id.
            PropItem model = (PropItem) v.getTag();
            if (model != null) {
                showWardDialog(model);
            } else {
                switch (v.getId()) {
                    // Top-up closes the panel first, then opens ProductsActivity with the current
                    // room id.
                    case R.id.rl_top_up:
                        if (callback != null) {
                            callback.dismiss();
                        }
                        Intent intent = new Intent(activity, ProductsActivity.class);
                        intent.putExtra("roomid", activity.getRoomId());
                        activity.startActivity(intent);
                        break;
                    // The ward close button also closes a showing motor dialog.
                    case R.id.iv_ward_buy_close:
                        if (wardDialog != null && wardDialog.isShowing()) {
                            wardDialog.dismiss();
                        }
                        if (motorDialog != null && motorDialog.isShowing()) {
                            motorDialog.dismiss();
                        }
                        break;
                    case R.id.iv_motoring_buy_close:
                        if (motorDialog != null && motorDialog.isShowing()) {
                            motorDialog.dismiss();
                        }
                        break;
                    case R.id.iv_ward_close:
                        if (callback != null && callback.isShowing()) {
                            callback.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    //标记页面是否改变的监听器
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }


        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //标记当前页面的位置
            currentPage = position;

            //得到当前的位置点对象，并设置为选中状态
            ((RadioButton) tabGroup.getChildAt(position % pageCount)).setChecked(true);
        }

    }

    //靓号
    private LinearLayout tabContainer;
    /**
     * Holds only the listener of the last tab built; each tab button keeps its own instance.
     */
    private TabClickListener tabListener;
    /**
     * Filled in createView from number items of type 1, 2 and 3, and read by TabClickListener when
     * a tab is clicked.
     */
    private ArrayList<PropItem> hotItems = new ArrayList<>();
    private ArrayList<PropItem> tallItems = new ArrayList<>();
    private ArrayList<PropItem> luxuryItems = new ArrayList<>();
    private RelativeLayout emptyLayout;
    /**
     * Replaced on every tab click, so it always matches the list on screen.
     */
    private BeautyPagerAdapter propAdapter;

    /**
     * Each tab button gets its own instance, fixed to that tab's title. A click rebuilds the dots
     * and the adapter for the chosen list.
     */
    class TabClickListener implements View.OnClickListener {

        public TabClickListener(String string) {
            tabName = string;
        }

        @Override
        public void onClick(View v) {
            //屏蔽连续点击事件
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // All tabs are reset to no background and grey text, and the old dots are removed,
            // before the clicked tab is highlighted and the new dots are added.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                tabContainer.getChildAt(i).setBackgroundDrawable(null);
                ((Button) tabContainer.getChildAt(i)).setTextColor(Color.parseColor("#2b2b2b"));
            }
            tabGroup.removeAllViews();
            v.setBackgroundResource(R.drawable.icon_gift_tab_background);
            ((Button) v).setTextColor(Color.parseColor("#af41cf"));
            // Titles other than the three known ones leave this list empty, which gives 0 pages
            // and no dots.
            ArrayList<PropItem> motorList = new ArrayList<>();
            if (tabName.equals("热门")) {
                motorList = hotItems;
                if (hotItems.isEmpty() || hotItems == null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    if (hotItems.size() > 0) {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }

            } else if (tabName.equals("高大上")) {
                motorList = tallItems;
                if (tallItems.isEmpty() || tallItems == null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    if (tallItems.size() > 0) {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (tabName.equals("奢华")) {
                motorList = luxuryItems;
                if (luxuryItems.isEmpty() || luxuryItems == null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    if (luxuryItems.size() > 0) {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Same rounding as in createView, at 6 items per page: 7 items give 2 pages.
            if (motorList.size() % 6 == 0) {
                pageCount = motorList.size() / 6;
            } else {
                pageCount = motorList.size() / 6 + 1;
            }
            //添加小圆点
            addDots(pageCount);
            // The ViewPager keeps the listener set in createView, which reads the pageCount just
            // computed. currentPage is not reset here.
            propAdapter = new BeautyPagerAdapter(activity, motorList, ShowWardDialog.this);
            viewPager.setAdapter(propAdapter);
        }

        /**
         * Compared with the three tab titles in onClick to pick the list.
         */
        private String tabName;

    }

}
