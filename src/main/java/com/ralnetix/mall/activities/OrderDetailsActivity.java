/*
 * Shows one order, fetched by the id in the "order_id" intent extra. The flow runs onCreate, then
 * initView to bind widgets, then initData, which starts LoadOrderDetailTask. When that task
 * returns, setData fills the status, address, totals, history and product rows, and picks labels
 * for the three action buttons from the order status id. If the order has both a mail number and a
 * mail type, GetLogisticsInfoTask then fetches tracking; otherwise the logistics panel is hidden.
 * Button listeners choose their action by comparing the button's current label with string
 * resources. The load, logistics, cancel and confirm tasks each clear their own field when they
 * finish or are cancelled, and onDestroy cancels any task still held.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.components.HistoryItemView;
import com.ralnetix.mall.components.ProductItemInOrderView;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.History;
import com.ralnetix.mall.model.Logistics;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.OrderTotalItem;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.tasks.AddCartTask;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends BaseAppCompatActivity {

	/**
	 * Each task field is non-null only while its task is running. The launch methods check for
	 * null, so a repeated tap or call does not start a second copy.
	 */
	private LoadOrderDetailTask mLoadOrderDetailTask;
	private GetLogisticsInfoTask mGetLogisticsInfoTask;
	private CancleOrderTask mCancleOrderTask;
	private ConfirmReceiveTask mConfirmReceiveTask;
	private OrderDetailAddCartTask mAddCartTask;

	private TextView mTextViewOrderStatus, mTextViewLogisticsStatus,
			mTextViewLogisticsStatusTime, mTextViewReceiver,
			mTextViewReceiverTelephoneNumber, mTextViewReceiverAddress,
			mTextViewTitle, mTextViewTotalWeight, mTextViewTotalPrice,
			mTextViewTaxes, mTextViewOffers, mTextViewShipment,
			mTextViewCoupon, mTextViewTotalAmount, mTextViewOrderId;
	private LinearLayout mLinearLayoutProduct, mLinearLayoutHistory,mLinearLayoutConsult;
	private Button mButtonLeft, mButtonMiddle, mButtonRight;
	private RelativeLayout mRealtiveLayoutLogistics;
	/**
	 * Kept as a field so the anonymous listeners and inner task classes can use the activity as a
	 * Context without writing OrderDetailsActivity.this.
	 */
	private Context mContext = this;
	private MyOrder mOrder;
	private Logistics mLogistics;
	private String orderId;
	/**
	 * Snapshot of the app-wide cart count taken in initData. OrderDetailAddCartTask adds one per
	 * successful add and writes it back through TrtApp.setCartCount.
	 */
	private int mCartCount;
	// 再次购买时已成功加入购物车的商品数
	private int mBuyAgainSuccessCount;
	/**
	 * Product row views cached by position, so a later setData reuses them instead of inflating
	 * new ones. The cache only grows: after a 3-product load followed by a 2-product load it still
	 * holds 3 views.
	 */
	public List<View> views = new ArrayList<View>(1);
	/**
	 * History row cache, reused by position in the same way as the product row cache.
	 */
	public List<View> viewsOfHistory = new ArrayList<View>(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_details);

		// Must come after setContentView, because initView looks up views in that layout.
		init();
	}

	private void init() {
		// The views have to be bound before initData, since initData writes mTextViewOrderId and
		// the load task's result fills the other views.
		initView();
		initData();
	}

	private void initView() {
		initActionbar();
		mTextViewOrderStatus = (TextView) findViewById(R.id.order_status);
		mTextViewLogisticsStatus = (TextView) findViewById(R.id.logistics_status);
		mTextViewLogisticsStatusTime = (TextView) findViewById(R.id.logistics_status_time);
		mTextViewReceiver = (TextView) findViewById(R.id.receiver);
		mTextViewReceiverTelephoneNumber = (TextView) findViewById(R.id.receiver_telephone);
		mTextViewReceiverAddress = (TextView) findViewById(R.id.receiver_address);
		mTextViewTitle = (TextView) findViewById(R.id.text_view_order_detail_title);
		mTextViewTotalWeight = (TextView) findViewById(R.id.text_view_total_weight_value);
		mTextViewTotalPrice = (TextView) findViewById(R.id.text_view_total_price_value);
		mTextViewTaxes = (TextView) findViewById(R.id.text_view_taxes_value);
		mTextViewOffers = (TextView) findViewById(R.id.text_view_offers_value);
		mTextViewShipment = (TextView) findViewById(R.id.text_view_shipment_value);
		mTextViewCoupon = (TextView) findViewById(R.id.text_view_coupon_value);
		mTextViewTotalAmount = (TextView) findViewById(R.id.text_view_total_amount_actually_paid_value);
		mTextViewOrderId = (TextView) findViewById(R.id.text_view_order_id);
		mLinearLayoutProduct = (LinearLayout) findViewById(R.id.linear_layout_product_container);
		mLinearLayoutHistory = (LinearLayout) findViewById(R.id.linear_layout_history_container);
		mLinearLayoutConsult = (LinearLayout) findViewById(R.id.linear_layout_order_detail_consult);
		// The consult row opens WebViewActivity with a fixed chat page address passed in the "url"
		// extra.
		mLinearLayoutConsult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent();
				webIntent.setClass(mContext, WebViewActivity.class);
				webIntent.putExtra("url", "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID");
				startActivity(webIntent);
			}
		});
		mRealtiveLayoutLogistics = (RelativeLayout) findViewById(R.id.relative_layout_logistics_status);

		mButtonLeft = (Button) findViewById(R.id.button_order_detail_left);
		mButtonMiddle = (Button) findViewById(R.id.button_order_detail_middle);
		mButtonRight = (Button) findViewById(R.id.button_order_detail_right);

	}

	private void initData() {
		Intent intent = getIntent();
		// The id must be a decimal string: LoadOrderDetailTask parses it with Long.parseLong,
		// while the cancel and confirm calls send it as a string.
		orderId = intent.getStringExtra("order_id");

		mCartCount = TrtApp.getCartCount();

		// The order id appears right away, before the detail load finishes.
		mTextViewOrderId.setText(orderId);

		if (mLoadOrderDetailTask == null) {
			mLoadOrderDetailTask = new LoadOrderDetailTask();
			mLoadOrderDetailTask.execute();
		}
	}

	/**
	 * A true argument assumes mLogistics is non-null and holds at least one express entry, because
	 * entry 0 is read directly. The panel gets a click listener only in that case.
	 */
	private void setLogistics(boolean isLogisticsExist) {
		if (isLogisticsExist) {
			mTextViewLogisticsStatus.setText(mLogistics.getExpressInfos()
					.get(0).getContext());
			mTextViewLogisticsStatusTime.setText(mLogistics.getExpressInfos()
					.get(0).getTime());
			mRealtiveLayoutLogistics
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onLogisticsClick();
						}
					});
		} else {
			// 没有物流信息
			mTextViewLogisticsStatus.setText("暂无物流信息");
			// INVISIBLE keeps the time row's space in the layout, unlike GONE.
			mTextViewLogisticsStatusTime.setVisibility(View.INVISIBLE);
		}

	}

	private void setData() {
		// Called only from LoadOrderDetailTask.onPostExecute after a null check, so mOrder is set
		// here.
		mTextViewOrderStatus.setText(mOrder.getOrderStatusName());

		ShippingAddress shippingAddress = mOrder.getShippingAddress();
		if (shippingAddress != null) {
			mTextViewReceiver.setText(shippingAddress.getFullname());
			mTextViewReceiverTelephoneNumber.setText(shippingAddress
					.getShippingTelephone());
			// The address parts are joined with no separator: zone, city, region, street, then the
			// address line.
			mTextViewReceiverAddress.setText(shippingAddress.getZone()
					+ shippingAddress.getCity() + shippingAddress.getRegion()
					+ shippingAddress.getStreet() + shippingAddress.getAddress());

		}
		mTextViewTitle.setText(mOrder.getWarehouseName());
		// Number and unit are joined directly, e.g. "2.5" + "kg" shows "2.5kg".
		mTextViewTotalWeight.setText(mOrder.getWeight()
				+ mOrder.getWeightClass());
		ArrayList<OrderTotalItem> totals = mOrder.getTotals();
		// Totals are matched by code. Any other code is ignored, and if a code repeats, the last
		// matching item's text stays on screen.
		for (OrderTotalItem item : totals) {
			String priceFormated = item.getPriceFormated();
			if (item.getCode().equals("sub_total")) {
				mTextViewTotalPrice.setText(priceFormated);
			}

			if (item.getCode().equals("coupon")) {
				mTextViewCoupon.setText(priceFormated);
			}

			if (item.getCode().equals("shipping")) {
				mTextViewShipment.setText(priceFormated);
			}

			if (item.getCode().equals("tax")) {
				mTextViewTaxes.setText(priceFormated);
			}

			if (item.getCode().equals("total")) {
				mTextViewTotalAmount.setText(priceFormated);
			}
		}

		mLinearLayoutHistory = (LinearLayout) findViewById(R.id.linear_layout_history_container);
		// Clearing the container first detaches the cached views. Re-adding a view that still has
		// a parent would throw IllegalStateException.
		mLinearLayoutHistory.removeAllViews();
		int index = 0;
		for (History history : mOrder.getHistories()) {
			View view = null;
			// Reuses the cached row at this position if there is one, otherwise creates a row and
			// caches it. With 3 histories and 1 cached row, row 0 is reused and 2 new rows are
			// made.
			if (viewsOfHistory.size() > index) {
				view = viewsOfHistory.get(index);
			} else {
				view = new HistoryItemView(mContext);
				viewsOfHistory.add(view);
			}
			((HistoryItemView) view).setHistory(history);
			mLinearLayoutHistory.addView(view);
			index++;

		}

		mLinearLayoutProduct = (LinearLayout) findViewById(R.id.linear_layout_product_container);
		// The product rows follow the same detach, reuse and grow steps as the history rows above.
		mLinearLayoutProduct.removeAllViews();
		index = 0;
		for (Product product : mOrder.getProducts()) {
			View view = null;
			if (views.size() > index) {
				view = views.get(index);
			} else {
				view = new ProductItemInOrderView(mContext);
				views.add(view);
			}
			((ProductItemInOrderView) view).setProduct(product);
			mLinearLayoutProduct.addView(view);
			index++;
		}

		// Integer.parseInt throws if the status id is not numeric. The case picked here sets which
		// labels, and so which actions, each button carries.
		int orderStatusId = Integer.parseInt(mOrder.getOrderStatusId());
		switch (orderStatusId) {
		case MyOrder.ORDER_STATUS_ID_FIVE:
			mButtonLeft
					.setText(ViewUtils
							.getText(R.string.application_for_drawback));
			mButtonMiddle.setText(ViewUtils.getText(R.string.view_logistics));
			mButtonRight.setVisibility(View.GONE);
			mButtonRight.setText(ViewUtils.getText(R.string.buy_again));
			break;
		case MyOrder.ORDER_STATUS_ID_SEVENTEEN:
			mButtonLeft.setVisibility(View.GONE);
			mButtonMiddle.setText(ViewUtils.getText(R.string.cancel_order));
			mButtonRight.setText(ViewUtils
					.getText(R.string.pay_order));
			break;
		case MyOrder.ORDER_STATUS_ID_EIGHTEEN:
			mButtonLeft.setVisibility(View.GONE);
			mButtonMiddle.setVisibility(View.GONE);
			mButtonRight.setText(ViewUtils
					.getText(R.string.wait_for_delivery));
			break;
		case MyOrder.ORDER_STATUS_ID_NINETEEN:
			mButtonLeft
					.setText(ViewUtils
							.getText(R.string.application_for_drawback));
			mButtonMiddle.setText(ViewUtils.getText(R.string.view_logistics));
			mButtonRight.setText(ViewUtils
					.getText(R.string.confirm_receipt));
			break;
		case MyOrder.ORDER_STATUS_ID_TWENTY_ONE:
			mButtonLeft
					.setText(ViewUtils
							.getText(R.string.application_for_drawback));
			mButtonMiddle.setText(ViewUtils.getText(R.string.view_logistics));

			// 有未评价的商品时显示评价按钮
			boolean isNeedEvaluate = false;
			// For example, review values 1, 0, 1 show the evaluate label. If every value is
			// nonzero, the right button is hidden.
			ArrayList<Product> products = mOrder.getProducts();
			for (Product product : products) {
				if (product.getReview() == 0) {
					isNeedEvaluate = true;
				}
			}

			if (isNeedEvaluate) {
				mButtonRight.setText(ViewUtils.getText(R.string.evaluate));
			} else {
				mButtonRight.setVisibility(View.GONE);
			}
			break;
		// An unlisted status hides all three buttons.
		default:
			mButtonLeft.setVisibility(View.GONE);
			mButtonRight.setVisibility(View.GONE);
			mButtonMiddle.setVisibility(View.GONE);
			break;
		}

		// The label set by the status switch decides the handler, so changing a label's string
		// resource changes which action the button runs.
		mButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mButtonLeft.getText().equals(
						ViewUtils
								.getText(R.string.application_for_drawback))) {
					onApplyReturnClick();
				} else if (mButtonLeft.getText().equals(
						ViewUtils.getText(R.string.view_logistics))) {
					onLogisticsClick();
				} else if (mButtonLeft.getText().equals(
						ViewUtils.getText(R.string.buy_again))) {
					onBuyAgainClick();
				}
			}
		});

		mButtonMiddle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mButtonMiddle.getText().equals(
						ViewUtils.getText(R.string.cancel_order))) {
					onCancelOrderClick();
				} else if (mButtonMiddle.getText().equals(
						ViewUtils.getText(R.string.view_logistics))) {
					onLogisticsClick();
				}
			}
		});

		// Compares the label with pay, buy again, confirm, evaluate and wait-for-delivery in turn.
		// The first match picks the handler.
		mButtonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mButtonRight.getText().equals(
						ViewUtils
								.getText(R.string.pay_order))) {
					onPaymentClick();
				} else if (mButtonRight.getText().equals(
						ViewUtils.getText(R.string.buy_again))) {
					onBuyAgainClick();
				} else if (mButtonRight.getText().equals(
						ViewUtils.getText(R.string.confirm_receipt))) {
					onConfirmReceiveClick();
				} else if (mButtonRight.getText().equals(
						ViewUtils.getText(R.string.evaluate))) {
					onEvaluateClick();
				} else if (mButtonRight.getText().equals(
						ViewUtils.getText(R.string.wait_for_delivery))) {

				}
			}
		});
	}

	/**
	 * Opens the return screen with no extras.
	 */
	private void onApplyReturnClick() {
		Intent intent = new Intent();
		intent.setClass(mContext, ApplyReturnActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * A tap while confirmation is running is ignored, since the field is cleared only when the
	 * task ends.
	 */
	private void onConfirmReceiveClick() {
		if (mConfirmReceiveTask == null) {
			mConfirmReceiveTask = new ConfirmReceiveTask();
			mConfirmReceiveTask.execute();
		}
	}

	/**
	 * Shows a confirmation dialog. Both buttons dismiss it, and only btn_dialog_right goes on to
	 * cancelOrder.
	 */
	private void onCancelOrderClick() {
		OnCustomDialogClickListener listener = new OnCustomDialogClickListener() {

			@Override
			public void onClick(CustomDialog dialog, View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_left:
					dialog.dismiss();
					break;
				case R.id.btn_dialog_right:
					dialog.dismiss();
					// 取消订单
					cancelOrder();
					break;
				default:
					break;
				}
			}
		};
		CustomDialog customDialog = new CustomDialog(
				mContext,
				"",
				ViewUtils
						.getText(R.string.let_you_go),
				ViewUtils
						.getText(R.string.heartless_abandon),
				ViewUtils
						.getText(R.string.master_please_do_not_abandon_me),
				"",
				listener);
		customDialog.show();
	}

	/**
	 * Same null guard as the other tasks: the field stays set until CancleOrderTask finishes or is
	 * cancelled.
	 */
	private void cancelOrder() {
		if (mCancleOrderTask == null) {
			mCancleOrderTask = new CancleOrderTask();
			mCancleOrderTask.execute();
		}
	}

	private void onLogisticsClick() {
		// mLogistics stays null until GetLogisticsInfoTask returns, so tapping before then, or
		// when the status is not 1, only shows a toast.
		if (mLogistics != null && mLogistics.getStatus() == 1) {
			Intent intent = new Intent();
			intent.setClass(mContext, LogisticsDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The Logistics object is put in a nested Bundle under "bundle". The receiver must
			// read that bundle first, then the "logistics" key.
			bundle.putSerializable("logistics", mLogistics);
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
		} else {
			DialogUtil.showShortToast(mContext, ViewUtils.getText(R.string.toast_no_logistics_info));
		}
	}

	/**
	 * Starts one add-cart task per product, quantity 1 and recurringId 0, one after another. The
	 * counter is reset so the success check counts only this round. With 3 products, navigation
	 * happens on the third success, and if one add fails the count never reaches 3.
	 */
	private void onBuyAgainClick() {
		mBuyAgainSuccessCount = 0;
		for (Product product : mOrder.getProducts()) {
			// The field keeps only the most recently started task.
			mAddCartTask = new OrderDetailAddCartTask(mContext, product, 1, 0);
			mAddCartTask.execute();

		}

	}

	/**
	 * Passes the order, its products and its id inside a Bundle under "bundle", then finishes so
	 * Back does not return here.
	 */
	private void onEvaluateClick() {
		ArrayList<Product> products = mOrder.getProducts();

		Intent intent = new Intent(mContext, EvaluateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", mOrder);
		bundle.putSerializable("products", products);
		bundle.putString("order_id", mOrder.getOrderId());
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
		finish();
	}

	/**
	 * The "origin" extra tells the payment screen it was opened from order details. The order is
	 * passed whole as an extra.
	 */
	private void onPaymentClick() {
		Intent intent = new Intent(this, SelectPaymentMethodActivity.class);
		intent.putExtra("origin", "order_detail");
		intent.putExtra("order_id", mOrder.getOrderId());
		intent.putExtra("order", mOrder);
		startActivity(intent);
		finish();
	}

	/**
	 * 隐藏物流信息和内容
	 */
	private void hideLogisticsInfo() {
		// GONE removes the whole panel from the layout. It is used when there is no mail number or
		// the logistics fetch returned null.
		mRealtiveLayoutLogistics.setVisibility(View.GONE);
	}

	private void initActionbar() {
		// Inflates the custom bar layout with no parent, then adds it into the toolbar after the
		// toolbar becomes the support action bar.
		View actionbar = View.inflate(this, R.layout.layout_my_orders_actionbar,null);
		Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbarView);
		mToolbarView.addView(actionbar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		TextView textViewTitle = (TextView) actionbar
				.findViewById(R.id.text_view_title);
		textViewTitle.setTextColor(getResources().getColor(R.color.normal_title_color));
		textViewTitle.setText(ViewUtils.getText(R.string.order_details));
		ImageView imageViewBack = (ImageView) actionbar
				.findViewById(R.id.image_view_back_my_order);
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Cancels each task still held, with cancel(true) asking that running work be interrupted.
	 */
	@Override
	protected void onDestroy() {
		if (mLoadOrderDetailTask != null) {
			mLoadOrderDetailTask.cancel(true);
		}

		if (mGetLogisticsInfoTask != null) {
			mGetLogisticsInfoTask.cancel(true);
		}

		if (mCancleOrderTask != null) {
			mCancleOrderTask.cancel(true);
		}

		if (mConfirmReceiveTask != null) {
			mConfirmReceiveTask.cancel(true);
		}

		if (mAddCartTask != null) {
			mAddCartTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Fetches tracking by mail number and type. The result goes into mLogistics, which
	 * onLogisticsClick and setLogistics read.
	 */
	private class GetLogisticsInfoTask extends BaseTask {

		private String mMailNo;
		private String mMailNoType;

		public GetLogisticsInfoTask(String mailNo, String mailNoType) {
			super(OrderDetailsActivity.this);

			mMailNo = mailNo;
			mMailNoType = mailNoType;

			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected Logistics doInBackground(Object... params) {
			return TrtApp.api().getExpressInfo(mMailNo, mMailNoType);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Status 1 shows the first entry. Any other status shows placeholder text. A null
			// result hides the panel.
			mLogistics = (Logistics) result;

			if (mLogistics != null) {

				switch (mLogistics.getStatus()) {
				case 1:
					setLogistics(true);
					break;
				default:
					setLogistics(false);
					break;

				}
			} else {
				hideLogisticsInfo();
			}

			// Cleared before the base class handles the result, so the field reflects that no
			// fetch is running.
			mGetLogisticsInfoTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetLogisticsInfoTask = null;
			super.onCancelled();
		}

	}

	// 加载订单详情
	private class LoadOrderDetailTask extends BaseTask {
		public LoadOrderDetailTask() {
			super(OrderDetailsActivity.this);

			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected MyOrder doInBackground(Object... params) {

			// Throws NumberFormatException if orderId is null or not a decimal number.
			return TrtApp.api().getOrderDetail(Long.parseLong(orderId));
		}

		@Override
		protected void onPostExecute(Object result) {
			mOrder = (MyOrder) result;

			// On a null result nothing is filled in except the order id shown earlier, and no
			// logistics fetch starts.
			if (mOrder != null) {
				setData();
				String mailNo = mOrder.getMailNo();
				String mailNoType = mOrder.getMailNoType();

				// The logistics fetch starts only after setData and only when both values are
				// non-empty; otherwise the panel is hidden.
				if (StringUtils.isNotEmpty(mailNo)
						&& StringUtils.isNotEmpty(mailNoType)) {
					mGetLogisticsInfoTask = new GetLogisticsInfoTask(
							mOrder.getMailNo(), mOrder.getMailNoType());
					mGetLogisticsInfoTask.execute();

				} else {
					hideLogisticsInfo();
				}
			}

			mLoadOrderDetailTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mLoadOrderDetailTask = null;
			super.onCancelled();
		}
	}

	// 取消订单
	private class CancleOrderTask extends BaseHttpTask {

		public CancleOrderTask() {
			super(OrderDetailsActivity.this);
			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected Response doInBackground(Object... params) {
			return TrtApp.api().cancleOrder(orderId);
		}

		@Override
		protected void onPostExecute(Object result) {
			mCancleOrderTask = null;
			super.onPostExecute(result);
		}

		/**
		 * Success is judged by isResponseSuccess on the parsed JSON. On success it toasts, opens
		 * the cart and finishes; otherwise this method does nothing.
		 */
		@Override
		protected void onSuccess(JsonObject root) {
			if (isResponseSuccess(root)) {
				DialogUtil.showShortToast(mContext,
						R.string.toast_cancle_success);

				Intent intent = new Intent(mContext, CartActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			mCancleOrderTask = null;
			super.onCancelled();
		}

	}

	// 确认收货
	private class ConfirmReceiveTask extends BaseHttpTask {

		public ConfirmReceiveTask() {
			super(OrderDetailsActivity.this);
			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected Response doInBackground(Object... params) {
			return TrtApp.api().confirmReceive(orderId);
		}

		@Override
		protected void onPostExecute(Object result) {
			mConfirmReceiveTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onSuccess(JsonObject root) {

			// On success, opens the transaction result screen with the order and closes this
			// screen.
			if (isResponseSuccess(root)) {
				DialogUtil.showShortToast(mContext,
						R.string.toast_confirm_success);

				Intent intent = new Intent(mContext,
						TransactionResultActivity.class);
				intent.putExtra("order", mOrder);
				startActivity(intent);

				finish();
			}
		}

		@Override
		protected void onCancelled() {
			mConfirmReceiveTask = null;
			super.onCancelled();
		}

	}

	// 再次购买：逐个加入购物车，全部成功后跳转购物车
	private class OrderDetailAddCartTask extends AddCartTask {

		public OrderDetailAddCartTask(Context context, Product product,
				int quantity, int recurringId) {
			super(context, product, quantity, recurringId);
		}

		@Override
		protected void onSuccess(JsonObject root) {

			// Each success adds one to the cart count and saves it app-wide before the completion
			// check.
			mCartCount++;
			TrtApp.setCartCount(mCartCount);

			mBuyAgainSuccessCount++;

			// Navigation waits until every product in the order has succeeded, e.g. 2 products
			// means the second success opens the cart.
			if (mBuyAgainSuccessCount == mOrder.getProducts().size()) {
				Toast.makeText(mContext,
						ViewUtils
								.getText(R.string.toast_add_cart_success),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, CartActivity.class);
				startActivity(intent);
				finish();
			}

		}

		@Override
		protected void onPostExecute(Object result) {
			// Only hands off to AddCartTask. mAddCartTask is cleared only in onCancelled.
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mAddCartTask = null;
			super.onCancelled();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
