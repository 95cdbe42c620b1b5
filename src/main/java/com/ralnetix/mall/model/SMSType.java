package com.ralnetix.mall.model;

/**
 * 
 * 短信类型-注册、登录
 *
 */
public enum  SMSType {
/**
 * Renaming a constant changes its name() and its Gson string form.
 */
registry,
login
}
