/*
 * One home page banner as sent by the server and read-only afterwards; sort_order lands in an int,
 * so banners sort numerically, not as text.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomePageBanner {
	@Expose private String title;
	@Expose private String image;
	@Expose private String link;
	@Expose private String tag;
	@Expose @SerializedName("sort_order") private int sortOrder;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getTag() {
		return tag;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
