/*
 * Carries the payment details returned by the server; it has getters only, so its fields are
 * filled solely by Gson's reflective deserialization.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PaymentParameters extends BaseEntity implements Serializable {
	@Expose
	@SerializedName("payment_method_code") 
	private String paymentMethodCode;
	@Expose
	@SerializedName("payment_method") 
	private String paymentMethod;
	@Expose
	@SerializedName("alipay_mobile") 
	private AlipayMobile alipayMobile;
	@Expose
	private String sign;
	@Expose
	private String signType;
	public String getPaymentMethodCode() {
		return paymentMethodCode;
	}
	public String getPaymentMethod() {
		return paymentMethod;
	}
	public AlipayMobile getAlipayMobile() {
		return alipayMobile;
	}
	public String getSign() {
		return sign;
	}
	public String getSignType() {
		return signType;
	}
	
	
}
