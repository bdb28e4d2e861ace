/*
 * Shows one shared dialog in which the user flips prize cards in a grid, picking as many as day
 * allows, then commits the picked ids with service request 10087. setRewards must run before
 * showDialog, since showDialog builds the adapter from the rewardItems list it stores. A grid
 * click runs a two-stage 3D flip: Flip3dAnimation turns the cell from 0 to 90 degrees, then
 * FlipEndListener posts ShowGiftRunnable, which swaps the card face and turns it from -90 back to
 * 0. After the last pick the adapter gets giftItems through shuffleItems, the still-covered cards
 * flip, and the commit button appears.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.adapter.RewardAdapter;
import com.alsania.model.WeekDay;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 奖品翻牌弹框
 */
public class RewardDialog implements AdapterView.OnItemClickListener {
	/**
	 * Created on the first getInstance call and kept with the Context passed then.
	 */
	private static RewardDialog giftDialog;
	/** 翻牌前显示的奖品数据 */
	private ArrayList<WeekDay> rewardItems;
	/** 选满后显示的奖品数据 */
	private ArrayList<WeekDay> giftItems;
	private Dialog dialog;
	private View view;
	private Context context;
	private GridView gridView;
	private int selectedCount = 0; // 当前选中奖品总数
	/**
	 * Number of picks allowed and of indicator buttons shown; set by setRewards and sent with the
	 * commit.
	 */
	private int day;
	private RewardAdapter adapter;
	private Button commitButton;
	// 奖品翻牌时当前指示picker
	private ArrayList<Button> rewardButtons;
	/**
	 * Comma-separated ids of flipped items in click order, e.g. 5, then 5,9, then 5,9,12.
	 */
	private StringBuilder selectedIds;

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static RewardDialog getInstance(Context context) {
		// Later calls return the same instance whatever context they pass.
		if (giftDialog == null) {
			giftDialog = new RewardDialog(context);
		}

		return giftDialog;
	}

	private RewardDialog(Context context) {
		this.context = context;
		rewardButtons = new ArrayList<Button>();
		selectedIds = new StringBuilder();
		dialog = new Dialog(context, R.style.dialog);
		initViews();
	}

	/**
	 * 奖品翻牌效果
	 * 
	 * @param view
	 * @param fromDegree
	 * @param toDegree
	 */
	private void playFlipAnimation(View view, float fromDegree, float toDegree) {
		// The flip pivots on the view's centre, so these are half its width and height.
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;
		// Turns the cell edge-on while moving it from depth 0 to 310 along z, since reverse is
		// true.
		Flip3dAnimation flipAnim = new Flip3dAnimation(fromDegree, toDegree,
				centerX, centerY, 310, true);
		flipAnim.setDuration(500);
		// Keeps the 90 degree edge-on pose after the 500 ms run, so the cell stays hidden until
		// ShowGiftRunnable starts the second half.
		flipAnim.setFillAfter(true);
		// 加速插值器
		flipAnim.setInterpolator(new AccelerateInterpolator());
		flipAnim.setAnimationListener(new FlipEndListener(view));
		// アニメーションの実行
		view.startAnimation(flipAnim);
	}

