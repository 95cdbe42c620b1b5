/*
 * Callback invoked with the MyOrder whose receipt is being confirmed.
 */
package com.ralnetix.mall.listeners;

import com.ralnetix.mall.model.MyOrder;

public interface OnConfirmRecevieClickListener {
	public void onConfirmReceive(MyOrder order);
}
