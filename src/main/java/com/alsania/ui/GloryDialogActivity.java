/*
 * Shows a share or star dialog built from a serialized map plus bitmaps cached on disk, and on a
 * target tap shares a composed picture to QQ weibo, Weixin or Sina weibo. onCreate fills shareData
 * and opens the dialog, and GloryClickListener maps the tapped button to a share code.
 * downloadAndShare fetches a logo on a worker thread and posts back through the handler to compose
 * and save the picture, then onShareBitmap dispatches on the code. shareImagePath is shared state,
 * set only after the save, and read later by the QQ and Sina upload paths. The listener callbacks
 * at the end move progress dialogs and toasts onto the main thread.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.image.ImageSaver;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.OAuthException;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.share.weixin.WeixinShare.WeixinShareListener;
import com.alsania.utils.DialogFactory;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

// 荣耀榜分享弹框
public class GloryDialogActivity extends BaseActivity implements WeixinShareListener,LoginListener,ShareManager.ShareListener{
	/**
	 * Created with the activity on the main thread, so work posted from the download thread runs
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	private BaseDialog shareDialog;
	private ShareManager shareHelper;
	private int shareType;//分享类型
	private HashMap<Object, Object> shareData;//分享数据:图片、用户、分享内容
	/**
	 * Written only after the composed JPEG is saved, so the QQ and Sina uploads that read it must
	 * run after that save.
	 */
	private String shareImagePath;
	private Tencent tencent;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the QQ sign-in started by ShareManager.loginQq finish; the
		// Sina object exists only after a Sina tap, hence the null check.
		tencent.onActivityResult(requestCode, resultCode, data);
		if (weiboShareApi != null)
			weiboShareApi.a(requestCode, resultCode, data);
	}
	/**
	 * Extra "what" picks the dialog (1 gives the star dialog, anything else including the default
	 * 0 gives the share dialog); extra "data" must hold a HashMap, since cached images are written
	 * into it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		final Intent intent = getIntent();
		shareType = intent.getIntExtra("what", 0);
		shareData = (HashMap<Object, Object>) intent.getSerializableExtra("data");
		shareHelper = new ShareManager(this, this, "");
		// Each bitmap is read from the app cache dir by file name, and a missing file gives null;
		// image2 is put only when present, so that key is absent rather than null.
		Bitmap bg=loadCachedBitmap("bg_image");
		Bitmap title=loadCachedBitmap("title_image");
		Bitmap userImage1=loadCachedBitmap("image0");
		Bitmap  userImage2=loadCachedBitmap("image1");
		shareData.put("image_bg", bg);
		shareData.put("image_title", title);
		shareData.put("image1", userImage1);
		if(null!=userImage2)
		shareData.put("image2", userImage2);
		showGloryDialog();
	}
	/**
	 * Returns null when the file does not exist or BitmapFactory cannot decode it.
	 */
	private Bitmap loadCachedBitmap(String fileName){
		File file =new File(getCacheDir(),fileName);
		Bitmap bm=null;
		if(file.exists())
		bm=BitmapFactory.decodeFile(file.getAbsolutePath());
		return bm;
	}
	protected void onResume() {
		super.onResume();
	};
	protected void onPause() {
		super.onPause();
	};
	public void init() {};
	@Override
	public void refresh(Object... params) {
		int action = (Integer) params[0];
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];
		if (data != null) {
			Integer statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String message = (String) data.get(ApiEndpoints.messageKey);
		}
		// Whatever the action or response, the activity unregisters from RequestDispatcher on
		// every refresh.
		RequestDispatcher.unregisterActivity(this);
	}
	private void showGloryDialog(){
		if(shareType==1){
			shareDialog = DialogFactory.createStarDialog(this,new GloryClickListener(), shareData);
		}else{
			// 分享弹框
			shareDialog = DialogFactory.createShareDialog(this,new GloryClickListener(), shareData);
		}
		// A dialog that could not be built ends the activity at once instead of leaving it without
		// a view.
		if (shareDialog == null) {
		    finish();
		}
	}
	// 监听分享相关点击事件
	private class GloryClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			 // These codes are what onShareBitmap dispatches on; an id outside the switch leaves
			 // 0, which matches no target there.
			 int wh = 0;
			 switch (v.getId()) {  
			 case R.id.bt_qwb:
				 wh = 2;
				 break;
			 case R.id.bt_wx_frineds:
				 wh = 3;
				 break;
			 case R.id.bt_wx:
				 wh = 4;
				 break;
			 case R.id.bt_sina:  
				 wh = 5;
				 break;//分享到新浪微博  
			 case R.id.bt_cancle:
				shareDialog.cancel();
				GloryDialogActivity.this.finish();// 取消，关闭分享框
				break;  
			 case R.id.imageView1:	 
				 try {
					 // Tapping the first avatar opens the card of entry 0 in the "users" JSON
					 // array, and imageView2 below uses entry 1; a parse failure only logs and
					 // keeps the dialog open.
					 JSONArray jsonUsers=new JSONArray((String)shareData.get("users"));
					 Intent cardIntent=new Intent(GloryDialogActivity.this, CardActivity.class);
					 cardIntent.putExtra("id", jsonUsers.optJSONObject(0).optInt("fuid"));
					 startActivity(cardIntent);
					 shareDialog.cancel();
					 GloryDialogActivity.this.finish();// 取消，关闭分享框
				 } catch (JSONException e) {
					e.printStackTrace();
				 }
				 break;  
			 case R.id.imageView2:
				 try {
					 JSONArray jsonUsers=new JSONArray((String)shareData.get("users"));
					 Intent cardIntent=new Intent(GloryDialogActivity.this, CardActivity.class);
					 cardIntent.putExtra("id", jsonUsers.optJSONObject(1).optInt("fuid"));
					 startActivity(cardIntent);		
					 shareDialog.cancel();
					 GloryDialogActivity.this.finish();// 取消，关闭分享框
				 } catch (JSONException e) {
					e.printStackTrace();
				 }
				 break;  
		 }

		 // Cancel and both avatars already closed or left the dialog, so only the share buttons
		 // reach the download.
		 if(v.getId()!=R.id.bt_cancle&&v.getId()!=R.id.imageView1&&v.getId()!=R.id.imageView2){
			 View contentView = shareDialog.getContentView();
			 downloadAndShare(contentView, wh);
		 }
	}
	}
	/**
	 * Sends the composed picture to the tapped target, as the luck share does: 2 QQ weibo after
	 * the QQ sign-in, 3 Weixin moments, 4 a Weixin chat, 5 Sina weibo after its sign-in.
	 */
	private void onShareBitmap(int type, Bitmap bitmap) {
		shareHelper.setContent((String) shareData.get("share_content"));
		if (type == 2) {
			ShareManager.loginQq(tencent, this, new Runnable() {
				public void run() {
					shareHelper.shareToQqWeibo(shareImagePath);
				}
			}, null);
		} else if (type == 3 || type == 4) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] image = out.toByteArray();
			// the thumbnail is sampled down one step per 30720 bytes of the picture
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A 100000-byte JPEG gives 100000 / 30720 = 3, and the decoder rounds sample sizes
			// down to a power of two, so it acts as 2; anything under 30720 bytes gives 0, which
			// Math.max raises to 1.
			options.inSampleSize = Math.max(1, image.length / 30720);
			ByteArrayOutputStream thumb = new ByteArrayOutputStream();
			BitmapFactory.decodeByteArray(image, 0, image.length, options).compress(Bitmap.CompressFormat.JPEG, 90, thumb);
			WeixinShare weixin = WeixinShare.getInstance(this);
			weixin.setActivity(this);
			weixin.initApi(this);
			weixin.setListener(this);
			// The first argument is 1 for moments (code 3) and 0 for a chat (code 4); the
			// thumbnail and the full JPEG are sent together.
			weixin.shareImage(type == 3 ? 1 : 0, null, thumb.toByteArray(), image);
		} else if (type == 5) {
			// Sina sign-in result arrives through onActivityResult, then onLoginCompleted or
			// onAlreadyLoggedIn uploads the saved picture.
			weiboShareApi = ShareManager.authorizeSina(this, this);
		}
	}
	private void downloadAndShare(final View anchor, final int type) {
		// The progress dialog shown here is dismissed on every path: in the posted runnable on
		// success, or by dismissProgressLater on a null logo, an empty URL or an exception.
		Utils.showProgressDialog(this);
		// 开线程从网络下载
		new Thread() {
			public void run() {
				String logo_image = (String)shareData.get("share_image");
				// "share_image" holds the logo URL; a null or empty value skips the download
				// entirely.
				if (!TextUtils.isEmpty(logo_image)) {
					try {
						// 图片的下载地址
						URL url = new URL(logo_image);
						InputStream is = url.openStream();
						final Bitmap logo = BitmapFactory.decodeStream(is);
						is.close();
						if (logo != null) {
							handler.post(new Runnable() {
								public void run() {
									Utils.dismissProgressDialog(GloryDialogActivity.this);
									// The drawing cache of layout_bg captures the dialog as it is
									// shown, and ImageSaver.coverBottom merges it with the logo;
									// view access is why this runs in the posted runnable.
									View view = anchor.findViewById(R.id.layout_bg);
									view.setDrawingCacheEnabled(true);
									final Bitmap bitmap = ImageSaver.coverBottom(view.getDrawingCache(), logo);
									// 分享图片保存本地
									File imageFile = new File(getCacheDir(), "glory.jpg");
									try {
										FileOutputStream fos = new FileOutputStream(imageFile);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.close();
										shareImagePath = imageFile.getAbsolutePath();
										onShareBitmap(type, bitmap);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							dismissProgressLater();
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgressLater();
					}
				} else {
					dismissProgressLater();
				}
			}
		}.start();	
	}

	private void dismissProgressLater() {
		// Called from the download thread, so the dismissal is posted to the main thread.
		handler.post(new Runnable() {
			public void run() {
				Utils.dismissProgressDialog(GloryDialogActivity.this);
			}
		});
	}

	/**
	 * Set only by a Sina tap and passed each activity result while non-null.
	 */
	private com.sina.weibo.sdk.a.a.a_2 weiboShareApi;
	@Override
	public void onAlreadyLoggedIn(WeiboLoginManager weiboHelper){
		// Content is set again because this callback can arrive after the sign-in activity
		// returns; the upload reads shareImagePath saved before the sign-in.
		shareHelper.setContent((String)shareData.get("share_content"));
		try {
			Utils.showProgressDialog(this,getString(R.string.shareing_sina),false, true);
			shareHelper.shareToSinaWeibo(shareImagePath);
		} catch (OAuthException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onLoginCompleted(WeiboLoginManager weiboHelper) {
		// A fresh sign-in is handled exactly like an existing one.
		onAlreadyLoggedIn(weiboHelper);
	}
	
	@Override
	public void onShareSuccess(final String message,final Integer statusCode){		
		// Share results may arrive off the main thread, so dialog and toast work is posted; only
		// success also calls shareCallBack with the status code.
		handler.post(new Runnable() {
			public void run() {
				Utils.dismissProgressDialog(GloryDialogActivity.this);
				Utils.showToast(getApplicationContext(), message);
				shareCallBack(statusCode, GloryDialogActivity.this, 0,1);
			}
		});
	}
	@Override
	public void onShareError(final String message,final Integer statusCode){
		handler.post(new Runnable() {		
			public void run() {
				Utils.dismissProgressDialog(GloryDialogActivity.this);
				Utils.showToast(getApplicationContext(), message);
				
			}
		});
	}
	@Override
	public void onFailure() {
		// These SDK callbacks use runOnUiThread for the same reason: onStart2 shows progress,
		// onFailure hides it, and onBusy only shows the shareing_wait toast.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Utils.dismissProgressDialog(GloryDialogActivity.this);
			}
		});
	}
    
	@Override
	public void onStart2() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Utils.showProgressDialog(GloryDialogActivity.this);
			}
		});
	}
	@Override
	public void onBusy() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.shareing_wait, Toast.LENGTH_SHORT).show();				
			}
		});
	}
}
