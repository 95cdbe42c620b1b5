/*
 * Fetches the account's shipping addresses without a progress dialog. Subclasses implement
 * onSuccess and can call parseAddresses to turn the response's "data" array into ShippingAddress
 * objects.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class GetAddressesTask extends BaseHttpTask {

	public GetAddressesTask(Context context) {
		super(context);
	}

	@Override
	protected boolean showProgress() {
		return false;
	}

	@Override
	protected Response doInBackground(Object[] params) {
		return TrtApp.api().getAccountAddresses();
	}

	protected ArrayList<ShippingAddress> parseAddresses(JsonObject json) {
		JsonArray data = JsonUtils.getJsonArray(json, "data");
		// The TypeToken keeps the generic element type, which a plain ArrayList class would lose,
		// so Gson builds ShippingAddress items.
		Type type = new TypeToken<ArrayList<ShippingAddress>>() {}.getType();
		ArrayList<ShippingAddress> addresses = TrtApp.json().deserialize(data, type);
		return addresses;
	}
	
}
