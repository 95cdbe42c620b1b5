/*
 * Holds a customer's profile as Gson reads it from JSON, with snake_case keys such as customer_id
 * bound to fields by @SerializedName. Only fullname, email, sex and birthday have setters, so
 * those four can change locally while the rest stay as sent. Being Serializable, an instance can
 * be put whole into an Intent or Bundle.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account extends BaseEntity implements Serializable {
	/**
	 * The three ids are long, so an id too large for int still parses; a missing key leaves 0.
	 */
	@Expose @SerializedName("customer_id") private long customerId;
	@Expose @SerializedName("customer_group_id") private long customerGroupId;
	@Expose @SerializedName("store_id") private long storeId;
	@Expose private String fullname;
	@Expose @SerializedName("customer_icon") private String customerIcon;
	@Expose private String email;
	@Expose private String telephone;
	@Expose private String fax;
	/**
	 * newsletter, status, approved and safe come back as raw ints, so any meaning beyond zero or
	 * nonzero is the caller's to apply.
	 */
	@Expose private int newsletter;
	@Expose @SerializedName("address_id") private long addressId;
	@Expose private String ip;
	@Expose private int status;
	@Expose private int approved;
	@Expose private int safe;
	@Expose private String token;
	/**
	 * date_added stays the String as sent; nothing here parses it, so comparing two values
	 * compares text.
	 */
	@Expose @SerializedName("date_added") private String dateAdded;
	@Expose @SerializedName("weibo_id") private String weiboId;
	@Expose private String session;
	@Expose private String sex;
	@Expose private String birthday;

	public long getCustomerId() {
		return customerId;
	}

	public long getCustomerGroupId() {
		return customerGroupId;
	}

	public long getStoreId() {
		return storeId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getCustomerIcon() {
		return customerIcon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getFax() {
		return fax;
	}

	public int getNewsletter() {
		return newsletter;
	}

	public long getAddressId() {
		return addressId;
	}

	public String getIp() {
		return ip;
	}

	public int getStatus() {
		return status;
	}

	public int getApproved() {
		return approved;
	}

	public int getSafe() {
		return safe;
	}

	public String getToken() {
		return token;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public String getSession() {
		return session;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
