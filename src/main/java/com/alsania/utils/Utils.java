/*
 * Static helpers shared by every screen. Three static fields hold state: the application context,
 * filled by initContext or lazily by context(); the one progress dialog shown at a time; and the
 * time of the last accepted click. The dialog helpers build BaseDialog or NoticeDialog views and
 * report button presses through DialogResultListener. Dialogs and toasts must be shown on the UI
 * thread. The network, bitmap, date, text and validation helpers keep no state of their own.
 */
package com.alsania.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.database.RegionDao;
import com.alsania.model.City;
import com.alsania.model.Option;
import com.alsania.model.StatusResult;
import com.alsania.model.SystemInfo;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.StorActivity;
import com.alsania.view.ArmyAssembleDialog;
import com.alsania.view.ArmyAssembleSucceedDialog;
import com.alsania.view.BaseDialog;
import com.alsania.view.LoginNoteView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The app-wide static helpers: toasts, the shared progress dialog, login prompts, network state,
 * date and text formatting, bitmaps and the request key.
 */
public class Utils {
	/**
	 * Always the application context, never an activity, so this static field does not keep a
	 * closed screen in memory.
	 */
	private static Context appContext;
	/**
	 * Holds at most one dialog. The show methods replace it, and dismissProgressDialog sets it
	 * back to null.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Starts at 0, so the first click after launch is never taken as a double click.
	 */
	private static long lastClickTime;

	/** Keeps the application context for the helpers that take no context. */
	public static void initContext(Context context) {
		appContext = context.getApplicationContext();
	}

	private static Context context() {
		// Lazy fallback for helpers that run before initContext has been called.
		if (appContext == null) {
			appContext = ShowSelfApp.getInstance().getApplicationContext();
		}
		return appContext;
	}

	// Nothing in the code defines a condition that blocks the launch, so it is never blocked.
	public static boolean isLaunchBlocked() {
		return false;
	}

	/** The DES key of the "jsonstr" requests and their replies (NetworkClient and BaseRequest). */
	public static String getCryptoKey() {
		return SystemInfo.getInstance().getEncryptKey();
	}

