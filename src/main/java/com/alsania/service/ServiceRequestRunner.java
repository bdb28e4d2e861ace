/*
 * Executes one ServiceRequest as a Runnable and reports its outcome through an Android Handler.
 * run() switches on the request's integer code, pulls typed values out of its parameter map, and
 * calls the matching method on the ApiClient singleton, or NetworkClient.postForm for code -1001.
 * In most cases the returned map goes to sendResult. sendResult tags the map with the request's
 * activityName, posts it as a Message whose what is the request code, then removes the request
 * from RequestDispatcher. Any exception thrown while reading parameters or calling the client
 * becomes an error map with status -1000 and the network_cannot_use string, delivered the same
 * way.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hailang.ui.R;
import com.alsania.model.SystemInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.net.NetworkClient;
import com.alsania.utils.DebugLog;

import java.util.Date;
import java.util.HashMap;

/**
 * One instance is bound to a single request: the three fields are assigned only in the constructor
 * and only read afterwards, so the runner carries no state between calls beyond the monitor that
 * sendResult locks.
 */
public class ServiceRequestRunner implements Runnable {

	/**
	 * The request being executed: its getCode() selects the branch in run and also becomes
	 * Message.what, and its getParams() map supplies every argument read below.
	 */
	private ServiceRequest task;
	/**
	 * Checked only inside sendResult; run performs the network call whether or not this is null.
	 */
	private Handler handler;
	/**
	 * Passed to most ApiClient calls and used for the error string in run's catch.
	 */
	private Context appContext;
	/**
	 * The context argument must be non-null because getApplicationContext is called on it at once;
	 * the handler may be null.
	 */
	public ServiceRequestRunner(Context context,
			Handler handler, ServiceRequest task) {
		this.task = task;
		this.handler = handler;
		// The application context lives as long as the process, so keeping it instead of the
		// passed context does not hold the caller's context reachable while the request runs.
		this.appContext = context.getApplicationContext();
	}

