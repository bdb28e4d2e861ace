/*
 * Lays out media as rows of two cards, with row sizing and click behaviour chosen by
 * currentMediaType. In type 1 a leading add card opens the recorder and media cards of type 2 open
 * the player. In type 3 a tap returns the chosen MediaInfo to the calling activity and finishes
 * it. getCount and getView share one cell numbering: getCount turns cells into rows of two, and
 * getView maps a row back to item indexes. The click handlers read showData at tap time, so
 * setShowData should be called before cards can be tapped.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.MediaInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.ui.MediaActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.StorageUtil;

import java.util.List;

/**
 * Show 页面
 * 
 */
public class ShowListAdapter extends BaseAdapter {

	/**
	 * Login preferences singleton; its isWifi flag decides whether the add card asks for
	 * confirmation before opening the recorder when Wi-Fi is not connected.
	 */
	private LoginInfoStore settings;
	private List<MediaInfo> items;
	/**
	 * Display width in pixels read once at construction; used only to size the two cards through
	 * itemParams.
	 */
	private int screenWidth;
	/** 加载或显示图片 **/
	private ImageLoader imageLoader;
	/**
	 * Supplied by setShowData; the click handlers read the max video count and room id from it.
	 */
	private UserPageInfo showData;
	private Activity activity;
	/**
	 * 1 puts an add card before the media, 2 lists media that open the player, and 3 lists media
	 * whose tap is returned as the activity result. Any other value makes getCount report no rows.
	 */
	private int currentMediaType;

	public ShowListAdapter(Activity applicationContext, int currentMediaType) {
		this.activity = applicationContext;
		this.currentMediaType = currentMediaType;
		settings = LoginInfoStore.getInstance();
		screenWidth = applicationContext.getWindowManager().getDefaultDisplay()
				.getWidth();
		imageLoader = ImageLoader.getInstance(applicationContext
				.getApplicationContext());
		itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each card is half the screen wide less 10 px and half the screen tall. For example, a
		// 1080 px screen gives 530 x 540 px cards. One params object is shared by both cards of
		// every row.
		itemParams.width = screenWidth / 2 - 10;
		itemParams.height = screenWidth / 2;
	}

	public void setShowData(UserPageInfo userPageInfo) {
		this.showData = userPageInfo;
	}