	public static void showToast(Context context, String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, null, false, false);
	}

	public static void showProgressDialog(Context context, boolean cancelable) {
		showProgressDialog(context, null, cancelable, false);
	}

	/**
	 * One progress dialog is shared by the whole app: a new call replaces the one on screen. A null
	 * message shows "please wait".
	 */
	public static void showProgressDialog(Context context, String message, boolean cancelable,
			boolean canceledOnTouchOutside) {
		// A finishing activity can no longer add a dialog window, so the call does nothing in that
		// case.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		// The old dialog is closed before the field is overwritten, so a visible dialog is never
		// left without a reference.
		dismissProgressDialog(null);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message != null ? message : context.getString(R.string.please_wait));
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		try {
			progressDialog.show();
		} catch (RuntimeException e) {
			// A context that is not an activity cannot host the dialog.
			progressDialog = null;
		}
	}

	/** Dismisses the shared progress dialog; the context may be null. */
	public static void dismissProgressDialog(Context context) {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (RuntimeException e) {
				// Its window is already gone with its activity.
			}
			// The field is cleared even when dismiss throws, so the next show starts fresh.
			progressDialog = null;
		}
	}

	/** True when this click comes less than 500 ms after the last one. */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// Example: after an accepted click at 1000 ms, a click at 1300 ms gives 300 and returns
		// true without storing the time; a click at 1600 ms gives 600, returns false and is
		// stored. A clock set back makes the difference negative, and that counts as a normal
		// click.
		if (now - lastClickTime >= 0 && now - lastClickTime < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/** True for a visitor account (login type 4) or when nobody is logged in (-1). */
	public static boolean isGuest() {
		int loginType = LoginInfoStore.getInstance().getLoginType();
		return loginType == 4 || loginType == -1;
	}

	public static void showLoginDialog(Activity activity, com.sina.weibo.sdk.a.a.a_2 ssoHandler) {
		showLoginDialog(activity, 0, ssoHandler);
	}

	/** The login prompt: login, register, or QQ, Weibo or WeChat login; roomId returns to a room. */
	public static void showLoginDialog(Activity activity, int roomId, com.sina.weibo.sdk.a.a.a_2 ssoHandler) {
		// An activity that is finishing cannot host the login dialog.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		BaseDialog dialog = new BaseDialog();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		LoginNoteView loginView = new LoginNoteView(activity, dialog, roomId, ssoHandler);
		dialog.showDialog(activity, loginView.createView(), 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}

	/** Tells the user the session has ended; confirming sends the session-expired broadcast. */
	public static void showReLoginDialog(final Context context, String message) {
		// There is a single button: the right-hand text is null and its color 0, and touching
		// outside does not close the dialog, so only confirming closes it.
		showCustomDialog(context, null, message, context.getString(R.string.positive),
				context.getResources().getColor(R.color.custom_dialog_positive_btn), null, 0,
				new DialogResultListener() {
					@Override
					public void onResult(boolean isSucceed) {
						if (isSucceed) {
							// Whatever listens for this action handles the end of the session; the
							// "skip_to_page" extra is passed along as 1.
							Intent intent = new Intent("HAIXIU_SESSION_EXPIRED_ACTION");
							intent.putExtra("skip_to_page", 1);
							context.sendBroadcast(intent);
						}
					}
				}, false);
	}

	/** A privilege prompt; its positive button opens the VIP screen. */
	public static void showPromptDialog(final Context context, String prompt, String positive, String negative) {
		showCustomDialog(context, null, prompt, positive,
				context.getResources().getColor(R.color.custom_dialog_positive_btn), negative,
				context.getResources().getColor(R.color.custom_dialog_negative_btn),
				new DialogResultListener() {
					@Override
					public void onResult(boolean isSucceed) {
						if (isSucceed) {
							context.startActivity(new Intent(context, StorActivity.class).putExtra("enter_vip", true));
						}
					}
				}, true);
	}

	/** A notice with a left button (reports true) and an optional right button (reports false). */
	public static void showCustomDialog(Context context, String title, String message, String leftText,
			int leftColor, String rightText, int rightColor, DialogResultListener listener,
			boolean canceledOnTouchOutside) {
		// A do-nothing listener is used in its place, so NoticeDialog always has a listener to
		// call.
		if (listener == null) {
			listener = new DialogResultListener() {
				@Override
				public void onResult(boolean isSucceed) {
				}
			};
		}
		new NoticeDialog(context, listener, canceledOnTouchOutside).showDialog(title, message, leftText, leftColor,
				rightText, rightColor);
	}

	public static void showMassRoomInvite(Context context, String fromName, String roomName, int roomId) {
		BaseDialog dialog = new BaseDialog();
		ArmyAssembleDialog assembleDialog = new ArmyAssembleDialog(context, dialog, roomId, fromName, roomName);
		dialog.showDialog(context, assembleDialog.createView(), 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}

	public static void showMassRoomNotice(Context context, String note, String roomName, int roomId) {
		BaseDialog dialog = new BaseDialog();
		ArmyAssembleSucceedDialog noticeDialog = new ArmyAssembleSucceedDialog(context, dialog, roomId, note, roomName);
		dialog.showDialog(context, noticeDialog.createView(), 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network can be available but not yet connected; isNetworkConnected below asks the
		// stricter question. Having no active network gives false in both.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return NetworkUtils.getNetworkType(context) == 1;
	}

	/** True when no activity of the app is in the foreground. */
	public static boolean isBackground() {
		Context context = context();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list counts as being in the background.
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named after the package is checked; the loop stops at the first
			// match.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/**
	 * A circle cut from the centre of the bitmap when roundPx is 0, otherwise the whole bitmap with
	 * corners of radius roundPx.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Rect src;
		RectF dst;
		Bitmap output;
		// Any radius of 0 or below takes the circle path. Example: 200x100 gives size 100, left 50
		// and top 0, so the source rectangle is (50,0)-(150,100), drawn onto a 100x100 output with
		// radius 50.
		if (roundPx <= 0) {
			int size = Math.min(width, height);
			int left = (width - size) / 2;
			int top = (height - size) / 2;
			src = new Rect(left, top, left + size, top + size);
			dst = new RectF(0, 0, size, size);
			roundPx = size / 2f;
			output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} else {
			src = new Rect(0, 0, width, height);
			dst = new RectF(0, 0, width, height);
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The output is cleared to transparent, so pixels outside the rounded shape stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// The white rounded shape is drawn first and acts as the mask for the next draw.
		canvas.drawRoundRect(dst, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the white shape is already drawn, which cuts the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/** The bitmap scaled to width x height with corners of radius roundPx. */
	public static Bitmap getRoundedScaledBitmap(Bitmap bitmap, int roundPx, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Scaling happens only when both sizes are positive. roundPx is widened to float, and 0
		// still gives the circle crop.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return toRoundBitmap(bitmap, roundPx);
	}

	public static int getRotateDegree(int exifOrientation) {
		// All other EXIF values, including the flipped and the undefined ones, map to 0.
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * The image at url, kept in dir under a name made from the url: read from there when present,
	 * otherwise downloaded into it first.
	 */
	public static Bitmap loadBitmap(File dir, String url) throws IOException {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The cache name comes from the url, so a second call with the same url finds the same
		// file.
		File file = new File(dir, FileNameUtils.getFileName(url));
		// An empty file counts as missing, so a zero-length leftover is downloaded again.
		if (!file.exists() || file.length() == 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				// The partial file is deleted before rethrowing, so a later call does not decode a
				// truncated image.
				file.delete();
				throw e;
			} finally {
				// Both streams and the connection are closed whether the copy succeeds or fails.
				out.close();
				in.close();
				conn.disconnect();
			}
		}
		// decodeFile gives null when the cached bytes are not an image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** Opens the system cropper; the result comes back as request 111 in /myPhoto/croptemp. */
	public static void cropPhoto(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/myPhoto");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the cropper writes the image to the EXTRA_OUTPUT file rather
		// than putting it in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "croptemp")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 111);
	}

	/** Deletes the recorded media kept under the app folder. */
	public static void clearMediaCache() {
		File dir = new File(AppConstants.appDataDir + "/media");
		// listFiles gives null when the folder is missing. Only entries directly inside it are
		// deleted, and File.delete does not remove a subfolder that still has files.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static int getAge(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// If the birthday's day of the year has not been reached, one is taken off: 30 calendar
		// years apart with birth on day 200 and today on day 150 gives 29.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// A birthday in the future gives 0 rather than a negative age.
		return age < 0 ? 0 : age;
	}

	/**
	 * One entry per month, January first: from this day of the month on, the next sign in the list
	 * applies.
	 */
	private static final int[] constellationEdgeDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] constellations = { "摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女",
			"天秤", "天蝎", "射手" };

	/** The sign name without the trailing "座", which callers append. */
	public static String getConstellation(Date birthday) {
		if (birthday == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(birthday);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Example: December 23 gives month 11 with edge 22, and 23 >= 22 picks index (11 + 1) % 12
		// = 0, the first sign in the list; the modulo wraps December back to index 0.
		if (day >= constellationEdgeDays[month]) {
			return constellations[(month + 1) % 12];
		}
		return constellations[month];
	}

	/** A time as "刚刚", minutes or hours ago, or the date. */
	public static String formatTime(Date date) {
		if (date == null) {
			return "";
		}
		// A date in the future gives negative seconds, which falls into the first branch.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 3600) {
			return seconds / 3600 + "小时前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// DateFormatter takes seconds, so the milliseconds are divided by 1000.
			return DateFormatter.formatMonthDayTime(date.getTime() / 1000);
		}
		return DateFormatter.formatDate(date.getTime() / 1000);
	}

	/** Milliseconds as "HH:mm" for today, otherwise "MM-dd HH:mm". */
	public static String formatTimestamp(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(then.getTime());
		}
		return DateFormatter.formatMonthDayTime(millis / 1000);
	}

	/** A count of ten thousand and more as "1.2万"; other text comes back as it is. */
	public static String formatCount(String count) {
		try {
			// A null count throws in trim; the catch below takes it, and null comes back as "".
			long value = Long.parseLong(count.trim());
			if (value >= 10000) {
				// Example: 12345 gives 1.2345, which %.1f shows as "1.2万"; values below 10000 skip
				// this and come back as the text given.
				return String.format(Locale.getDefault(), "%.1f万", value / 10000f);
			}
		} catch (RuntimeException e) {
			// not a number
		}
		return count == null ? "" : count;
	}

	/** Null-safe text of a notification. */
	public static String formatText(String text) {
		return text == null ? "" : text;
	}

	/** The server's rich text (HTML) as displayable text. */
	public static CharSequence toDisplayText(String html) {
		return Html.fromHtml(html == null ? "" : html);
	}

	/** URL-decodes a url passed in a link or an extra; an undecodable url comes back unchanged. */
	public static String formatUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			// decode throws IllegalArgumentException for a broken escape such as "%zz"; that case
			// keeps the url as it is.
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		} catch (IllegalArgumentException e) {
			return url;
		}
	}

	/** The "activity" parameter appended to web pages: the name of the screen that opens them. */
	public static String getActivityParam(Context context) {
		return context.getClass().getSimpleName();
	}

	/** The smiley texts and their drawables: code is the drawable id, message the text. */
	public static List<StatusResult> getEmojiList(Context context, boolean forRoom) {
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		List<StatusResult> list = new ArrayList<StatusResult>();
		// The loop stops at the shorter of the two arrays, so an extra text or an extra drawable
		// is left out.
		for (int i = 0; i < texts.length && i < DrawableIds.drawableIds.length; i++) {
			list.add(new StatusResult(DrawableIds.drawableIds[i], texts[i]));
		}
		return list;
	}

	public static StateListDrawable getSelectorDrawable(int pressedId, int normalId) {
		Context context = context();
		StateListDrawable drawable = new StateListDrawable();
		Drawable pressed = context.getResources().getDrawable(pressedId);
		Drawable normal = context.getResources().getDrawable(normalId);
		// StateListDrawable uses the first state set that matches, so the empty set must come last
		// as the catch-all. Pressed and selected share one image.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_selected }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	/** Shows text with the characters from start to end in color ("#rrggbb"). */
	public static void setTextSpanColor(TextView textView, String color, String text, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// A range outside the text, or an empty one, is skipped and the text is shown uncolored. A
		// bad color string still makes parseColor throw.
		if (start >= 0 && end <= text.length() && start < end) {
			builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
	}

	/** The city of a "province-city" location, or null when it cannot be read. */
	public static String getCityName(String location) {
		if (TextUtils.isEmpty(location) || !location.contains("-")) {
			return null;
		}
		try {
			// The number after the first "-" is the city id: "3-45" looks up city 45. A
			// non-numeric id or a failed lookup ends in the catch and gives null.
			City city = RegionDao.getCity(Integer.parseInt(location.split("-")[1]));
			return city == null ? null : city.getName();
		} catch (Exception e) {
			return null;
		}
	}

	/** The address at a position; "" when it cannot be looked up. Blocks, so call off the UI thread. */
	public static String getAddress(String latitude, String longitude) {
		try {
			Geocoder geocoder = new Geocoder(context(), Locale.CHINA);
			List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude),
					Double.parseDouble(longitude), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder builder = new StringBuilder();
				// getMaxAddressLineIndex is inclusive, hence <=. The lines are joined with no
				// separator.
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					builder.append(address.getAddressLine(i));
				}
				return builder.toString();
			}
		} catch (Exception e) {
			DebugLog.logDebug("Utils", "getAddress: " + e);
		}
		return "";
	}

	private static final String[][] countries = { { "中国", "86" }, { "香港", "852" }, { "澳门", "853" },
			{ "台湾", "886" }, { "美国", "1" }, { "加拿大", "1" }, { "英国", "44" }, { "日本", "81" },
			{ "韩国", "82" }, { "新加坡", "65" }, { "马来西亚", "60" }, { "澳大利亚", "61" } };

	/** Countries for the phone number: label is the name, count the calling code. */
	public static List<Option> getCountryList() {
		List<Option> list = new ArrayList<Option>();
		for (String[] country : countries) {
			Option option = new Option();
			option.setLabel(country[0]);
			// The calling code is stored twice, as an int in count and as text in value. The
			// United States and Canada share code 1.
			option.setCount(Integer.parseInt(country[1]));
			option.setValue(country[1]);
			list.add(option);
		}
		return list;
	}

	/** The version check: a feedback request of type 2, answered under 10031. */
	public static ServiceRequest createVersionCheckTask() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", 2);
		params.put("note", "");
		return new ServiceRequest(10031, params);
	}

	/** Stores whether a newer build exists ("1"); the settings screen marks its update row with it. */
	public static void handleVersionInfo(Context context, String isNewAndroid, boolean toastIfNewest) {
		// "1" and "true" in any case mean an update exists. Anything else, null included, counts
		// as up to date.
		boolean needUpdate = "1".equals(isNewAndroid) || "true".equalsIgnoreCase(isNewAndroid);
		AppPrefs.saveNeedUpdate(needUpdate, context);
		if (!needUpdate && toastIfNewest) {
			showToast(context, context.getString(R.string.already_newest_versions));
		}
	}

	/** The Base64 channel code from the manifest's "channel" meta-data, or null. */
	public static String getChannelCode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get("channel");
				// Meta-data values need not be strings, so the value is turned into text with
				// toString.
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logDebug("Utils", "getChannelCode: " + e);
		}
		return null;
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback has an empty versionName, so callers reading it get "" and not null.
			PackageInfo info = new PackageInfo();
			info.versionName = "";
			return info;
		}
	}

	/** The device's Android id, the fallback when the phone gives no device id. */
	public static String getDefaultDeviceId() {
		String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		// The fixed fallback is used when the platform gives no id.
		return TextUtils.isEmpty(id) ? "000000000000000" : id;
	}

	/** An id made once for this installation and kept in the preferences. */
	public static String getUniqueId() {
		SharedPreferences prefs = context().getSharedPreferences("system_info", Context.MODE_PRIVATE);
		String id = prefs.getString("unique_id", null);
		if (id == null) {
			// Removing the dashes leaves 32 hex characters. commit writes at once, so a second
			// call reads the stored id back and does not make a new one.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("unique_id", id).commit();
		}
		return id;
	}

	public static boolean isNumeric(String text) {
		// ASCII digits only: "-1", "1.5" and "" all give false.
		return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
	}

	/** Login names: 4 to 18 letters, digits or underscores. */
	public static boolean isValidAccount(String account) {
		return account != null && account.matches("[A-Za-z0-9_]{4,18}");
	}

	/** Passwords: 6 to 20 visible ASCII characters, no spaces. */
	public static boolean isValidPassword(String password) {
		// The range 0x21 to 0x7E leaves out the space (0x20) and control characters.
		return password != null && password.matches("[\\x21-\\x7E]{6,20}");
	}
}
