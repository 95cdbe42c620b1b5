/*
 * Gson model of one order status change: a status id and name, a free-text comment and the time
 * the change was added, all kept as strings.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class History implements Serializable {
	@Expose private String comment;
	/**
	 * The status id stays a String, so it must be parsed before it can be compared with a number.
	 */
	@Expose @SerializedName("order_status_id") private String orderStatusId;
	@Expose @SerializedName("order_status_name") private String orderStatusName;
	/**
	 * The field and its accessors are spelled dataAdded, while the JSON key is date_added.
	 */
	@Expose @SerializedName("date_added") private String dataAdded;
	
	public String getDataAdded() {
		return dataAdded;
	}
	public void setDataAdded(String dataAdded) {
		this.dataAdded = dataAdded;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public String getOrderStatusId() {
		return orderStatusId;
	}
	public void setOrderStatusId(String orderStatusId) {
		this.orderStatusId = orderStatusId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
}