	public void setItems(List<MediaInfo> items) {
		this.items = items;
		ShowListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		// Counts cells, not rows: type 1 adds one cell for the add card. For example, type 1 with
		// 4 items gives 5 cells.
		if (items != null)
			if (currentMediaType == 1)
				count = items.size() + 1;
			else if (currentMediaType == 2 ||
					currentMediaType == 3)
				count = items.size();
		// Each row holds two cells, so the cell count is halved and rounded up: 5 cells give 3
		// rows, and 4 cells give 2.
		if (count % 2 == 0)
			count = count / 2;
		else {
			count = count / 2 + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself because a row spans up to two items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ShowViewHolder {
		RelativeLayout leftItem, rightItem;
		ImageView leftImage, rightImage, leftIcon, rightIcon,
				leftCommentIcon, rightCommentIcon;
		LinearLayout mediaLayout;
		TextView leftNote, rightNote;
		TextView leftDuration, rightDuration, leftPraiseNum,
				leftCommentNum, rightPraiseNum, rightCommentNum;
	}

	/**
	 * Created in the constructor and applied to both cards only when a row view is first inflated.
	 */
	LinearLayout.LayoutParams itemParams;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowViewHolder holder;
		if (convertView == null) {
			holder = new ShowViewHolder();
			convertView = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_list_item, null);
			holder.leftItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_show_item1);
			holder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.ll_media_show);
			holder.leftImage = (ImageView) convertView
					.findViewById(R.id.iv_show_image1);
			holder.leftIcon = (ImageView) convertView
					.findViewById(R.id.iv_show_icon1);
			holder.leftCommentIcon = (ImageView) convertView
					.findViewById(R.id.iv_show_comment1);
			holder.leftDuration = (TextView) convertView
					.findViewById(R.id.tv_duration1);
			holder.leftNote = (TextView) convertView
					.findViewById(R.id.tv_note1);
			holder.leftPraiseNum = (TextView) convertView
					.findViewById(R.id.tv_parese_num1);
			holder.leftCommentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_num1);

			holder.rightItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_show_item2);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.iv_show_image2);
			holder.rightDuration = (TextView) convertView
					.findViewById(R.id.tv_duration2);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.iv_show_icon2);
			holder.rightCommentIcon = (ImageView) convertView
					.findViewById(R.id.iv_show_comment2);
			holder.rightNote = (TextView) convertView
					.findViewById(R.id.tv_note2);
			holder.rightPraiseNum = (TextView) convertView
					.findViewById(R.id.tv_parese_num2);
			holder.rightCommentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_num2);

			// Sizing runs once per inflated row; recycled rows already carry these params.
			holder.leftItem.setLayoutParams(itemParams);
			holder.rightItem.setLayoutParams(itemParams);

			convertView.setTag(holder);
		} else {
			holder = (ShowViewHolder) convertView.getTag();
		}
		// keyl is the number of the row's first cell. In type 1 cell k shows item k - 1 because
		// cell 0 is the add card; in the other types cell k shows item k.
		int keyl = position * 2;
		if (currentMediaType == 1) {
			// In type 1 the left cell shows item keyl - 1; for example, row 2 gives keyl 4, with
			// item 3 on the left and item 4 on the right. The test also admits keyl 0, which is
			// the add card.
			if (keyl - 1 < items.size()) {
				// Cell 0 is the add card. The media overlay, type icon, comment icon and note are
				// hidden and the duration is cleared so that a recycled row shows none of an
				// earlier item's data. Its listener gets a null media.
				if (keyl == 0) {
					holder.leftItem.setVisibility(View.VISIBLE);
					holder.mediaLayout.setVisibility(View.GONE);
					holder.leftIcon.setVisibility(View.GONE);
					holder.leftCommentIcon.setVisibility(View.GONE);
					holder.leftNote.setVisibility(View.GONE);
					holder.leftDuration.setText("");
					holder.leftImage.setImageResource(R.drawable.add_video_bg);
					holder.leftImage.setTag(R.color.transparent, null);
					holder.leftItem
							.setOnClickListener(new ShowClickListener(null));
				} else {
					// Shows again the views the add card hid, because this row view may be a
					// recycled add-card row.
					holder.leftItem.setVisibility(View.VISIBLE);
					holder.mediaLayout.setVisibility(View.VISIBLE);
					holder.leftIcon.setVisibility(View.VISIBLE);
					holder.leftCommentIcon.setVisibility(View.VISIBLE);
					MediaInfo media = items.get(keyl - 1);
					// Media type 1 gets the audio icon; any other type gets
					// praise_media_button_image.
					if(media.getType() == 1){
						holder.leftIcon.setBackgroundResource(R.drawable.audio);
					}else{
						holder.leftIcon
						.setBackgroundResource(R.drawable.praise_media_button_image);
					}
					// An empty or null note hides the note view instead of leaving blank text.
					if(!TextUtils.isEmpty(media.getNote())){
						holder.leftNote.setVisibility(View.VISIBLE);
						holder.leftNote.setText(media.getNote());
					}else{
						holder.leftNote.setVisibility(View.GONE);
					}
					
					// The counts are joined to an empty string to turn them into text; an int
					// passed to TextView.setText is read as a string resource id.
					holder.leftPraiseNum.setText(media.getPraiseCount()+"");
					holder.leftCommentNum.setText(media.getCommentCount()+"");
					imageLoader
							.displayImage(media.getThumbUrl(), holder.leftImage);
					holder.leftDuration.setText(media.getDuration());
					holder.leftItem
							.setOnClickListener(new ShowClickListener(media));
				}
			} else {
				holder.leftItem.setVisibility(View.GONE);
			}
			// The right cell of row r shows item 2r. When 2r reaches the size, the row has an odd
			// cell count and the right card is hidden.
			if (keyl < items.size()) {
				holder.rightItem.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				if(media.getType() == 1){
					holder.rightIcon.setBackgroundResource(R.drawable.audio);
				}else{
					holder.rightIcon
					.setBackgroundResource(R.drawable.praise_media_button_image);
				}
				if(!TextUtils.isEmpty(media.getNote())){
					holder.rightNote.setVisibility(View.VISIBLE);
					holder.rightNote.setText(media.getNote());
				}else{
					holder.rightNote.setVisibility(View.GONE);
				}
				holder.rightPraiseNum.setText(media.getPraiseCount()+"");
				holder.rightCommentNum.setText(media.getCommentCount()+"");
				imageLoader.displayImage(media.getThumbUrl(),
						holder.rightImage);
				holder.rightDuration.setText(media.getDuration());
				holder.rightItem
						.setOnClickListener(new ShowClickListener(media));
			} else {
				holder.rightItem.setVisibility(View.GONE);
			}
		} else if (currentMediaType == 2) {
			if (keyl < items.size()) {
				holder.leftItem.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				if(media.getType() == 1){
					holder.leftIcon.setBackgroundResource(R.drawable.audio);
				}else{
					holder.leftIcon
					.setBackgroundResource(R.drawable.praise_media_button_image);
				}
				if(!TextUtils.isEmpty(media.getNote())){
					holder.leftNote.setVisibility(View.VISIBLE);
					holder.leftNote.setText(media.getNote());
				}else{
					holder.leftNote.setVisibility(View.GONE);
				}
				holder.leftPraiseNum.setText(media.getPraiseCount()+"");
				holder.leftCommentNum.setText(media.getCommentCount()+"");
				imageLoader
						.displayImage(items.get(keyl).getThumbUrl(),
								holder.leftImage);
				holder.leftDuration.setText(media.getDuration());
				holder.leftItem
						.setOnClickListener(new ShowClickListener(media));
			} else {
				holder.leftItem.setVisibility(View.GONE);
			}
			if (keyl + 1 < items.size()) {
				holder.rightItem.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl + 1);
				if(media.getType() == 1){
					holder.rightIcon.setBackgroundResource(R.drawable.audio);
				}else{
					holder.rightIcon
					.setBackgroundResource(R.drawable.praise_media_button_image);
				}
				if(!TextUtils.isEmpty(media.getNote())){
					holder.rightNote.setVisibility(View.VISIBLE);
					holder.rightNote.setText(media.getNote());
				}else{
					holder.rightNote.setVisibility(View.GONE);
				}
				holder.rightPraiseNum.setText(media.getPraiseCount()+"");
				holder.rightCommentNum.setText(media.getCommentCount()+"");
				imageLoader.displayImage(items.get(keyl + 1).getThumbUrl(),
						holder.rightImage);
				holder.rightDuration.setText(media.getDuration());
				holder.rightItem
						.setOnClickListener(new ShowClickListener(media));
			} else {
				holder.rightItem.setVisibility(View.GONE);
			}
		} else {
			if (keyl < items.size()) {
				holder.leftItem.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				if(!TextUtils.isEmpty(media.getNote())){
					holder.leftNote.setVisibility(View.VISIBLE);
					holder.leftNote.setText(media.getNote());
				}else{
					holder.leftNote.setVisibility(View.GONE);
				}
				holder.leftPraiseNum.setText(media.getPraiseCount()+"");
				holder.leftCommentNum.setText(media.getCommentCount()+"");
				imageLoader
						.displayImage(items.get(keyl).getThumbUrl(),
								holder.leftImage);
				holder.leftDuration.setText(media.getDuration());
				holder.leftItem
						.setOnClickListener(new ShowResultClickListener(media));
			} else {
				holder.leftItem.setVisibility(View.GONE);
			}
			if (keyl + 1 < items.size()) {
				holder.rightItem.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl + 1);
				if(!TextUtils.isEmpty(media.getNote())){
					holder.rightNote.setVisibility(View.VISIBLE);
					holder.rightNote.setText(media.getNote());
				}else{
					holder.rightNote.setVisibility(View.GONE);
				}
				holder.rightPraiseNum.setText(media.getPraiseCount()+"");
				holder.rightCommentNum.setText(media.getCommentCount()+"");
				imageLoader.displayImage(items.get(keyl + 1).getThumbUrl(),
						holder.rightImage);
				holder.rightDuration.setText(media.getDuration());
				holder.rightItem
						.setOnClickListener(new ShowResultClickListener(media));
			} else {
				holder.rightItem.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * A null media marks the add card; a non-null one marks a media card.
	 */
	private class ShowClickListener implements View.OnClickListener {

		private MediaInfo media;

		public ShowClickListener(MediaInfo media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			// Only rl_show_item1, the left card that holds the add card, is acted on here.
			if (media == null)
				switch (v.getId()) {
				case R.id.rl_show_item1:
					// Recording needs mounted external storage; without it only a toast is shown.
					if (StorageUtil.isSdCardMounted()) {
						// Opens MediaActivity at once when Wi-Fi is connected or the stored isWifi
						// preference is off. Otherwise a dialog asks first: its positive button
						// starts the same activity with the same max_video extra, and its negative
						// button only dismisses it.
						if (Utils.isWifiConnected(activity.getApplicationContext())
								|| !settings.isWifi()) {
							Intent intent = new Intent(activity
									.getApplicationContext(),
									MediaActivity.class);
							intent.putExtra("max_video",
									showData.getMaxVideo());
							activity.startActivity(intent);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							builder.setMessage(R.string.not_found_wifi);
							builder.setPositiveButton(
									R.string.positive,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
                                                DialogInterface dialog,
                                                int which) {
											Intent intent = new Intent(
													activity
															.getApplicationContext(),
													MediaActivity.class);
											intent.putExtra("max_video",
													showData.getMaxVideo());
											activity.startActivity(intent);
										}
									});
							builder.setNegativeButton(
									R.string.negative,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
                                                DialogInterface dialog,
                                                int which) {
										}
									});
							builder.create().show();
						}
					} else
						Utils.showToast(activity.getApplicationContext(), R.string.no_sdcard);
					break;
				default:
					break;
				}
			else {
				// Only media of type 2 open PlayerActivity, passing the room id as userId and the
				// adapter's type; other media types do nothing on tap. The player is started for
				// result with request code 301, so the hosting activity's onActivityResult
				// receives it.
				if(media.getType() == 2){
					Intent intent = new Intent(activity, PlayerActivity.class);
					intent.putExtra("videoId", media.getMediaId());
					intent.putExtra("userId", showData.getRoomId());
					intent.putExtra("currentMediaType", currentMediaType);
					activity.startActivityForResult(intent, 301);
				}
			}
		}
	}
	
	/**
	 * Used for picking: the tapped MediaInfo is put in the result intent under mediaInfo,
	 * RESULT_OK is set, and the activity finishes, returning control to whatever started it for a
	 * result.
	 */
	private class ShowResultClickListener implements View.OnClickListener {

		private MediaInfo media;

		public ShowResultClickListener(MediaInfo media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mediaInfo", media);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

}
