/*
 * One attribute of a product attribute group, with attribute_id, name and text all read as Strings
 * by Gson.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductAttributeGroupAttribute implements Serializable {
	@Expose @SerializedName("attribute_id") private String attributeId;
	@Expose private String name;
	@Expose private String text;
}
