/*
 * Click callback that passes the CustomDialogFragment along with the View that was clicked.
 */
package com.ralnetix.mall.listeners;

import android.view.View;

import com.ralnetix.mall.fragments.CustomDialogFragment;

public interface OnCustomDialogFragmentClickListener {
	public void onClick(CustomDialogFragment dialog, View view);
}