	/**
	 * The object must be a HashMap, because it is cast so activityName can be added; a null or
	 * non-map result throws here. When called from run's switch, that exception reaches run's
	 * catch, which sends the error map instead. Every call in this class passes 0 as arg1. The
	 * lock is on this runner only, so it does not order messages coming from different runners.
	 */
	public synchronized void sendResult(ServiceRequest request, Object object,
			int arg1) {
		Message msg;
		// With no handler the result is dropped, and RequestDispatcher.removeRequest is not reached for
		// this request either.
		if (handler!=null) {
			msg = new Message();
			// Using the request code as what lets the handler tell which kind of request a map
			// answers, including the error map built in run's catch.
			msg.what = request.getCode();
			((HashMap) object).put("activityName", request.getParams().get("activityName"));
			msg.obj = object;
			msg.arg1 = arg1;
			// sendMessage only queues the message; handleMessage runs later on the handler's
			// Looper thread, possibly after this method has returned.
			handler.sendMessage(msg);
			// The request is taken out of RequestDispatcher only after its result has been queued,
			// so it stays registered there if anything before this point throws.
			RequestDispatcher.removeRequest(request);
		}
	}
	/**
	 * Each branch reads its arguments with unchecked casts, so a parameter of the wrong type
	 * throws ClassCastException, and a missing or null Integer read into an int throws
	 * NullPointerException on unboxing. Both are caught at the end and turn into the error result,
	 * so a caller that forgets a required key sees the network error message, not a crash.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// A single try covers every branch, so a parameter error, an exception from ApiClient or
		// NetworkClient, or a failure inside sendResult all end in the same catch.
		try {
			// Codes fall into several numeric ranges; the order of the case labels does not
			// matter, but each code may appear only once.
			switch (task.getCode()) {
			
			// Unlike the other branches, this one goes through NetworkClient rather than
			// ApiClient, with a fixed URL.
			case -1001: // 请求支付
			{
				// The string sent is whatever the caller stored under "appver"; no parsing or
				// checking happens here, and a missing key sends null.
				String payjsonStr = (String) task.getParams().get("appver");
				DebugLog.logDebug("showself", "payjsonStr=========" + payjsonStr);
				String payurl =  "http://aaa.com";

				// postForm is declared to return Object; sendResult casts it to HashMap, so any
				// other returned type makes the ClassCastException path in run's catch send the
				// error map.
				Object orderStatus = NetworkClient.postForm(payurl, payjsonStr);

				sendResult(task, orderStatus, 0);
			}
			break;
			case 1000: {
				String account = (String) task.getParams().get("account");
				String password = (String) task.getParams().get("password");
				// roomid is required: an absent key unboxes null and the whole login is reported
				// as the -1000 error without calling ApiClient.
				int roomid = (Integer) task.getParams().get(
						"roomid");
				HashMap<?, ?> login = ApiClient.getInstance().login(account,
						password, roomid, appContext);
				sendResult(task, login, 0);
				break;
			}
			// Makes the same getUsersByArea call as code 10111, reading the same two keys.
			case 1001: {
				int areaId = (Integer) task.getParams().get(
						"area_id");
				int gender = (Integer) task.getParams().get("gender");
				HashMap<?, ?> nearuser = ApiClient.getInstance()
						.getUsersByArea(areaId, gender,appContext);
				sendResult(task, nearuser, 0);
				break;
			}
			case 1002: {
				// containsKey only guards an absent key. For example, {subcategory: null} passes
				// containsKey, the cast gives null, unboxing throws NullPointerException, and the
				// handler gets the -1000 error map instead of a list. An absent key gives 0.
				int subcategory = task.getParams().containsKey("subcategory") ?(Integer) task.getParams().get("subcategory"):0;
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				int gender = task.getParams().containsKey("gender")?(Integer) task.getParams().get("gender"):0;
				int category = (Integer) task.getParams().get("category");
				int type = (Integer) task.getParams().get("type");
				int areaId = task.getParams().containsKey("area_id")?(Integer) task.getParams().get("area_id"):0;
				int cityid = (Integer) task.getParams().get("city");
				// getUserList takes startindex and recordnum first, then gender, category,
				// subcategory, type, area and city, which differs from the order the values are
				// read in.
				HashMap<?, ?> userList = ApiClient.getInstance().getUserList( startindex,recordnum,gender, category,subcategory, type,areaId,cityid , appContext);
				sendResult(task, userList, 0);
				break;
			}

			// nickname, gender and figureurl_2 are read only when type is 2; for any other type
			// they stay null and are passed to thirdPartyLogin as null. account, accesstoken and
			// expiretime are read in every case.
			case 1003: {
				int register = (Integer) task.getParams().get(
						"type");
				int roomid = (Integer) task.getParams().get(
						"roomid");
				String account = null;
				String accesstoken = null;
				String nickname = null;
				String gender = null;
				long expiretime = 0;
				String figureUrl = null;
				if (register == 2) {
					nickname = (String) task.getParams().get(
							"nickname");
					gender = (String) task.getParams().get("gender");
					figureUrl = (String) task.getParams().get("figureurl_2");
				}
				account = (String) task.getParams().get("account");
				accesstoken = (String) task.getParams().get(
						"accesstoken");
				// The value must be stored as a Long: an Integer under expiretime throws
				// ClassCastException, and an absent key throws NullPointerException when unboxed
				// to long.
				expiretime = (Long) task.getParams()
						.get("expiretime");
				HashMap<?, ?> login = ApiClient.getInstance().thirdPartyLogin(
						register, account, accesstoken, expiretime, nickname,
						gender, figureUrl,roomid, appContext);
				sendResult(task, login, 0);
				break;
			}
			case 1004: {
				int fuid = (Integer) task.getParams().get(
						"fuid");
				HashMap<?, ?> friendInfo = ApiClient.getInstance().getFriendInfo(fuid, appContext);
				sendResult(task, friendInfo, 0);
				break;
			}
			case 1005: {
				// These reads test get() != null instead of containsKey, so a key present with a
				// null value also falls back: aid and type become -1, duration 0, and the strings
				// null.
				int aid = task.getParams().get("aid")!=null?(Integer) task.getParams().get("aid"):-1;
				int type = task.getParams().get("type")!=null?(Integer) task.getParams().get("type"):-1;
				String tags = task.getParams().get("tags")!=null?(String) task.getParams().get("tags"):null;
				// The cast applies before the comparison, so this is still a null test on the raw
				// value; a present non-Integer value throws ClassCastException.
				int duration =(Integer) task.getParams().get("duration")!=null?(Integer) task.getParams().get("duration"):0;//语音时长
				String audiopath = task.getParams().get("audiopath")!=null?(String) task.getParams().get("audiopath"):null;//语音文件路径
				String note =task.getParams().get("note")!=null?(String) task.getParams().get("note"):null;
				// imagePath has no fallback: an absent key passes null to uploadAudio.
				String imagepath = (String)task.getParams().get("imagePath");
				// uploadAudio takes note and imagepath first and appContext last; code 10045 calls
				// it with type fixed at 0.
				HashMap<?, ?> audio = ApiClient.getInstance().uploadAudio(note, imagepath,aid, type, tags, audiopath,duration, appContext);
				sendResult(task, audio, 0);
				break;
			}case 1006: {
				// Codes 1006, 1009 and 10013 read the same four keys and make the same
				// updateProfile call.
				UserPageInfo info = (UserPageInfo) task.getParams().get("userInfo");
				String new_password = (String) task.getParams().get("password");
				String old_password = (String) task.getParams().get("old_password");
				String imageurl = (String) task.getParams().get("imagePath");
				HashMap<?,?> updateProfile = ApiClient.getInstance().updateProfile(info, new_password, old_password, imageurl, appContext);
				sendResult(task, updateProfile, 0);
				break;
			}case 1007: {
				String keyword = (String) task.getParams().get("keyword");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// searchUsers always receives 0 here; nothing in the parameters changes it.
				int serverUrl =  0;
				HashMap<?, ?> searchResult = ApiClient.getInstance().searchUsers(keyword,startindex, recordnum,serverUrl , appContext);
				sendResult(task, searchResult, 0);
				break;
			}case 1008: {
				String type = (String) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				String subcategory = (String) task.getParams().get("subcategory");
				// act_id and roomid become -1 when their keys are absent.
				int act_id = task.getParams().containsKey("act_id")?(Integer) task.getParams().get("act_id"):-1;
				int roomid = task.getParams().containsKey("roomid")?(Integer) task.getParams().get("roomid"):-1;
				HashMap<?, ?> activityList = ApiClient.getInstance().getActivityList(type, startindex,recordnum, subcategory,act_id,roomid , appContext);
				sendResult(task, activityList, 0);
				break;
			}case 1009:{
				UserPageInfo info = (UserPageInfo) task.getParams().get("userInfo");
				String new_password = (String) task.getParams().get("password");
				String old_password = (String) task.getParams().get("old_password");
				String imageurl = (String) task.getParams().get("imagePath");
				HashMap<?, ?> updateProfile = ApiClient.getInstance().updateProfile(info, new_password, old_password, imageurl, appContext);
				sendResult(task, updateProfile, 0);
				break;
			}case 1010:{
				int pid = (Integer) task.getParams().get("pid");
				// fuid and act_id stay boxed Integers, so an absent key passes null to payGift
				// rather than a number; act_id is read from the key "actid", not "act_id".
				Integer fuid =task.getParams().containsKey("fuid") ? (Integer) task.getParams().get("fuid"):null;
				Integer act_id=task.getParams().containsKey("actid") ? (Integer) task.getParams().get("actid"):null;
				// An absent money key sends 0.
				int money = task.getParams().containsKey("money")?(Integer) task.getParams().get("money"):0;
				HashMap<?,?> payGift = ApiClient.getInstance().payGift(pid,fuid,act_id,money, appContext);
				sendResult(task, payGift, 0);
				break;
			}case 1011:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				int gender = (Integer) task.getParams().get("gender");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> friends = ApiClient.getInstance().getFriendRecords(fuid, type, gender, startindex,recordnum, appContext);
				sendResult(task, friends, 0);
				break;
			}
			case 1012:{
				int startindex = (Integer) task.getParams().get("startindex");
				// Follows the same reads and getUserList call as code 1002, with the same defaults
				// of 0 for subcategory, gender and area.
				int subcategory = task.getParams().containsKey("subcategory") ?(Integer) task.getParams().get("subcategory"):0;
				int recordnum = (Integer) task.getParams().get("recordnum");
				int gender = task.getParams().containsKey("gender")?(Integer) task.getParams().get("gender"):0;
				int category = (Integer) task.getParams().get("category");
				int type = (Integer) task.getParams().get("type");
				if (task.getParams().containsKey("area_id"))
				{
					int areaid = (Integer) task.getParams().get("area_id");
				}
				// As in 1002, area_id is optional here and an absent key gives 0.
				int areaId = task.getParams().containsKey("area_id")?(Integer) task.getParams().get("area_id"):0;
				int cityid = (Integer) task.getParams().get("city");
				HashMap<?, ?> userList = ApiClient.getInstance().getUserList(startindex,recordnum,gender, category,subcategory, type,areaId,cityid, appContext);
				sendResult(task, userList, 0);
				break;
			}case 10013:{
				UserPageInfo info = (UserPageInfo) task.getParams().get("userInfo");
				String new_password = (String) task.getParams().get("password");
				String old_password = (String) task.getParams().get("old_password");
				String imageurl = (String) task.getParams().get("imagePath");
				HashMap<?, ?> updateProfile = ApiClient.getInstance().updateProfile(info, new_password, old_password, imageurl, appContext);
				sendResult(task, updateProfile, 0);
				break;
			}case 10014:{
				int fuid = (Integer) task.getParams().get("fuid");
				int category = (Integer) task.getParams().get("category");
				HashMap<?, ?> friendCategory = ApiClient.getInstance().getFriendCategory(fuid, category, appContext);
				sendResult(task, friendCategory, 0);
				break;
			}case 10015:{
				int fuid = (Integer) task.getParams().get("fuid");
				int  type = (Integer) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoListByType(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}case 10016:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// Same as code 10015 except that the type is fixed at 2 instead of being read from
				// the parameters.
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoListByType(fuid, 2, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}case 10017:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?, ?> userPhotoList = ApiClient.getInstance().getUserPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, userPhotoList, 0);
				break;
			}case 10018:{
				int fuid = (Integer) task.getParams().get("fuid");
				// Here type must be a String, while code 10017 reads it as an Integer; the caller
				// has to store the type that matches the code.
				String type = (String) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?, ?> photoList = ApiClient.getInstance().getPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoList, 0);
				break;
			}case 10019:{
				int fuid = (Integer) task.getParams().get("fuid");
				String type = (String) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// getPhotoListByCategory takes the type last, after startindex and recordnum.
				HashMap<?, ?> photoList = ApiClient.getInstance().getPhotoListByCategory(fuid, startindex, recordnum, type, appContext);
				sendResult(task, photoList, 0);
				break;
			}case 10020:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// getFriendPhotoList also takes the Integer type last.
				HashMap<?, ?> photoList = ApiClient.getInstance().getFriendPhotoList(fuid, startindex, recordnum, type, appContext);
				sendResult(task, photoList, 0);
				break;
			}case 10021:{
				int pid = (Integer) task.getParams().get("pid");
				String type = (String) task.getParams().get("type");
				String note = (String) task.getParams().get("note");
				// fuid and proid use different guards. With {fuid: null, proid: null}, fuid
				// becomes 0, but proid passes containsKey, unboxes null and sends the error map.
				// Only an absent proid gives 0.
				int fuid = task.getParams().get("fuid") != null ? (Integer) task.getParams().get("fuid") : 0;
				int proid = task.getParams().containsKey("proid") ? (Integer) task.getParams().get("proid"):0;
				// The fourth argument of reportPhoto is always 0 here; codes 10027, 10028 and
				// 10046 use the same method with fixed type strings.
				HashMap<?, ?> reportPhoto = ApiClient.getInstance().reportPhoto(pid, type, note, 0, fuid, proid, appContext);
				sendResult(task, reportPhoto, 0);
				break;
			}case 10022:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// Codes 10022 to 10026 differ only in this fixed type string, one each of showoff,
				// praisephoto, visit, love and showoff4act, passed to getPhotoList.
				String type = "showoff";
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}case 10023:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				String type = "praisephoto";
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}case 10024:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				String type = "visit";
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}case 10025:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				String type = "love";
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}
			case 10026:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				String type = "showoff4act";
				HashMap<?, ?> photoListByType = ApiClient.getInstance().getPhotoList(fuid, type, startindex, recordnum, appContext);
				sendResult(task, photoListByType, 0);
				break;
			}case 10027:{
				// Reuses reportPhoto with a fixed type string, a null note and zeros for the three
				// numeric arguments; only pid comes from the parameters.
				String type = "deleteimage";
				int pid = (Integer) task.getParams().get("pid");
				HashMap<?, ?> deleteimage = ApiClient.getInstance().reportPhoto(pid, type, null, 0, 0, 0,	appContext);
				sendResult(task, deleteimage, 0);
				break;
			}case 10028:{
				// Like 10027 but with its own type string and a note taken from the parameters.
				String type = "reportimage";
				int pid = (Integer) task.getParams().get("pid");
				String note = (String) task.getParams().get("note");
				HashMap<?, ?> reportImage = ApiClient.getInstance().reportPhoto(pid, type, note, 0, 0, 0,	appContext);
				sendResult(task, reportImage, 0);
				break;
			}case 10029:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// Same method as code 1011, but type and gender are fixed at 0 and only fuid and
				// paging come from the parameters.
				HashMap<?,?> friendRecords = ApiClient.getInstance().getFriendRecords(fuid,0,0,startindex,recordnum, appContext);
				sendResult(task, friendRecords, 0);
				break;
			}
			
			case 10030:{
				String account = (String) task.getParams().get("account");
				String password = (String) task.getParams().get("password");
				String type = (String) task.getParams().get("type");
				String nickname = (String) task.getParams().get("nickname");
				String imageurl = (String) task.getParams().get("avatar");
				// birthday must be a java.util.Date object; a string or number under that key
				// throws ClassCastException.
				Date birthday = (Date) task.getParams().get("birthday");
				int roomid = (Integer) task.getParams().get("roomid");
				int gender = (Integer) task.getParams().get("gender");
				String address = (String) task.getParams().get("location");
				// An absent referee_showid sends an empty string, not null.
				String referee_showid =task.getParams().containsKey("referee_showid")?(String) task.getParams().get("referee_showid"):"";
				HashMap<?,?> register = ApiClient.getInstance().register(account,password,type,nickname,gender,birthday,imageurl,address,referee_showid,roomid,appContext);
				sendResult(task, register, 0);
				break;
			}case 10031:{
				int type = (Integer) task.getParams().get("type");
				// The protocol version comes from the SystemInfo singleton, not from the request
				// parameters.
				String protoVersion = SystemInfo.getInstance().getProtocolVersion();
				String text = (String) task.getParams().get("note");
				HashMap<?,?> uploadFeedback = ApiClient.getInstance().uploadFeedback(type,protoVersion, text,appContext);
				sendResult(task, uploadFeedback, 0);
				break;
			}case 10032:{
				String protoVersion = SystemInfo.getInstance().getProtocolVersion();
				// Sends feedback with type fixed at 2 and empty text; no request parameters are
				// read.
				int type = 2;
				HashMap<?,?> uploadFeedback = ApiClient.getInstance().uploadFeedback(type,protoVersion, "", appContext);
				sendResult(task, uploadFeedback, 0);
				break;
			}case 10033:{
				String password = (String) task.getParams().get("password");
				String oldpassword = (String) task.getParams().get("old_password");
				// Only the two passwords are sent; the profile object and image URL are passed as
				// null.
				HashMap<?,?> updateProfile = ApiClient.getInstance().updateProfile(null,password,oldpassword,null,appContext);
				sendResult(task, updateProfile, 0);
				break;
			}
			
			case 10034:{
				String account = (String) task.getParams().get("account");
				int type = (Integer)task.getParams().get("type");
				String mobile = (String) task.getParams().get("mobile");
				// getVerifyCode takes mobile first, then type and account.
				HashMap<?,?> verifyCode = ApiClient.getInstance().getVerifyCode(mobile,type,account,appContext);
				sendResult(task, verifyCode, 0);
				break;
			}
			case 10035:{
				String account = (String) task.getParams().get("account");
				int type = (Integer)task.getParams().get("type");
				String mobile = (String) task.getParams().get("mobile");
				String yz = (String) task.getParams().get("yz");
				HashMap<?,?> verifyCode = ApiClient.getInstance().verifyCode(mobile,type,account,yz,appContext);
				sendResult(task, verifyCode, 0);
				break;
			}
			case 10036:{
				int aid = (Integer) task.getParams().get("aid");
				int fuid = (Integer) task.getParams().get("fuid");
				// Passes 0 for both startindex and recordnum, while codes 10037 and 10038 read
				// them from the parameters.
				HashMap<?,?> albumDetail = ApiClient.getInstance().getAlbumDetail(aid,0,0,fuid,appContext);
				sendResult(task, albumDetail, 0);
				break;
			}case 10037:{
				// Codes 10037 and 10038 read the same keys and make the same getAlbumDetail call.
				int aid = (Integer) task.getParams().get("aid");
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> albumDetail = ApiClient.getInstance().getAlbumDetail(aid,startindex,recordnum,fuid,appContext);
				sendResult(task, albumDetail, 0);
				break;
			}case 10038:{
				int aid = (Integer) task.getParams().get("aid");
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> albumDetail = ApiClient.getInstance().getAlbumDetail(aid,startindex,recordnum,fuid,appContext);
				sendResult(task, albumDetail, 0);
				break;
			}case 10039:{
				int aid = (Integer) task.getParams().get("aid");
				int fuid = (Integer) task.getParams().get("fuid");
				HashMap<?,?> albumInfo = ApiClient.getInstance().getAlbumInfo(aid,fuid,appContext);
				sendResult(task, albumInfo, 0);
				break;
			}case 10040:{
				int	type = (Integer) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> albumList = ApiClient.getInstance().getAlbumList(type, startindex,recordnum, appContext);
				sendResult(task, albumList, 0);
				break;
			}case 10041:{
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// Same call as code 10040 with the type fixed at 2.
				HashMap<?,?> albumList = ApiClient.getInstance().getAlbumList(2, startindex,recordnum, appContext);
				sendResult(task, albumList, 0);
				break;
			}case 10042:{
				int aid = (Integer) task.getParams().get("aid");
				int	fuid = (Integer) task.getParams().get("fuid");
				int auid = (Integer) task.getParams().get("auid");
				String anickname = (String) task.getParams().get("anickname");
				int buid = (Integer) task.getParams().get("buid");
				String bnickname = (String) task.getParams().get("bnickname");
				String note = (String) task.getParams().get("note");
				HashMap<?,?> addAlbumComment = ApiClient.getInstance().addAlbumComment(aid, fuid, auid, anickname, buid, bnickname, note, appContext);
				sendResult(task, addAlbumComment, 0);
				break;
			}case 10043:{
				int aid = (Integer) task.getParams().get("aid");
				int	fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> albumComments = ApiClient.getInstance().getAlbumComments(aid, fuid, startindex, recordnum, appContext);
				sendResult(task, albumComments, 0);
				break;
			}case 10044:{
				int	type = (Integer) task.getParams().get("type");
				int aid = (Integer) task.getParams().get("aid");
				int	fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// getUserAlbumList takes type last, after the paging values.
				HashMap<?,?> albumList = ApiClient.getInstance().getUserAlbumList( aid, fuid, startindex, recordnum, type,appContext);
				sendResult(task, albumList, 0);
				break;
			}case 10045:{
				int aid = (Integer) task.getParams().get("aid");
				String imagepath = (String) task.getParams().get("imagePath");
				// audioPath, mTag and et_picture_discrible fall back to null, but duration is
				// required and unboxes null to an error.
				String audi = task.getParams().get("audioPath")!=null ? (String) task.getParams().get("audioPath"):null;
				int duration = (Integer) task.getParams().get("duration");
				String tag = task.getParams().get("mTag")!=null ? (String) task.getParams().get("mTag"):null;
				String et_picture_discrible = task.getParams().get("et_picture_discrible")!=null ? (String) task.getParams().get("et_picture_discrible"):null;
				// The description goes in the first, note position of uploadAudio, and type is
				// fixed at 0.
				HashMap<?, ?> audio = ApiClient.getInstance().uploadAudio(et_picture_discrible,imagepath,aid, 0, tag, audi, duration, appContext);
				sendResult(task, audio, 0);
				break;
			}case 10046:{
				int pid = (Integer) task.getParams().get("pid");
				int	fuid = (Integer) task.getParams().get("fuid");
				String type = "delete_act_image";
				// Unlike code 10027, this passes the fuid from the parameters as the fifth
				// argument of reportPhoto.
				HashMap<?, ?> deleteimage = ApiClient.getInstance().reportPhoto(pid, type, null, 0, fuid, 0,	appContext);
				sendResult(task, deleteimage, 0);
				break;
			}case 10047:{
				int	aid = (Integer) task.getParams().get("aid");
				String pids = (String) task.getParams().get("pids");
				String mids = (String) task.getParams().get("mids");
				String declaration = (String) task.getParams().get("declaration");
				HashMap<?, ?> reportPhotosUpdate = ApiClient.getInstance().reportPhotosUpdate(aid,pids,mids,declaration,appContext);
				sendResult(task, reportPhotosUpdate, 0);
				break;
			}case 10048:{
				int	aid = (Integer) task.getParams().get("aid");
				// An absent category sends 0; the same default is used in code 10049.
				int category = (task.getParams().containsKey("category")) ?(Integer) task.getParams().get("category"):0;
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?, ?> albumPhotos = ApiClient.getInstance().getAlbumPhotos(aid,category,startindex,recordnum,appContext);
				sendResult(task, albumPhotos, 0);
				break;
			}case 10049:{
				int	aid = (Integer) task.getParams().get("aid");
				int category = (task.getParams().containsKey("category")) ?(Integer) task.getParams().get("category"):0;
				String note = (String) task.getParams().get("note");
				HashMap<?, ?> updateAlbum = ApiClient.getInstance().updateAlbum(aid,category,note,appContext);
				sendResult(task, updateAlbum, 0);
				break;
			}case 10050:{
				int	pid = (Integer) task.getParams().get("pid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				// type defaults to 0 when absent or null, and getPhotoComments takes it as its
				// first argument.
				int type = task.getParams().get("type")!= null ? (Integer) task.getParams().get("type") : 0;
				HashMap<?, ?> photoComments = ApiClient.getInstance().getPhotoComments(type,pid,startindex,recordnum,appContext);
				sendResult(task, photoComments, 0);
				break;
			}case 10051:{
				int	pid = (Integer) task.getParams().get("pid");
				int	fuid = (Integer) task.getParams().get("fuid");
				int auid = (Integer) task.getParams().get("auid");
				String anickname = (String) task.getParams().get("anickname");
				int buid = (Integer) task.getParams().get("buid");
				String bnickname = (String) task.getParams().get("bnickname");
				String note = (String) task.getParams().get("note");
				// The same null-or-absent default of 0 as in code 10050; addPhotoComment also
				// takes type first.
				int type = task.getParams().get("type")!= null ? (Integer) task.getParams().get("type"):0;
				HashMap<?, ?> addPhotoComment = ApiClient.getInstance().addPhotoComment(type,pid, fuid, auid, anickname, buid, bnickname, note, appContext);
				sendResult(task, addPhotoComment, 0);
				break;
			}case 10052:{
				int	fuid = (Integer) task.getParams().get("fuid");
				int type =(Integer) task.getParams().get("type");
				HashMap<?, ?> friendStatus = ApiClient.getInstance().getFriendStatus(fuid, type, appContext);
				sendResult(task, friendStatus, 0);
				break;
			}case 10053:{
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> albumList = ApiClient.getInstance().getAlbumListPage( startindex, recordnum, appContext);
				sendResult(task, albumList, 0);
				break;
			}case 10054:{
				String value = (String) task.getParams().get("value");
				String type = (String) task.getParams().get("type");
				HashMap<?,?> config = ApiClient.getInstance().getConfig(value,type,appContext);
				sendResult(task, config, 0);
				break;
			}case 10055:{
				// toString accepts any value type, so a String or an Integer under type both work;
				// absent or null sends null.
				String type = task.getParams().get("type")!=null?task.getParams().get("type").toString():null;
				// Parsing the string form lets param1 be an Integer or a numeric String: "12" and
				// 12 both give 12. A non-numeric string throws NumberFormatException and sends the
				// error map.
				int param1 =task.getParams().get("param1")!=null? Integer.parseInt(task.getParams().get("param1").toString()):0;	// 参数1
				HashMap<?, ?> configByType = ApiClient.getInstance().getConfigByType(type, param1, appContext);
				sendResult(task, configByType, 0);
				break;
			}case 10056:{
				int type = (Integer)task.getParams().get("type");
				// This code uses camel-case keys startIndex and recordNum, unlike most branches;
				// code 10058 does the same.
				int startindex = (Integer) task.getParams().get("startIndex");
				int recordnum = (Integer) task.getParams().get("recordNum");
				// longitude and latitude must be Doubles; a Float or Integer value throws
				// ClassCastException.
				double longitude = (Double) task.getParams().get("longitude");
				double latitude = (Double) task.getParams().get("latitude");
				HashMap<?, ?> nearbyUsers = ApiClient.getInstance().getNearbyUsers(type,startindex,recordnum,longitude , latitude,appContext);
				sendResult(task, nearbyUsers, 0);
				break;
			}case 10057:{
				int	fuid = (Integer) task.getParams().get("fuid");
				int	type = (Integer) task.getParams().get("type");
				String gids = (String) task.getParams().get("gids");
				String note = (String) task.getParams().get("note");
				int category = (task.getParams().containsKey("category") ?(Integer)task.getParams().get("category"):0);
				// sendGiftToFriend takes gids before type and receives appContext before category.
				HashMap<?, ?> sendGift = ApiClient.getInstance().sendGiftToFriend(fuid,gids,type,note,appContext,category);
				sendResult(task, sendGift, 0);
				break;
			}case 10058:{
				int startindex = (Integer) task.getParams().get("startIndex");
				int recordnum = (Integer) task.getParams().get("recordNum");
				HashMap<?, ?> nearbyUsers = ApiClient.getInstance().getAllNearbyUsers(startindex,recordnum,appContext);
				sendResult(task, nearbyUsers, 0);
				break;
			}case 10059:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				HashMap<?, ?> friendFlag = ApiClient.getInstance().getFriendFlag(fuid, type, appContext);
				sendResult(task, friendFlag, 0);
				break;
			}case 10060:{
				int	aid = (Integer) task.getParams().get("aid");
				String declaration = (String) task.getParams().get("declaration");
				// reportAlbum always receives 0 as its second argument here.
				HashMap<?, ?> reportalbum = ApiClient.getInstance().reportAlbum(aid,0,declaration,appContext);
				sendResult(task, reportalbum, 0);
				break;
			}case 10062:{
				int type = (Integer) task.getParams().get("type");
				int subtype = (Integer) task.getParams().get("subtype");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> rankList = ApiClient.getInstance().getRankList(type, subtype, startindex, recordnum, appContext);
				sendResult(task, rankList, 0);
				break;
			}case 10063:{
				int type = (Integer) task.getParams().get("type");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> rankList = ApiClient.getInstance().getRankListByType(type, startindex, recordnum, appContext);
				sendResult(task, rankList, 0);
				break;
			}
			case 10064:{
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> rankList = ApiClient.getInstance().getRankListPage(startindex, recordnum, appContext);
				sendResult(task, rankList, 0);
				break;
			}case 10065:{
				
				int comment_id = (Integer) task.getParams().get("comment_id");
				// An absent or null type sends 0.
				int type = (task.getParams().get("type")==null)?0:(Integer) task.getParams().get("type");
				HashMap<?,?> commentDetail = ApiClient.getInstance().getCommentDetail(type, comment_id, appContext);
				sendResult(task, commentDetail, 0);
				break;
			}case 10066:{
				int	fuid = (Integer) task.getParams().get("fuid");
				HashMap<?,?> friendSummary = ApiClient.getInstance().getFriendSummary(fuid, appContext);
				sendResult(task, friendSummary, 0);
				break;
			}case 10067:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				int gender = (Integer) task.getParams().get("gender");
				HashMap<?,?> genderFriendList = ApiClient.getInstance().getFriendsByGender(fuid,type, gender, appContext);
				sendResult(task, genderFriendList, 0);
				break;
			}case 10068:{
				int type = (Integer) task.getParams().get("type");
				int fuid = (Integer) task.getParams().get("fuid");
				String from = (String) task.getParams().get("from");
				String to = (String) task.getParams().get("to");
				int max_time = (Integer) task.getParams().get("max_time");
				HashMap<?,?> msgHistory = ApiClient.getInstance().getMessageHistory(type,fuid, from, to, max_time, appContext);
				sendResult(task, msgHistory, 0);
				break;
			}case 10069:{
				int fuid = (Integer) task.getParams().get("fuid");
				HashMap<?,?> friendGifts = ApiClient.getInstance().getFriendGifts(fuid,appContext);
				sendResult(task, friendGifts, 0);
				break;
			}case 10070:{
				HashMap<?,?> noticeList = ApiClient.getInstance().getNoticeList(appContext);
				sendResult(task, noticeList, 0);
				break;
			}case 10071:{
				int status = (Integer) task.getParams().get("status");
				int rateid = (Integer) task.getParams().get("rateid");
				HashMap<?,?> updateRate = ApiClient.getInstance().updateRate(status, rateid, appContext);
				sendResult(task, updateRate, 0);
				break;
			}case 10072:{
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> messageList = ApiClient.getInstance().getMessageList(startindex,recordnum,appContext);
				sendResult(task, messageList, 0);
				break;
			}case 10073:{
				int type = (Integer) task.getParams().get("type");
				int pushid = (Integer) task.getParams().get("pushid");
				int foxid = (Integer) task.getParams().get("foxid");
				HashMap<?,?> pushInfo = ApiClient.getInstance().getPushInfo(type,pushid,foxid,appContext);
				sendResult(task, pushInfo, 0);
				break;
			}case 10074:{
				int pid = (Integer) task.getParams().get("pid");
				HashMap<?,?> photoDetailInfo = ApiClient.getInstance().getPhotoDetail(pid,appContext);
				sendResult(task, photoDetailInfo, 0);
				break;
			}case 10075:{
				int type = (Integer) task.getParams().get("type");
				HashMap<?,?> typeInfo = ApiClient.getInstance().getTypeInfo(type,appContext);
				sendResult(task, typeInfo, 0);
				break;
			}case 10076:{
				int fuid = (Integer)task.getParams().get("fuid");
				int type = (Integer)task.getParams().get("type");
				// product_id is read from the snake-case key; category and productId are then
				// passed to buyProduct in the reverse order of these reads.
				int productId = (Integer)task.getParams().get("product_id");
				int category = (Integer)task.getParams().get("category");
				// Optional values fall back separately: vip and roomid to 0, and the weixin value
				// to -1.
				int vip = task.getParams().containsKey("vip_productid") ?(Integer)task.getParams().get("vip_productid"):0;
				String cardnum = (String)task.getParams().get("cardnum");
				String password = (String)task.getParams().get("password");
				int roomid = task.getParams().containsKey("roomid") ? (Integer)task.getParams().get("roomid"):0;
				int weixinNum = task.getParams().containsKey("weixin") ? (Integer)task.getParams().get("weixin"):-1;
				HashMap<?,?> buyProduct = ApiClient.getInstance().buyProduct(fuid,type,category,productId,cardnum,password,vip,roomid,weixinNum,appContext);
				sendResult(task, buyProduct, 0);
				break;
			}case 10077:{
				String orderid = (String)task.getParams().get("orderid");
				HashMap<?,?> getOrderStatus = ApiClient.getInstance().getOrderStatus(orderid,appContext);
				sendResult(task, getOrderStatus, 0);
				break;
			}case 10078:{
				int gender = (Integer)task.getParams().get("gender");
				HashMap<?,?> productsByGender = ApiClient.getInstance().getProductsByGender(gender,appContext);
				sendResult(task, productsByGender, 0);
				break;
			}case 10079:{
				int vid = (Integer)task.getParams().get("vid");
				HashMap<?,?> getVideoinfo = ApiClient.getInstance().getVideoInfo(vid,appContext);
				sendResult(task, getVideoinfo, 0);
				break;
			}case 10080:{
				int productid = (Integer)task.getParams().get("product_id");
				HashMap<?,?> productInfo = ApiClient.getInstance().getProductInfo(productid,appContext);
				sendResult(task, productInfo, 0);
				break;
			}case 10081:{
				int fuid = (Integer)task.getParams().get("fuid");
				HashMap<?,?> userTasks = ApiClient.getInstance().getUserTasks(fuid,appContext);
				sendResult(task, userTasks, 0);
				break;
			}case 10082:{
				int fuid = (Integer)task.getParams().get("fuid");
				int task_id = (Integer)task.getParams().get("task_id");
				HashMap<?,?> completeTask = ApiClient.getInstance().completeTask(fuid,task_id,appContext);
				sendResult(task, completeTask, 0);
				break;
			}case 10083:{
				int type = (Integer)task.getParams().get("type");
				HashMap<?,?> taskList = ApiClient.getInstance().getTaskList(type,appContext);
				sendResult(task, taskList, 0);
				break;
			}
			case 10084: {
				// The value under admin_pid is what goes into the first argument of getAdminInfo.
				int type = (Integer) task.getParams().get("admin_pid");
				int uid = (Integer) task.getParams().get("uid");
				int fuid = (Integer) task.getParams().get("fuid");
				HashMap<?, ?> adminInfo = ApiClient.getInstance().getAdminInfo(type, uid, fuid, appContext);
				sendResult(task, adminInfo, 0);
				break;
			}
			case 10085 : {
				int admin_pid = (Integer) task.getParams().get("admin_pid");
				int uid = (Integer) task.getParams().get("uid");
				int fuid = (Integer) task.getParams().get("fuid");
				int used = (Integer) task.getParams().get("used");
				// duration is taken from the key "type" and is -1 when that key is absent; roomid
				// is -1 when absent or null.
				int duration = task.getParams().containsKey("type") ? (Integer) task.getParams().get("type") : -1;
				int roomid = task.getParams().get("roomid") == null ? -1 : (Integer) task.getParams().get("roomid");
				HashMap<?, ?> adminUsage = ApiClient.getInstance().getAdminUsage(admin_pid, uid, fuid, used,roomid,duration, appContext);
				sendResult(task, adminUsage, 0);
				break;
			}case 10086:{
				int pid = (Integer) task.getParams().get("admin_pid");
				// The paging keys here are start_index and record_num, with underscores.
				int startindex = (Integer) task.getParams().get("start_index");
				int recordnum = (Integer) task.getParams().get("record_num");
				HashMap<?,?> records = ApiClient.getInstance().getAdminRecords(pid,startindex,recordnum,appContext);
				sendResult(task, records, 0);
				break;
			}case 10087:{
				int fuid = (Integer) task.getParams().get("fuid");
				int day = (Integer) task.getParams().get("day");
				String reward_ids = (String) task.getParams().get("reward_ids");
				HashMap<?,?> reward = ApiClient.getInstance().receiveReward(reward_ids,fuid,day,appContext);
				sendResult(task, reward, 0);
				break;
			}case 10088:{
				int type = (Integer) task.getParams().get("type");
				// The ternary yields either the boxed 0 or the stored value, so an absent or null
				// task_id sends 0, and so does share_type; the task_id value goes into shareTask's
				// first argument.
				int uid = (Integer) (task.getParams().get("task_id")==null?0:task.getParams().get("task_id"));
				int share_type = (Integer) (task.getParams().get("share_type")==null?0:task.getParams().get("share_type"));
				HashMap<?,?> sharetask = ApiClient.getInstance().shareTask(uid,type,share_type,appContext);
				sendResult(task, sharetask, 0);
				break;
			}case 10089:{
				HashMap<?,?> getsign = ApiClient.getInstance().getSignInfo(appContext);
				sendResult(task, getsign, 0);
				break;
			}case 10090:{
				HashMap<?,?> signStatus = ApiClient.getInstance().getSignStatus(appContext);
				sendResult(task, signStatus, 0);
				break;
			}case 10091:{
				HashMap<?,?> gift = ApiClient.getInstance().getGiftList(appContext);
				sendResult(task, gift, 0);
				break;
			}case 10092:{
				HashMap<?,?> giftrecord = ApiClient.getInstance().getGiftRecords(appContext);
				sendResult(task, giftrecord, 0);
				break;
			}case 10093:{
				int fuid = (Integer) task.getParams().get("fuid");
				int giftid = (Integer) task.getParams().get("gid");
				HashMap<?,?> giftDetail = ApiClient.getInstance().getGiftDetail(fuid,giftid,appContext);
				sendResult(task, giftDetail, 0);
				break;
			}case 10094:{
				int fuid = (Integer) task.getParams().get("fuid");
				int giftid = (Integer) task.getParams().get("gid");
				// The quantity passed to buyGift is read from the key "money".
				int gnum = (Integer) task.getParams().get("money");
				int addrate = (Integer) task.getParams().get("addrate");
				HashMap<?,?> buygift = ApiClient.getInstance().buyGift(fuid,giftid,gnum,addrate,appContext);
				sendResult(task, buygift, 0);
				break;
			}case 10095:{
				int aid = (Integer) task.getParams().get("aid");
				String tags = (String) task.getParams().get("tags");
				String note = (String) task.getParams().get("note");
				String path = (String) task.getParams().get("path");
				int duration = (Integer) task.getParams().get("duration");
				HashMap<?,?> uploadVideo = ApiClient.getInstance().uploadVideo(aid,tags,note,path,duration,appContext);
				sendResult(task, uploadVideo, 0);
				break;
			}case 10096:{
				int aid = (Integer) task.getParams().get("aid");
				String tags = (String) task.getParams().get("tags");
				String note = (String) task.getParams().get("note");
				// The media path is read from the key "mediopath", while code 10095 uses "path".
				String path = (String) task.getParams().get("mediopath");
				int duration = (Integer) task.getParams().get("duration");
				String imagepath = (String)task.getParams().get("imagePath");
				// An absent or null vid sends an empty string.
				String vid = task.getParams().get("vid")!=null ? (String)task.getParams().get("vid"):"";
				HashMap<?,?> uploadVideoWithImage = ApiClient.getInstance().uploadVideoWithImage(aid,tags,note,path,duration,imagepath,vid,appContext);
				sendResult(task, uploadVideoWithImage, 0);
				break;
			}case 10098:{
				HashMap<?,?> videoList = ApiClient.getInstance().getVideoList(appContext);
				sendResult(task, videoList, 0);
				break;
			}case 10099:{
				int type = (Integer) task.getParams().get("type");
				int familyId = (Integer) task.getParams().get("family_id");
				// id falls back to 0 and note to null when their keys are absent.
				int id = task.getParams().containsKey("id") ? (Integer) task.getParams().get("id") : 0;
				String note = task.getParams().containsKey("note") ? (String) task.getParams().get("note"): null;
				HashMap<?,?> family = ApiClient.getInstance().familyAction(type, familyId, id , note,appContext);
				sendResult(task, family, 0);
				break;
			}case 10100:{
				int type = (Integer) task.getParams().get("type");
				// Every field except type is optional; absent keys leave Strings and boxed
				// Integers as null, so saveFamily receives nulls for anything not being set.
				String family_name = task.getParams().containsKey("family_name") ? 
						(String) task.getParams().get("family_name") : null;
				String family_intro = task.getParams().containsKey("family_introduction") ? 
						(String) task.getParams().get("family_introduction") : null;
				Integer image_type = task.getParams().containsKey("image_type") ? 
						(Integer) task.getParams().get("image_type") : null;
				Integer family_id = task.getParams().containsKey("family_id") ? 
						(Integer) task.getParams().get("family_id") : null;
				Integer family_curr_class = task.getParams().containsKey("family_curr_class") ? 
						(Integer) task.getParams().get("family_curr_class"): null;
				String notice = task.getParams().containsKey("family_notice") ? 
						(String) task.getParams().get("family_notice") : null;
				String poster_path = task.getParams().containsKey("poster_path") ? 
						(String) task.getParams().get("poster_path") : null;
				String medal_path = task.getParams().containsKey("medal_path") ? 
						(String) task.getParams().get("medal_path") : null;
				// saveFamily takes family_id before image_type, which is the reverse of the order
				// they are read in.
				HashMap<?,?> family = ApiClient.getInstance().saveFamily(type,family_name,family_intro, 
						family_id ,image_type , family_curr_class, notice, poster_path, medal_path ,appContext);
				sendResult(task, family, 0);
				break;
			}case 10101:{
				int familyId = (Integer) task.getParams().get("family_id");
				HashMap<?,?> family = ApiClient.getInstance().getFamilyInfo(familyId ,appContext);
				sendResult(task, family, 0);
				break;
			}case 10102:{
				int familyId = (Integer) task.getParams().get("family_id");
				int startIndex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> family = ApiClient.getInstance().getFamilyMembers(familyId , startIndex ,recordnum ,appContext);
				sendResult(task, family, 0);
				break;
			}case 10103:{
				int type = (Integer) task.getParams().get("type");
				int familyId = (Integer) task.getParams().get("family_id");
				// The member id is read from the key "fuid".
				int id = (Integer) task.getParams().get("fuid");
				HashMap<?,?> member = ApiClient.getInstance().familyMemberAction(type,familyId , id , appContext);
				sendResult(task, member, 0);
				break;
			}case 10104:{
				int board_type = (Integer) task.getParams().get("board_type");
				int startIndex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> board = ApiClient.getInstance().getBoardList(board_type , startIndex , recordnum ,appContext);
				sendResult(task, board, 0);
				break;
			}case 10105:{
				String keyword = (String) task.getParams().get("keyword");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> family = ApiClient.getInstance().searchFamily(keyword , startindex , recordnum ,appContext);
				sendResult(task, family, 0);
				break;
			}case 10106:{
				HashMap<?,?> family = ApiClient.getInstance().getFamilyList(appContext);
				sendResult(task, family, 0);
				break;
			}case 10107:{
				int familyId = (Integer) task.getParams().get("family_id");
				int startIndex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> familyRequests = ApiClient.getInstance().getFamilyRequests(familyId,startIndex , recordnum,appContext);
				sendResult(task, familyRequests, 0);
				break;
			}case 10108:{
				int familyId = (Integer) task.getParams().get("family_id");
				int type = (Integer) task.getParams().get("type");
				// An absent id sends 0.
				int id = task.getParams().containsKey("id") ? (Integer) task.getParams().get("id") : 0;
				HashMap<?,?> request = ApiClient.getInstance().handleFamilyRequest(familyId ,type, id,appContext);
				sendResult(task, request, 0);
				break;
			}case 10109:{
				int aid = (Integer) task.getParams().get("aid");
				int fuid = (Integer) task.getParams().get("fuid");
				int category = (Integer) task.getParams().get("category");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> albumPhotoList = ApiClient.getInstance().getAlbumPhotoList(aid, fuid, category,startindex, recordnum, appContext);
				sendResult(task, albumPhotoList, 0);
				break;
			}case 10110:{
				int aid = (Integer) task.getParams().get("aid");
				int fuid = (Integer) task.getParams().get("fuid");
				int category = (Integer) task.getParams().get("category");
				String note = (String) task.getParams().get("note");
				HashMap<?,?> photos = ApiClient.getInstance().updateAlbumPhoto(aid, fuid, category, note, appContext);
				sendResult(task, photos, 0);
				break;
			}case 10111:{
				int area_id = (Integer) task.getParams().get("area_id");
				int gender = (Integer) task.getParams().get("gender");
				HashMap<?, ?> nearuser = ApiClient.getInstance()
						.getUsersByArea(area_id, gender,appContext);
				sendResult(task, nearuser, 0);
				break;
			}case 10112:{
				int task_id = (Integer) task.getParams().get("task_id");
				int opr_id = (Integer) task.getParams().get("opr_id");
				int roomid = (Integer) task.getParams().get("roomid");
				HashMap<?,?> reportTask = ApiClient.getInstance().reportTaskOperation(task_id,opr_id,roomid,appContext);
				sendResult(task, reportTask, 0);
				break;
			}case 10113:{
				int opr_id = (Integer) task.getParams().get("opr_id");
				HashMap<?,?> operation = ApiClient.getInstance().getOperationInfo(appContext,opr_id);
				sendResult(task, operation, 0);
				break;
			}case 10114:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type =  (Integer) task.getParams().get("type");
				int gender = (Integer) task.getParams().get("gender");
				int startIndex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> typeFriendList = ApiClient.getInstance().getFriendsByType(fuid,type, gender,startIndex,recordnum, appContext);
				sendResult(task, typeFriendList, 0);
				break;
			}case 10117:{
				// Both type and duration default to 0 when absent or null, and imagePath to null.
				int type = (Integer) (task.getParams().get("type")!=null ? task.getParams().get("type") : 0);
				int duration = (Integer) (task.getParams().get("duration")!=null ? task.getParams().get("duration") : 0);
				String imagepath = (String) (task.getParams().get("imagePath")!=null ? task.getParams().get("imagePath") : null);
				HashMap<?,?> uploadImage = ApiClient.getInstance().uploadImage(imagepath,type,duration,appContext);
				sendResult(task, uploadImage, 0);
				break;
			}case 10118:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				HashMap<?,?> friendCount = ApiClient.getInstance().getFriendCount(fuid,type, appContext);
				sendResult(task, friendCount, 0);
				break;
			}case 10119:{
				HashMap<?,?> total = ApiClient.getInstance().getFriendTotal(appContext);
				sendResult(task, total, 0);
				break;
			}case 10120:{
				int fuid = (Integer) task.getParams().get("fuid");
				int type = (Integer) task.getParams().get("type");
				// startindex and recordnum are optional here and become -1 when their keys are
				// absent.
				int startindex = task.getParams().containsKey("startindex") ? 
								   (Integer) task.getParams().get("startindex") : -1;
				int recordnum = task.getParams().containsKey("recordnum") ? 
						 (Integer) task.getParams().get("recordnum") : -1;
				HashMap<?,?> page = ApiClient.getInstance().getFriendPage(fuid,type,startindex, recordnum,appContext);
				sendResult(task, page, 0);
				break;
			}
			case 10121: {
				int category = (Integer) task.getParams().get("category");
				int sub_category = task.getParams().containsKey("sub_category") ?
						(Integer) task.getParams().get("sub_category") : 0;
				int pushid = task.getParams().containsKey("pushid") ?
						(Integer) task.getParams().get("pushid") : 0;
				HashMap<?, ?> push = ApiClient.getInstance().getPushList(category, sub_category, pushid, appContext);
				sendResult(task, push, 0);
				break;
			}case 10122:{
				int fuid = (Integer) task.getParams().get("fuid");
				int startindex = (Integer) task.getParams().get("startindex");
				int recordnum = (Integer) task.getParams().get("recordnum");
				HashMap<?,?> trendList = ApiClient.getInstance().getTrendList(fuid,startindex, recordnum,appContext);
				sendResult(task, trendList, 0);
				break;
			}case 10123:{
				int fuid = (Integer) task.getParams().get("fuid");
				int tuid = (Integer) task.getParams().get("trend_id");
				int atype = (Integer) task.getParams().get("type");
				HashMap<?,?> trendAction = ApiClient.getInstance().trendAction(fuid,tuid,atype, appContext);
				sendResult(task, trendAction, 0);
				break;
			}case 10124:{
				// The parameter map is kept in a local so the following reads do not call
				// getParams each time.
				HashMap<?, ?> params = task.getParams();
				int shareType = (Integer) params.get("type");
				int share_subtype = (Integer) params.get("subtype");
				// aid comes from the key "pid" and is -1 when absent; roomid uses the same -1
				// fallback.
				int aid = params.containsKey("pid") ? (Integer) params.get("pid") : -1;
				String share_target = (String) params.get("target");
				String oauthToken = (String) params.get("token");
				String nickname = (String) params.get("anickname");
				String bnickname = (String) params.get("bnickname");
				String act_name = (String) params.get("act_name");
				int roomid = params.containsKey("roomid") ? (Integer) params.get("roomid") : -1;

				// shareAction is called without appContext, unlike most ApiClient calls here.
				HashMap<?, ?> trendAction = ApiClient.getInstance().shareAction(shareType, share_subtype, aid, share_target, oauthToken, nickname,bnickname,act_name,roomid);
				sendResult(task, trendAction, 0);
				break;
			}case 10125:{
				int type = (Integer) task.getParams().get("type");
				int gameid = (Integer) task.getParams().get("game_id");
				HashMap<?,?> gameInfo = ApiClient.getInstance().getGameInfo(type, gameid,appContext);
				sendResult(task, gameInfo, 0);
				break;
			}case 10126:{
				int status = (Integer) task.getParams().get("status");
				String fail_descr = (String) task.getParams().get("fail_descr");
				// vid must be a String here; reportVideo receives true as its fourth argument,
				// while code 10127 passes false.
				String vid = (String) task.getParams().get("vid");
				HashMap<?,?> reportVideo = ApiClient.getInstance().reportVideo(status,fail_descr,vid,true,appContext);
				sendResult(task, reportVideo, 0);
				break;
			}case 10127:{
				String mid = (String) task.getParams().get("mid");
				String fail_descr = "";
				int status = 0;
				// Only mid comes from the parameters; status 0 and an empty failure text are
				// fixed.
				HashMap<?,?> reportVideo = ApiClient.getInstance().reportVideo(status,fail_descr,mid,false,appContext);
				sendResult(task, reportVideo, 0);
				break;
			}case 10128:{
				HashMap<?,?> vedioStatus = ApiClient.getInstance().getVideoStatus(appContext);
				sendResult(task, vedioStatus, 0);
				break;
			}case 10129:{
				// getLocalConfig takes no arguments, so the request parameters are not read.
				HashMap<?,?> localConfig = ApiClient.getInstance().getLocalConfig();
				sendResult(task, localConfig, 0);
				break;
			}
			case 10130: {
				int register = (Integer) task.getParams().get(
						"type");
				String location = null;
				String nickname = null;
				String gender = null;
				// As in code 1003, the extra profile fields are read only when type is 2 and stay
				// null otherwise.
				if (register == 2) {
					location = (String) task.getParams().get("location_full_str");
					gender = (String) task.getParams().get("gender");
					nickname = (String) task.getParams().get("nickname");
				}
				HashMap<?, ?> login = ApiClient.getInstance().bindAccount(
						register, gender, nickname, location,appContext);
				sendResult(task, login, 0);
				break;
			}
			case 10131:{
				// All three values are plain String casts, so absent keys pass null to
				// resetPassword rather than failing here.
				HashMap<?, ?> login = ApiClient.getInstance().resetPassword((String)task.getParams().get("account"),(String)task.getParams().get("password"),(String)task.getParams().get("token"),appContext);
				sendResult(task, login, 0);
				break;
			}/*多功能房间接口*/
			case 20001: {
				int roomid = (Integer) task.getParams().get("roomid");
				// An absent type sends 0.
				int type = task.getParams().containsKey("type") ? (Integer) task.getParams().get("type") : 0;
				HashMap<?, ?> roomInfo = ApiClient.getInstance().getRoomInfo(roomid, type,appContext);
				sendResult(task, roomInfo, 0);
				break;
			}	
			case 20015: {
				HashMap<?, ?> roomTypes = ApiClient.getInstance().getRoomTypes(appContext);
				sendResult(task, roomTypes, 0);
				break;
			}
			case 20016: {
				int fuid = (Integer) task.getParams().get("fuid");
				HashMap<?, ?> roomUser  = ApiClient.getInstance().getUserRoomInfo(fuid);
				sendResult(task, roomUser, 0);
				break;
			}
			case 20202: {
				String field = (String) task.getParams().get("field");
				// The key to read is itself a parameter: with {field: "nickname", nickname:
				// "abc"}, field is "nickname" and value is "abc". The value must be a String.
				String value = (String) task.getParams().get(field);
				HashMap<?, ?> updateField = ApiClient.getInstance().updateField(field,
						value, appContext);
				sendResult(task, updateField, 0);
				break;
			}
			case 20201 :{
				HashMap<?, ?> roomdetail = ApiClient.getInstance().getRoomDetail((Integer)task.getParams().get("roomid"));
				sendResult(task, roomdetail, 0);
				break;
			}
			/*多功能房间接口*/
			case 20002 :{
				int roomid = (Integer)task.getParams().get("roomid");
				int type = (Integer)task.getParams().get("type");
				int duration = (Integer)task.getParams().get("duration");
				String filepath = (String)task.getParams().get("filepath");
				
				HashMap<?, ?> uploadroommedia = ApiClient.getInstance().uploadRoomMedia(roomid,type,duration,filepath,appContext);
				sendResult(task, uploadroommedia, 0);
				break;
			}case 20003 :{
				int roomid = (Integer)task.getParams().get("roomid");
				int msgid = (Integer)task.getParams().get("msgid");
				int recordnum = (Integer)task.getParams().get("recordnum");
				HashMap<?, ?> getroommessages = ApiClient.getInstance().getRoomMessages(roomid,msgid,recordnum,appContext);
				sendResult(task, getroommessages, 0);
				break;
			}case 30000 :{
				int roomid = (Integer)task.getParams().get("roomid");
				int startIndex = (Integer)task.getParams().get("startindex");
				int recordnum = (Integer)task.getParams().get("recordnum");
				HashMap<?, ?> getroomusers = ApiClient.getInstance().getRoomUsers(roomid,startIndex,recordnum,appContext);
				sendResult(task, getroomusers, 0);
				break;
			}case 30001 :{
				int roomid = (Integer)task.getParams().get("roomid");
				int startIndex = (Integer)task.getParams().get("startindex");
				int recordnum = (Integer)task.getParams().get("recordnum");
				HashMap<?, ?> getroomseats = ApiClient.getInstance().getRoomSeats(roomid,startIndex,recordnum,appContext);
				sendResult(task, getroomseats, 0);
				break;
			}case 200029 :{
				int uid = (Integer)task.getParams().get("uid");
				HashMap<?, ?> getuserinfo = ApiClient.getInstance().getUserInfo(uid);
				sendResult(task, getuserinfo, 0);
				break;
			}case 200030 :{
				int uid = (Integer)task.getParams().get("uid");
				HashMap<?, ?> getuserdetail = ApiClient.getInstance().getUserDetail(uid);
				sendResult(task, getuserdetail, 0);
				break;
			}case 20004 :{
				// A null or absent roomid sends 0.
				int roomid = (task.getParams().get("roomid")==null ? 0 : (Integer)task.getParams().get("roomid"));
				int fuid = (Integer)task.getParams().get("fuid");
				int action = (Integer)task.getParams().get("action");
				String note = (task.getParams().containsKey("note") ? (String)task.getParams().get("note"):null);
				String note1 = (task.getParams().containsKey("note1") ? (String)task.getParams().get("note1"):null);
				// seat is read from the key "flag" and becomes -1 when the key is absent or its
				// value is null; gameId follows the same rule.
				int seat = (task.getParams().containsKey("flag") ? (Integer)(task.getParams().get("flag")==null ? -1 : task.getParams().get("flag")):-1);
				int gameId = (task.getParams().containsKey("gameid") ? (Integer)(task.getParams().get("gameid")==null ? -1 : task.getParams().get("gameid")):-1);
				HashMap<?, ?> roomaction = ApiClient.getInstance().roomAction(roomid,fuid,action,note,note1,seat,gameId,appContext);
				sendResult(task, roomaction, 0);
				break;
			}case 20017 :{
				task.getParams();
				HashMap<?, ?> getmyinfo = ApiClient.getInstance().getMyInfo();
				sendResult(task, getmyinfo, 0);
				break;
			}case 20005 :{
				int roomid = (Integer)task.getParams().get("roomid");
				int type = (Integer)task.getParams().get("type");
				int startIndex = (Integer)task.getParams().get("startindex");
				int recordnum = (Integer)task.getParams().get("recordnum");
				HashMap<?, ?> getroomlist = ApiClient.getInstance().getRoomList(roomid,type,startIndex,recordnum);
				sendResult(task, getroomlist, 0);
				break;
			}case 20006 :{
				HashMap<?, ?> params = task.getParams();
				int type = (Integer)params.get("type");
				// The gift id list is read from the key "category" and must be a String; count
				// becomes -1 when send_num is absent.
				String gids = (params.containsKey("category")?(String)params.get("category"):null);
				int count = (params.containsKey("send_num")?(Integer)params.get("send_num"):-1);
				int roomid = (Integer)params.get("roomid");
				int fuid = (Integer)params.get("fuid");
				int gid = (Integer)params.get("giftid");
				int tplid = (Integer)params.get("gifttpl_id");


				// sendGift returns a HashMap<Object, Object>, which is what allows the entries
				// below to be added to the result.
				HashMap<Object, Object> sendgift = ApiClient.getInstance().sendGift(type,roomid,fuid,count,gid,tplid,gids);

				// When the server result has no giftid, the id from the request is filled in, so
				// the handler always finds one.
				if(!sendgift.containsKey("giftid")){
					sendgift.put("giftid", gid);
				}

				// giftcount is copied only when the result lacks it and the request supplied one;
				// a value already in the result is kept.
				if(!sendgift.containsKey("giftcount") && params.containsKey("giftcount")){
					try{
						// This cast is guarded by its own try, so a non-Integer giftcount is only
						// logged and the gift result is still sent without it, instead of being
						// replaced by the error map.
						sendgift.put("giftcount", (Integer)params.get("giftcount"));
					}catch(Exception e){
						DebugLog.logDebug("showself", "Can't convert value of 'giftcount' to an integer. Exception details:    " + e.getMessage());
					}
				}

				sendResult(task, sendgift, 0);
				break;
			}case 20007 :{
				int id = (Integer)task.getParams().get("anchor_uid");
				HashMap<?, ?> getanchorinfo = ApiClient.getInstance().getAnchorInfo(id);
				sendResult(task, getanchorinfo, 0);
				break;
			}case 20008 :{
				HashMap<?, ?> params = task.getParams();
				int roomid = (Integer)params.get("roomid");
				int anchor_uid = (Integer)params.get("anchor_uid");
				int res_ver = (Integer)params.get("res_ver");
				HashMap<?, ?> getanchorresource = ApiClient.getInstance().getAnchorResource(roomid,anchor_uid,res_ver);
				sendResult(task, getanchorresource, 0);
				break;
			}case 20009 :{
				HashMap<?, ?> params = task.getParams();
				int startIndex = (Integer)params.get("startindex");
				int recordnum = (Integer)params.get("recordnum");
				// type stays a boxed Integer, so an absent key passes null to getRoomRank instead
				// of failing.
				Integer type = (Integer)params.get("type");
				HashMap<?, ?> getroomrank = ApiClient.getInstance().getRoomRank(type,startIndex,recordnum);
				sendResult(task, getroomrank, 0);
				break;
			}case 20010 :{
				HashMap<?, ?> params = task.getParams();
				// type, startindex and recordnum default to -1 and keyword to an empty string when
				// absent or null.
				int type = ((params.get("type")==null ? -1 : (Integer)params.get("type")));
				String keyword = ((params.get("keyword")==null ? "" : (String)params.get("keyword")));
				int startIndex = ((params.get("startindex")==null ? -1 : (Integer)params.get("startindex")));
				int recordnum = ((params.get("recordnum")==null ? -1 : (Integer)params.get("recordnum")));
				// search has no fallback: an absent or null value unboxes to a
				// NullPointerException and the error map is sent.
				boolean is_recommend = (Boolean)params.get("search");
				HashMap<?, ?> getsearchrooms = ApiClient.getInstance().searchRooms(type,keyword, startIndex, recordnum,is_recommend);
				sendResult(task, getsearchrooms, 0);
				break;
			}case 20011 :{
				HashMap<?, ?> params = task.getParams();
				int dm = (Integer)params.get("diamond");
				HashMap<?, ?> getdiamondinfo = ApiClient.getInstance().getDiamondInfo(dm);
				sendResult(task, getdiamondinfo, 0);
				break;
			}case 20014 :{
				HashMap<?, ?> params = task.getParams();
				int type = (Integer)params.get("type");
				int roomid = (Integer)params.get("roomid");
				int anchor_uid = (Integer)params.get("anchor_uid");
				int recordnum = (Integer)params.get("recordnum");
				int startindex = (Integer)params.get("startindex");
				HashMap<?, ?> getanchorlist = ApiClient.getInstance().getAnchorList(type,roomid,anchor_uid,startindex,recordnum);
				sendResult(task, getanchorlist, 0);
				break;
			}case 20018 :{
				HashMap<?, ?> params = task.getParams();
				// theme_id stays boxed, so an absent key passes null to getThemeList.
				Integer version = (Integer)params.get("theme_id");
				int startIndex = (Integer)params.get("startindex");
				int recordnum = (Integer)params.get("recordnum");
				HashMap<?, ?> getromethemes = ApiClient.getInstance().getThemeList(startIndex,recordnum,version);
				sendResult(task, getromethemes, 0);
				break;
			}case 20019 :{
				String mobile = (String)task.getParams().get("mobile");
				String account = (String)task.getParams().get("account");
				String yz = (String)task.getParams().get("yz");
				HashMap<?, ?> verifyaccount = ApiClient.getInstance().verifyAccount(account,mobile,yz,appContext);
				sendResult(task, verifyaccount, 0);
				break;
			}case 20020 :{
				HashMap<?, ?> params = task.getParams();
				int startindex = (Integer)params.get("startindex");
				int recordnum = (Integer)params.get("recordnum");
				int type = (Integer)params.get("type");
				int uid = (Integer)params.get("uid");
				// getRoomUserList takes type, recordnum, startindex and uid in that order.
				HashMap<?, ?> getroommembers = ApiClient.getInstance().getRoomUserList(type,recordnum,startindex,uid);
				sendResult(task, getroommembers, 0);
				break;
			}case 20023:{
				HashMap<?, ?> params = task.getParams();
				// String.valueOf turns each value into text; an Integer 0 becomes "0", and an
				// absent key becomes the string "null" rather than throwing.
				String arid = String.valueOf(params.get("armyGroupId"));
				String ststrindex = String.valueOf(params.get("startindex"));
				String secordnum = String.valueOf(params.get("recordnum"));
				HashMap<?, ?> getArmyGroup = ApiClient.getInstance().getArmyGroup(arid,ststrindex,secordnum);
				sendResult(task, getArmyGroup, 0);
				break;
			}case 20024:{
				task.getParams();
				HashMap<?, ?> getArmyInfo = ApiClient.getInstance().getArmyInfo();
				sendResult(task, getArmyInfo, 0);
				break;
			}case 20101:{
				int packetType = (Integer)task.getParams().get("packetType");
				HashMap<?, ?> packetInfo = ApiClient.getInstance().getPacketInfo(packetType);
				sendResult(task, packetInfo, 0);
				break;
			}case 20102:{
				HashMap<?, ?> params = task.getParams();
				int uid = (Integer)params.get("uid");
				int coinAmount = (Integer)params.get("coinAmount");
				int copies = (Integer)params.get("copies");
				// The packet codes 20101 to 20108 use camel-case keys roomId, packetType and
				// gameId, unlike the roomid used elsewhere.
				int roomId = (Integer)params.get("roomId");
				int packetType = (Integer)params.get("packetType");
				HashMap<?, ?> sendPacket = ApiClient.getInstance().sendPacket(uid,coinAmount,copies,roomId,packetType);
				sendResult(task, sendPacket, 0);
				break;
			}case 20103:{
				HashMap<?, ?> params = task.getParams();
				int roomId = (Integer)params.get("roomId");
				int recordnum = (Integer)params.get("recordnum");
				int startindex = (Integer)params.get("startindex");
				int packetType = (Integer)params.get("packetType");
				// getRoomPacketList takes recordnum before startindex.
				HashMap<?, ?> packetList = ApiClient.getInstance().getRoomPacketList(roomId,recordnum,startindex,packetType);
				sendResult(task, packetList, 0);
				break;
			}case 20104:{
				HashMap<?, ?> params = task.getParams();
				int uid = (Integer)params.get("uid");
				int recordnum = (Integer)params.get("recordnum");
				int startindex = (Integer)params.get("startindex");
				int type = (Integer)params.get("type");
				HashMap<?, ?> packetRecords = ApiClient.getInstance().getUserPacketRecords(uid,recordnum,startindex,type);
				sendResult(task, packetRecords, 0);
				break;
			}case 20105:{
				HashMap<?, ?> params = task.getParams();
				int uid = (Integer)params.get("uid");
				int roomId = (Integer)params.get("roomId");
				int gameId = (Integer)params.get("gameId");
				int packetType = (Integer)params.get("packetType");
				HashMap<?, ?> receivePacket = ApiClient.getInstance().receivePacket(uid,roomId,gameId,packetType);
				sendResult(task, receivePacket, 0);
				break;
			}case 20106:{
				HashMap<?, ?> params = task.getParams();
				int recordnum = (Integer)params.get("recordnum");
				int roomId = (Integer)params.get("roomId");
				int startindex = (Integer)params.get("startindex");
				int type = (Integer)params.get("type");
				HashMap<?, ?> packetRecords = ApiClient.getInstance().getPacketRecords(roomId,recordnum,startindex,type);
				sendResult(task, packetRecords, 0);
				break;
			}case 20107:{
				int roomid = (Integer)task.getParams().get("roomid");
				HashMap<?, ?> roomStatus = ApiClient.getInstance().getRoomStatus(roomid);
				sendResult(task, roomStatus, 0);
				break;
			}case 20108:{
				HashMap<?, ?> params = task.getParams();
				int uid = (Integer)params.get("uid");
				int roomId = (Integer)params.get("roomId");
				int gameId = (Integer)params.get("gameId");
				// no result is sent back for this request
				ApiClient.getInstance().finishPacketGame(uid,roomId,gameId);
				// No result is posted and RequestDispatcher.removeRequest is not called for this code.
				// The handler hears about it only if the call throws, through the catch below.
				break;
			}
            
