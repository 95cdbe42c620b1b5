/*
 * Holds the tn and mode Strings as Gson reads them.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UnionPayParam implements Serializable {
	@Expose private String tn;
	@Expose private String mode;
}
