/*
 * Single-method click callback that receives the View that was clicked.
 */
package com.ralnetix.mall.listeners;

import android.view.View;

public interface OnLayoutClickListener {
	public void onClick(View view);
}
