/*
 * A province keyed by zone_id, which Gson reads into id; country_id is an int, and setters let one
 * be built by hand.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Province extends BaseEntity implements Serializable {
	@Expose @SerializedName("zone_id") private long id;
	@Expose private String name;
	@Expose @SerializedName("country_id") private int countryId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
}
