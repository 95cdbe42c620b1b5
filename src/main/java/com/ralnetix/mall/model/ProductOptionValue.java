/*
 * One choice of a product option; price and price_prefix stay Strings as sent, and only the
 * numeric product_option_value_id has a getter.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductOptionValue implements Serializable {
	@Expose @SerializedName("product_option_value_id") private long productOptionValueId;
	@Expose @SerializedName("option_value_id") private String optionValueId;
	@Expose private String name;
	@Expose private String price;
	@Expose @SerializedName("price_prefix") private String pricePrefix;

	public long getProductOptionValueId() {
		return productOptionValueId;
	}
}
