/*
 * Gson model of one node in a category tree. Each Category can hold child categories in
 * categories, so the lists nest. expand and checked carry no Gson annotations and start out false,
 * while the other fields are mapped from JSON keys.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category extends BaseEntity {
	/**
	 * A string value, not a number, so it has to be compared with getFontColor using equals.
	 */
	public static String FONT_COLOR_HIGHLIGHT = "1";
	@Expose @SerializedName("category_id") private long id;
	@Expose @SerializedName("parent_id") private long parentId;
	@Expose private String name;
	@Expose @SerializedName("font_color") private String fontColor;
	@Expose @SerializedName("active_link") private String activeLink;
	@Expose private String description;
	@Expose private String image;
	/**
	 * Null when the JSON leaves out the key, for example on a leaf node, so code that walks the
	 * tree must check it before iterating.
	 */
	@Expose private ArrayList<Category> categories;
	private boolean expand;
	private boolean checked;
	
	public boolean isExpand() {
		return expand;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	public String getActiveLink() {
		return activeLink;
	}
	public void setActiveLink(String activeLink) {
		this.activeLink = activeLink;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public long getId() {
		return id;
	}
	public long getParentId() {
		return parentId;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getImage() {
		return image;
	}
	public ArrayList<Category> getCategories() {
		return categories;
	}
}
