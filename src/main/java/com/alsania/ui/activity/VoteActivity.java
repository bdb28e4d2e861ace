/*
 * Shows a pull-to-refresh list of vote products for one target user and activity, together with
 * the user's money. onCreate reads the fuid, aid and uids extras and the screen size, then init
 * builds the views and starts a refresh; onRefresh resets the paging offset and loadProducts sends
 * request 1008. voteForActivity (1010) and voteWithProduct (10021) send votes behind a progress
 * dialog. Every response arrives in refresh, which clears the requesting flag, rebuilds
 * productList and money, and always ends in refreshViews. A 1010 response reloads the list and, on
 * success, may open a dialog whose layout is scaled from screenWidth and which plays a gold
 * scale-and-curve animation.
 */
package com.alsania.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.VoteAdapter;
import com.alsania.model.ActivityMedia;
import com.alsania.model.ShopProduct;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.QuadraticBezierAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoteActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
    private Button navLeftButton;
    private TextView titleView;
    private TextView moneyView;
    private PullToRefreshView refreshView;

    private ListView listView;
    private VoteAdapter productAdapter;
    private List<ShopProduct> productList;

    /**
     * Offset of the next page sent as startindex; onRefresh resets it to 0, and each successful
     * 1008 response advances it by the size of the paid products list only, not the free list.
     */
    private int startIndex = 0;
    /**
     * Sent as recordnum with every 1008 request.
     */
    private int pageSize = 20;
    /**
     * Balance shown in moneyView; each successful 1008 response replaces it.
     */
    private int money = 0;

    private int selectedIndex = -1;

    /**
     * Stops loadProducts from sending a second 1008 while one is pending; refresh clears it for
     * every response, including vote responses.
     */
    private boolean requesting = false;

    private int myUserId;
    private int targetUserId;
    private int activityId;
    private ArrayList<ActivityMedia> userList;
    private UserInfo userInfo;
    private ImageLoader imageLoader;

    /**
     * Pixel size of the default display, read once in onCreate; screenWidth drives every size and
     * position in showVoteGold.
     */
    private int screenHeight;
    private int screenWidth;

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs at the end of every refresh callback: closes the pull header, writes the money label as
     * the resource text followed by the number, and notifies the adapter because productList is
     * changed in place.
     */
    private void refreshViews() {
        refreshView.resetHeader();
        moneyView.setText(getResources().getString(R.string.my_money) + money);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * 展示投票成功之后出现的动画
     */
    private void playGoldAnimation(int l, int r, int t, int b, final ImageView goldImage){
        // Both parts run for the same duration inside one AnimationSet, and the true argument
        // makes them share one interpolator.
        goldImage.setVisibility(View.VISIBLE);
        int duration = 2000;
        int imageWidth = DensityUtils.dip2px(this,20)/2;
        AnimationSet animationSet = new AnimationSet(true);
        //缩放动画
        ScaleAnimation scaleAnimation =  new ScaleAnimation(0f, 1f, 0f, 1f);
        scaleAnimation.setDuration(duration);
        animationSet.addAnimation(scaleAnimation);
        //移动动画
        QuadraticBezierAnimation quadraticBezierAnimation = new QuadraticBezierAnimation(duration, 0f,0f,l,b,-100);
        animationSet.addAnimation(quadraticBezierAnimation);
        // The listener sits on the curve part only; when it ends, the set is cleared and replaced
        // by a 0.5-to-1 pulse lasting 1000 ms that repeats Integer.MAX_VALUE times, so it keeps
        // pulsing while the dialog is shown.
        quadraticBezierAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goldImage.clearAnimation();
                ScaleAnimation scaleAnimation =  new ScaleAnimation(0.5f, 1f, 0.5f, 1f);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
                goldImage.startAnimation(scaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        goldImage.startAnimation(animationSet);
    }

    /**
     * 显示投票成功之后的动画
     */
    private void showVoteGold(String avatar,String message){
        // Worked example for screenWidth 1080: the usable width is 1040, so the background height
        // is 340*1040/527 = 670, the avatar x is 181, its top is 32*670/340 = 63, its side is
        // 155*1040/527 = 305, the gold image sits at 151,318, and l = -295.
        BaseDialog dialog = new BaseDialog();
        View voteGoldView = View.inflate(this,R.layout.exercise_vote_gold,null);
        RelativeLayout gold_background_image = (RelativeLayout) voteGoldView.findViewById(R.id.rl_vote_bacground_image);
        ImageView gold_image = (ImageView) voteGoldView.findViewById(R.id.iv_vote_gold_avatar);
        TextView gold_message = (TextView) voteGoldView.findViewById(R.id.tv_vote_gold_message);
        final ImageView gold_animition = (ImageView) voteGoldView.findViewById(R.id.iv_vote_gold_animition);
        RelativeLayout.LayoutParams gold_image_layout = (RelativeLayout.LayoutParams) gold_image.getLayoutParams();
        RelativeLayout.LayoutParams gold_message_layout = (RelativeLayout.LayoutParams) gold_message.getLayoutParams();
        LinearLayout.LayoutParams background_image_layout = (LinearLayout.LayoutParams) gold_background_image.getLayoutParams();

        //背景图按 527:340 的宽高比例缩放
        int image_height = 340*(screenWidth - 40)/527;
        // Raw pixel margins, 20 on each side, matching the 40 subtracted from screenWidth above.
        background_image_layout.leftMargin = 20;
        background_image_layout.rightMargin = 20;
        background_image_layout.height = image_height;

        //头像按背景图的比例定位
        int image_x = 92*(screenWidth - 40)/527;
        gold_image_layout.leftMargin = image_x;
        // The avatar top is scaled by the background height so it keeps its place on the 340-unit
        // artwork.
        gold_image_layout.topMargin = 32*image_height/340;
        int gold_image_weith = 155*(screenWidth - 40)/527;
        gold_image_layout.width = gold_image_weith;
        gold_image_layout.height = gold_image_weith;

        //文本
        gold_message_layout.leftMargin = 15;
        gold_message_layout.rightMargin = 15;

        //动画，然后计算一下坐标
        RelativeLayout.LayoutParams gold_animition_layout =  (RelativeLayout.LayoutParams) gold_animition.getLayoutParams();
        // Puts the gold image 30 px left of the avatar and 50 px above the avatar's bottom edge.
        gold_animition_layout.leftMargin = image_x - 30;
        gold_animition_layout.topMargin = gold_image_layout.topMargin + gold_image_weith - 50;

        imageLoader.displayImage(avatar,gold_image);
        gold_message.setText(message);
        // Hidden until playGoldAnimation sets it visible and starts it.
        gold_animition.setVisibility(View.GONE);
        dialog.showDialog(this, voteGoldView, 1.0f, Gravity.CENTER);
        // l is the negative avatar width plus 10, and the other three values are zero; all four
        // are handed to playGoldAnimation.
        int l = -(gold_image_weith - 10);int r = 0; int t = 0; int b = 0;
        this.playGoldAnimation(l,r,t,b,gold_animition);
        DebugLog.logInfo("myVideo","top = "+l+" left = "+r+" right ="+t+" bottom = "+b);
    }

    private void loadProducts() {
        // Duplicate calls while a 1008 is pending return here, so a pull during loading does not
        // queue a second page request.
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("type", "JSK");
        map.put("startindex", startIndex);
        map.put("recordnum", pageSize);
        map.put("act_id", activityId);
        ServiceRequest request = new ServiceRequest(1008, map);
        // The response comes back through refresh under action 1008.
        this.addTask(request, this);
    }

    /**
     * Opened when a 1010 vote returns code -300; the positive button opens ProductsActivity and
     * the negative one only closes the dialog.
     */
    private void showNoMoneyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_money_alert);
        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancel
            }
        });
        builder.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(VoteActivity.this, ProductsActivity.class);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * 向他投票
     **/
    public void voteWithProduct(ShopProduct product){
        // The progress dialog is dismissed in refresh, whatever the outcome.
        Utils.showProgressDialog(VoteActivity.this);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("proid", product.getProductId());
        map.put("pid", activityId);
        map.put("type","vote");
        map.put("fuid", targetUserId);
        // A 10021 response only shows a toast; unlike 1010, it does not reload the list.
        ServiceRequest request = new ServiceRequest(10021, map);
        this.addTask(request, VoteActivity.this);
    }

    /**
     * 为活动投票
     **/
    public void voteForActivity(ShopProduct product){
        Utils.showProgressDialog(VoteActivity.this);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // Here the product id travels as pid and the activity as actid, while voteWithProduct
        // sends proid for the product and pid for the activity.
        map.put("pid", product.getProductId());
        map.put("actid", activityId);
        map.put("fuid", targetUserId);
        ServiceRequest request = new ServiceRequest(1010, map);
        this.addTask(request, this);
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Resetting to 0 makes the next successful 1008 clear productList before appending,
        // instead of adding a page.
        startIndex = 0;
        this.loadProducts();
    }

    @Override
    public void init() {
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        navLeftButton.setOnClickListener(navClickListener);
        titleView.setText(R.string.vote_to_ta);

        moneyView = (TextView) findViewById(R.id.tv_product_my_money);
        // Shows only the label until the first 1008 response supplies a balance.
        moneyView.setText(getResources().getString(R.string.my_money));

        listView = (ListView) findViewById(R.id.lv_system_product);
        productList = new ArrayList<>();
        refreshView = (PullToRefreshView)findViewById(R.id.refresh_product);
        refreshView.setOnHeaderRefreshListener(this);

        // The adapter wraps productList itself, so refresh changes that list in place and
        // refreshViews notifies the adapter.
        productAdapter = new VoteAdapter(this,productList);
        listView.setAdapter(productAdapter);

        // Called last, after the listener and adapter are set up.
        refreshView.startRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.procuct_content);
        // When the extras are missing, targetUserId and activityId stay 0 and are sent as 0 in
        // every request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("fuid")) {
                targetUserId = bundle.getInt("fuid");
            }
            if (bundle.containsKey("aid")) {
                activityId = bundle.getInt("aid");
            }
            if (bundle.containsKey("uids")) {
                userList = (ArrayList<ActivityMedia>) bundle.getSerializable("uids");
            }
        }

        userInfo = AppPrefs.getUserInfo(this);
        // getUserInfo must return a user here; its id is read straight away.
        myUserId = userInfo.getUserId();
        imageLoader = ImageLoader.getInstance(getApplicationContext());

        //获取屏幕的高和宽
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Runs after the extras and screen size are read, because the first load uses activityId
        // and the dialog uses screenWidth.
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the activity comes back from being stopped, for example after the no-money
        // dialog opened ProductsActivity, so the list and balance are refetched.
        refreshView.startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void addTask(ServiceRequest request, Context context) {
        super.addTask(request,context);
    }

    @Override
    public void refresh(Object... params) {
        // Shared callback for all three actions: the progress dialog, the requesting flag and the
        // dispatcher registration are cleared before the response is read.
        Utils.dismissProgressDialog(VoteActivity.this);
        requesting = false;
        RequestDispatcher.unregisterActivity(this);
        // params[0] is the action id and params[1] the result map; a null map skips all handling
        // but still reaches refreshViews.
        int action = (Integer) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        String msg = "";
        int code = 0;
        if (map != null) {
            switch (action) {
                case 1008:
                    // The status entry must be present, because casting to Integer and unboxing a
                    // missing value would throw.
                    code = (Integer) map.get(ApiEndpoints.statusCodeKey);
                    msg = (String) map.get(ApiEndpoints.messageKey);
                    if (ApiEndpoints.successCode == code) {
                        int money = Integer.valueOf((Integer) map.get("money"));
                        String jsk_desc = (String) map.get("jsk_desc");
                        this.money = money;
                        // Offset 0 means a fresh load, so rows are replaced; any other offset
                        // appends a page.
                        if (startIndex == 0) {
                            productList.clear();
                        }
                        List<ShopProduct> list = (List<ShopProduct>) map.get("products");
                        List<ShopProduct> freeList = (List<ShopProduct>) map.get("frees");
                        if (list != null && !list.isEmpty()) {
                            // The jsk_desc text is attached to the first paid product only.
                            list.get(0).extra = jsk_desc;
                        }
                        // Free items are marked selected and added ahead of the paid products;
                        // with 2 frees and 20 products the list holds 22 rows but startIndex grows
                        // by 20.
                        if(freeList != null) {
                            for (int i = 0; i < freeList.size(); i++) {
                                freeList.get(i).selected = true;
                            }
                            productList.addAll(freeList);
                        }
                        if (list != null) {
                            productList.addAll(list);
                            startIndex += list.size();
                        }
                    } else {
                        Utils.showToast(this, msg);
                    }
                    break;
                case 1010:
                    code = (Integer) map.get(ApiEndpoints.statusCodeKey);
                    msg = (String) map.get(ApiEndpoints.messageKey);
                    // The list is reloaded after every 1010 answer, success or not, so the balance
                    // shown is fetched again.
                    this.refreshView.startRefresh();
                    if (ApiEndpoints.successCode == code){

                        String avatar = (String) map.get("avatar");
                        String message = (String) map.get("animation_message");

                        // The gold dialog needs both avatar and animation_message to be non-empty;
                        // otherwise a plain success toast is shown.
                        if(!TextUtils.isEmpty(avatar)&& !TextUtils.isEmpty(message)){
                            showVoteGold(avatar,message);
                        }else {
                            Utils.showToast(this, R.string.vote_success);
                        }
                    }
                    else if (code == -300){
                        showNoMoneyDialog();
                    } else {
                        Utils.showToast(this, msg);
                    }
                    break;
                case 10021:
                    code = (Integer) map.get(ApiEndpoints.statusCodeKey);
                    msg = (String) map.get(ApiEndpoints.messageKey);
                    if (ApiEndpoints.successCode == code) {
                        Utils.showToast(this, R.string.vote_success);
                    } else {
                        Utils.showToast(this, msg);
                    }
                    break;
            }
        }
        // Runs for every action, and also when the map is null, so the pull header is always
        // closed.
        refreshViews();
    }
}
