/*
 * Lets the user choose a payment method for an order and then pay it through Alipay. On create it
 * reads the order, its id and the origin from the intent, shows the total, and starts
 * GetOrderPaymentMethods to fill the list. Checking a row unchecks the others and posts that
 * method's code to the server. Only after a post succeeds does mPayFlag let the pay button run
 * SettlementTask. That task fetches payment parameters, hands the Alipay URL to PayTask, and on
 * status "9000" opens PaymentResultActivity and finishes. Each task field is nulled in its task's
 * own completion and cancel callbacks, so a new task can start afterwards.
 */
package com.ralnetix.mall.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.OrderTotalItem;
import com.ralnetix.mall.model.PaymentMethod;
import com.ralnetix.mall.model.PaymentParameters;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.AlipayResult;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @description 选择付款方式
 */
public class SelectPaymentMethodActivity extends BaseAppCompatActivity {

	/**
	 * Taken from the "origin" extra. The value "order_list" means the order already carries a
	 * formatted total.
	 */
	private String mOrigin;
	private MyOrder mOrder;
	/**
	 * Used by both the fetch and the post of payment methods; settlement uses mOrder.getOrderId()
	 * instead.
	 */
	private String mOrderId;

	private GetOrderPaymentMethods mGetPaymentMethods;

	private TextView mTextViewTotalPrice;
	private TextView mTextViewPay;
	private ListView mListView;
	private PaymentMethodsAdapter mAdapter;

	private PostOrderPaymentMethods mPostPaymentMethods;

