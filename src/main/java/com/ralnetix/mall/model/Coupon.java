/*
 * A coupon read by Gson, with date_start and date_end bound to dataStart and dataEnd and kept as
 * unparsed Strings.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * type is "F" (fixed amount) or "P" (percent); total is the minimum spend.
 */
public class Coupon {
	@Expose @SerializedName("coupon_id") private String couponId;
	@Expose private String code;
	@Expose private String name;
	@Expose private String type;
	@Expose private float discount;
	@Expose private float total;
	@Expose @SerializedName("date_start") private String dataStart;
	@Expose @SerializedName("date_end") private String dataEnd;
	private boolean checked;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public float getDiscount() {
		return discount;
	}

	public float getTotal() {
		return total;
	}

	public String getDataStart() {
		return dataStart;
	}

	public String getDataEnd() {
		return dataEnd;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
