/*
 * Sends one product to the cart from a background thread, along with its quantity, recurring id
 * and a map of its required options. BaseHttpTask's onPostExecute then passes the returned
 * Response to the subclass's onSuccess or to onError. Map keys are option ids as strings.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;

import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ProductOption;
import com.ralnetix.mall.model.ProductOptionValue;
import com.ralnetix.mall.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AddCartTask extends BaseHttpTask {
	private Product mProduct;
	private int mQuantity;
	private int mRecurringId;
	
	public AddCartTask(Context context, Product product, int quantity,
			int recurringId) {
		super(context);
		this.mProduct = product;
		this.mQuantity = quantity;
		this.mRecurringId = recurringId;
	}

	@Override
	protected Response doInBackground(Object[] params) {
		// keyValues stays null when the product has no options, so addCart gets null rather than
		// an empty map. A required option with no values is skipped, so its key is left out.
		Map<String, Object> keyValues = null;
		if (CollectionUtils.isNotEmpty(mProduct.getOptions())) {
			keyValues = new HashMap<String, Object>();
			for (ProductOption option : mProduct.getOptions()) {
				if (option.getRequired() == 1) {
					if (CollectionUtils.isEmpty(option.getOptionValue())) {
						continue;
					}
					if ("checkbox".equals(option.getType())) {
						// Every value of a checkbox option is sent, together under the option's id.
						ArrayList<String> values = new ArrayList<String>();
						for(ProductOptionValue optionValue : option.getOptionValue()) {
							values.add(optionValue.getProductOptionValueId() + "");
						}
						keyValues.put(option.getProductOptionId() + "", values);
					} else {
						// Other option types send only the first listed value. For example, a
						// select option with values 7 and 9 sends "7".
						ProductOptionValue optionValue = option.getOptionValue().get(0);
						keyValues.put(option.getProductOptionId() + "", optionValue.getProductOptionValueId() + ""); 
					}
				}
			}
		}
		return TrtApp.api().addCart(mProduct.getId(), keyValues, mQuantity, mRecurringId);
	}
	
}
