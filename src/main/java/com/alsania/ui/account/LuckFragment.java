/*
 * Loads a list of people for a luck feature, pages through their avatars with fortune text, and
 * offers sharing, chat and a profile card for the person on screen. onCreateView schedules
 * startLoadingAnimation, which sends request 10119 through the host activity. The reply comes back
 * on handler into onLuckResult, which stores persons and calls showPersons to build indicator dots
 * and attach the pager adapter. Page changes refresh currentPerson, uid and the texts, and
 * recordLuck counts each person once. Sharing downloads an overlay on a worker thread, composes a
 * screenshot on the UI thread and opens a share dialog. Setting handler to null in onDestroy makes
 * later callbacks skip their work, since they check it first.
 */
package com.alsania.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.image.ImageSaver;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.OAuthException;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.ServiceRequest;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;
import com.tencent.tauth.Tencent;
import com.sina.weibo.sdk.a.a.a_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own pager, view clicks, image sharing, Weibo login and the share
 * manager; these callbacks all read the shared currentPerson, uid and sharePicPath fields.
 */
public class LuckFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener,WeixinShare.WeixinShareListener,LoginListener,ShareManager.ShareListener{
    /**
     * Assigned only when the Sina share button is chosen; onActivityResult forwards results to it
     * while it is non-null.
     */
    private a_2 oauthWeibo;
	private Button navButton;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnim;
	private Context context;
	/**
	 * Set only from a successful 10119 reply; LuckPagerAdapter reads it for both count and items,
	 * so the adapter is attached only after this holds at least one entry.
	 */
	private JSONArray persons;
	private LuckPagerAdapter luckPagerAdapter;
	private ViewPager vp;
	private TextView fortuneText,descText;
	private RadioGroup radioGroup;
	private BaseActivity act;
	/**
	 * Id of the person on the current page; chat, recordLuck and the page's card link use it.
	 */
	private int uid;
	private Tencent tencent;
	private JSONObject currentPerson;
	private int shareType;
	/**
	 * Absolute path of the last saved share screenshot; null until a save succeeds, and a failed
	 * save leaves the previous value in place. The Weibo shares send this file.
	 */
	private String sharePicPath;
	private ShareManager shareManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseActivity, otherwise this cast throws.
		act = (BaseActivity) getActivity();
		context = act.getApplicationContext();
		tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		luckPagerAdapter = new LuckPagerAdapter(getChildFragmentManager());
		shareManager = new ShareManager(context, this, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Looked up in the activity's layout, not this fragment's; onResume hides it every time
		// the fragment resumes.
		navButton = (Button) act.findViewById(R.id.btn_nav_right);
		View rootView = inflater.inflate(R.layout.luck_layout, null, false);
		loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
		loadingImage.setOnClickListener(this);
		// Requires the iv_loading image to carry an AnimationDrawable, or the cast fails.
		loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
		vp = (ViewPager) rootView.findViewById(R.id.viewpager);
		vp.setOnPageChangeListener(this);
		fortuneText = (TextView) rootView.findViewById(R.id.tv_luck_value);
		descText = (TextView) rootView.findViewById(R.id.tv_desc);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		rootView.findViewById(R.id.tv_luckshare).setOnClickListener(this);
		rootView.findViewById(R.id.tv_luckgift).setOnClickListener(this);
		rootView.findViewById(R.id.tv_luckchat).setOnClickListener(this);
		// Starts loading 200 ms after the view is created; the null check skips the start if
		// loadingAnim has already been cleared by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingAnim != null) {
					startLoadingAnimation();
				}
			}
		}, 200);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cleared first so that handleMessage and every later post from worker threads or share
		// callbacks does nothing.
		handler=null;
		WeixinShare.getInstance(act).release();
		WeixinShare.resetInstance();
		super.onDestroy();
		vp.removeAllViews();
		loadingImage.setImageBitmap(null);
		loadingAnim = null;
	}

	/**
	 * Restarts the animation from its first frame, then sends request 10119 with empty parameters.
	 * The reply reaches handler as a Message whose what is the request id and whose obj is the
	 * result map.
	 */
	private void startLoadingAnimation() {
	    if (loadingAnim.isRunning()) {
	        loadingAnim.stop();
        }
		loadingAnim.start();
		ServiceRequest req = new ServiceRequest(10119, new HashMap<Object, Object>());
        act.addTask(req, context, handler);
	}

	@Override
	public void onResume() {
		super.onResume();
		navButton.setVisibility(View.GONE);
	}

	/****** 以下3个成员方法是实现ViewPager的OnPageChangeListener*****/
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		int count = radioGroup.getChildCount();
		for(int i=0; i<count; i++) {
			((RadioButton)radioGroup.getChildAt(i)).setChecked(false);
		}
		((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
		// The page index is used as-is for the radio child and for persons; both have the same
		// length because showPersons adds one button per person.
		currentPerson = persons.optJSONObject(position);
		uid = currentPerson.optInt("uid");
		fortuneText.setText(currentPerson.optString("fate_ind"));
		descText.setText(currentPerson.optString("fate_desc"));
	    // Runs for every page change, but recordLuck counts a person only the first time.
	    recordLuck();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_luckshare:
			this.shareScreenshot();
			break;
		case R.id.tv_luckchat:
		    // Opens a chat with the person on screen; the autosend text is description, luck
		    // label, fortune value and alert string joined in that order, and type is fixed at 24.
		    Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("fuid", uid);
			bundle.putString("favatar", currentPerson.optString("avatar"));
			bundle.putString("fnickname", currentPerson.optString("nickname"));
			bundle.putString("autosend",descText.getText()+getString(R.string.luck_value)+fortuneText.getText()+getString(R.string.luck_value_alert));
			bundle.putInt("f_gender", currentPerson.optInt("gender"));
			bundle.putInt("type", 24);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// Tapping the loading image retries only while the animation exists and is not running;
		// after a successful load loadingAnim is null and the image is disabled.
		case R.id.iv_loading:
		    if (loadingAnim != null && !loadingAnim.isRunning()) {
		        startLoadingAnimation();
            }
		    break;
		}
	}
	
	/**
	 * Receives args as (request id, result map, arg1); only index 0 and 1 are read. The isAdded
	 * guard matters because the success path calls getView.
	 */
	public void onLuckResult(Object... args) {
	    if (isAdded()) {
	        HashMap<String,Object> data = (HashMap<String, Object>) args[1];
	        int requestId = (Integer) args[0];
	        if (data != null) {
	            Integer status = (Integer) data.get(ApiEndpoints.statusCodeKey);
	            String msg = (String) data.get(ApiEndpoints.messageKey);
	            switch (requestId) {
	            case 10119:
	                if (loadingAnim != null) {
	                    loadingAnim.stop();
	                }
	                // Status 0 means success; any other status shows the server message and
	                // re-enables the image so the user can retry.
	                if (status == 0) {
	                    persons = (JSONArray) data.get("persons");
	                    // An empty or missing list keeps the loading layout visible and only shows
	                    // a toast.
	                    if (persons != null && persons.length() > 0) {
	                        this.getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
	                        this.getView().findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
	                        this.getView().findViewById(R.id.layout_action).setVisibility(View.VISIBLE);
	                        loadingImage.setEnabled(false);
	                        loadingImage.setImageBitmap(null);
	                        // Nulling loadingAnim marks loading as done, which turns off the retry
	                        // tap and the delayed start.
	                        loadingAnim = null;
	                        showPersons();
	                    } else {
	                        Utils.showToast(context, R.string.luck_alert);
	                    }
	                } else {
	                    loadingImage.setEnabled(true);
	                    Utils.showToast(context, msg);
	                }
	                break;
	            default:
	                break;
	            }
	        } else {
	            // A null result map ends the request without a message but allows a retry.
	            loadingImage.setEnabled(true);
	        }
	    }
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; messages from addTask are passed
	 * on to onLuckResult while the field is still set.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                onLuckResult(msg.what, msg.obj, msg.arg1);
            }
        }
	};
	
	private void showPersons() {
		if (!isAdded()) {
			return ;
		}
	    if (persons == null || persons.length() <= 0) {
			return ;
		}
	 
	    radioGroup.removeAllViews();
		// One 10 dp square params object is shared by every indicator dot.
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 10.0F), DensityUtils.dip2px(context, 10.0F));
		int count = persons.length();
		for (int i = 0; i < count; i++) {
			RadioButton rb = new RadioButton(context);
			// An empty BitmapDrawable replaces the default radio mark, so only the ridao_state
			// background shows the selected state.
			rb.setButtonDrawable(new BitmapDrawable());
			rb.setBackgroundResource(R.drawable.ridao_state);
			rb.setLayoutParams(params);
			radioGroup.addView(rb);
		}
		// ViewPager does not call onPageSelected for the first page when an adapter is set, so
		// page 0's state is applied here by hand. For example, three persons give three dots with
		// the first one checked.
		RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
		rb.setChecked(true);
		vp.setAdapter(luckPagerAdapter);
		currentPerson = persons.optJSONObject(0);
		uid = currentPerson.optInt("uid");
		fortuneText.setText(currentPerson.optString("fate_ind"));
		descText.setText(currentPerson.optString("fate_desc"));
		recordLuck();
	}
	
	/**
	 * The overlay image is downloaded off the main thread, and all view work is posted back
	 * through the handler. If the stored address is empty or the image fails to decode, only the
	 * progress dialog is dismissed; a failed download also shows a network error.
	 */
	private void shareScreenshot() {
		Utils.showProgressDialog(act);
		new Thread() {
			public void run() {
				// Reads the overlay image address stored under key 135 and "showself".
				String replay = FoxMessageDao.getInstance().getChatReplayByKey(135, "showself");
				DebugLog.logInfo("LuckFragment", replay);
				if (!TextUtils.isEmpty(replay)) {
					
					try {
						// The network read runs here, on the worker thread; any failure falls
						// through to the catch and the network-error toast.
						URL url = new URL(replay);
						InputStream in = url.openStream();
						final Bitmap overlay = BitmapFactory.decodeStream(in);
						in.close();
						if (overlay != null) {
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Utils.dismissProgressDialog(null);
										View rootView = LuckFragment.this.getView().findViewById(R.id.content_layout);
										// The indicator dots are hidden only while the drawing
										// cache is captured, so they are left out of the shared
										// image.
										radioGroup.setVisibility(View.GONE);
										rootView.setDrawingCacheEnabled(true);
										Bitmap bitmap = rootView.getDrawingCache(true);
										// ImageSaver.concatVertical combines the screenshot of
										// content_layout with the downloaded overlay into the
										// bitmap that is saved and shared.
										bitmap = ImageSaver.concatVertical(bitmap, overlay);
										radioGroup.setVisibility(View.VISIBLE);
										
										try {
											// The same cache file name is overwritten by each
											// share, written at full JPEG quality.
											File tmpFile = new File(context.getCacheDir(), "luck_pic.jpg");
								        	FileOutputStream out = new FileOutputStream(tmpFile);
								        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								        	out.close();
								        	LuckFragment.this.sharePicPath = tmpFile.getAbsolutePath();
								        } catch (Exception e) {
								        	e.printStackTrace();
								        }
								        
								        // A bottom-aligned, full-width dialog; the Qzone option is
								        // hidden by hiding its parent row, and touching outside
								        // closes the dialog.
								        final Dialog dialog = new Dialog(act, R.style.dialog);
								        ShareClickListener listener = new ShareClickListener(dialog, bitmap);
								        View inflate = View.inflate(context, R.layout.share_layout, null);
										inflate.findViewById(R.id.share_other).setOnClickListener(listener);
										inflate.findViewById(R.id.share_wx).setOnClickListener(listener);
										inflate.findViewById(R.id.share_sina).setOnClickListener(listener);
										((View)inflate.findViewById(R.id.share_qzone).getParent()).setVisibility(View.GONE);
										inflate.findViewById(R.id.bt_cancle).setOnClickListener(listener);
										inflate.findViewById(R.id.share_qwb).setOnClickListener(listener);
										
										dialog.setContentView(inflate);
										dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
								        dialog.getWindow().setGravity(Gravity.BOTTOM);
								        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
								        dialog.setCanceledOnTouchOutside(true);
								        dialog.show();
									}
									
								});
							}
						} else {
							dismissProgressLater(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgressLater(true);
					}
				} else {
					dismissProgressLater(false);
				}
			}
		}.start();
	}

	/**
	 * Dismisses the progress dialog on the handler's thread; failed is true only for exceptions,
	 * so an empty address or an undecodable image closes the dialog without a toast.
	 */
	private void dismissProgressLater(final boolean failed) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.dismissProgressDialog(null);
					if (failed) {
						Utils.showToast(context, R.string.network_cannot_use);
					}
				}
			});
		}
	}
	
	/**
	 * Shares the current description plus a fixed suffix, together with the saved screenshot at
	 * sharePicPath.
	 */
	private void shareLuckText() {
		shareManager.setContent(descText.getText() + getString(R.string.luck_share_content));
		shareManager.shareToQqWeibo(sharePicPath);
	}
	/**
	 * Created once per share dialog; it encodes the combined bitmap to full-quality JPEG bytes and
	 * registers this fragment as the Weixin share listener.
	 */
	private class ShareClickListener implements View.OnClickListener {
		private Dialog dialog;
		private byte[] originJpegData;
		private byte[] compressedJpegData;
		
		public ShareClickListener(Dialog dialog, Bitmap bitmap) {
			this.dialog = dialog;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			originJpegData = out.toByteArray();
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			WeixinShare.getInstance(act).initApi(null);
			WeixinShare.getInstance(act).setListener(LuckFragment.this);
		}
		
		private void compressImage() {
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        // Picks a sample size of one step per 30720 bytes of the original JPEG, with a minimum
	        // of 1. For example, 153600 bytes gives 5, and the decoder applies the nearest lower
	        // power of two, 4; 20000 bytes gives 0, which is raised to 1. The reduced image is
	        // re-encoded at quality 90.
	        opt.inSampleSize = originJpegData.length/30720;
	        if (opt.inSampleSize < 1) {
	        	opt.inSampleSize = 1;
			}
	        Bitmap bitmap = BitmapFactory.decodeByteArray(originJpegData, 0, originJpegData.length, opt);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	        compressedJpegData = out.toByteArray();
	        try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

		@Override
		public void onClick(View v) {
			// The dialog closes on any button, including cancel, which has no case below.
			dialog.cancel();
			switch (v.getId()) {
			case R.id.share_other:
				compressImage();
				shareType = 3;
				// The two Weixin buttons differ only in the first argument of shareImage and in
				// the shareType value they set.
				WeixinShare.getInstance(act).shareImage(1, null, compressedJpegData, originJpegData);
				break;
			case R.id.share_sina:
				// The returned object is kept so that onActivityResult can pass the authorization
				// result to it; sharing then continues in onLoginCompleted or onAlreadyLoggedIn.
				oauthWeibo = ShareManager.authorizeSina(act, LuckFragment.this);
				break;
			case R.id.share_wx:
				compressImage();
				shareType = 4;
				WeixinShare.getInstance(act).shareImage(0, null, compressedJpegData, originJpegData);
				break;
			case R.id.share_qwb:
			    // Shares the text only after the QQ login completes.
			    ShareManager.loginQq(tencent, act, new Runnable() {

                    @Override
                    public void run() {
                        shareLuckText();
                    }
			    }, null);
			    break;
			}
		}
		
	}
	/**
	 * Reads persons on every call, so it works only once persons is non-null.
	 */
	private class LuckPagerAdapter extends FragmentStatePagerAdapter {

		public LuckPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return persons.length();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the person's big_avatar address and uid.
			return LuckPageFragment.newInstance(persons.optJSONObject(position).optString("big_avatar"), persons.optJSONObject(position).optInt("uid"));
		}
	}
	/**
	 * Static, with its data passed in arguments, so the pager can recreate pages from their saved
	 * state.
	 */
	public static class LuckPageFragment extends Fragment {
	    private ImageView imageView;
	    
	    public static LuckPageFragment newInstance(String url, int uid) {
	    	LuckPageFragment pageFragment = new LuckPageFragment();
	    	Bundle bundle = new Bundle();
	    	bundle.putString("url", url);
	    	bundle.putInt("uid", uid);
	    	pageFragment.setArguments(bundle);
	        return pageFragment;
	    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			String url = getArguments().getString("url");
			imageView = new ImageView(getActivity());
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens that person's card, with the uid passed as "id".
					Intent intent = new Intent(getActivity(), CardActivity.class);
					intent.putExtra("id", getArguments().getInt("uid"));
					startActivity(intent);
				}
			});
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance(getActivity()).displayImage(url,imageView);
			return imageView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops the displayed image when the page fragment is destroyed.
			imageView.setImageBitmap(null);
		}
	    
		
	}
	/**
	 * Posted through handler, so the toast and shareCallBack are skipped once the fragment has
	 * been destroyed.
	 */
	@Override
	public void onShareSuccess(final String msg, final Integer platfromType) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(context, msg);
					act.shareCallBack(platfromType, act, 0, 1);
				}
			});
		}
	}
	@Override
	public void onShareError(final String msg, final Integer platfromType) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(context, msg);
				}
			});
		}
	}
	/**
	 * Unlike the share callbacks, this and the next two use runOnUiThread, so they still run after
	 * handler has been cleared.
	 */
	@Override
	public void onFailure() {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Utils.dismissProgressDialog(null);
			}
		});
	}
	@Override
	public void onStart2() {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Utils.showProgressDialog(act);
			}
		});
	}
	@Override
	public void onBusy() {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, R.string.shareing_wait, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Uses the same text as the QQ share; a failed Weibo share is only logged.
	 */
	@Override
	public void onAlreadyLoggedIn(final WeiboLoginManager weiboLoginManager) {
		shareManager.setContent(descText.getText() + getString(R.string.luck_share_content));
		try {
			shareManager.shareToSinaWeibo(sharePicPath);
		} catch (OAuthException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A fresh login takes the same share path as an existing one.
	 */
	@Override
	public void onLoginCompleted(WeiboLoginManager weiboLoginManager) {
		onAlreadyLoggedIn(weiboLoginManager);
	}	
	/**
	 * Passes results to the QQ SDK every time, and to the Weibo authorizer only after the Sina
	 * option was used.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tencent.onActivityResult(requestCode, resultCode, data);
        if (oauthWeibo!=null) {
			oauthWeibo.a(requestCode, resultCode, data);
		}
    }
	/**
	 * Counts each (current user, person) pair once: a flag of 0 means not yet seen, so the stored
	 * luck count is decremented, the pair is flagged, and a notificationNumAction broadcast is
	 * sent. For example, a count of 5 becomes 2 after viewing three new people, and revisiting any
	 * of them changes nothing.
	 */
	private void recordLuck() {
        int myid = AppPrefs.getUserInfo(getActivity()).getUserId();
        int flag = AppPrefs.getLuckFlag(myid, uid);
        if(flag == 0){
            int num = AppPrefs.getLuckNum(myid);
            num--;
            AppPrefs.saveLuckNum(myid, num);
            AppPrefs.saveLuckFlag(myid, uid);
            Intent intent = new Intent();
            intent.setAction(AppConstants.notificationNumAction);
            act.sendBroadcast(intent);
        }
    }
}
