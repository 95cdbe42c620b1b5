/*
 * Callback for a request to add a single Product to the cart.
 */
package com.ralnetix.mall.listeners;

import com.ralnetix.mall.model.Product;

public interface OnAddToCartClickListener {
	public void onAddToCart(Product product);
}
