/*
 * One tracking step of a shipment: time, context and location carry no Gson annotations and are
 * filled through setters; location has no getter.
 */
package com.ralnetix.mall.model;

import java.io.Serializable;

public class ExpressInfo implements Serializable {
	private String time;
	private String context;
	private String location;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