	/** 初始化控件 */
	private void initViews() {
		// 加载简单自定义view
		view = View.inflate(context, R.layout.reward_dialog, null);
		commitButton = (Button) view.findViewById(R.id.bt_commit);
		gridView = (GridView) view.findViewById(R.id.gv);
		gridView.setOnItemClickListener(this);

		// Three indicator buttons; setRewards and onItemClick index this list by pick number, so
		// day must be at most 3.
		rewardButtons.add((Button) view.findViewById(R.id.bt1));
		rewardButtons.add((Button) view.findViewById(R.id.bt2));
		rewardButtons.add((Button) view.findViewById(R.id.bt3));

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commitRewards must come before resetState, which empties selectedIds.
				dialog.dismiss();
				commitRewards();
				resetState();
			}
		});
	}

	/** 重置控件状态 */
	private void resetState() {
		// These are the caller's own lists stored by setRewards, so clearing them empties the
		// caller's lists too.
		if (rewardItems != null) {
			rewardItems.clear();
		}
		if (giftItems != null) {
			giftItems.clear();
		}
		commitButton.setVisibility(View.GONE);
		selectedCount = 0;
		selectedIds.delete(0, selectedIds.length());
	}

	/** 提交选中的奖品 */
	private void commitRewards() {
		// Nothing is sent when no item was picked.
		if (selectedIds.length() > 0) {
			String reward_ids = selectedIds.toString();
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid",
					AppPrefs.getUserInfo(context).getUserId());
			params.put("reward_ids", reward_ids);
			params.put("day", day);
			ServiceRequest request = new ServiceRequest(
					10087, params);
			RequestDispatcher.dispatchRequest(request, context);
		}
	}

	/** 设置弹框参数 */
	public void setRewards(int day, ArrayList<WeekDay> rewardItems,
			ArrayList<WeekDay> giftItems) {
		// Resets first so ids and counts from an earlier round don't carry over.
		resetState();
		this.day = day;
		this.rewardItems = rewardItems;
		this.giftItems = giftItems;
		// Only the first day indicators are shown and unselected; after a finished round all of
		// them had been hidden.
		for (int i = 0; i < day; i++) {
			rewardButtons.get(i).setVisibility(View.VISIBLE);
			rewardButtons.get(i).setSelected(false);
		}
	}

	/** 显示奖品弹框 */
	public void showDialog(boolean clickOutSide, boolean clickBack) {
		// A new adapter is built on each show from the rewardItems set by setRewards.
		adapter = new RewardAdapter(rewardItems, context);
		gridView.setAdapter(adapter);
		Display display = dialog.getWindow().getWindowManager()
				.getDefaultDisplay();
		// Minimum width is 80% of the screen width, e.g. 1080 px gives 864.
		view.setMinimumWidth((int) (display.getWidth() * 0.8f));
		dialog.setContentView(view);
		// clickOutSide sets setCancelable (back key) and clickBack sets setCanceledOnTouchOutside.
		dialog.setCancelable(clickOutSide);
		dialog.setCanceledOnTouchOutside(clickBack);
		// Without an Activity the window type is set twice; the second call replaces the first,
		// leaving TYPE_SYSTEM_ALERT.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 3D翻转动画
	 */
	public class Flip3dAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final float centerX;
		private final float centerY;
		private final float depth;
		private final boolean reverse;
		private Camera camera;

		/**
		 * 创建一个3D翻转Animation
		 * 
		 * @param fromDegrees
		 *            开始角度
		 * @param toDegrees
		 *            结束角度
		 * @param centerX
		 *            图片的中心X坐标
		 * @param centerY
		 *            图片的中心Y坐标
		 * @param depth
		 *            z轴平移的深度
		 * @param reverse
		 *            为真时随动画进行沿z轴从0平移到depth，否则从depth平移回0
		 */
		public Flip3dAnimation(float fromDegrees, float toDegrees,
				float centerX, float centerY, float depth, boolean reverse) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
			this.depth = depth;
			this.reverse = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// A fresh Camera is made each time the animation is initialized, before any frame is
			// drawn.
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			final float fromDegrees = this.fromDegrees;
			// Linear between the two angles over interpolated time, e.g. 0 to 90 at time 0.5 gives
			// 45.
			float degrees = fromDegrees
					+ ((toDegrees - fromDegrees) * interpolatedTime);

			final float centerX = this.centerX;
			final float centerY = this.centerY;
			final Camera camera = this.camera;

			final Matrix matrix = t.getMatrix();

			camera.save();
			// reverse moves from 0 out to depth, otherwise from depth back to 0; at time 0.25 with
			// depth 310 that is 77.5 or 232.5.
			if (reverse) {
				camera.translate(0.0f, 0.0f, depth * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
			}
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the origin to the centre before the camera matrix and back after makes the
			// turn pivot on the view's centre, not its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	/** 动画结束事件 */
	private final class FlipEndListener implements
			android.view.animation.Animation.AnimationListener {

		private final View view;

		private FlipEndListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs the second half from the view's message queue, after this callback returns.
			view.post(new ShowGiftRunnable(view));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/** 弹出新view的动画 */
	private final class ShowGiftRunnable implements Runnable {

		private final View view;

		public ShowGiftRunnable(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			// 计算中心
			final float centerX = view.getWidth() / 2.0f;
			final float centerY = view.getHeight() / 2.0f;

			// Hides the card back and shows the gift face; onItemClick's completion step also
			// checks iv_front visibility to find cards still covered.
			view.findViewById(R.id.iv_front).setVisibility(View.GONE);
			view.findViewById(R.id.rl_gift).setVisibility(View.VISIBLE);

			// Second half: from edge-on at -90 back to flat, moving from depth 310 to 0, slowing
			// as it lands.
			Flip3dAnimation rotation = new Flip3dAnimation(-90, 0, centerX,
					centerY, 310, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(rotation);

		}
	}

	/**
	 * 点击奖品项触发
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		WeekDay item = (WeekDay) parent.getItemAtPosition(position);
		// 当前选中数量小于规定天数才执行
		if (selectedCount < day && !item.selected) {
			// 翻转奖品
			playFlipAnimation(view, 0, 90);
			// 标记为已翻开
			item.selected = true;

			// 选中奖品id字符串拼接
			if (selectedIds.length() > 0) {
				// A comma goes only between ids, never before the first.
				selectedIds.append("," + item.id);
			} else {
				selectedIds.append(item.id);
			}
			// 标记当前指示按钮为选中
			rewardButtons.get(selectedCount).setSelected(true);
			// Also points at the next indicator button for the following pick.
			selectedCount++;

			if (selectedCount == day) {
				// Waits 1000 ms, the combined length of the two 500 ms flip halves, before
				// revealing the rest.
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Gives the adapter giftItems, hides every indicator, flips each grid
						// child whose card back is still visible, then shows the commit button.
						adapter.shuffleItems(giftItems);
						for (Button bt : rewardButtons) {
							bt.setVisibility(View.GONE);
						}
						for (int i = 0; i < gridView.getChildCount(); i++) {
							if (gridView.getChildAt(i).findViewById(R.id.iv_front)
									.getVisibility() == View.VISIBLE) {
								playFlipAnimation(gridView.getChildAt(i), 0, 90);
							}
						}
						commitButton.setVisibility(View.VISIBLE);

					}
				}, 1000);
			}
			// Redraws the grid so the item's changed selected flag is shown.
			adapter.notifyDataSetChanged();
		}
	}
}
