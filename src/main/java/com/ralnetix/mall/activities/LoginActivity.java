/*
 * Validates the two fields when login is tapped, then runs at most one UserLoginTask at a time,
 * which calls the login API with the password login type. On success the account is deserialized
 * from the response's data object, saved, and HomeActivity replaces this screen. The SMS-code and
 * register actions open their screens on top and leave this one in the back stack.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.model.LoginType;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Login with a phone number and a password. Leads to the SMS-code login and to registration.
 */
public class LoginActivity extends BaseAppCompatActivity {

    // UI references.
    private EditText mNameView;
    private EditText mPasswordView;
    /**
     * Non-null while a login request is in flight; attemptLogin uses it to ignore repeated taps.
     */
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        initActionBar();
        mNameView = (EditText) findViewById(R.id.login_name);
        mPasswordView = (EditText) findViewById(R.id.password);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected turns into finish().
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onLoginClick(View v) {
        attemptLogin();
    }

    public void onLoginBySmsClick(View v) {
        Intent intent = new Intent(this, LoginBySmsActivity.class);
        startActivity(intent);
    }

    public void onRegisterClick(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * The name is checked after the password, so when both are empty both fields get an error and
     * focus lands on mNameView, the first field of the form.
     */
    public void attemptLogin() {
        // Only one login at a time. mAuthTask is cleared in onPostExecute or onCancelled.
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        mNameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String name = mNameView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a login name was entered.
        if (TextUtils.isEmpty(name)) {
            mNameView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Values are sent as typed, without trimming, so a name made only of spaces passes the
            // empty check.
            mAuthTask = new UserLoginTask(name, password);
            mAuthTask.execute((Void) null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public class UserLoginTask extends BaseHttpTask {

        private final String mName;
        private final String mPassword;

        UserLoginTask(String name, String password) {
            super(LoginActivity.this);

            mName = name;
            mPassword = password;
            // The base task gets this activity and the text to show while the request runs.
            setProgressText(R.string.wait_logining);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // Runs on a background thread, and the returned Response goes on to onPostExecute.
            return TrtApp.api().login(mName, mPassword, LoginType.password);
        }

        @Override
        protected void onSuccess(JsonObject rspJson) {
            JsonObject data = JsonUtils.getJSONObject(rspJson, "data");
            // When deserialization gives null, only a toast appears and the screen stays open so
            // the user can try again.
            Account account = TrtApp.json().deserialize(data, Account.class);
            // On success the account is saved and HomeActivity replaces this screen, as after
            // the SMS-code login.
            if (account != null) {
                AccountPrefsUtils.saveAccount(account);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(LoginActivity.this, "account null", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before calling super, so attemptLogin accepts a new try whatever the result
            // was.
            mAuthTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled AsyncTask never reaches onPostExecute, so the guard is released here as
            // well.
            mAuthTask = null;
            super.onCancelled();
        }
    }
}
