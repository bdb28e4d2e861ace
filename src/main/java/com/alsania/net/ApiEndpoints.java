/*
 * Holds the server's script names as static strings, a few reply keys and status codes, and a
 * channel string that is computed once and then reused. Each path field is a bare PHP file name
 * with no host or leading slash. getChannel builds a template from fixed text around
 * AppConstants.cachePath and decodes the Base64 channel code that Utils.getChannelCode returns. It
 * keeps the decoded value only when everything but its last six characters matches the template.
 * The result is cached in the static channel field, so later calls skip the decoding and return
 * the same string.
 */
package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alsania.utils.AppConstants;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;

/**
 * API Endpoints
 */
public class ApiEndpoints {
	/**
	 * None of these fields is final, so assigning one at runtime changes that path for every later
	 * reader in the process.
	 */
	public static String login = "serv_login.php";
	public static String rapidLogin = "serv_rapidlogin.php";
	public static String editPassword = "serv_edit_password.php";
	public static String regVisitor = "serv_reg_visitor.php";
	public static String reg = "serv_reg.php";
	public static String logout = "serv_logout.php";
	public static String updateProfile = "serv_updateprofile.php";
	public static String getProfile = "serv_getprofile.php";
	public static String deviceToken = "serv_devicetoken.php";

	/**
	 * uploadPhoto, uploadMedia and upload4Chat each hold a different script name, so changing one
	 * upload path leaves the other two as they were.
	 */
	public static String getAlbum = "serv_getalbum.php";
	public static String uploadPhoto = "serv_uploadphoto.php";

	public static String getSysGifts = "serv_getsysgifts.php";
	public static String giveGifts = "serv_givegifts.php";
	public static String replyToUser = "serv_replytouser.php";
	public static String getSysTags = "serv_getsystags.php";

	public static String encounter = "serv_encounter.php";

	public static String getUserGifts = "serv_getusergifts.php";
	public static String getUserLeftGifts = "serv_getuserleftgifts.php";
	/**
	 * The stored value carries a _shall suffix that the field name lacks, so trace this script by
	 * its value rather than by the field name.
	 */
	public static String getFans = "serv_getfans_shall.php";
	public static String getFriends = "serv_getfriends.php";

	public static String getInteract = "serv_getinteract.php";
	public static String getTimeline = "serv_gettimeline.php";
	public static String interact = "serv_interact.php";
	public static String updateFriendship = "serv_updatefriendship.php";

	public static String getSysProducts = "serv_getsysproducts.php";
	public static String order = "serv_order.php";
	public static String getBoard = "serv_getboard.php";
	public static String getNearby = "serv_getnearby.php";
	//更新直播间贴片开关开放接口
	public static String updateRoomPosterSwitch ="serv_update_roomposter_switch.php";

	public static String getMsgBox = "serv_getmsgbox.php";

	/**
	 * All six game scripts share the serv_g_ prefix, which the field names leave out.
	 */
	public static String createGame = "serv_g_creategame.php";
	public static String getGames = "serv_g_getgames.php";
	public static String startGame = "serv_g_startgame.php";
	public static String stopGame = "serv_g_stopgame.php";
	public static String getMyGames = "serv_g_getmygames.php";
	public static String closeGame = "serv_g_closegame.php";

	public static String searchUser = "serv_searchuser.php";
	public static String bindMobile = "serv_bindmobile.php";
	public static String getCode = "serv_getcode.php";
	public static String getNotif = "serv_getnotif.php";
	public static String getSingleBoard = "serv_getsingleboard.php";
	public static String getInteractUsers = "serv_getinteractusers.php";
	public static String getNotifRank = "serv_getnotifrank.php";
	public static String getRankDetail = "serv_getrankdetail.php";
	public static String getNotifSys = "serv_getnotifsys.php";
	public static String verifyAccount = "serv_verifyaccount.php";
	public static String checkCode = "serv_check_code.php";
	/**
	 * Each of the four third-party sign-ins names its own script, so a change to one provider's
	 * path leaves the others untouched.
	 */
	public static String loginWeibo = "serv_loginweibo.php";
	public static String loginQq = "serv_loginqq.php";
	public static String loginWeixin = "serv_loginweixin.php";
	public static String loginRenren = "serv_loginrenren.php";

