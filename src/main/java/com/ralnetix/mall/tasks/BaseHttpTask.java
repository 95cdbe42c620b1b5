/*
 * Turns a task's result into a callback. A null result or a non-200 response goes to onError; a
 * 200 response is parsed as JSON, and its "success" flag picks onSuccess or onError. By default
 * onError shows the error text as a centred toast, or, for status 426, a single blocking dialog
 * whose button ends the process. Subclasses supply doInBackground and onSuccess and may override
 * onError. BaseTask's progress dialog is dismissed by the super call after the callback runs.
 */
package com.ralnetix.mall.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseHttpTask extends BaseTask {

	public BaseHttpTask(Context context) {
		super(context);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			// With a null result, onError gets a null response, so the default onError shows
			// nothing.
			onError("response is null", (Response) result);
			super.onPostExecute(result);
			return;
		}
		if (!(result instanceof Response)) {
			throw new ClassCastException("just for response, but result is " + result);
		}
		Response response = (Response) result;
		if (response.getCode() == 200) {
			JsonObject json = parseResponse(response);
			if (isResponseSuccess(json)) {
				onSuccess(json);
			} else {
				// The "error" field may hold a string or an object. If reading it as a string
				// throws, the message is taken from the object's "warning" member instead.
				try {
					onError(JsonUtils.getString(json, "error", null), response);
				} catch (Exception e) {
					onError(JsonUtils.getString(JsonUtils.getJSONObject(json, "error"), "warning", null), response);
				}
			}
		} else {
			onError("返回错误码: " + response.getCode(), response);
		}
		super.onPostExecute(result);
	}

	protected abstract void onSuccess(JsonObject json);

	protected void onError(String error, Response response) {
		if (response != null) {
			if (response.getCode() == 426) {
				showUpgradeRequiredDialog();
			} else {
				if (StringUtils.isNotEmpty(error)) {
					Toast toast = Toast.makeText(mContext, error, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(mContext, "unknown error", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	private void showUpgradeRequiredDialog() {
		// The app-wide flag stops several failing tasks from stacking more than one upgrade
		// dialog.
		if (!TrtApp.isUpgradeRequiredDialogShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			builder.setMessage(R.string.upgrade_required_message).setTitle(
					R.string.upgrade_required_title);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// quit the app
							MobclickAgent.onKillProcess(mContext);
							System.exit(0);
							dialog.dismiss();
							TrtApp.setIsUpgradeRequiredDialogShowing(false);
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			TrtApp.setIsUpgradeRequiredDialogShowing(true);
		}
	}
}
