/*
 * Loads the account from the server, lets the user edit its name, sex, birthday and email, checks
 * them, and posts the edited account back. On create it builds a custom toolbar, wires every
 * clickable view to onClick and starts GetAccountTask, whose success fills the form and stores the
 * Account in mAccount, which saving needs. Sex and birthday are picked from in-page panels, and
 * the date picker's Done writes both a display string and editBirthday, the form that is sent.
 * Save validates, copies the values into mAccount and runs EditAccountTask, which on success saves
 * the account through AccountPrefsUtils and closes the screen.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 完善个人信息
 */
public class ImprovePersonalInfoActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private EditText mEditTextSex;
	private LinearLayout mLinearLayoutSelectSex;
	private LinearLayout mLinearLayoutSelectBirthday;
	private EditText mEditTextNickName;
	private EditText mEditTextBirthday;
	private EditText mEditTextEmail;
	private ImageView mImageViewClearName;
	private ImageView mImageViewClearEmail;
	private Button mButtonMale;
	private Button mButtonFemale;
	private Button mButtonSave;
	private Button mButtonCancel;
	private TextView mButtonClose;
	private TextView mButtonDone;
	private DatePicker mDatePicker;

	private String name;
	private String sex;
	private String birthday;
	/**
	 * Birthday in the form posted to the server. It is set from the loaded account, then replaced
	 * by each date picker Done.
	 */
	private String editBirthday;
	private String email;
	/**
	 * Null until GetAccountTask succeeds. While it is null, saving does nothing.
	 */
	private Account mAccount;
	/**
	 * Non-null only while a save is running. The guard in attmpEditAccountInfo and onDestroy both
	 * read it.
	 */
	private EditAccountTask mEditAccountTask;
	/**
	 * Non-null only while the account load is running. Its onPostExecute and onCancelled set it
	 * back to null.
	 */
	private GetAccountTask mGetAccountTask;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_improve_personal_info);
		init();
	}

	private void init() {

		initView();
	}

	/** 初始化布局 */
	private void initView() {

		initActionbar();

		mEditTextNickName = (EditText) findViewById(R.id.edit_text_setting_nick_name);
		mEditTextSex = (EditText) findViewById(R.id.edit_text_setting_sex);
		mEditTextBirthday = (EditText) findViewById(R.id.edit_text_setting_birthday);

		mEditTextEmail = (EditText) findViewById(R.id.edit_text_setting_email);
		mImageViewClearName = (ImageView) findViewById(R.id.image_view_name_clear);
		mImageViewClearEmail = (ImageView) findViewById(R.id.image_view_email_clear);
		mButtonSave = (Button) findViewById(R.id.button_setting_save_personal_info);
		mButtonMale = (Button) findViewById(R.id.button_male);
		mButtonFemale = (Button) findViewById(R.id.button_female);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mButtonClose = (TextView) findViewById(R.id.btn_close);
		mButtonDone = (TextView) findViewById(R.id.btn_done);
		mLinearLayoutSelectSex = (LinearLayout) findViewById(R.id.linear_layout_select_sex);
		mLinearLayoutSelectBirthday = (LinearLayout) findViewById(R.id.linear_layout_select_birthday);
		mDatePicker = (DatePicker) findViewById(R.id.date_picker_choose_birthday);
		mImageViewClearName.setOnClickListener(this);
		mImageViewClearEmail.setOnClickListener(this);
		mEditTextSex.setOnClickListener(this);
		mEditTextBirthday.setOnClickListener(this);
		mButtonSave.setOnClickListener(this);
		mButtonMale.setOnClickListener(this);
		mButtonFemale.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		mButtonDone.setOnClickListener(this);
		mButtonClose.setOnClickListener(this);

		// Starts a load only when none is in flight.
		if (mGetAccountTask == null) {
			mGetAccountTask = new GetAccountTask();
			mGetAccountTask.execute();
		}

	}

	private void initActionbar() {
		View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
		Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbarView);
		// The inflated bar is added inside the toolbar and fills it, holding the title and back
		// arrow.
		mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
		title.setTextColor(getResources().getColor(R.color.normal_title_color));
		title.setText(ViewUtils.getText(R.string.improve_personal_info));
		ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow asks for confirmation instead of leaving at once.
				showLeaveDialog();
			}
		});
	}

	/** 弹出放弃编辑对话框 */
	private void showLeaveDialog() {

		OnCustomDialogClickListener listener = new OnCustomDialogClickListener() {

			@Override
			public void onClick(CustomDialog dialog, View v) {
				switch (v.getId()) {
				// The left button, labelled cancel, only closes the dialog. The right button,
				// labelled sure, finishes the activity without saving.
				case R.id.btn_dialog_left:
					dialog.dismiss();
					break;
				case R.id.btn_dialog_right:
					ImprovePersonalInfoActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		CustomDialog customDialog = new CustomDialog(mContext, "", ViewUtils.getText(R.string.cancle), ViewUtils
				.getText(R.string.sure), ViewUtils.getText(R.string.tip_dialog_give_up_improve), "", listener);
		// Not cancelable, so the dialog is left only through one of its two buttons.
		customDialog.setCancelable(false);
		customDialog.show();
	}

	/** 保存账户信息 */
	private void attmpEditAccountInfo() {

		// Only one save runs at a time. Taps during a save are ignored until the task clears this
		// field in onPostExecute or onCancelled. Taps before the account has loaded are ignored
		// too, as there is no account to edit.
		if (mEditAccountTask != null || mAccount == null) {
			return;
		}

		// Clears errors left from an earlier attempt before checking again.
		mEditTextNickName.setError(null);
		mEditTextSex.setError(null);
		mEditTextBirthday.setError(null);
		mEditTextEmail.setError(null);

		name = mEditTextNickName.getText().toString();
		sex = mEditTextSex.getText().toString();
		birthday = mEditTextBirthday.getText().toString();
		email = mEditTextEmail.getText().toString();

		View focusView = null;
		boolean cancel = false;

		// Check for required name, sex and birthday.
		if (TextUtils.isEmpty(name)) {
			mEditTextNickName.setError(getString(R.string.error_field_required));
			focusView = mEditTextNickName;
			cancel = true;
		}
		// Each failing check overwrites focusView, so focus ends on the last bad field, in the
		// order name, sex, birthday, email.
		if (TextUtils.isEmpty(sex)) {
			mEditTextSex.setError(getString(R.string.error_field_required));
			focusView = mEditTextSex;
			cancel = true;
		}
		if (TextUtils.isEmpty(birthday)) {
			mEditTextBirthday.setError(getString(R.string.error_field_required));
			focusView = mEditTextBirthday;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			mEditTextEmail.setError(getString(R.string.error_field_required));
			focusView = mEditTextEmail;
			cancel = true;
		} else if (!StringUtils.isEmail(email)) {
			mEditTextEmail.setError(getString(R.string.error_input_correct_email));
			focusView = mEditTextEmail;
			cancel = true;
		}

		// The values are copied into mAccount before the cancel check, so mAccount holds the typed
		// values even after a failed attempt.
		mAccount.setFullname(name);
		mAccount.setSex(sex);
		// The birthday sent comes from editBirthday: the loaded one, or the date picker's Done
		// choice in the server's format. The text read into birthday above is used only for the
		// required-field check.
		mAccount.setBirthday(editBirthday);
		mAccount.setEmail(email);

		if (cancel) {
			// There was an error; don't save and focus the last
			// form field with an error.
			focusView.requestFocus();
		} else {
			// The task gets the same mAccount instance, and that object is what gets posted and
			// later saved locally.
			mEditAccountTask = new EditAccountTask(mAccount);
			mEditAccountTask.execute((Void) null);
		}

	}

	/**
	 * Called from GetAccountTask.onSuccess. Setting mAccount here is what makes saving possible.
	 */
	private void setContent(Account account) {

		mAccount = account;
		mEditTextNickName.setText(account.getFullname());
		mEditTextSex.setText(account.getSex());
		mEditTextBirthday.setText(account.getBirthday());
		// Seeds the posted birthday, so a save that never opens the date picker sends the loaded
		// value unchanged.
		editBirthday = account.getBirthday();
		mEditTextEmail.setText(account.getEmail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.image_view_name_clear:
			mEditTextNickName.setText("");
			break;

		case R.id.edit_text_setting_sex:

			// Showing one panel hides the other, so at most one picker is open at a time. Focus
			// then moves to the panel and the keyboard is dismissed.
			mLinearLayoutSelectSex.setVisibility(View.VISIBLE);
			mLinearLayoutSelectBirthday.setVisibility(View.GONE);

			mLinearLayoutSelectSex.requestFocus();
			hideInputKeyboard();
			break;

		case R.id.edit_text_setting_birthday:

			mLinearLayoutSelectBirthday.setVisibility(View.VISIBLE);
			mLinearLayoutSelectSex.setVisibility(View.GONE);

			mLinearLayoutSelectBirthday.requestFocus();
			// 隐藏键盘
			hideInputKeyboard();
			break;

		case R.id.image_view_email_clear:
			// 清空email输入框
			mEditTextEmail.setText("");
			break;

		case R.id.button_setting_save_personal_info:
			attmpEditAccountInfo();
			break;

		// The chosen label text from the string resource becomes the sex value that is later
		// posted.
		case R.id.button_male:
			mLinearLayoutSelectSex.setVisibility(View.GONE);
			mEditTextSex.setText(R.string.menu_male);
			break;

		case R.id.button_female:
			mLinearLayoutSelectSex.setVisibility(View.GONE);
			mEditTextSex.setText(R.string.menu_female);
			break;

		// Closes the sex panel and leaves the field unchanged.
		case R.id.button_cancel:
			mLinearLayoutSelectSex.setVisibility(View.GONE);
			break;

		// Closes the date panel without touching either birthday value.
		case R.id.btn_close:
			mLinearLayoutSelectBirthday.setVisibility(View.GONE);
			break;

		case R.id.btn_done:
			mLinearLayoutSelectBirthday.setVisibility(View.GONE);

			// 编辑框显示的生日
			int month = mDatePicker.getMonth() + 1;
			String birthday = mDatePicker.getYear() + "年" + month + "月" + mDatePicker.getDayOfMonth() + "日";

			// 提交用的生日格式
			editBirthday = mDatePicker.getYear() + "-" + month + "-" + mDatePicker.getDayOfMonth();

			// The field shows the display string, while editBirthday keeps the dash form used for
			// posting.
			mEditTextBirthday.setText(birthday);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action. Every other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page and session tracking under this fixed page name. It is paired with the
		// end and pause calls in onPause.
		MobclickAgent.onPageStart("ImprovePersonalInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImprovePersonalInfoActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInputKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the view that currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDestroy() {
		// Cancels any load or save still in flight when the screen is destroyed.
		if (mEditAccountTask != null) {
			mEditAccountTask.cancel(true);
		}
		if (mGetAccountTask != null) {
			mGetAccountTask.cancel(true);
		}
		super.onDestroy();
	}

	/** 编辑账号任务 */
	private class EditAccountTask extends BaseHttpTask {

		/**
		 * The account to post. It is the activity's mAccount, already holding the form values.
		 */
		final private Account editAccount;

		public EditAccountTask(Account account) {
			super(ImprovePersonalInfoActivity.this);
			this.editAccount = account;
			// Runs with a progress indicator showing the waiting text, because showProgress
			// returns true.
			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected Response doInBackground(Object[] params) {

			// Runs off the main thread and returns the server response for the base class to
			// handle.
			return TrtApp.api().postAccount(editAccount);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cleared before the base class handles the result, so a new save can start once this
			// one ends, whatever its outcome.
			mEditAccountTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onSuccess(JsonObject root) {

			DialogUtil.showShortToast(ImprovePersonalInfoActivity.this, ViewUtils.getText(R.string.save_success));
			// Persists the edited account locally only after the server accepts it, then closes
			// the screen.
			AccountPrefsUtils.saveAccount(editAccount);
			ImprovePersonalInfoActivity.this.finish();
		}

		@Override
		protected void onCancelled() {
			// Clears the field on cancellation too, matching onPostExecute.
			mEditAccountTask = null;
			super.onCancelled();
		}

	}

	/** 获取账号任务 */
	private class GetAccountTask extends BaseHttpTask {
		/**
		 * Uses the same waiting progress text as the save task.
		 */
		public GetAccountTask() {
			super(ImprovePersonalInfoActivity.this);
			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected Response doInBackground(Object[] params) {

			// Fetches the account details for this settings form on a background thread.
			return TrtApp.api().getAccountForSetting();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cleared before the base class handles the result, the same as in EditAccountTask.
			mGetAccountTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onSuccess(JsonObject root) {

			// The account fields sit under the response's "data" object. They are deserialized
			// into an Account and shown by setContent.
			JsonObject data = JsonUtils.getJSONObject(root, "data");
			Account account = TrtApp.json().deserialize(data, Account.class);
			setContent(account);
		}

		@Override
		protected void onCancelled() {
			// Clears the field when the load is cancelled, for example from onDestroy.
			mGetAccountTask = null;
			super.onCancelled();
		}

	}

}