            /*点歌接口*/
            case 30002:{
            	int roomid = (Integer)task.getParams().get("roomid");
            	// fuid is read from the key "uid", and the nickname from "nickname".
            	int fuid = (Integer)task.getParams().get("uid");
            	String fnickname = (String)task.getParams().get("nickname");
            	// pointName defaults to an empty string and songId to -1 when their keys are
            	// absent.
            	String pointname = task.getParams().containsKey("pointName") ? (String)task.getParams().get("pointName"):"";
            	int songid =  task.getParams().containsKey("songId") ? (Integer)task.getParams().get("songId"):-1;

            	HashMap<?, ?> requestsong = ApiClient.getInstance().requestSong(roomid,fuid,fnickname,pointname,songid,appContext);
            	sendResult(task, requestsong, 0);
            	break;
            }case 30003:{
            	HashMap<?, ?> songlist = ApiClient.getInstance().getSongList();
            	sendResult(task, songlist, 0);
            	break;
            }
            // These labels have no braces, so their locals stay in scope for the rest of the
            // switch; new names declared here must not clash with one another or with names
            // declared later in the switch, hence fuid2 and product_id1.
            case 200035:
            	HashMap<?, ?> settings = ApiClient.getInstance().getRoomSettings();
            	sendResult(task, settings, 0);
            	break;
            case 100132:
            	// Casting an Object straight to int unboxes through Integer, so a missing key
            	// throws NullPointerException and a non-Integer value throws ClassCastException.
            	int paytype = (int)task.getParams().get("type");
            	int product_id = (int)task.getParams().get("product_id");
            	int payRoomid = (int)task.getParams().get("roomid");
            	HashMap<?, ?> payinfo = ApiClient.getInstance().getPayInfo(paytype,product_id,payRoomid,appContext);
            	sendResult(task, payinfo, 0);
            	break;
            case 100133:
            	int retcode = (int)task.getParams().get("retcode");
            	int fuid2 = (int)task.getParams().get("fuid");
            	int amt = (int)task.getParams().get("amt");
            	// The key is spelled with a capital I, as Isqquser.
            	int isqquser = (int)task.getParams().get("Isqquser");
            	
