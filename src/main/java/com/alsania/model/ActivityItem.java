/*
 * Holds one activity entry built from a JSON object string, with every value kept as text.
 * parseActivity is the entry point: it creates the item, then copies each snake_case key that
 * carries a value into the matching field through its setter, and leaves any other field null. The
 * getters and setters only read and write those fields.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityItem {

	/**
	 * Every field holds the raw JSON string, including counts such as praiseNum and flags such as
	 * isPrise, so any numeric use needs parsing by the caller.
	 */
	private String actionType ;
	private String content ;
	private String  firstButton   ;
	private String fuid ;
	private String avatar ;

	private String nickname ;
	private String actId ;
	private String actTitle ;
	private String actRule ;
	private String actStatus ;
	private String pid ;
	private String bigUrl ;
	private String praiseNum ;
	private String commentNum ;
	private String isPrise ;
	private String gender ;
	private String actionSubType ;


	/**
	 * Returns null only for a null message; any other input yields an item, even when it is not
	 * valid JSON.
	 */
	public static ActivityItem parseActivity(String message){
        JSONObject obj = null;
        ActivityItem item = null ;
		if(message!=null){
			
			// The item exists before parsing starts, so a malformed message still returns it, with
			// every field null, instead of returning null.
			item = new ActivityItem();
			
			try {
				obj = new JSONObject(message);
				// isNull is true both for a missing key and for an explicit JSON null, so each
				// guarded setter runs only when the key carries a value; keys such as bigurl and
				// is_prise map onto bigUrl and isPrise.
				if(!obj.isNull("action_type"))
                item.setActionType(obj.getString("action_type"));
				if(!obj.isNull("action_sub_type"))
					item.setActionSubType(obj.getString("action_sub_type"));
             // content;
				if(!obj.isNull("content"))
                  item.setContent(obj.getString("content"));
             // firstButton;
				if(!obj.isNull("first_button"))
                  item.setFirstButton(obj.getString("first_button"));
              //fuid
				if(!obj.isNull("fuid"))
                    item.setFuid(obj.getString("fuid"));
                  //avatar;
				if(!obj.isNull("avatar"))
                   item.setAvatar(obj.getString("avatar"));
              // nickname;
				if(!obj.isNull("nickname"))
                    item.setNickname(obj.getString("nickname"));
                 // actId;
				if(!obj.isNull("act_id"))
                   item.setActId(obj.getString("act_id"));
             // actTitle;
				if(!obj.isNull("act_title"))
                   item.setActTitle(obj.getString("act_title"));
             //  actRule;
				if(!obj.isNull("act_rule"))
                   item.setActRule(obj.getString("act_rule"));
                 // actStatus;
				if(!obj.isNull("act_status"))
                   item.setActStatus(obj.getString("act_status"));
               //   pid;
				if(!obj.isNull("pid"))
                  item.setPid(obj.getString("pid"));
             // bigUrl
				if(!obj.isNull("bigurl"))
                   item.setBigUrl(obj.getString("bigurl"));
              //praiseNum
				if(!obj.isNull("praise_num"))
                  item.setPraiseNum(obj.getString("praise_num"));
               //commentNum
				if(!obj.isNull("comment_num"))
                   item.setCommentNum(obj.getString("comment_num"));
              // isPrise
				if(!obj.isNull("is_prise"))
                   item.setIsPrise(obj.getString("is_prise"));
                 //gender;
				if(!obj.isNull("gender"))
                   item.setGender(obj.getString("gender"));
			} catch (JSONException e) {
				// A JSONException here stops the remaining setters, so fields read before the
				// failure keep their values and later ones stay null.
				e.printStackTrace();
			}
		}
		// Callers need a null check only when they may pass a null message.
		return item ;
	}


	public String getActionType() {
		return actionType;
	}

	public String getActionSubType(){return actionSubType;}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getContent() {
		return content;
	}

	public void setActionSubType(String actionSubType){ this.actionSubType=actionSubType;}

	public String getFirstButton() {
		return firstButton;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFirstButton(String firstButton) {
		this.firstButton = firstButton;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getActId() {
		return actId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getActTitle() {
		return actTitle;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActRule() {
		return actRule;
	}

	public void setActTitle(String actTitle) {
		this.actTitle = actTitle;
	}

	public String getActStatus() {
		return actStatus;
	}

	public void setActRule(String actRule) {
		this.actRule = actRule;
	}

	public String getPid() {
		return pid;
	}

	public void setActStatus(String actStatus) {
		this.actStatus = actStatus;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getIsPrise() {
		return isPrise;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	//gender
	public String getGender() {
		return gender;
	}

	public void setIsPrise(String isPrise) {
		this.isPrise = isPrise;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
