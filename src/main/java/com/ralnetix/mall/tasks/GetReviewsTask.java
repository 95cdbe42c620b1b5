/*
 * Fetches one page of reviews for a product without a progress dialog, using the page number and
 * page size set at construction; subclasses handle the JSON in onSuccess.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;

import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;

public abstract class GetReviewsTask extends BaseHttpTask {
	private long mProductId;
	private int mPage, mLimit;
	
	public GetReviewsTask(Context context, long productId, int page, int limit) {
		super(context);
		this.mProductId = productId;
		this.mPage = page;
		this.mLimit = limit;
	}

	@Override
	protected boolean showProgress() {
		return false;
	}

	@Override
	protected Response doInBackground(Object[] params) {
		return TrtApp.api().getReviews(mProductId, mPage, mLimit);
	}
	
}
