/*
 * Builds one expandable board row per VipInfo, with tier artwork and texts, a grid of privilege
 * icons, a hidden list of privilege descriptions and two purchase buttons. Each position's row is
 * built once and kept in cachedViews, so convertView is ignored and later calls return the same
 * view. Tier-specific images and texts come from FoxMessageDao.getChatReplayContent, keyed by the
 * vip level and a slot number. The buttons call buyProduct, which queues a service request through
 * the activity. A header click toggles its privilege list and collapses the one opened before it.
 */
package com.alsania.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.Medal;
import com.alsania.model.VipInfo;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipBoardAdapter extends BaseAdapter {

	ImageLoader imageLoader;
	private FoxMessageDao vipResources;

	private BaseActivity activity;
	private List<VipInfo> vipList;
	/**
	 * The privilege list and arrow of the last clicked header, shared across all rows so that a
	 * click on another row can collapse them.
	 */
	private View expandedPrivilegeList;

	private ImageView expandedArrow;

	/**
	 * Built rows indexed by list position; an entry stays null until its position is first shown.
	 */
	public List<View> cachedViews = new ArrayList<View>();

	private Handler handler;

	public VipBoardAdapter(BaseActivity context, List<VipInfo> showVipList,
			Handler handler) {
		this.activity = context;
		this.vipList = showVipList;
		imageLoader = ImageLoader.getInstance(context);
		vipResources = FoxMessageDao.getInstance();
		this.handler = handler;
	}

	/**
	 * Drops the data list and the row cache; after this call getCount returns 0.
	 */
	public void release() {
		vipList = null;
		if (cachedViews != null) {
			cachedViews.clear();
			cachedViews = null;
		}
	}

	/**
	 * Queues request 10080 with the product id, routing the reply to the given Handler when one
	 * was supplied, and then shows a progress dialog.
	 */
	public void buyProduct(int productId, String button) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("product_id", productId);
		if (handler != null) {
			activity.addTask(new ServiceRequest(10080,
					params), activity, handler);
		} else {
			activity.addTask(new ServiceRequest(10080,
					params), activity);
		}
		Utils.showProgressDialog(activity);
	}

	@Override
	public int getCount() {
		return vipList == null ? 0 : vipList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// Rows are stored at their position, so a non-null entry means this row was already built.
		if (cachedViews.size() > position && cachedViews.get(position) != null) {
			view = cachedViews.get(position);
		} else {
			view = View.inflate(activity, R.layout.vip_board_item, null);
			RelativeLayout vip = (RelativeLayout) view
					.findViewById(R.id.rl_vip);
			final TextView content = (TextView) view
					.findViewById(R.id.tv_vip_content_desc);
			final TextView content1 = (TextView) view
					.findViewById(R.id.tv_vip_content_desc1);
			final ImageView title_bg = (ImageView) view
					.findViewById(R.id.iv_vip_title_bg);
			final ImageView content_btn_bg = (ImageView) view
					.findViewById(R.id.iv_vip_content_btn_bg);
			final ImageView content_vip1_icon = (ImageView) view
					.findViewById(R.id.iv_vip_content_vip1_icon);
			GridView content_vip = (GridView) view
					.findViewById(R.id.gv_vip_content_vip);
			ImageView vip_btn_left = (ImageView) view
					.findViewById(R.id.iv_vip_btn_left);
			final TextView vip_tv_left = (TextView) view
					.findViewById(R.id.tv_vip_btn_left);
			ImageView vip_btn_right = (ImageView) view
					.findViewById(R.id.iv_vip_btn_right);
			final TextView vip_tv_right = (TextView) view
					.findViewById(R.id.tv_vip_btn_right);
			final LinearLayout vip_privilege_list = (LinearLayout) view
					.findViewById(R.id.ll_vip_privilege);

			// Expects at least one privilege and at least two products in this VipInfo, because
			// indexes 0 and 1 are read below without checks.
			final VipInfo vipInfo = vipList.get(position);

			// For this vip level, slots 0, 2 and 3 of getChatReplayContent are loaded as images
			// (icon, title background and button background), and slots 4 and 1 are shown as text.
			int vip_main = vipInfo.getVip();
			imageLoader.displayImage(
					vipResources.getChatReplayContent(vip_main, 0),
					content_vip1_icon);
			imageLoader.displayImage(
					vipResources.getChatReplayContent(vip_main, 2), title_bg);
			content.setText(vipResources.getChatReplayContent(vip_main, 4));
			content1.setText(vipResources.getChatReplayContent(vip_main, 1));
			content_vip.setVisibility(View.VISIBLE);
			PrivilegeAdapter adapter = new PrivilegeAdapter(vipList
					.get(position));
			content_vip.setAdapter(adapter);

			// A spare icon cell that is never added to the layout; it is used only to measure one
			// grid cell's height once the first privilege image has loaded or failed.
			final FrameLayout frameLayout = (FrameLayout) View.inflate(
					activity, R.layout.vip_privilege_icon, null);
			ImageView inner_icon = (ImageView) frameLayout
					.findViewById(R.id.iv_vip_privilege_icon1);
			// Both callbacks size the grid from that measured height: more than 7 privileges get
			// two cell heights, otherwise one. For example, 9 privileges with a 60 px cell give a
			// 120 px grid.
			ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					frameLayout.measure(0, 0);
					int h = frameLayout.getMeasuredHeight();
					ViewGroup.LayoutParams layoutParams = content_vip
							.getLayoutParams();
					if (vipInfo.getPerms().size() > 7) {
						layoutParams.height = h * 2;
					} else {
						layoutParams.height = h;
					}
					content_vip.setLayoutParams(layoutParams);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					// The bitmap is set before measuring so that the measured height includes the
					// loaded image.
					inner_icon.setImageBitmap(response.getBitmap());
					frameLayout.measure(0, 0);
					int h = frameLayout.getMeasuredHeight();
					ViewGroup.LayoutParams layoutParams = content_vip
							.getLayoutParams();
					if (vipInfo.getPerms().size() > 7) {
						layoutParams.height = h * 2;
					} else {
						layoutParams.height = h;
					}
					content_vip.setLayoutParams(layoutParams);
				}
			};
			imageLoader.displayImage(vipInfo.getPerms().get(0).getImage(),
					inner_icon, imageListener);

			// Each privilege gets an icon-and-description line, appended to the list that the
			// header toggles.
			int length = vipInfo.getPerms().size();
			for (int i = 0; i < length; i++) {
				View privilegeItem = View.inflate(activity, R.layout.vip_privilege_item,
						null);
				ImageView iv_vip_privilege_icon = (ImageView) privilegeItem
						.findViewById(R.id.iv_vip_privilege_icon);
				TextView tv_vip_privilege_desc = (TextView) privilegeItem
						.findViewById(R.id.tv_vip_privilege_desc);
				imageLoader.displayImage(vipInfo.getPerms().get(i).getImage(),
						iv_vip_privilege_icon);
				tv_vip_privilege_desc.setText(vipInfo.getPerms().get(i)
						.getDescription());

				vip_privilege_list.addView(privilegeItem);
			}

			// Both buttons share the slot 3 background image; only their texts and products
			// differ.
			imageLoader.displayImage(
					vipResources.getChatReplayContent(vipInfo.getVip(), 3),
					vip_btn_left);
			vip_tv_left.setText(vipInfo.getProducts().get(0).getButton());
			imageLoader.displayImage(
					vipResources.getChatReplayContent(vipInfo.getVip(), 3),
					vip_btn_right);
			vip_tv_right.setText(vipInfo.getProducts().get(1).getButton());

			vip_tv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buyProduct(vipInfo.getProducts().get(0).getProductId(),
							vipInfo.getProducts().get(0).getButton());
				}
			});
			vip_tv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buyProduct(vipInfo.getProducts().get(1).getProductId(),
							vipInfo.getProducts().get(1).getButton());
				}
			});

			vip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Collapses the previously expanded list when it belongs to another row, then
					// records this row as the expanded one before toggling it.
					if (expandedPrivilegeList != null && expandedArrow != null) {
						if (!expandedPrivilegeList.equals(vip_privilege_list)) {
							expandedPrivilegeList.setVisibility(View.GONE);
							expandedArrow
									.setImageResource(R.drawable.menublackarrow);
						}
					}
					expandedPrivilegeList = vip_privilege_list;
					expandedArrow = content_btn_bg;

					// isShown also checks ancestors, so a list inside a hidden parent counts as
					// collapsed and is opened.
					if (vip_privilege_list.isShown()) {
						vip_privilege_list.setVisibility(View.GONE);
						content_btn_bg
								.setImageResource(R.drawable.menublackarrow);
					} else {
						vip_privilege_list.setVisibility(View.VISIBLE);
						content_btn_bg
						.setImageResource(R.drawable.menublackarrowtobottom);
					}
				}
			});

			// Pads the cache with nulls so that set() has an index to write to: a cache of size 2
			// asked for position 4 first grows to 5 entries.
			while (cachedViews.size() <= position) {
				cachedViews.add(null);
			}
			cachedViews.set(position, view);
		}
		return view;
	}

	/**
	 * Feeds the icon grid from the same privilege list, recycling its cells through
	 * PrivilegeHolder.
	 */
	private class PrivilegeAdapter extends BaseAdapter {

		List<Medal> privileges;

		public PrivilegeAdapter(VipInfo vipInfo) {
			privileges = vipInfo.getPerms();
		}

		@Override
		public int getCount() {
			return privileges == null ? 0 : privileges.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrivilegeHolder holder;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.vip_privilege_icon, null);
				holder = new PrivilegeHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_vip_privilege_icon1);
				convertView.setTag(holder);
			} else {
				holder = (PrivilegeHolder) convertView.getTag();
			}
			imageLoader.displayImage(privileges.get(position).getImage(),
					holder.icon);
			return convertView;
		}

		public class PrivilegeHolder {
			ImageView icon;
		}

	}
}
