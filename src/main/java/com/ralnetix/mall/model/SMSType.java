/*
 * Lists SMS purposes; each constant's name() returns its exact lowercase spelling, such as
 * "set_pay_password".
 */
package com.ralnetix.mall.model;

/**
 * 
 * 短信类型-注册、登录、设置支付密码
 *
 */
public enum  SMSType {
registry,
login,
set_pay_password
}
