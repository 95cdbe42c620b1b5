/*
 * A region with a numeric rid and a name, filled by Gson or set by hand.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Region extends BaseEntity implements Serializable {
	@Expose private long rid;
	@Expose private String name;

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
