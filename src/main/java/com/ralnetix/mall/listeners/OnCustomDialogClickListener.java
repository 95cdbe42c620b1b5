/*
 * Click callback that hands over both the CustomDialog and the clicked View.
 */
package com.ralnetix.mall.listeners;

import android.view.View;

import com.ralnetix.mall.components.CustomDialog;

public interface OnCustomDialogClickListener {
	public void onClick(CustomDialog dialog, View view);
}
