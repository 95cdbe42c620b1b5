/*
 * Generic form of the add-to-cart callback, carrying a payload of type T.
 */
package com.ralnetix.mall.listeners;

public interface OnAddToCartClickListenerT<T> {
	public void onAddToCart(T payload);
}
