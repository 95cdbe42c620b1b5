package com.ralnetix.mall.model;

/**
 * The constant names are lowercase. name() and valueOf() use them exactly as written.
 */
public enum LoginType {
	
	password,	//密码登录
	sms;		//短信登录
	
}