	//可心相关
	public static String getActUserInfo = "serv_getactuserinfo.php";
	/**
	 * Holds the same script name as getActCommentAlt, just as commentAct below matches
	 * commentActAlt; each pair is two separate fields, so editing one leaves its twin pointing at
	 * the old script.
	 */
	public static String getActComment = "serv_getactcomment.php";
	public static String commentAct = "serv_commentact.php";
	public static String getActivities = "serv_getactivities.php";
	public static String getActDetail = "serv_getactdetail.php";
	public static String applyAct = "serv_applyact.php";
	public static String bindWeibo = "serv_bindweibo.php";
	public static String getUserGiftsByRank = "serv_getusergiftsbyrank.php";
	public static String getActVoters = "serv_getactvoters.php";
	public static String updateActIntro = "serv_updateactintro.php";
	public static String getShowoffHis = "serv_getshowoffhis.php";
	public static String sysSetup = "serv_syssetup.php";

	/* 激活接口 */
	public static String activate = "serv_activate.php";
	/* 获取专辑评论 */
	public static String getAlbumComment = "serv_getalbumcomment.php";
	/* 发表专辑评论 */
	public static String commentAlbum = "serv_commentalbum.php";
	/* 表会场活动评论 */
	public static String commentHall = "serv_commenthall.php";
	/* 获取会场活动评论 */
	public static String getHallActComment = "serv_gethallactcomment.php";
	/* 管理黑名单请求接口 */
	public static String manageBlacklist = "serv_manageblacklist.php";
	/* 得到黑名单列表请求接口 */
	public static String getBlacklist = "serv_getblacklist.php";
	/*获取关注信息*/
	public static String userAttention = "serv_user_attention.php";
	//获取评论回复内容
	public static String userCommentLists = "serv_user_comment_lists.php";
	//删除对话
	public static String deleteUserComment = "serv_delete_usercomment.php";
	//查看勋章
	public static String getUserMedals = "serv_getusermedals.php";
	//查看等级
	public static String getUserLevel = "serv_getuserlevel.php";
	// 发动叫叫请求
	public static String ppCall = "serv_ppcall.php";
	// 验证被叫人
	public static String checkPpCall = "serv_check_ppcall.php";
	//获取叫喊大厅人员资料
	public static String ppCallUserDetail = "serv_ppcall_userdetail.php";
	//叫喊大厅用户设置
	public static String ppCallUserSetup = "serv_ppcall_usersetup.php";
	//叫喊大厅榜单信息列表
	public static String ppCallUserList = "serv_ppcall_userlist.php";
	//处理系统消息
	public static String dealSysMessage = "serv_deal_sysmessage.php";
	public static String getGiftPackages = "serv_get_giftpackages.php";
	public static String getAndroidRechargeList = "serv_getandroid_rechargelist.php";
	public static String smsPayRequest = "serv_smspay_request.php";
	public static String smsPayProducts = "serv_smspay_products.php";
	public static String updateWardSwitch = "serv_update_wardswitch.php";
	//获取android充值信息
	public static String androidRecharge = "serv_android_recharge.php";
	//获取充值状态值
	public static String getAndroidRechargeResult = "serv_get_androidrecharge_result.php";

	// VIP
	public static String getVipDetail = "serv_getvipdetail.php";
	public static String vipExchangeGold = "serv_vip_exchange_gold.php";
	public static String buyVip = "serv_buy_vip.php";

	//获取成就请求
	public static String getAchievementProfile = "serv_get_achievement_profile.php";

	//道具相关
	public static String getProps = "serv_getprops.php";
	public static String applyProp = "serv_applyprop.php";
	public static String buyProp = "serv_buyprop.php";
	public static String getPropDetail = "serv_getprop_detail.php";
	
	/* 完成任务请求 任务系统*/
	public static String completeTask = "serv_completetask.php";

	//私信列表
	public static String getLetterUsers="serv_getletterusers.php";

	//上传媒体接口
	public static String uploadMedia = "serv_uploadmedia.php";



