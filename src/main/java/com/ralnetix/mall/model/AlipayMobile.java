/*
 * Gson-mapped holder that pairs an AlipayParam block with a url string; both fields can only be
 * read after parsing.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AlipayMobile extends BaseEntity implements Serializable {
	@Expose private AlipayParam param;
	@Expose private String url;
	
	public AlipayParam getParam() {
		return param;
	}
	public String getUrl() {
		return url;
	}
}
