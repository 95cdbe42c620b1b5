/*
 * Requests a new session without a progress dialog. When the JSON reports success and data.session
 * is non-empty, the session is stored through AccountPrefsUtils. Errors are ignored and show no
 * toast. CheckUserTask starts this task after clearing the account.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;

public class GetAndSaveSessionTask extends BaseHttpTask {

	public GetAndSaveSessionTask(Context context) {
		super(context);
	}

	@Override
	protected boolean showProgress() {
		return false;
	}

	@Override
	protected Response doInBackground(Object[] params) {
		return TrtApp.api().getSession();
	}

	@Override
	protected void onSuccess(JsonObject json) {
		// onSuccess is only reached once BaseHttpTask has already seen success true, so this check
		// repeats that test.
		boolean success = JsonUtils.getBoolean(json, "success", false);
		if (success) {
			String session = JsonUtils.getString(JsonUtils.getJSONObject(json, "data"), "session", null);
			if (StringUtils.isNotEmpty(session)) {
				AccountPrefsUtils.saveSession(session);
			}
		}
	}

	@Override
	protected void onError(String error, Response response) {
		
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
	
}
