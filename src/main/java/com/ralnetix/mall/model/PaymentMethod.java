package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

public class PaymentMethod {
	@Expose private String code;
	@Expose private String title;
	private boolean checked;

	/**
	 * The {type} path segment and type body field of the order payment method calls.
	 */
	public static final int TYPE = 1;

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
