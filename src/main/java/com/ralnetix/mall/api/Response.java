package com.ralnetix.mall.api;

/**
 * HTTP status code and body of one request. The body is null unless the code is 200.
 */
public class Response {
	private int code;
	private String body;

	public Response() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
