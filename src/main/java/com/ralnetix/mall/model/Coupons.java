/*
 * Gson model that sorts coupons into expired, used and unused lists, each read from the JSON key
 * of the same name. Unlike most models here, it neither extends BaseEntity nor implements
 * Serializable.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Coupons {
	@Expose private ArrayList<Coupon> expired;
	@Expose private ArrayList<Coupon> used;
	@Expose private ArrayList<Coupon> unused;
	
	public ArrayList<Coupon> getExpired() {
		return expired;
	}
	public void setExpired(ArrayList<Coupon> expired) {
		this.expired = expired;
	}
	public ArrayList<Coupon> getUsed() {
		return used;
	}
	public void setUsed(ArrayList<Coupon> used) {
		this.used = used;
	}
	public ArrayList<Coupon> getUnused() {
		return unused;
	}
	public void setUnused(ArrayList<Coupon> unused) {
		this.unused = unused;
	}
}
