/*
 * Holds app-wide profile settings, share-message templates, numeric codes and builders for profile
 * picker lists. Every field is a public static, and all but two are non-final, so any class can
 * read or overwrite them at run time. Templates containing %s are format strings to be filled with
 * nicknames or activity names. The getters build a fresh list on each call, some entries coming
 * from string resources reached through ShowSelfApp.getInstance(), so they should only be called
 * once that instance is available.
 */
package com.alsania.utils;

import com.hailang.ui.R;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.List;

public class ProfileConstants {
	public static int maxCount = 1000;
	public static boolean debugEnabled = false;
	public static String maleSymbol = "♂";
	public static String femaleSymbol = "♀";

	public static int genderMale = 1;
	public static int genderFemale = 2;

	/**
	 * Latitude and longitude start at 0 and stay there until some other code assigns them.
	 */
	public static double latitude = 0;

	public static double longitude = 0;

	public static String emptyText = "";

	public static int defaultType = 1;

	public static String teamName = "星悦团队";

	public static String downloadUrl = "http://download.example/down+.html";

	/**
	 * Built once at class initialization. It copies downloadUrl's value then, so later assignments
	 * to downloadUrl do not change this text. Its one %s takes the nickname.
	 */
	public static String registerShareText = "我刚注册了#星悦#，昵称是@%s ，"
			+ "这里是最时尚最热辣的娱乐社区！无数美女秀出美照，晋级上榜、登上首页海报！快来吧，跟美女们一起娱乐社交！>>>"
			+ ProfileConstants.downloadUrl + " （来自@星悦团队 ）";

	/**
	 * None of these entries contains a format placeholder, unlike the template arrays below.
	 */
	public static String[] girlShareTexts = new String[] {
			"我刚刚在#星悦#里面发现了一个大美女，好漂亮啊，大家速来围观吧！",
			"我刚刚在#星悦#里面发现了一个大美女，好漂亮啊，大家觉得怎么样？",
			"我正在玩#星悦#，这里面有好多美女啊，快来收图做壁纸了~~",
			"我正在玩#星悦#，这里的妹纸们都好水灵啊！",
			"刚刚在#星悦#里面发现了一个妹纸，大家觉得长得如何呢？" };

	public static String[] guyShareTexts = new String[] {
			"刚刚在#星悦#发现了一位大帅哥，姐妹们，快来围观吧！",
			"我正在玩#星悦#，发现了一位帅哥，大家快来看看！",
			"我在#星悦#里面找到了一位帅哥，你们觉得怎么样？",
			"我在#星悦#里面发现了一位帅哥，大家快来点评下！",
			"#星悦#很好玩，有好多帅哥型男，哇哈哈！"};

	// 活动分享
	public static String activityShareText = "@%s 在#星悦#的活动#%s#中闲逛，"
			+ "看到了@%s 的美照，超赞！大家都来看看吧，支持一下！";
	// 玩时分享
	public static String[] playShareTexts = new String[] {
			"我正在玩#星悦#，昵称是@%s，这里美女帅哥云集，PK激烈。我刚刚晒了自己的照片，都来支持我吧！",
			"我正在玩#星悦#，昵称是@%s，这里美女帅哥云集，PK激烈。我刚刚上来玩，都来支持我吧！",
			"我正在玩#星悦#，我的昵称是@%s，这里帅哥美女云集，玩的不亦乐乎，快来跟我一起玩吧！",
			"我正在玩#星悦#，我正在跟各大帅哥美女PK拼榜，快来给我加油吧！我的昵称是@%s。",
			"我正在玩#星悦#，现在正在激烈的PK拼榜，赶快来支持我吧！我的昵称是@%s。", };

	// 照片分享
	public static String photoVoteShareText = "@%s 在#星悦#的活动#%s#中，非常欣赏%s 的美图。"
			+ "大家都来看看，去给TA投一票吧，最好送加速卡，一起来吧！";

