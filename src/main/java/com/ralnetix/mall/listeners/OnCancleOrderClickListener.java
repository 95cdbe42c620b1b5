/*
 * Callback that receives the id of an order to cancel, as a String.
 */
package com.ralnetix.mall.listeners;

public interface OnCancleOrderClickListener {
	public void onCancleOrder(String orderId);
}
