/*
 * Holds one priced line of an order's summary as Gson reads it, each field bound to its snake_case
 * key where it has one; every value, including price and sort order, is kept as a string.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One line of MyOrder.totals (sub_total, coupon, shipping, tax, total).
 */
public class OrderTotalItem implements Serializable {
	@Expose
	@SerializedName("order_total_id")
	private String orderTotalId;
	@Expose
	@SerializedName("order_id")
	private String orderId;
	@Expose
	private String code;
	@Expose
	private String title;
	/**
	 * price is the raw amount and priceFormated the display text; summing lines means parsing
	 * price, not the formatted value.
	 */
	@Expose
	private String price;
	@Expose
	@SerializedName("price_formated")
	private String priceFormated;
	/**
	 * Kept as text, so sorting items by it directly puts "10" before "2"; parse it to an int to
	 * order the lines by number.
	 */
	@Expose
	@SerializedName("sort_order")
	private String sortOrder;
	public String getOrderTotalId() {
		return orderTotalId;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getCode() {
		return code;
	}
	public String getTitle() {
		return title;
	}
	public String getPrice() {
		return price;
	}
	public String getPriceFormated() {
		return priceFormated;
	}
	public String getSortOrder() {
		return sortOrder;
	}
	public void setOrderTotalId(String orderTotalId) {
		this.orderTotalId = orderTotalId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPriceFormated(String priceFormated) {
		this.priceFormated = priceFormated;
	}
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	
}
