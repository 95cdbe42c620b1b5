/*
 * Holds one payment method's code and title as Gson reads them.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderPaymentMethod implements Serializable {
	@Expose private String code;
	@Expose private String title;
}
