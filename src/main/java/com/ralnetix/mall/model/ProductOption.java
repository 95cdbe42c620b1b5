/*
 * A configurable option of a product as Gson reads it, with its choices in the option_value list.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductOption implements Serializable {
	@Expose @SerializedName("product_option_id") private long productOptionId;
	@Expose @SerializedName("option_id") private String optionId;
	@Expose private String name;
	@Expose private String type;
	/**
	 * required is an int flag, not a boolean, so callers compare it with a number.
	 */
	@Expose private int required;
	/**
	 * Null when option_value is absent; the getter returns this same list.
	 */
	@Expose @SerializedName("option_value") private ArrayList<ProductOptionValue> optionValue;

	public long getProductOptionId() {
		return productOptionId;
	}

	public String getType() {
		return type;
	}

	public int getRequired() {
		return required;
	}

	public ArrayList<ProductOptionValue> getOptionValue() {
		return optionValue;
	}
}
