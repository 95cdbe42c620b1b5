/*
 * Reads a single active flag as an int, left at 0 when the key is missing.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

public class Promotions {
	@Expose private int active;

	public int getActive() {
		return active;
	}
}
