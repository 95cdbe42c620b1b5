/*
 * Loader that fetches one product's detail by id and caches it. onStartLoading delivers a cached
 * product immediately and forces a load only when none is cached or takeContentChanged reports a
 * change. onStopLoading cancels any load in progress. onReset stops loading and drops the cache,
 * so the next start fetches again.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Product;

public class LoadProductDetail extends AsyncTaskLoader<Product>{
	private long mId;
	private Product mProduct;
	
	public LoadProductDetail(Context context, long id) {
		super(context);
		this.mId = id;
	}

	@Override
	public Product loadInBackground() {
		return TrtApp.api().getProductDetail(mId);
	}

    @Override
    public void deliverResult(Product product) {

        if (isReset()) {
            if (product != null) {
                onReleaseResources(product);
            }
        }
        Product oldProduct = mProduct;
        mProduct = product;

        if (isStarted()) {
            super.deliverResult(product);
        }

        if (oldProduct != null) {
            onReleaseResources(oldProduct); 
        }
    }

    @Override
    protected void onStartLoading() {
        // A null product is never kept as a cache, so a failed load is retried on every start.
        if (mProduct != null) {
            deliverResult(mProduct);
        }

        if (takeContentChanged() || mProduct == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Product product) {
        super.onCanceled(product);
        onReleaseResources(product);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mProduct != null) {
            onReleaseResources(mProduct);
            mProduct = null;
        }
    }

    protected void onReleaseResources(Product product) {
    }
	
}