	// 照片赛分享
	public static String[] contestShareTexts = new String[] {
			"我正在玩#星悦#，昵称是@%s，这里美女帅哥云集，PK激烈。我刚刚参加活动发了自己的写真照片，都来给我投票支持我吧！",
			"我正在玩#星悦#，昵称是@%s，我刚刚参加了一个活动，发了自己的写真照片，都快来支持我吧！",
			"我正在#星悦#里面参加一个活动，昵称是@%s,这里美女帅哥云集，PK激烈。快来支持我一下吧！",
			"我刚刚在#星悦#的活动里面发布了自己的写真集，昵称是@%s,这里PK激烈，快来给我投票吧！",
			"我刚刚在#星悦#里面参加了一个活动，昵称是@%s,这里美女帅哥云集，我快要HOLD不住了，快来支持我，给我投票吧！", };

	// 上榜分享
	public static String levelUpShareText = "我正在玩#星悦#@%s ，昵称是@%s ，这里美女帅哥云集，PK激烈。我要攀升上榜！大家赶紧过来支持一下我呀！";

	/**
	 * levelUpShareText above needs two %s arguments.
	 */
	public static String privateChatInviteText = "我想和你进行私密通话，顺便聊聊天，开通一下呗？";

	public static String lookPrefixText = "去看看>>>http://share.example/?s=";

	public static String searchUrlPrefix = "http://share.example/?s=";

	/**
	 * final fixes only the array reference; its elements can still be replaced.
	 */
	public static final String[] useShareTexts = new String[] {
			"再也不愁没有美女看了，我正在使用#星悦#，这是一个可以亲密接触真实美女明星的社区，好玩又刺激，我要流鼻血了，快来围观吧!",
			"我正在使用#星悦#，这是一个可以亲密接触真实美女明星的社区，好玩又刺激，我要流鼻血了，快来围观吧！",
			"再也不愁没有美女看了，我正在使用#星悦#，这里可以亲密接触到身边很多真实的美女明星，好玩又刺激！",
			"我正在使用#星悦#，这里的美女PK好激烈，好玩又刺激，快来围观吧！",
			"我正在使用#星悦#，这是一个可以亲密接触真实美女明星的社区，好玩又刺激，快来一起吧！" };

	public static final String[] showcaseTexts = new String[] {
			"哇，我终于找到了一个可以展示自我的舞台，我在玩#星悦#，秀出美丽自我，我已经PK掉好多美女了，快来支持我吧，太好玩了！",
			"我在玩#星悦#，秀靓照，秀才艺，其乐无穷，太好玩了！",
			"哇，我终于找到了一个可以展示自我的舞台，我在玩#星悦#，秀靓照，秀才艺，PK掉其他美女，我就是女神，快来支持我吧！",
			"我正在玩#星悦#，秀出美丽自我，我已经PK掉好多美女了，快来支持我吧，太好玩了！",
			"我在玩#星悦#，一个可以成就自己明星梦的地方，我已经PK掉好多美女了，快来支持我吧！",};

	/**
	 * Holds the same value as defaultType.
	 */
	public static int typeNone = 1;
	public static int code100 = 100;
	public static int code102 = 102;
	public static int code103 = 103;
	public static int code105 = 105;
	public static int code106 = 106;
	public static int code108 = 108;
	public static int code110 = 110;
	public static int code113 = 113;
	public static int code114 = 114;
	public static int code115 = 115;
	public static int code116 = 116;
	public static int code117 = 117;
	// Prompt type of the photo-limit row in PhotoCardAdapter; like the non-VIP photo prompt (110)
	// it leads to the VIP screen. The code names no other value for it.
	public static int smallPhotoPromptKey = code110;

	
	/**
	 * Resolved once when the class is initialized, so it needs the app instance at that moment and
	 * keeps that string even if resources change later.
	 */
	public static String memberCharacter = ShowSelfApp.getInstance()
			.getString(R.string.member_character);

