/*
 * Holds one VIP tier: its vip number, name, image, the permissions it grants and its products.
 * parse reads the scalars first, then the "perms" array into Medal objects built field by field,
 * then the "products" array through ShopProduct.fromJson. Because of that order, a failure while
 * reading perms leaves products unset.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo {

	private int vip;
	private String name;
	private String image;
	private List<Medal> perms;
	private List<ShopProduct> products;

	public static VipInfo parse(String response) {
		VipInfo vipInfo = null;
		if (response != null) {
			vipInfo = new VipInfo();
			try {
				JSONObject json_obj_result = new JSONObject(response);
				vipInfo.setVip(json_obj_result.optInt("vip"));
				vipInfo.setName(json_obj_result.optString("name"));
				vipInfo.setImage(json_obj_result.optString("vimage"));
				// getJSONArray throws when "perms" is missing or is not an array. The catch then
				// returns the tier with its scalars set and both lists null, since the products
				// step is skipped.
				JSONArray json_arr_perms = json_obj_result.getJSONArray("perms");
				// An empty array leaves the list null rather than empty; the same holds for
				// products below.
				if (json_arr_perms != null && json_arr_perms.length() > 0) {
					List<Medal> list = new ArrayList<Medal>();
					int arrayLength = json_arr_perms.length();
					JSONObject permItem = null;
					for (int i = 0; i < arrayLength; i++) {
						permItem = json_arr_perms.getJSONObject(i);
						// Only image, description and name are filled, from "p_image", "p_des" and
						// "p_name". The id and level of these Medal objects stay 0.
						Medal poinfo = new Medal();
						poinfo.setImage(permItem.optString("p_image"));
						poinfo.setDescription(permItem.optString("p_des"));
						poinfo.setName(permItem.optString("p_name"));
						list.add(poinfo);
					}
					vipInfo.setPerms(list);
				}
				JSONArray json_arr_products = json_obj_result.getJSONArray("products");
				if (json_arr_products != null && json_arr_products.length() > 0) {
					List<ShopProduct> listProduct = new ArrayList<ShopProduct>();
					int arrayLength = json_arr_products.length();
					JSONObject product = null;
					for (int i = 0; i < arrayLength; i++) {
						product = json_arr_products.getJSONObject(i);
						// Each product object is passed to ShopProduct.fromJson as text, and its
						// result is added to the list as returned.
						ShopProduct poinfo = ShopProduct.fromJson(product.toString());
						listProduct.add(poinfo);
					}
					vipInfo.setProducts(listProduct);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vipInfo;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setPerms(List<Medal> perms) {
		this.perms = perms;
	}

	public String getImage() {
		return image;
	}

	public void setProducts(List<ShopProduct> products) {
		this.products = products;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Medal> getPerms() {
		return perms;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<ShopProduct> getProducts() {
		return products;
	}

}
