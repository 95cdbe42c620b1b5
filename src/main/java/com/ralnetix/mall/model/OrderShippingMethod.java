/*
 * One shipping option read by Gson, with sort_order and tax_class_id bound by name. Nearly every
 * field has a setter, so an option can also be assembled by hand; code is the only field with a
 * getter.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * key and quoteTitle are set by hand only.
 */
public class OrderShippingMethod implements Serializable {
	private String key;
	@Expose @SerializedName("sort_order") private int sortOrder;
	private String quoteTitle;
	@Expose private String title;
	@Expose private String code;
	/**
	 * cost is the float amount, while text is a separate String carried alongside it.
	 */
	@Expose private float cost;
	/**
	 * tax_class_id is read into a long; a missing key leaves 0.
	 */
	@Expose @SerializedName("tax_class_id") private long taxClassId;
	@Expose private String text;

	public void setKey(String key) {
		this.key = key;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setQuoteTitle(String quoteTitle) {
		this.quoteTitle = quoteTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public void setTaxClassId(long taxClassId) {
		this.taxClassId = taxClassId;
	}

	public void setText(String text) {
		this.text = text;
	}
}