            	String orderid = (String)task.getParams().get("orderid");
            	String sessionid = (String)task.getParams().get("sessionId");
            	String sessionType = (String)task.getParams().get("sessionType");
            	String openid = (String)task.getParams().get("openid");
            	String openkey = (String)task.getParams().get("openkey");
            	String pf = (String)task.getParams().get("pf");
            	String pfkey = (String)task.getParams().get("pfkey");
            	String paytoken = (String)task.getParams().get("paytoken");
            	int flag = (int)task.getParams().get("flag");
            	int product_id2 = (int)task.getParams().get("product_id");
            	
            	// confirmPay takes fuid and orderid first and appContext last; the argument order
            	// differs from the order of the reads above.
            	HashMap<?, ?> confirmpay = ApiClient.getInstance().confirmPay(fuid2,orderid,retcode,sessionid,flag,sessionType,openid,openkey,pf,pfkey,paytoken,amt,product_id2,isqquser,appContext);
            	sendResult(task, confirmpay, 0);
            	break;
            case 100134:
            	int statusType = (int)task.getParams().get("type");
            	int product_id1 = (int)task.getParams().get("product_id");
            	// The value passed as the order id is read from the key "openid".
            	String orderid1 = (String)task.getParams().get("openid");
            	HashMap<?, ?> paystatus = ApiClient.getInstance().getPayStatus(statusType,product_id1,orderid1,appContext);
            	sendResult(task, paystatus, 0);
            	break;
            case 200091:
            {
            	int startindex = (Integer)task.getParams().get("startindex");
            	int recordnum = (Integer)task.getParams().get("recordnum");
            	// tag_id stays boxed, so an absent key passes null to getTagList.
            	Integer tag_id = (Integer)task.getParams().get("tag_id");
            	HashMap<?, ?> taglist = ApiClient.getInstance().getTagList(tag_id,startindex, recordnum);
            	sendResult(task, taglist, 0);
            	break;
            }
            // An unknown code sends nothing and never reaches RequestDispatcher.removeRequest.
            default:
            	break;
			}
		} catch (Exception e) {
			// The error result is a fresh raw map, so the cast in sendResult always succeeds on
			// this path.
			HashMap obj = new HashMap();
			// -1000 under statusCodeKey is the value the handler receives for every failure caught
			// here, whatever the exception was.
			obj.put(ApiEndpoints.statusCodeKey, -1000);
			// The message text is looked up in the application resources, so it follows the device
			// locale.
			obj.put(ApiEndpoints.messageKey, appContext.getString(R.string.network_cannot_use));
			// sendResult adds activityName from the request, so the handler can still tell which
			// request failed.
			sendResult(task, obj, 0);
			// The stack trace is printed after the error message has already been queued.
			e.printStackTrace();
		}
	}
}