	//获取家族灯牌位接口
	public static String getFamilyPosters = "serv_getfamilyposters.php";
	//加入家族接口
	public static String joinFamily = "serv_joinfamily.php";
	//编辑家族接口
	public static String editFamily = "serv_editfamily.php";
	//获取家族详情接口
	public static String getFamilyInfo = "serv_getfamilyinfo.php";
	//成员家族列表接口
	public static String getFamilyMembers = "serv_getfamilymembers.php";
	//家族操作成员接口（开除，邀请，取消邀请）
	public static String manageFamilyMembers = "serv_managefamilymembers.php";
	//上报媒体上传状态接口
	public static String reportUploadMediaStatus = "serv_report_uploadmedia_status.php";
	//家族主榜
	public static String getFamilyBoard = "serv_getfamilyboard.php";
	//搜索家族
	public static String searchFamily = "serv_searchfamily.php";
	//检测家族
	public static String checkMyFamily = "serv_checkmyfamily.php";
	//获取家族申请信息
	public static String getFamilyApplyInfo = "serv_getfamilyapplyinfo.php";
	//删除家族申请信息
	public static String deleteFamilyApplyInfo = "serv_deletefamilyapplyinfo.php";
	//获取可心评论
	public static String getActCommentAlt = "serv_getactcomment.php";
	//发表可心评论
	public static String commentActAlt = "serv_commentact.php";
	//获取热门
	public static String getHot = "serv_gethot.php";
	//聊天图片上传接口
	public static String upload4Chat = "serv_upload4chat.php";
	public static String dpUpdateRelation ="serv_dp_update_relation.php";

	public static String recommendGame = "serv_recommend_game.php";

	public static String getHallTaskExt = "serv_gethalltaskext.php";
	//声控间粉丝守护
	public static String giveStampShall = "serv_givestamp_shall.php";

	// Paths of ApiClient calls that have no entry above, named after the call.
	public static String interactShall = "serv_interact_shall.php";
	public static String getUsersByArea = "serv_getusersbyarea.php";
	public static String updateAlbum = "serv_updatealbum.php";
	public static String getPhotoDetail = "serv_getphotodetail.php";
	public static String getAdminRecords = "serv_getadminrecords.php";
	public static String receiveReward = "serv_receivereward.php";
	public static String shareTask = "serv_sharetask.php";
	public static String getSignInfo = "serv_getsigninfo.php";
	public static String getGiftRecords = "serv_getgiftrecords.php";
	public static String getGiftDetail = "serv_getgiftdetail.php";
	public static String buyGift = "serv_buygift.php";
	public static String reportTaskOperation = "serv_reporttaskoperation.php";
	public static String getOperationInfo = "serv_getoperationinfo.php";
	public static String getFriendCount = "serv_getfriendcount.php";
	public static String getFriendPage = "serv_getfriendpage.php";
	public static String getPushList = "serv_getpushlist.php";
	public static String shareAction = "serv_shareaction.php";
	public static String getLocalConfig = "serv_getlocalconfig.php";
	public static String getRoomInfo = "serv_getroominfo.php";
	public static String getUserRoomInfo = "serv_getuserroominfo.php";
	public static String getRoomDetail = "serv_getroomdetail.php";
	public static String uploadRoomMedia = "serv_uploadroommedia.php";
	public static String getRoomMessages = "serv_getroommessages.php";
	public static String getRoomUsers = "serv_getroomusers.php";
	public static String getRoomSeats = "serv_getroomseats.php";
	public static String getUserInfo = "serv_getuserinfo.php";
	public static String getUserDetail = "serv_getuserdetail.php";
	public static String getMyInfo = "serv_getmyinfo.php";
	public static String getRoomList = "serv_getroomlist.php";
	public static String sendGift = "serv_sendgift.php";
	public static String getAnchorInfo = "serv_getanchorinfo.php";
	public static String getAnchorResource = "serv_getanchorresource.php";
	public static String getRoomRank = "serv_getroomrank.php";
	public static String searchRooms = "serv_searchrooms.php";
	public static String getDiamondInfo = "serv_getdiamondinfo.php";
	public static String getAnchorList = "serv_getanchorlist.php";
	public static String getThemeList = "serv_getthemelist.php";
	public static String getRoomUserList = "serv_getroomuserlist.php";
	public static String getArmyGroup = "serv_getarmygroup.php";
	public static String getArmyInfo = "serv_getarmyinfo.php";
	public static String getPacketInfo = "serv_getpacketinfo.php";
	public static String sendPacket = "serv_sendpacket.php";
	public static String getRoomPacketList = "serv_getroompacketlist.php";
	public static String getUserPacketRecords = "serv_getuserpacketrecords.php";
	public static String receivePacket = "serv_receivepacket.php";
	public static String getPacketRecords = "serv_getpacketrecords.php";
	public static String getRoomStatus = "serv_getroomstatus.php";
	public static String finishPacketGame = "serv_finishpacketgame.php";
	public static String requestSong = "serv_requestsong.php";
	public static String getSongList = "serv_getsonglist.php";
	public static String getRoomSettings = "serv_getroomsettings.php";
	public static String getPayInfo = "serv_getpayinfo.php";
	public static String confirmPay = "serv_confirmpay.php";
	public static String getPayStatus = "serv_getpaystatus.php";
	public static String getTagList = "serv_gettaglist.php";

