/*
 * A city entry whose cid is kept as a String; both fields have setters, so one can also be built
 * by hand.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class City extends BaseEntity implements Serializable {
	@Expose private String cid;
	@Expose private String name;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
