/*
 * A gift card read by Gson: balance is a float, while amount and both dates stay as Strings.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gift card.
 */
public class Voucher implements Serializable {
	@Expose private String code;
	@Expose private float balance;
	@Expose private String amount;
	@Expose @SerializedName("active_date") private String activeDate;
	@Expose @SerializedName("expired_date") private String expiredDate;
	private boolean check;

	public String getCode() {
		return code;
	}

	public float getBalance() {
		return balance;
	}

	public String getAmount() {
		return amount;
	}

	public String getActiveDate() {
		return activeDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
