/*
 * One totals line of a cart read by Gson: code names the line and price is its float amount.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CartTotalsItem implements Serializable {
	@Expose private String code;
	@Expose private String title;
	@Expose private float price;

	public String getCode() {
		return code;
	}

	public float getPrice() {
		return price;
	}
}
