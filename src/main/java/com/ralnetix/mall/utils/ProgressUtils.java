/*
 * Builds indeterminate spinner ProgressDialogs. Every overload ends in the three-argument
 * createProgress, and the caller must still call show() on the returned dialog.
 */
package com.ralnetix.mall.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralnetix.mall.R;

/***
 * 创建不同的ProgressDialog
 */
public class ProgressUtils {
	/**
	 * 创建不可手动取消的ProgressDialog
	 * */
	public static ProgressDialog createAsyncProgress(final Context context) {
		// With no message given, uses the R.string.waiting text, fetched through
		// ViewUtils.getText.
		return createProgress(context,false,ViewUtils.getText(R.string.waiting));
	}
	
	/**
	 * 创建不可手动取消的ProgressDialog
	 */
	public static ProgressDialog createAsyncProgress(final Context context,final String message) {
		return createProgress(context,false,message);
	}
	
	/**
	 * 创建ProgressDialog
	 * @param touchOutsideCancel 是否手动取消
	 */
	public static ProgressDialog createProgress(final Context context,boolean touchOutsideCancel) {
		return createProgress(context, touchOutsideCancel, ViewUtils.getText(R.string.waiting));
	}
	
	/**
	 * 创建ProgressDialog
	 * @param touchOutsideCancel 是否手动取消
	 */
	public static ProgressDialog createProgress(final Context context,boolean touchOutsideCancel,final String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// The one flag drives both touch-outside and back-key cancellation, so with false the
		// dialog can only be dismissed from code.
		dialog.setCanceledOnTouchOutside(touchOutsideCancel);
		dialog.setCancelable(touchOutsideCancel);
		return dialog;
	}
}