	/**
	 * Holds all ten digits, with 0 placed last rather than first.
	 */
	public static String digitString = "1234567890";
	public static int defaultCounter = 0;
	/**
	 * The two reply key names are plain, non-final strings like the paths above.
	 */
	public static String statusCodeKey = "statuscode";
	public static String messageKey = "message";
	/**
	 * successCode is 0 and both error codes are negative, -100 and -10001; the room statuses below
	 * use -4049 and -4050, so none of these values coincide.
	 */
	public static int errorCodeGeneric = -100;
	public static int errorSessionCode = -10001;
	public static int successCode = 0;
	// The enter-room failure that AudioShowActivity answers with its finish dialog.
	public static int STATUS_ROOM_CLOSED = -4049;
	// No kicked-out status appears in the code; -4050 is the session-replaced status that
	// AudioShowActivity answers with the re-login dialog.
	public static int STATUS_KICKED_OUT = -4050;
	// Sender uid of system red packets, which have no user card.
	public static int systemUid = 0;

	/**
	 * Cache for getChannel: null or empty until the first call, then it holds either the accepted
	 * decoded channel or the template, and it is not recomputed while non-empty.
	 */
	public static String channel;


	/**
	 * The Context is used only to read the stored channel code. Every call after the one that sets
	 * a non-empty value returns the cache at once, though the template is still rebuilt each time.
	 */
	public static String getChannel(Context context){
		// The template is the literal s10239, then AppConstants.cachePath with every dot removed,
		// then 999900; for example, a cachePath of a.b gives s10239ab999900, fourteen characters.
		// The bracketed [.] matches only a literal dot, whereas a bare dot in the regex would
		// match every character.
		String templateChannel = "s10239" + AppConstants.cachePath.replaceAll("[.]", "") + "999900";
		// Only entered while the cache is null or empty, so a value set on an earlier call is
		// reused without reading the stored code again.
		if(TextUtils.isEmpty(channel)){
			String encodeChannel = Utils.getChannelCode(context);
			String decodedChannel = null;
			if(!TextUtils.isEmpty(encodeChannel)){
				// Base64.decode throws IllegalArgumentException on malformed input, which is not
				// caught here and leaves getChannel; the decoded bytes become a String in the
				// platform default charset.
				decodedChannel = new String(Base64.decode(encodeChannel, Base64.DEFAULT));
				// This assignment is provisional: every branch below sets channel again, to either
				// this value or the template.
				channel = decodedChannel;
				DebugLog.logVerbose("channel", encodeChannel);
				DebugLog.logVerbose("channel", decodedChannel);
			}
			// Empty when no code was stored or when it decoded to nothing; the template then
			// becomes the channel.
			if(TextUtils.isEmpty(decodedChannel)){
				channel = templateChannel;
			}else{
				// keep the stored channel only if it matches the template apart from the last 6 characters
				if(TextUtils.isEmpty(templateChannel)
						|| decodedChannel.length() <= 6
						|| templateChannel.length() <= 6){
					channel = templateChannel;
				}else{
					// With the template s10239ab999900, a decoded s10239ab123456 shares the prefix
					// s10239ab and is kept, while s10240ab123456 differs and is replaced by the
					// template.
					if(decodedChannel.subSequence(0, decodedChannel.length() -6).toString()
							.equals(templateChannel.subSequence(0, templateChannel.length() - 6).toString())){
						channel = decodedChannel;
					}else{
						channel = templateChannel;
					}
				}
			}
		}
		// Logs the final channel on every call, whether it came from the cache or was just
		// computed.
		DebugLog.logVerbose("channel", channel);
		return channel;
	}
}
