/*
 * Deletes the account address with the given id on a background thread; subclasses handle the
 * server's answer in onSuccess.
 */
package com.ralnetix.mall.tasks;

import android.content.Context;

import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;

public abstract class DeleteAddressTask extends BaseHttpTask {
	protected long mId;

	public DeleteAddressTask(Context context, long id) {
		super(context);
		this.mId = id;
	}

	@Override
	protected Response doInBackground(Object[] params) {
		return TrtApp.api().deleteAccountAddress(mId);
	}

}
