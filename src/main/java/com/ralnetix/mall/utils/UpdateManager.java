/*
 * Checks for a newer app version. checkSoftwareUpdate starts CheckVersionTask, which fetches and
 * parses the version off the main thread and then acts on the main thread. On an update it writes
 * the version name and download URL into Constants' static fields and shows a dialog; otherwise it
 * clears the new-version flag, and only manual mode toasts.
 */
package com.ralnetix.mall.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Version;

/**
 * Asks the server for the latest version and tells the user when there is an update. Automatic
 * mode (start-up) says nothing when the app is up to date; manual mode toasts it.
 */
public class UpdateManager {

    private Context mContext;
    /**
     * True for the automatic check, which keeps quiet when the app is already current.
     */
    private boolean mAuto;

    public UpdateManager(Context context, boolean auto) {
        mContext = context;
        mAuto = auto;
    }

    public void checkSoftwareUpdate() {
        new CheckVersionTask().execute();
    }

    private void showUpdateDialog(Version version) {
        // The OK button has no handler, so it only dismisses; nothing here starts a download.
        new AlertDialog.Builder(mContext)
                .setTitle(ViewUtils.getText(R.string.update_new_version_title) + version.getServerVersion())
                .setMessage(version.getUpdateContent())
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    private class CheckVersionTask extends AsyncTask<Void, Void, Version> {
        @Override
        protected Version doInBackground(Void... params) {
            // A null response, a body without "success": true, or a failed parse all end as a null
            // Version, which onPostExecute ignores without any message.
            Response response = TrtApp.api().getVersion();
            if (response == null) {
                return null;
            }
            JsonObject root = JsonUtils.getJsonObject(response.getBody());
            if (!JsonUtils.getBoolean(root, "success", false)) {
                return null;
            }
            return TrtApp.json().deserialize(JsonUtils.getJSONObject(root, "data"), Version.class);
        }

        @Override
        protected void onPostExecute(Version version) {
            if (version == null) {
                return;
            }
            // Constants is shared static state, so other screens can read the flag and URL after
            // this check.
            if (version.getUpdate() == Version.UPDATE_STATE_TRUE) {
                Constants.FLAG_NEW_VERSION = true;
                Constants.SERVER_VERSION_NAME = version.getServerVersion();
                Constants.REQUEST_DOWN_APK = version.getDownloadUrl();
                showUpdateDialog(version);
            } else {
                Constants.FLAG_NEW_VERSION = false;
                if (!mAuto) {
                    Toast.makeText(mContext, R.string.update_latest_version, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
