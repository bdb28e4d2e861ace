/*
 * Maps one shop product record from JSON text onto a ShopProduct in fromJson, reading keys such as
 * productid, descr, iap_product_id and vote_num into private fields. Those fields are exposed
 * through getters and setters. Missing numeric keys read as 0 and missing text keys as empty
 * strings, and null input returns null.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopProduct {

	/**
	 * selected and extra are public and never touched by fromJson, so a parsed product starts with
	 * false and null; callers set them directly.
	 */
	public boolean selected;
	public String extra;
	private int productId;
	private String image;
	private String description;
	private int usedNum;
	private String iapProductId;
	private int spend;
	private String name;
	private int money;
	private int type;
	private String button;
	private int voteNum;

	public static ShopProduct fromJson(String jsonStr) {
		ShopProduct product = null;
		if (jsonStr != null) {
			// Made before parsing, so malformed text returns a product with every field at its
			// default instead of null.
			product = new ShopProduct();
			try {
				JSONObject json = new JSONObject(jsonStr);
				product.setProductId(json.optInt("productid"));
				product.setName(json.optString("name"));
				product.setImage(json.optString("image"));
				// The JSON key is descr, not description.
				product.setDescription(json.optString("descr"));
				product.setUsedNum(json.optInt("usednum"));
				// Kept as text, unlike productid, which is read as an int.
				product.setIapProductId(json.optString("iap_product_id"));
				product.setButton(json.optString("button"));
				product.setSpend(json.optInt("spend"));
				product.setType(json.optInt("type"));
				product.setMoney(json.optInt("money"));
				product.setVoteNum(json.optInt("vote_num"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return product;
	}

	public String getButton() {
		return button;
	}

	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}

	public int getVoteNum() {
		return voteNum;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public int getProductId() {
		return productId;
	}

	public void setUsedNum(int usedNum) {
		this.usedNum = usedNum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSpend(int spend) {
		this.spend = spend;
	}

	public int getSpend() {
		return spend;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setIapProductId(String iapProductId) {
		this.iapProductId = iapProductId;
	}

	public int getMoney() {
		return money;
	}

	public int getType() {
		return type;
	}

}
