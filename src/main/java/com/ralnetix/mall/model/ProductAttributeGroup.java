/*
 * Groups a product's attributes under one id and name, parsed from JSON with the attribute list
 * read from the key "attribute".
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductAttributeGroup implements Serializable {
	/**
	 * A primitive long, so a missing attribute_group_id leaves 0 rather than null.
	 */
	@Expose 
	@SerializedName("attribute_group_id") 
	private long attributeGroupId;
    @Expose 
    private String name;
	/**
	 * Null, not empty, when the key is absent; getAttribute returns the stored list itself, so a
	 * caller's edits change this group.
	 */
	@Expose 
	private ArrayList<ProductAttributeGroupAttribute> attribute;
	public long getAttributeGroupId() {
		return attributeGroupId;
	}
	public void setAttributeGroupId(long attributeGroupId) {
		this.attributeGroupId = attributeGroupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<ProductAttributeGroupAttribute> getAttribute() {
		return attribute;
	}
	public void setAttribute(
			ArrayList<ProductAttributeGroupAttribute> attribute) {
		this.attribute = attribute;
	}

}