	/*
	 * 婚姻状态(0:单身，1:恋爱中，2:已婚，3:离婚，4:未知)
	 */
	public static List<String> getMaritalStatusOptions() {
		// The five entries follow the 0–4 codes in the comment above, so a list index equals the
		// stored marital code.
		List<String> maritalStatusOptions = new ArrayList<String>();
		maritalStatusOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.user_singleing));
		maritalStatusOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.user_loveing));
		maritalStatusOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.user_married));
		maritalStatusOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.user_divorced));
		maritalStatusOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.user_unknown));
		return maritalStatusOptions;
	}

	/*
	 * 身高
	 */

	public static List<String> getHeightOptions() {
		List<String> heightOptions = new ArrayList<String>();

		// Addition runs left to right before the string concatenation, so i = 0 gives "150cm", not
		// "0150cm". The 51 entries run from 150cm to 200cm.
		for (int i = 0; i < 51; i++) {
			heightOptions.add(i + 150 + "cm");
		}
		return heightOptions;
	}

	/*
	 * 体重
	 */
	public static List<String> getWeightOptions() {
		List<String> weightOptions = new ArrayList<String>();

		// 51 entries from 30kg (i = 0) to 80kg (i = 50).
		for (int i = 0; i < 51; i++) {
			weightOptions.add(i + 30 + "kg");
		}
		return weightOptions;
	}

	/*
	 * 血型
	 */
	public static List<String> getBloodTypeOptions() {
		List<String> bloodTypeOptions = new ArrayList<String>();
		bloodTypeOptions.add("A");
		bloodTypeOptions.add("B");
		bloodTypeOptions.add("O");
		bloodTypeOptions.add("AB");
		// The fifth entry is a localized resource string; the four blood groups are literal and
		// not translated.
		bloodTypeOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.rest));
		return bloodTypeOptions;
	}

	/*
	 * 月收入
	 */
	public static List<String> getIncomeOptions() {
		
		List<String> incomeOptions = new ArrayList<String>();
		// Five income brackets. Only the lowest and highest labels come from resources; the three
		// middle ranges are literal.
		incomeOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.two_thousand_below));
		incomeOptions.add("2000-5000");
		incomeOptions.add("5000-10000");
		incomeOptions.add("10000-20000");
		incomeOptions.add(ShowSelfApp.getInstance().getResources()
				.getString(R.string.twenty_thousand_above));
		return incomeOptions;
	}

	/*
	 * 胸围
	 */
	public static List<String> getBustOptions() {
		List<String> bustOptions = new ArrayList<String>();
		// 41 entries from 70cm to 110cm; getHipOptions builds the identical range.
		for (int i = 0; i < 41; i++) {
			bustOptions.add(i + 70 + "cm");
		}
		return bustOptions;
	}

	/*
	 * 腰围
	 */
	public static List<String> getWaistOptions() {
		List<String> waistOptions = new ArrayList<String>();
		// 31 entries from 50cm (i = 0) to 80cm (i = 30).
		for (int i = 0; i < 31; i++) {
			waistOptions.add(i + 50 + "cm");
		}
		return waistOptions;
	}

	/*
	 * 臀围
	 */
	public static List<String> getHipOptions() {
		List<String> hipOptions = new ArrayList<String>();
		for (int i = 0; i < 41; i++) {
			hipOptions.add(i + 70 + "cm");
		}
		return hipOptions;
	}

	/*
	 * 罩杯
	 */
	public static List<String> getCupSizeOptions() {
		// Nine cup sizes, A through I, in order, so index 0 is "A" and index 8 is "I".
		List<String> cupSizeOptions = new ArrayList<String>();
		cupSizeOptions.add("A");
		cupSizeOptions.add("B");
		cupSizeOptions.add("C");
		cupSizeOptions.add("D");
		cupSizeOptions.add("E");
		cupSizeOptions.add("F");
		cupSizeOptions.add("G");
		cupSizeOptions.add("H");
		cupSizeOptions.add("I");
		return cupSizeOptions;
	}
}
