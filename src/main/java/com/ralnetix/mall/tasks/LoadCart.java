/*
 * Loader that fetches the cart list and caches it. On restart it hands back the cached list at
 * once, and reloads only when nothing is cached or the content was marked changed.
 * loadInBackground returns null on a null response, a false success flag or any parse exception. A
 * null result leaves the cache empty, so the next start loads again. onReleaseResources is an
 * empty hook where subclasses can free a list that is replaced, cancelled or reset.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Cart;
import com.ralnetix.mall.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LoadCart extends AsyncTaskLoader<ArrayList<Cart>>{
	ArrayList<Cart> mCarts;
	
	public LoadCart(Context context) {
		super(context);
	}

	@Override
	public ArrayList<Cart> loadInBackground() {
		Response cartsResponse = TrtApp.api().getCarts();
		if (cartsResponse != null) {
			try {
				JsonObject json = JsonUtils.getJsonObject(cartsResponse.getBody());
				boolean success = JsonUtils.getBoolean(json, "success", false);
				if (success) {
					JsonArray data = JsonUtils.getJsonArray(json, "data");
					Type type = new TypeToken<ArrayList<Cart>>(){}.getType();
					return TrtApp.json().deserialize(data, type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	public void deliverResult(ArrayList<Cart> carts) {
		if (isReset()) {
			if (carts != null) {
				onReleaseResources(carts);
			}
		}
		// The previous list is released only after the new one is delivered, so the receiver never
		// holds a list that was already released.
		ArrayList<Cart> oldCarts = mCarts;
		mCarts = carts;

		if (isStarted()) {
			super.deliverResult(carts);
		}

		if (oldCarts != null) {
			onReleaseResources(oldCarts);
		}
	}
	
	@Override
	protected void onStartLoading() {
		if (mCarts != null) {
			deliverResult(mCarts);
		}
		if (takeContentChanged() || mCarts == null) {
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
	@Override
	public void onCanceled(ArrayList<Cart> carts) {
		super.onCanceled(carts);
		onReleaseResources(carts);
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCarts != null) {
			onReleaseResources(mCarts);
			mCarts = null;
		}
	}
	
	protected void onReleaseResources(ArrayList<Cart> carts) {
	}

}
