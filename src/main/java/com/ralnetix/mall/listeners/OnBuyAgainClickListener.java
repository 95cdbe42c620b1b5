/*
 * Callback that receives a list of Product items to buy again.
 */
package com.ralnetix.mall.listeners;

import com.ralnetix.mall.model.Product;

import java.util.ArrayList;

public interface OnBuyAgainClickListener {
	public void onBuyAgain(ArrayList<Product> products);
}
