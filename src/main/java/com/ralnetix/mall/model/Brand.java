/*
 * Gson model of a brand entry with display fields and an optional nested data object. getCategory
 * and getManufacturer read from that object, and they return 0 and null when the object is absent.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Brand extends BaseEntity {
	@Expose private String image;
	@Expose private String link;
	@Expose private String name;
	@Expose private String title;
	@Expose private int status;
	@Expose @SerializedName("sort_order") private int sortOrder;
	@Expose private Data data;
	
	
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getLink() {
		return link;
	}
	public String getImage() {
		return image;
	}
	public int getStatus() {
		return status;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * Returns 0 when the JSON has no data block, so a caller cannot tell that case apart from a
	 * real category id of 0.
	 */
	public long getCategory() {
		return data != null ? data.category : 0;
	}
	
	public String getManufacturer() {
		return data != null ? data.manufacturer : null;
	}

	private class Data extends BaseEntity{
		@Expose private long category;
		@Expose private String manufacturer;
	}
	
}
