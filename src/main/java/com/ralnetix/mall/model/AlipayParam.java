/*
 * Read-only Gson model of the Alipay request parameters. @SerializedName maps snake_case JSON keys
 * such as seller_id and total_fee onto camelCase fields. Fields without that annotation, such as
 * partner and subject, use their own names as keys.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlipayParam extends BaseEntity implements Serializable {
	@Expose private String partner;
	@Expose @SerializedName("seller_id") private String sellerId;
	@Expose @SerializedName("out_trade_no") private String outTradeNo;
	@Expose private String subject;
	@Expose private String body;
	/**
	 * Kept as a String, so the amount keeps the server's exact text instead of passing through
	 * float rounding.
	 */
	@Expose @SerializedName("total_fee") private String totalFee;
	@Expose @SerializedName("notify_url") private String notifyUrl;
	@Expose	private String service;
	@Expose @SerializedName("payment_type") private String paymentType;
	/**
	 * The leading underscore is part of the JSON key, and the name here must match it exactly.
	 */
	@Expose @SerializedName("_input_charset") private String inputCharset;
	
	public String getPartner() {
		return partner;
	}
	public String getSellerId() {
		return sellerId;
	}
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public String getSubject() {
		return subject;
	}
	public String getBody() {
		return body;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public String getService() {
		return service;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public String getInputCharset() {
		return inputCharset;
	}
}
