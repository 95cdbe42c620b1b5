/*
 * Form for asking for a return or a refund, with two checkboxes kept mutually exclusive, a reason
 * spinner, an amount field and an explanation field. Submitting checks that the amount is filled
 * in, shows a toast if it is empty, and otherwise starts a background task. The task shows a
 * shared progress dialog, closes the screen with RESULT_OK only on a true result, and dismisses
 * the dialog when it finishes or is cancelled. The order comes from TestUtils when the activity is
 * created.
 */
package com.ralnetix.mall.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnetix.mall.R;
import com.ralnetix.mall.devlop.TestUtils;
import com.ralnetix.mall.model.Order;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ProgressUtils;
import com.ralnetix.mall.utils.StringUtils;

/*
 * 申请退货/退款.
 */
public class ApplicationDrawbackAc extends BaseAppCompatActivity {

	// 销售退货
	private CheckBox salesreturn_checkbox;
	// 退款
	private CheckBox refund_checkbox;
	// 退货原因
	Spinner drawback_reason_spinner;
	/**
	 * Filled by testAdd before the layout is set.
	 */
	private Order mOrder;
	// 金额
	private EditText sales_return_money_edit;
	// 退货说明
	private EditText sales_return_explain_edit;
	/**
	 * Created in onPreExecute and closed through dismissProgress, which first closes any dialog
	 * left open from an earlier submit.
	 */
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		testAdd();
		setContentView(R.layout.activity_application_drawback_lin);
		initView();
		addLinsteners();
	}

	private void addLinsteners() {
		// Each box sets the other to the opposite value. The echo stops because setChecked does
		// nothing when the state doesn't change: checking sales return unchecks refund, whose
		// listener then sets sales return to true, which it already is. Unchecking one box checks
		// the other.
		salesreturn_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refund_checkbox.setChecked(!isChecked);
			}
		});
		refund_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				salesreturn_checkbox.setChecked(!isChecked);		
			}
		});
	}

	private void testAdd() {
		mOrder = TestUtils.getOrder();
	}

	// 初始化 actionBar
	private void initActionbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


	}

	private void initView() {
		initActionbar();
		salesreturn_checkbox = (CheckBox) findViewById(R.id.salesreturn_checkbox);
		refund_checkbox = (CheckBox) findViewById(R.id.refund_checkbox);
		drawback_reason_spinner = (Spinner) findViewById(R.id.drawback_reason_spinner);
		sales_return_money_edit = (EditText) findViewById(R.id.sales_return_money_edit);
		sales_return_explain_edit = (EditText) findViewById(R.id.sales_return_explain_edit);

	}

	// 申请退货
	public void onApplicationDrawback(View v) {
		String money = sales_return_money_edit.getEditableText().toString();
		// An empty amount stops the submit before any task starts.
		if (StringUtils.isEmpty(money)) {
			DialogUtil.showShortToast(ApplicationDrawbackAc.this, R.string.fill_in_money);
			return;
		}
		drawback_reason_spinner.getSelectedItem().toString();
		sales_return_explain_edit.getEditableText().toString();
		new SendServerAsyncTask().execute();
	}

	private class SendServerAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dismissProgress();
			progressDialog = ProgressUtils.createAsyncProgress(ApplicationDrawbackAc.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null or false result keeps the screen open; only true returns RESULT_OK and
			// finishes.
			if (null != result && result) {
				setResult(RESULT_OK);
				finish();
			}
			dismissProgress();
		}

		@Override
		protected void onCancelled() {
			dismissProgress();
			super.onCancelled();
		}
	}

	/**
	 * The null check covers calls made before any dialog has been created.
	 */
	private void dismissProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
