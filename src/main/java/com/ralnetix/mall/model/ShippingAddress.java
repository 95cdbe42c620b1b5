/*
 * A customer's delivery address as Gson reads it, holding a display name and an id for each of
 * city, region, zone and country. The id types differ: city_id is a String, region_id and zone_id
 * are longs and country_id is an int, so values must be converted when passed between them. Every
 * field except id and street has a setter, so an edit form can fill in an address, while id comes
 * only from JSON.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShippingAddress extends BaseEntity implements Serializable {
	/**
	 * address_id is read into id; a hand-built address keeps 0 here, since no setter exists.
	 */
	@Expose @SerializedName("address_id") private long id;
	@Expose private String fullname;
	@Expose @SerializedName("shipping_telephone") private String shippingTelephone;
	@Expose private String address;
	@Expose private String street;
	@Expose private String postcode;
	/**
	 * city holds the display name and city_id its id as a String.
	 */
	@Expose private String city;
	@Expose @SerializedName("city_id") private String cityId;
	@Expose private String region;
	@Expose @SerializedName("region_id") private long regionId;
	@Expose private String zone;
	@Expose @SerializedName("zone_id") private long zoneId;
	/**
	 * country can be set but has no getter here; only countryId is read back.
	 */
	@Expose private String country;
	@Expose @SerializedName("country_id") private int countryId;
	@Expose @SerializedName("default") private boolean defaultAddress;

	public long getId() {
		return id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getShippingTelephone() {
		return shippingTelephone;
	}

	public void setShippingTelephone(String shippingTelephone) {
		this.shippingTelephone = shippingTelephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStreet() {
		return street;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public long getRegionId() {
		return regionId;
	}

	public void setRegionId(long regionId) {
		this.regionId = regionId;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public long getZoneId() {
		return zoneId;
	}

	public void setZoneId(long zoneId) {
		this.zoneId = zoneId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public boolean isDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(boolean defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
}
