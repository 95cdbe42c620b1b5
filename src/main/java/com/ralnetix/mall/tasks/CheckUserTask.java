/*
 * Checks the current user with the server, without a progress dialog. Any failure, including a
 * null response, clears the stored account and starts a GetAndSaveSessionTask to get a fresh
 * session. Success does nothing.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;

public class CheckUserTask extends BaseHttpTask {

	public CheckUserTask(Context context) {
		super(context);
	}

	@Override
	protected boolean showProgress() {
		return false;
	}

	@Override
	protected Response doInBackground(Object[] params) {
		return TrtApp.api().checkUser();
	}

	@Override
	protected void onSuccess(JsonObject json) {
		
	}

	@Override
	protected void onError(String error, Response response) {
		// clear the account and get a new session
		AccountPrefsUtils.clearAccount();
		new GetAndSaveSessionTask(mContext).execute();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
	
}
