/*
 * Pairs an order_status_id with its count, both Strings as sent, so count must be parsed before
 * any sum.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountOrderStatus {
	@Expose @SerializedName("order_status_id") private String orderStatusId;
	@Expose private String count;

	public String getOrderStatusId() {
		return orderStatusId;
	}

	public String getCount() {
		return count;
	}
}