	/**
	 * Set true only in PostOrderPaymentMethods.onSuccess and not reset anywhere in this class.
	 */
	private boolean mPayFlag = false;
	/**
	 * Non-null while a settlement runs, which makes onPaymentClick ignore repeated taps.
	 */
	private SettlementTask mSettlementTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment_method);
		init();
	}

	private void init() {
		initData();
		// initData must come first because initView reads mOrigin and mOrder.
		initView();
		mGetPaymentMethods = new GetOrderPaymentMethods();
		mGetPaymentMethods.execute();
	}

	private void initData() {
		Intent dataIntent = getIntent();

		mOrigin = dataIntent.getStringExtra("origin");
		mOrderId = dataIntent.getStringExtra("order_id");
		
		mOrder = (MyOrder) dataIntent.getSerializableExtra("order");
	}

	private void initView() {
		initActionbar();
		mListView = (ListView) findViewById(R.id.list_view_payment_method);
		mTextViewTotalPrice = (TextView) findViewById(R.id.text_view_paymemt_method_total_price);
		mTextViewPay = (TextView) findViewById(R.id.text_view_paymemt_method_settlement);

		// For other origins the total comes from the totals entry whose code is "total". It is
		// also written into the order, so the order later passed to PaymentResultActivity carries
		// it.
		if(!mOrigin.equals("order_list")) {
			ArrayList<OrderTotalItem> totalItems = mOrder.getTotals();
			for(OrderTotalItem totalItem : totalItems) {
				String price = totalItem.getPriceFormated();
				if(totalItem.getCode().equals("total")) {
					mTextViewTotalPrice.setText(price);
					mOrder.setTotalFormated(price);
				}
			}
		} else {
			mTextViewTotalPrice.setText(mOrder.getTotalFormated());
		}

		// Starts empty; GetOrderPaymentMethods.onSuccess swaps in the fetched list through
		// setData.
		ArrayList<PaymentMethod> data = new ArrayList<>();
		mAdapter = new PaymentMethodsAdapter(data);
		mListView.setAdapter(mAdapter);
	}
	
	private void initActionbar() {
		@SuppressLint("InflateParams") 
		View customActionbar = LinearLayout.inflate(this, R.layout.layout_my_orders_actionbar, null);
		Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbarView);
		// The custom title bar is added inside the toolbar, and its back image finishes the
		// activity.
		mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
		title.setTextColor(getResources().getColor(R.color.normal_title_color));
		title.setText(ViewUtils.getText(R.string.select_payment_method));

		ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void onPaymentClick(View v) {
		// Payment is refused with a toast until some method has been saved on the server; a second
		// tap while a settlement is running does nothing.
		if(!mPayFlag) {
			DialogUtil.showShortToast(this, ViewUtils.getText(R.string.tip_select_payment_method));
		} else {
			if(mSettlementTask == null) {
				mSettlementTask = new SettlementTask(this);
				mSettlementTask.execute();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels the fetch and post tasks if they are still running when the screen is destroyed.
		if(mGetPaymentMethods != null) {
			mGetPaymentMethods.cancel(true);
		}
		if(mPostPaymentMethods != null) {
			mPostPaymentMethods.cancel(true);
		}
		super.onDestroy();
	}

	private class GetOrderPaymentMethods extends BaseHttpTask {

		public GetOrderPaymentMethods() {
			super(SelectPaymentMethodActivity.this);
		}

		@Override
		protected boolean showProgress() {
			return false;
		}

		@Override
		protected Response doInBackground(Object[] objects) {
			return TrtApp.api().getOrderPaymentMethods(mOrderId, PaymentMethod.TYPE);
		}

		@Override
		protected void onSuccess(JsonObject root) {
			JsonArray data = JsonUtils.getJsonArray(root, "data");

			// A TypeToken captures the generic ArrayList<PaymentMethod> type, which a plain class
			// literal cannot express, so Gson builds typed PaymentMethod elements from the "data"
			// array.
			Type listType = new TypeToken<ArrayList<PaymentMethod>>(){}.getType();
            ArrayList<PaymentMethod> paymentMethods = TrtApp.json().deserialize(data, listType);
			mAdapter.setData(paymentMethods);
		}

		@Override
		protected void onPostExecute(Object o) {
			// Clearing the field in both the completion and cancel callbacks leaves onDestroy
			// nothing stale to cancel.
			mGetPaymentMethods = null;
			super.onPostExecute(o);
		}

		@Override
		protected void onCancelled(Object o) {
			mGetPaymentMethods = null;
			super.onCancelled(o);
		}
	}

	private class PostOrderPaymentMethods extends BaseHttpTask {
		private String paymentCode;

		public PostOrderPaymentMethods(String code) {
			super(SelectPaymentMethodActivity.this);
			paymentCode = code;
		}

		@Override
		protected boolean showProgress() {
			return false;
		}

		@Override
		protected Response doInBackground(Object[] params) {
			return TrtApp.api().postOrderPaymentmethods(mOrderId, paymentCode, PaymentMethod.TYPE);
		}

		@Override
		protected void onSuccess(JsonObject root) {
			DialogUtil.showShortToast(mContext, ViewUtils.getText(R.string.set_payment_method_success));
			// This is what unlocks onPaymentClick.
			mPayFlag = true;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Nulling the field lets the next checked row start a new post; while one is pending,
			// no other post is started.
			mPostPaymentMethods = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled(Object result) {
			mPostPaymentMethods = null;
			super.onCancelled(result);
		}
	}

	private class PaymentMethodsAdapter extends BaseAdapter {

		private ArrayList<PaymentMethod> mMethods;
		/**
		 * Each bind appends the holder here, so the check listener can walk the rows and uncheck
		 * every one but the chosen method.
		 */
		private ArrayList<MethodViewHolder> holders = new ArrayList<>();

		public PaymentMethodsAdapter(ArrayList<PaymentMethod> data) {
			mMethods = data;
		}

		@Override
		public int getCount() {
			return mMethods == null ? 0 : mMethods.size();
		}

		@Override
		public PaymentMethod getItem(int position) {
			return mMethods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MethodViewHolder holder;
			if(convertView != null) {
				// The row view is itself the holder, so a recycled convertView is cast back and
				// rebound.
				holder = (MethodViewHolder) convertView;
			} else {
				holder = new MethodViewHolder(SelectPaymentMethodActivity.this);
			}
			holder.setViewContent(position);
			return holder;
		}

		public void setData(ArrayList<PaymentMethod> methods) {
			mMethods = methods;
			notifyDataSetChanged();
		}

		private class MethodViewHolder extends LinearLayout implements Checkable {
			private ImageView mImageViewIcon;
			private RelativeLayout mRelativeLayoutMethod;
			private TextView mTextViewName;
			private TextView mTextViewTip;
			public CheckBox mCheckBoxSelect;

			private int mPosition;
			private PaymentMethod method;
			private boolean isChecked;

			public MethodViewHolder(Context context) {
				super(context);

				View.inflate(context, R.layout.layout_payment_method_list_item, this);

				mImageViewIcon = (ImageView) findViewById(R.id.image_view_payment_method_icon);
				mRelativeLayoutMethod = (RelativeLayout) findViewById(R.id.relative_layout_payment_method_select);
				mTextViewName = (TextView) findViewById(R.id.text_view_payment_method_name);
				mTextViewTip = (TextView) findViewById(R.id.text_view_payment_method_tip);
				mCheckBoxSelect = (CheckBox) findViewById(R.id.checkbox_payment_method);
				final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag set in setViewContent links the checkbox back to its holder, and
						// through it to the method that row shows.
						PaymentMethodsAdapter.MethodViewHolder holder = (PaymentMethodsAdapter.MethodViewHolder) buttonView.getTag();
						PaymentMethod checkedMethod = holder.method;
						method.setChecked(isChecked);
						// Unchecking another row from inside this loop fires that row's own
						// listener with false, which only clears its method's checked flag.
						if(isChecked) {
							for(PaymentMethodsAdapter.MethodViewHolder holderCurrent : holders) {
								// Rows are compared by payment code, not by holder identity.
								if(!holderCurrent.method.getCode().equals(checkedMethod.getCode())) {
									if(holderCurrent.mCheckBoxSelect.isChecked()) {
										holderCurrent.mCheckBoxSelect.setChecked(false);
									}
								}
							}
							// A new post starts only when none is pending.
							if(mPostPaymentMethods == null) {
								mPostPaymentMethods = new PostOrderPaymentMethods(method.getCode());
								mPostPaymentMethods.execute();
							}
						}
					}
				};
				mCheckBoxSelect.setOnCheckedChangeListener(onCheckedChangeListener);
				// Tapping anywhere on the row checks its box but never unchecks it, so the rows
				// behave like radio buttons.
				mRelativeLayoutMethod.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckBoxSelect.setChecked(true);
					}
				});
			}

			public void setViewContent(int position) {
				holders.add(this);

				mPosition = position;
				method = getItem(position);
				mCheckBoxSelect.setTag(this);
				mTextViewName.setText(method.getTitle());
				String code = method.getCode();
				// Both Alipay codes share the Alipay icon and description. A code matching none of
				// the four branches gets no icon or tip set here.
				if(code.equals("alipay_direct")) {
					mImageViewIcon.setImageResource(R.mipmap.ic_pay_zhifubao);
					mTextViewTip.setText(R.string.payment_method_alipay_desc);
				} else if(code.equals("alipay_forex")) {
					mImageViewIcon.setImageResource(R.mipmap.ic_pay_zhifubao);
					mTextViewTip.setText(R.string.payment_method_alipay_desc);
				} else if(code.equals("weixin")) {
					mImageViewIcon.setImageResource(R.mipmap.ic_pay_weixin);
					mTextViewTip.setText(R.string.payment_method_weixin_desc);
				} else if(code.equals("upop")) {
					mImageViewIcon.setImageResource(R.mipmap.ic_pay_card);
					mTextViewTip.setText(R.string.payment_method_yinlian_desc);
				}
			}

			@Override
			public void setChecked(boolean checked) {
				isChecked = checked;
				// Setting the box also fires its change listener, so this does the same unchecking
				// and posting as a tap.
				mCheckBoxSelect.setChecked(checked);
			}

			@Override
			public boolean isChecked() {
				return mCheckBoxSelect.isChecked();
			}

			@Override
			public void toggle() {
				mCheckBoxSelect.toggle();
			}
		}

	}

	private class SettlementTask extends BaseTask {
        private PaymentParameters mPaymentParameters;
		private Activity mActivity;

		public SettlementTask(Activity activity) {
			super(activity);
			mActivity = activity;
		}

		@Override
		protected AlipayResult doInBackground(Object[] params) {
			// The server call, the parsing and the blocking Alipay pay call all happen here, and
			// the result is handed to onPostExecute.
			Response response = TrtApp.api().payment(mOrder.getOrderId());
			JsonObject root = parseResponse(response);
			if(isResponseSuccess(root)) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
                mPaymentParameters = TrtApp.json().deserialize(data, PaymentParameters.class);

				// A failed response, or one without Alipay mobile parameters, returns null, and
				// onPostExecute then stays on this screen.
				if(mPaymentParameters != null && mPaymentParameters.getAlipayMobile() != null) {
					String payInfo = mPaymentParameters.getAlipayMobile().getUrl();
					PayTask alipay = new PayTask(mActivity);
					String result = alipay.pay(payInfo);

					return new AlipayResult(result);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			AlipayResult alipayResult = (AlipayResult) result;
			// Only status "9000" moves on. Any other status or a null result leaves the user here,
			// and the cleared mSettlementTask below allows another attempt.
			if(alipayResult != null && StringUtils.isEqual(alipayResult.getResultStatus(), "9000")) {
				Intent intent = new Intent(mActivity, PaymentResultActivity.class);
				intent.putExtra("order", mOrder);
				intent.putExtra("payment_parameters", mPaymentParameters);
				intent.putExtra("alipay_result", alipayResult);
				startActivity(intent);
				finish();
			}
			// Clearing the field lets onPaymentClick start a fresh settlement.
			mSettlementTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
            mSettlementTask = null;
			super.onCancelled();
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
}
