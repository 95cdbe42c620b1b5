/*
 * Base for the app's AsyncTasks. It shows a progress dialog before work starts and dismisses it
 * when the task finishes or is cancelled. It also offers helpers that parse a Response body into
 * JSON and read its "success" flag. Subclasses override showProgress, progressCancelable or the
 * progress text to change the dialog.
 */
package com.ralnetix.mall.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.ProgressUtils;
import com.ralnetix.mall.utils.ViewUtils;

public abstract class BaseTask extends AsyncTask {
	
	private ProgressDialog progressDialog;
	/**
	 * The text is read in onPreExecute, so setProgressText only takes effect if called before
	 * execute.
	 */
	private String mProgressText = ViewUtils.getText(R.string.waiting);
	protected Context mContext;

	public BaseTask(Context context) {
		mContext = context;
	}
	
	protected boolean showProgress() {
		return true;
	}
	
	protected boolean progressCancelable() {
		return false;
	}
	
	protected void setProgressText(int textRes) {
		mProgressText = ViewUtils.getText(textRes);
	}
	
	protected void setProgressText(String text) {
		mProgressText = text;
	}
	
	@Override
	protected void onPreExecute() {
		if (showProgress()) {
			dismissProgress();
			progressDialog = ProgressUtils.createProgress(mContext, progressCancelable(), mProgressText);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissProgress();
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
		super.onCancelled();
	}

	protected void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	protected JsonObject parseResponse(Response response) {
		return (response != null) ? JsonUtils.getJsonObject(response.getBody()) : null;
	}

	protected boolean isResponseSuccess(JsonObject json) {
		// A missing "success" field counts as failure.
		return json != null && JsonUtils.getBoolean(json, "success", false);
	}
	
}
