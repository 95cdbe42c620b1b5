/*
 * A page of product reviews with a total count; reviews is null when its key is absent.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ProductReviewResult {
	@Expose private int total;
	@Expose private ArrayList<ProductReviewItem> reviews;

	public int getTotal() {
		return total;
	}

	public ArrayList<ProductReviewItem> getReviews() {
		return reviews;
	}
}
