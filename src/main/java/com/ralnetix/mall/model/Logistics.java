/*
 * Holds a shipment's tracking result, built through setters since no field carries @Expose: the
 * carrier's code, name, contact and url, the waybill number, its state, a message and the list of
 * steps.
 */
package com.ralnetix.mall.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Express tracking info, filled by hand in TrtAPI.getExpressInfo. status 1 = found.
 */
public class Logistics extends BaseEntity implements Serializable {
	private int status;
	private String companyCode;
	private String companyName;
	private String companyContact;
	private String companyUrl;
	private String expressNo;
	/**
	 * expressState keeps the raw state and expressStateName its readable form; only the name has a
	 * getter.
	 */
	private String expressState;
	private String expressStateName;
	private String message;
	/**
	 * Null until setExpressInfos runs; the getter returns this same list, not a copy, so changes
	 * to it show here.
	 */
	private ArrayList<ExpressInfo> expressInfos;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCompanyContact(String companyContact) {
		this.companyContact = companyContact;
	}

	public void setCompanyUrl(String companyUrl) {
		this.companyUrl = companyUrl;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public void setExpressState(String expressState) {
		this.expressState = expressState;
	}

	public String getExpressStateName() {
		return expressStateName;
	}

	public void setExpressStateName(String expressStateName) {
		this.expressStateName = expressStateName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<ExpressInfo> getExpressInfos() {
		return expressInfos;
	}

	public void setExpressInfos(ArrayList<ExpressInfo> expressInfos) {
		this.expressInfos = expressInfos;
	}
}
