/*
 * Builds a recharge product from JSON in which productid, money and gold arrive as strings and
 * opr_id as an optional integer.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeProduct {
	private int money;
	private int productId;
	private int gold;

	private int oprId;

	public RechargeProduct() {

	}

	public static RechargeProduct fromJson(String json) {
		RechargeProduct rechargeProduct = null;
		if (json != null) {
			rechargeProduct = new RechargeProduct();
			try {
				JSONObject obj = new JSONObject(json);
				// productid, money and gold use getString, so a missing key throws at that step;
				// the remaining setters are skipped and the object is returned with its earlier
				// fields set.
				rechargeProduct.setProductId(Integer.parseInt(obj.getString("productid")));

				rechargeProduct.setMoney(Double.parseDouble(obj.getString("money")));
				rechargeProduct.setGold(Integer.parseInt(obj.getString("gold")));
				rechargeProduct.setOprId(obj.optInt("opr_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rechargeProduct;
	}

	public int getProductId() {
		return productId;
	}

	/**
	 * The int cast truncates toward zero, so "6.99" is stored as 6 and "-1.5" as -1.
	 */
	public void setMoney(double money) {
		this.money = (int) money;
	}

	public void setOprId(int oprId) {
		this.oprId = oprId;
	}

	public int getMoney() {
		return money;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
}
