/*
 * Records whether an order submit worked, with the submit time or an error message, filled through
 * setters rather than Gson. Being Serializable, it can be handed to another screen as an extra.
 */
package com.ralnetix.mall.model;

import java.io.Serializable;

/**
 * Outcome of an order submit, passed to SubmitOrderResultActivity.
 */
public class SummitOrderResult implements Serializable {
	/**
	 * Stays false until setSuccess(true), so an unfilled result reads as a failure.
	 */
	private boolean success;
	private String summitTime;
	private String errorMsg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getSummitTime() {
		return summitTime;
	}

	public void setSummitTime(String summitTime) {
		this.summitTime = summitTime;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
