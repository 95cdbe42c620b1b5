package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Tax line of a product: price is the tax amount, rate a percent.
 */
public class ProductTaxItem extends BaseEntity implements Serializable {
	@Expose private String title;
	@Expose private float price;
	@Expose private float rate;

	public float getPrice() {
		return price;
	}

	public float getRate() {
		return rate;
	}
}
