/*
 * Holds one category entry decoded from JSON, including its list of PersonInfo members. parse
 * fills the fields from snake_case keys and builds each member through PersonInfo.parse. The
 * caller passes the entry's position, and only position 0 is flagged as the default style. The
 * order field is not read from JSON; only setOrder changes it.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo implements Serializable {
	private String titleImage;
	private int category;
	private String categoryName;
	private int subcategory;
	private int order;
	private int styleType;
	private List<PersonInfo> persons;
	private String categoryImage;
	private boolean defaultStyle;

	/**
	 * Returns null only for null text. Any other text yields an object whose absent keys read as
	 * "" or 0. Invalid JSON leaves every field at its default, because the JSONException is
	 * printed and swallowed.
	 */
	public static CategoryInfo parse(String response, int index) {
		CategoryInfo categoryInfo = null;
		if (response != null) {
			categoryInfo = new CategoryInfo();
			try {
				JSONObject json_obj_category = new JSONObject(response);
				categoryInfo.setTitleImage(json_obj_category.optString("titleimage"));
				categoryInfo.setCategory(json_obj_category.optInt("category"));
				categoryInfo.setSubcategory(json_obj_category.optInt("subcategory"));
				categoryInfo.setCategoryName(json_obj_category.optString("category_name"));
				categoryInfo.setStyleType(json_obj_category.optInt("style_type"));
				// index is the entry's position in the caller's list: index 0 sets defaultStyle to
				// true, while index 3 sets it to false.
				if (index == 0) {
					categoryInfo.setDefaultStyle(true);
				} else {
					categoryInfo.setDefaultStyle(false);
				}
				categoryInfo.setCategoryImage(json_obj_category.optString("category_image"));
				// When "persons" is absent or not an array, persons stays null instead of becoming
				// an empty list.
				JSONArray array = json_obj_category.optJSONArray("persons");
				if (array != null) {
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					int arrayLength = array.length();
					for (int j = 0; j < arrayLength; j++) {
						JSONObject obj = array.optJSONObject(j);
						PersonInfo person = PersonInfo.parse(obj.toString());
						if (person != null) {
							list.add(person);
						}
					}
					categoryInfo.setPersons(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categoryInfo;
	}

	public void setStyleType(int style_type) {
		this.styleType = style_type;
	}

	public void setCategoryImage(String categoryImage) {
		this.categoryImage = categoryImage;
	}

	public void setPersons(List<PersonInfo> persons) {
		this.persons = persons;
	}

	public void setDefaultStyle(boolean defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	public boolean isDefaultStyle() {
		return defaultStyle;
	}

	public int getStyleType() {
		return styleType;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getOrder() {
		return order;
	}

	public void setSubcategory(int subcategory) {
		this.subcategory = subcategory;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public int getSubcategory() {
		return subcategory;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getCategory() {
		return category;
	}

}
