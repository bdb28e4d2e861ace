/*
 * Reads one score record from JSON text in fromJson. It stores score, rank, money and change
 * values, converts dateline seconds into a Date, and derives remainingMoney from two of the parsed
 * amounts. Missing keys become 0 or empty strings through the opt accessors, and null text gives
 * null.
 */
package com.alsania.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreSummary {

	private int beautyChange;
	private int totalScore;
	private int totalRank;
	private int lastTotalScore;
	private int changeScore;
	private int category;
	private int totalMoney;
	private int remainingMoney;
	private int money;
	private Date createdAt;
	private String totalRankDesc;

	public String getTotalRankDesc() {
		return totalRankDesc;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public void setTotalRankDesc(String totalRankDesc) {
		this.totalRankDesc = totalRankDesc;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalRank(int totalRank) {
		this.totalRank = totalRank;
	}

	public int getLastTotalScore() {
		return lastTotalScore;
	}

	public void setLastTotalScore(int lastTotalScore) {
		this.lastTotalScore = lastTotalScore;
	}

	public int getChangeScore() {
		return changeScore;
	}

	public void setChangeScore(int changeScore) {
		this.changeScore = changeScore;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getRemainingMoney() {
		return remainingMoney;
	}

	public void setRemainingMoney(int remainingMoney) {
		this.remainingMoney = remainingMoney;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public static ScoreSummary fromJson(String jsonStr) {
		ScoreSummary summary = null;
		if (jsonStr != null) {
			// Created before parsing, so malformed text still returns an object, with every field
			// left at its default.
			summary = new ScoreSummary();
			try {
				JSONObject json = new JSONObject(jsonStr);
				summary.setCategory(json.optInt("category"));
				summary.setTotalScore(json.optInt("totalscore"));
				summary.setTotalRank(json.optInt("totalrank"));
				summary.setTotalRankDesc(json.optString("totalrankdesc"));
				summary.setLastTotalScore(json.optInt("last_totalscore"));
				summary.setChangeScore(json.optInt("changescore"));
				long ts = json.optLong("dateline");
				// dateline seconds times 1000 gives milliseconds: 3,600 becomes 3,600,000 ms, one
				// hour after the epoch.
				summary.setCreatedAt(new Date(ts * 1000));
				summary.setTotalMoney(json.optInt("totalmoney"));
				summary.setMoney(json.optInt("money"));
				// Must run after setTotalMoney and setMoney, because it reads both back through
				// the getters: totalmoney 500 and money 120 give 380. If moved above them, it
				// would compute 0 - 0.
				summary.setRemainingMoney(summary.getTotalMoney() - summary.getMoney());
				summary.setBeautyChange(json.optInt("beautychange"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return summary;
	}

	public void setBeautyChange(int beautyChange) {
		this.beautyChange = beautyChange;
	}

}
