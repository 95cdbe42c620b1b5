/*
 * Shows the order confirmation screen for one warehouse cart passed in the starting intent: the
 * selected products, the receiver address, price totals, coupons and a submit button. On creation
 * it reads the cart, then starts background tasks that load addresses, shipping methods and the
 * current coupons. Each task is kept in a field that is non-null while it runs, so a second
 * request of the same kind is dropped, and the field is cleared in onPostExecute or onCancelled.
 * Checking or entering a coupon posts it to the server and then reloads either the coupon list or
 * the cart, whose totals redraw the price rows. Submitting needs an address and a shipping method;
 * it posts both, confirms the order and opens the result screen.
 */
package com.ralnetix.mall.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.LinearLayoutForListView;
import com.ralnetix.mall.model.Cart;
import com.ralnetix.mall.model.CartTotalsItem;
import com.ralnetix.mall.model.Coupon;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.OrderShippingMethod;
import com.ralnetix.mall.model.PaymentMethod;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ProductTaxItem;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.model.SummitOrderResult;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.tasks.GetAddressesTask;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.DateUtils;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.NumberUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ConfirmOrderActivity extends BaseAppCompatActivity {

	/**
	 * Request code for picking an existing address; onActivityResult reads the chosen address from
	 * the "address" extra.
	 */
	private static final int REQUEST_CHOICE_ADDRESS_CODE = 1;
	/**
	 * Request code for adding an address; on success the whole address list is loaded again
	 * instead of reading the result intent.
	 */
	private static final int REQUEST_ADD_ADDRESS_CODE = 2;
	/**
	 * Cart for the single warehouse being ordered; set only through initCart, which rejects null,
	 * and replaced when GetCartTask finds a cart with the same warehouse id.
	 */
	private Cart mCart;
	/**
	 * Currently chosen receiver address; null hides the receiver block and blocks submission.
	 */
	private ShippingAddress mAddress;
	private ConfirmOrderGetAddressesTask mGetAddressesTask;
	private GetShipppingMethodsTask mGetShipppingMethodsTask;
	/**
	 * First shipping method returned by the server; stays null until GetShipppingMethodsTask
	 * succeeds, and while it is null the submit click does nothing.
	 */
	private OrderShippingMethod mShippingMethod;
	private View mReceiverMsgView;
	private TextView mReceiverView;
	private TextView mPhoneNumberView;
	private TextView mAddressView;
	private LinearLayoutForListView mProductsView;
	private LinearLayoutForListView mCouponsView;
	private TextView mSubPriceView;
	private TextView mFreightView;
	private TextView mTaxView;
	private TextView mTaxViewLabel;
	private TextView mRewardView;
	private TextView mCouponView;
	private TextView mAmountView;
	private View mAlipayView;
	private TextView mAddAddressView;
	private TextView mTotalPriceView;
	private TextView mSettlementView;
	private ProductsAdapter mProductsAdapter;
	private EditText mAddCouponView;
	private Button mCouponConfirmBtn;
	private PostConfirmTask mPostConfirmTask;
	/**
	 * Sum of quantities over the selected products, not the number of product rows; e.g. selected
	 * items with quantities 2 and 3 give 5 in the submit button text.
	 */
	private int mSelectCount;
	private AddCouponTask mAddCouponTask;
	private CancelCouponTask mCancelCouponTask;
	private GetCartTask mGetCartTask;
	/**
	 * Copied from the cart's totals entries by code in initCart and shown in the price rows.
	 */
	private float mSubTotalPrice;
	private float mCouponPrice;
	private float mTotalPrice;
	private GetCouponsTask mGetCouponsTask;
	private PaymentMethod mPaymentMethod;
	private Coupon mSelectedCoupon;
	private ListView mCouponsListView;
	private TextView mCouponsNumberView;
	private ImageView mCouponsSwiftView;
	private ImageView mDiscountCodeSwiftView;
	private LinearLayout mDiscountCodeLinearLayout;
	private RelativeLayout mCouponsTitleRelativeLayout;
	private RelativeLayout mDiscountTitleCodeRelativeLayout;
	private boolean mCouponsFlag = false;
	private boolean mDiscountFlag = false;
	private LinearLayout mCouponsContainerLinearLayout;


    public void onChangeAddressClick(View v) {
		//获取地址列表
		Intent intent = new Intent(this, AddressesActivity.class);
		intent.putExtra("origin", "confirmOrder");
		startActivityForResult(intent, REQUEST_CHOICE_ADDRESS_CODE);
	}

    public void onAddAddressClick(View v) {
		Intent intent = new Intent(this, AddAddressActivity.class);
		startActivityForResult(intent, REQUEST_ADD_ADDRESS_CODE);
	}

    /**
     * Checks run in order: no address shows a toast, a missing shipping method returns with no
     * message, and an already running submission makes the tap a no-op, so repeated taps during a
     * submission start no second post.
     */
    public void onSettlementClick(View v) {
		if(mAddress==null) {
			DialogUtil.showShortToast(this, ViewUtils.getText(R.string.tip_please_add_address));
			return;
		}

		//检查运费估算是否完成
		if(mShippingMethod==null) {
			return;
		}

		if(mPostConfirmTask==null) {
			mPostConfirmTask = new PostConfirmTask();
			mPostConfirmTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Choice results replace mAddress directly from the returned extra, which must be present
		// when the result is RESULT_OK; add results start a fresh address load instead.
		if(requestCode==REQUEST_CHOICE_ADDRESS_CODE) {
			//从地址管理界面返回，数据已修改
			if(resultCode==RESULT_OK) {
				//地址管理，只是选择地址
				mAddress = (ShippingAddress) data.getSerializableExtra("address");
				setAddressViewContent();
			}
		} else if(requestCode==REQUEST_ADD_ADDRESS_CODE) {
			//从添加地址页面返回，数据已修改
			if(resultCode==RESULT_OK) {
				loadAddresses();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		init();
	}

	/**
	 * Views must be bound before initData and initViewContent write into them, and initViewContent
	 * needs the cart and totals that initData sets.
	 */
	private void init() {
		initView();
		initData();
		initViewContent();
		initListener();
	}

	private void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mReceiverMsgView = findViewById(R.id.receiver_msg);
		mReceiverView = (TextView) findViewById(R.id.receiver);
		mPhoneNumberView = (TextView) findViewById(R.id.phone_number);
		mAddressView = (TextView) findViewById(R.id.address);
		mAddAddressView = (TextView) findViewById(R.id.add_address);
		mProductsView = (LinearLayoutForListView) findViewById(R.id.products);
		mCouponsView = (LinearLayoutForListView) findViewById(R.id.coupons);
		mSubPriceView = (TextView) findViewById(R.id.sub_price);
		mFreightView = (TextView) findViewById(R.id.freight);
		mTaxView = (TextView) findViewById(R.id.tax);
		mTaxViewLabel = (TextView) findViewById(R.id.tax_label);
		mRewardView = (TextView) findViewById(R.id.reward);
		mCouponView = (TextView) findViewById(R.id.coupon);
		mAmountView = (TextView) findViewById(R.id.amount);
		mAlipayView = findViewById(R.id.alipay);
		mTotalPriceView = (TextView) findViewById(R.id.total_price);
		mSettlementView = (TextView) findViewById(R.id.settlement);
		mAddCouponView = (EditText) findViewById(R.id.add_coupon);
		mCouponConfirmBtn = (Button) findViewById(R.id.coupon_confirm);
		mCouponsListView = (ListView) findViewById(R.id.list_view_confirm_order_coupons);
		mCouponsNumberView = (TextView) findViewById(R.id.text_view_confirm_order_number);
		mCouponsSwiftView = (ImageView) findViewById(R.id.image_view_confirm_order_coupon_swift);
		mDiscountCodeSwiftView = (ImageView) findViewById(R.id.image_view_confirm_order_discount_code_swift);
		mCouponsTitleRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_confirm_order_coupon_swift);
		mDiscountTitleCodeRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_confirm_order_discount_code_swift);
		mCouponsContainerLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_confirm_order_coupons);
		mDiscountCodeLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_confirm_order_discount_code);

	}

	private void initData() {
		Intent intent = getIntent();
		// A missing "cart" extra makes initCart throw, so the activity fails during creation.
		Cart cart = (Cart) intent.getSerializableExtra("cart");

		initCart(cart);
		loadAddresses();
		// These three loads run concurrently; their results arrive in any order.
		getShippingMethods();
		getCoupons();
	}

	/**
	 * Stores the cart and pulls three totals by code. Each is reset to 0 first, so a code absent
	 * from the list shows 0, while a null totals list keeps the previous values. Example: totals
	 * [sub_total 120, coupon -10, total 110] give mSubTotalPrice 120, mCouponPrice -10,
	 * mTotalPrice 110; without the coupon entry mCouponPrice is 0. Any other code is ignored.
	 */
	private void initCart(Cart cart) {
		mCart = cart;
		if(mCart==null) {
			throw new NullPointerException("cart is null");
		}
		ArrayList<CartTotalsItem> totals = mCart.getTotals();
		if(totals!=null) {
			mTotalPrice = 0;
			mSubTotalPrice = 0;
			mCouponPrice = 0;
			for(CartTotalsItem item : totals) {
				if("total".equals(item.getCode())) {
					mTotalPrice = item.getPrice();
				} else if("sub_total".equals(item.getCode())) {
					mSubTotalPrice = item.getPrice();
				} else if("coupon".equals(item.getCode())){
					mCouponPrice = item.getPrice();
				}
			}
		}

	}

	/**
	 * Redraws the product list and every price row from mCart and the stored totals; called at
	 * start and after each cart reload, including a failed one.
	 */
	private void initViewContent() {
		//商品列表
		setProductListAndPriceViewContent();

		mSubPriceView.setText(ViewUtils.formatPrice(mSubTotalPrice));
		// Freight always displays as zero here; the selected shipping method's cost is not read.
		float freight = 0;
		mFreightView.setText(ViewUtils.formatPrice(freight));
		// Only TAX_IS_BONDED_YES shows the tax row. Any other value hides it.
		if(mCart.getIsBonded()==Cart.TAX_IS_BONDED_YES) {
			mTaxView.setVisibility(View.VISIBLE);
			mTaxViewLabel.setVisibility(View.VISIBLE);
			mTaxView.setText(ViewUtils.formatPrice(mCart.getTotalTaxes()));
		} else {
			mTaxViewLabel.setVisibility(View.GONE);
			mTaxView.setVisibility(View.GONE);
		}
		mRewardView.setText(ViewUtils.formatPrice(mCart.getTotalReward()));
		mCouponView.setText(ViewUtils.formatPrice(mCouponPrice));
		mAmountView.setText(ViewUtils.formatPrice(mTotalPrice));
	}
	/**
	 * Rebuilds the product list from the selected products only and refreshes the footer total and
	 * submit label; a null product list gives an empty list and a count of 0.
	 */
	private void setProductListAndPriceViewContent() {
		//商品列表-选中的商品
		mSelectCount = 0;
		ArrayList<Product> selectedProducts = new ArrayList<>();
		ArrayList<Product> products = mCart.getProducts();
		if(products!=null) {
			for(Product item:products) {
				if(item.isSelected()) {
					selectedProducts.add(item);
					mSelectCount+=item.getQuantity();
				}
			}
		}

		mProductsView.removeAllViewsInLayout();
		mProductsAdapter = new ProductsAdapter(selectedProducts);
		mProductsView.setAdapter(mProductsAdapter);

		mTotalPriceView.setText(ViewUtils.formatPrice(mTotalPrice));
		mSettlementView.setText(ViewUtils.format(R.string.submit_format, mSelectCount));
	}

	/**
	 * Wires clicks to the handlers; the receiver block opens address choice and the add-address
	 * text opens address creation.
	 */
	private void initListener() {
		mAddAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddAddressClick(v);
			}
		});
		mReceiverMsgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeAddressClick(v);
			}
		});
		mSettlementView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettlementClick(v);
			}
		});
		//优惠券确认
		mCouponConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddCouponClick(v);
			}
		});
		//编辑框内容变化
		mAddCouponView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// After any edit the confirm button is enabled only while the field holds text.
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNotEmpty(s)) {
					mCouponConfirmBtn.setEnabled(true);
				} else {
					mCouponConfirmBtn.setEnabled(false);
				}
			}
		});
		//优惠券展开
		mCouponsTitleRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCouponsView.getVisibility()==View.GONE){
					mCouponsView.setVisibility(View.VISIBLE);
					mCouponsSwiftView.setImageResource(R.mipmap.ic_arrow_down_coupon);
				} else {
					mCouponsView.setVisibility(View.GONE);
					mCouponsSwiftView.setImageResource(R.mipmap.ic_arrow_right_coupon);
				}
			}
		});

		//优惠码展开
		mDiscountTitleCodeRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDiscountCodeLinearLayout.getVisibility()==View.GONE){
					mDiscountCodeLinearLayout.setVisibility(View.VISIBLE);
					mDiscountCodeSwiftView.setImageResource(R.mipmap.ic_arrow_down_coupon);
				} else {
					mDiscountCodeLinearLayout.setVisibility(View.GONE);
					mDiscountCodeSwiftView.setImageResource(R.mipmap.ic_arrow_right_coupon);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up arrow closes this screen.
		if(item.getItemId()==android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Starts an address load unless one is running; a request made during a running load is
	 * dropped, not queued.
	 */
	private void loadAddresses() {
		if(mGetAddressesTask==null) {
			mGetAddressesTask = new ConfirmOrderGetAddressesTask();
			mGetAddressesTask.execute();
		}
	}

	/**
	 * With an address, shows receiver name, phone and location; without one, shows the add-address
	 * prompt instead.
	 */
	private void setAddressViewContent() {
		if(mAddress!=null) {
			mReceiverMsgView.setVisibility(View.VISIBLE);
			mAddAddressView.setVisibility(View.GONE);
			mReceiverView.setText(ViewUtils.format(R.string.receiver_format, mAddress.getFullname()));
			mPhoneNumberView.setText(mAddress.getShippingTelephone());
			// City and street are joined with no separator before formatting.
			mAddressView.setText(ViewUtils.format(R.string.address_format, mAddress.getCity()+mAddress.getAddress()));
		} else {
			mReceiverMsgView.setVisibility(View.GONE);
			mAddAddressView.setVisibility(View.VISIBLE);
		}
	}

	private void getShippingMethods() {
		if(mGetShipppingMethodsTask==null) {
			mGetShipppingMethodsTask = new GetShipppingMethodsTask();
			mGetShipppingMethodsTask.execute();
		}
	}

	/**
	 * Code-entry path: passes true so that success refreshes the coupon list rather than the cart.
	 */
	public void onAddCouponClick(View v) {
		addCoupon(mAddCouponView.getText().toString(),true);
	}

	/**
	 * loadCouponsFlag picks the follow-up after a successful add: true reloads coupons, false
	 * reloads the cart. If an add is already running, this call is dropped together with the code
	 * it carried.
	 */
	private void addCoupon(String couponCode,boolean loadCouponsFlag) {
		if(mAddCouponTask==null) {
			mAddCouponTask = new AddCouponTask(couponCode,loadCouponsFlag);
			mAddCouponTask.execute();
		}
	}

	/**
	 * Same single-task guard as addCoupon; a cancel requested while another is running is dropped.
	 */
	private void cancelCoupon(String couponCode) {
		if(mCancelCouponTask==null) {
			mCancelCouponTask = new CancelCouponTask(couponCode);
			mCancelCouponTask.execute();
		}
	}

	private void getCoupons() {
		if(mGetCouponsTask==null) {
			mGetCouponsTask = new GetCouponsTask();
			mGetCouponsTask.execute();
		}
	}

	/**
	 * Shows the coupon section, its count and a fresh set of rows; Coupons must be non-null, which
	 * GetCouponsTask checks before calling.
	 */
	private void setCouponsContent(ArrayList<Coupon> Coupons) {
		mCouponsContainerLinearLayout.setVisibility(View.VISIBLE);
		mCouponsNumberView.setText(""+Coupons.size());
		mCouponsView.removeAllViewsInLayout();
		CouponsAdapter adapter = new CouponsAdapter(Coupons);
		mCouponsView.setAdapter(adapter);
	}

	private void setCouponsContentView(ArrayList<Coupon> Coupons) {
		mCouponsContainerLinearLayout.setVisibility(View.VISIBLE);
		mCouponsNumberView.setText(""+Coupons.size());
		CouponsAdapter adapter = new CouponsAdapter(Coupons);
		mCouponsListView.setAdapter(adapter);
		mCouponsListView.invalidate();//刷新数据
		ViewUtils.setListViewHeightBasedOnChildren(mCouponsListView);
	}

	/**
	 * Starts a cart reload unless one is running; its result redraws prices through
	 * initViewContent.
	 */
	private void reloadCart() {
		//重新加载购物车数据
		if(mGetCartTask==null) {
			mGetCartTask = new GetCartTask();
			mGetCartTask.execute();
		}
	}

	/**
	 * Cancels every task that may still be running; each task's onCancelled clears its own field.
	 */
	@Override
	protected void onDestroy() {
		if(mGetAddressesTask!=null) {
			mGetAddressesTask.cancel(true);
		}
		if(mGetShipppingMethodsTask!=null) {
			mGetShipppingMethodsTask.cancel(true);
		}
		if(mAddCouponTask!=null) {
			mAddCouponTask.cancel(true);
		}
		if(mGetCartTask!=null) {
			mGetCartTask.cancel(true);
		}
		if(mGetCouponsTask!=null) {
			mGetCouponsTask.cancel(true);
		}
		if(mCancelCouponTask!=null) {
			mCancelCouponTask.cancel(true);
		}
		if(mPostConfirmTask!=null) {
			mPostConfirmTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Adapter over the selected products; each row view is itself the holder.
	 */
	private class ProductsAdapter extends BaseAdapter {

		private ArrayList<Product> mProducts;

		public ProductsAdapter(ArrayList<Product> data) {
			mProducts = data;
		}

		@Override
		public int getCount() {
			int result;
			if(mProducts!=null) {
				result = mProducts.size();
			} else {
				result = 0;
			}
			return result;
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so position is the only key.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			// A recycled convertView is cast straight to ProductViewHolder, so this adapter
			// expects only views it created.
			if(convertView!=null) {
				holder = (ProductViewHolder) convertView;
			} else {
				holder = new ProductViewHolder(ConfirmOrderActivity.this);
			}

			holder.setViewContent(position);
			return holder;
		}

		private class ProductViewHolder extends LinearLayout {

			ImageView imageView;
			TextView nameView;
			TextView priceView;
			TextView quantityView;
			TextView taxView;


			public ProductViewHolder(Context context) {
				super(context);
				View.inflate(context, R.layout.layout_confirm_order_list_product, this);
				imageView = (ImageView) findViewById(R.id.image);
				nameView = (TextView) findViewById(R.id.name);
				priceView = (TextView) findViewById(R.id.price);
				quantityView = (TextView) findViewById(R.id.quantity);
				taxView = (TextView) findViewById(R.id.tax);
			}

			public void setViewContent(int position) {
				Product product = getItem(position);
				ImageLoaderUtils imageLoader = ImageLoaderUtils.getInstance();
				imageLoader.displayImageView(ConfirmOrderActivity.this, product.getThumb(), imageView);
				nameView.setText(product.getName());
				priceView.setText(product.getDisplayPriceFormat());
				quantityView.setText(ViewUtils.format(R.string.confirm_order_quantity_format, product
						.getQuantity()));
				// Bonded YES shows the tax label with the first tax item's rate, or keeps the old
				// text if there are no tax items; NO hides it; any other value leaves visibility
				// as it was, which on a recycled row is whatever the previous product set.
				int bonded = product.getIsbonded();
				if(bonded==Cart.TAX_IS_BONDED_YES) {
					taxView.setVisibility(View.VISIBLE);
					ArrayList<ProductTaxItem> taxItems = product.getTaxes();
					if(taxItems!=null && taxItems.size()!=0) {
						//设置税率
						taxView.setText(ViewUtils.format(R.string.confirm_order_tax_format,
								NumberUtils.format(product.getTaxes().get(0).getRate())));
					}
				} else {
					if(bonded==Cart.TAX_IS_BONDED_NO) {
						//非保税产品隐藏税率
						taxView.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Adapter over the current coupons that also records bound rows in holders, so checking one
	 * row can uncheck the others.
	 */
	private class CouponsAdapter extends BaseAdapter {

		private ArrayList<Coupon> mCoupons;
		/**
		 * Every bind appends its holder, so a row bound twice appears twice; the uncheck loop only
		 * acts on checked boxes, so a repeat causes no second uncheck.
		 */
		private ArrayList<CouponViewHolder> holders = new ArrayList<>();

		public CouponsAdapter(ArrayList<Coupon> data) {
			mCoupons = data;
		}

		@Override
		public int getCount() {
			int result;
			if(mCoupons!=null) {
				result = mCoupons.size();
			} else {
				result = 0;
			}
			return result;
		}

		@Override
		public Coupon getItem(int position) {
			return mCoupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder;
			if(convertView!=null) {
				holder = (CouponViewHolder) convertView;
			} else {
				holder = new CouponViewHolder(ConfirmOrderActivity.this);
			}

			holder.setViewContent(position);
			return holder;
		}

		/**
		 * Row view for one coupon; it implements Checkable by keeping its own flag and pushing
		 * changes onto the checkbox.
		 */
		private class CouponViewHolder extends LinearLayout implements Checkable{

			private RelativeLayout mRelativeLayoutDiscount;
			private TextView mTextViewDiscount;
			private TextView mTextViewTotal;
			private TextView mTextViewValidity;
			public CheckBox mCheckBoxSelect;
			private int mPosition;
			private Coupon coupon;
			/**
			 * Set only through setChecked; taps on the checkbox itself do not update it.
			 */
			private boolean isChecked;


			public CouponViewHolder(Context context) {
				super(context);
				View.inflate(context, R.layout.layout_coupon_list_item_in_order, this);
				mRelativeLayoutDiscount = (RelativeLayout) findViewById(R.id.relative_layout_discount);
				mTextViewDiscount = (TextView) findViewById(R.id.text_view_discount);
				mTextViewTotal = (TextView) findViewById(R.id.text_view_coupon_total);
				mTextViewValidity = (TextView) findViewById(R.id.text_view_coupon_validity);
				mCheckBoxSelect = (CheckBox) findViewById(R.id.checkbox_coupon_item);
				mCheckBoxSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The holder comes from the checkbox tag set in setViewContent, so the
						// handler uses the coupon bound at the time of the change.
						CouponViewHolder holder = (CouponViewHolder) buttonView.getTag();
						Coupon checkedCoupon = holder.coupon;
						Log.d(getClass().toString(), checkedCoupon.getName()+"get current coupon");

						CouponViewHolder.this.coupon.setChecked(isChecked);

						// Checking posts the coupon, then reloads the cart, and unchecks every
						// other checked row; each uncheck fires this listener on that row and asks
						// to cancel its code. cancelCoupon drops requests while a cancel runs, so
						// when several rows are unchecked at once only the first cancel is sent.
						if(isChecked) {
							Log.d(getClass().toString(), checkedCoupon.getName()+"checked");
							addCoupon(checkedCoupon.getCode(),false);
							//只保留一个选中的优惠券
							for(CouponViewHolder holderCurrent:holders) {
								// Rows are compared by coupon code, so other rows with the same
								// code stay checked.
								if(!holderCurrent.coupon.getCode().equals(checkedCoupon.getCode()) && holderCurrent.mCheckBoxSelect.isChecked()) {
									holderCurrent.mCheckBoxSelect.setChecked(false);
								}
							}
						} else {
							Log.d(getClass().toString(), checkedCoupon.getName()+"unchecked");
							cancelCoupon(checkedCoupon.getCode());
						}



					}
				});

				//点击优惠券区域时选中该优惠券
				mRelativeLayoutDiscount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only ever checks; tapping a coupon that is already checked raises no
						// change event, so it neither re-adds nor cancels.
						mCheckBoxSelect.setChecked(true);
					}
				});
			}

			/**
			 * Binds a coupon to this row, records the row in holders and tags the checkbox with it
			 * so the listener can find the row.
			 */
			public void setViewContent(int position) {
				holders.add(this);
				mPosition = position;
				coupon = getItem(position);
				mCheckBoxSelect.setTag(CouponViewHolder.this);

				mTextViewDiscount.setText(ViewUtils.formatPrice(coupon.getDiscount()));
				// The total is cast to int, so a fractional threshold such as 99.5 shows as 99.
				mTextViewTotal.setText(ViewUtils.getText(R.string.full)+(int)coupon.getTotal()+ViewUtils.getText(R.string.available));
				mTextViewValidity.setText(ViewUtils.getText(R.string.validity_to)+coupon.getDataEnd());
			}

			@Override
			public void setChecked(boolean checked) {
				isChecked = checked;
				mCheckBoxSelect.setChecked(checked);
			}

			@Override
			public boolean isChecked() {
				return isChecked;
			}

			@Override
			public void toggle() {
				mCheckBoxSelect.toggle();
				Log.d(getClass().toString(), coupon.getName()+"toggle");
			}
		}

	}

	/**
	 * Reloads all carts and keeps the one whose warehouse id matches mCart.
	 */
	private class GetCartTask extends BaseHttpTask {

		public GetCartTask() {
			super(ConfirmOrderActivity.this);
		}

		@Override
		protected Response doInBackground(Object... params) {
			return TrtApp.api().getCarts();
		}

		protected void onSuccess(JsonObject root) {
			JsonArray data = JsonUtils.getJsonArray(root, "data");
			Type listType = new TypeToken<ArrayList<Cart>>(){}.getType();
			ArrayList<Cart> carts = TrtApp.json().deserialize(data, listType);

			//在购物车carts中，寻找当前仓库伺服的购物车
			for(Cart cart:carts) {
				// If no cart matches, mCart stays as it was and the views are redrawn from the old
				// data.
				if(cart.getWarehouseId()==mCart.getWarehouseId()) {
					// 与购物车页面一样，把仓库的保税标志复制到每个商品上，税率标签才会显示
					for(Product product:cart.getProducts()) {
						product.setIsbonded(cart.getIsBonded());
					}
					// initCart resets the totals from the reloaded cart before initViewContent
					// redraws them.
					initCart(cart);
					break;
				}
			}

			//重新设置价格视图
			initViewContent();
		}

		/**
		 * A failed reload still redraws, using the previous cart.
		 */
		@Override
		protected void onError(String errorMessage, Response response) {
			super.onError(errorMessage,response);
			initViewContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			mGetCartTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetCartTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Posts a coupon code for this warehouse; the flag decides which reload follows success.
	 */
	private class AddCouponTask extends BaseHttpTask {

		private String mCoupon;
		private boolean mLoadCouponsFlag;

		public AddCouponTask(String coupon,boolean loadCouponsFlag) {
			super(ConfirmOrderActivity.this);
			mCoupon = coupon;
			mLoadCouponsFlag = loadCouponsFlag;
		}

		@Override
		protected Response doInBackground(Object... params) {
			return TrtApp.api().addCoupon(mCart.getWarehouseId(), mCoupon);
		}

		protected void onSuccess(JsonObject root) {
			if(mLoadCouponsFlag) {
				getCoupons();
			} else {
				reloadCart();
			}

		}

		@Override
		protected void onPostExecute(Object result) {
			mAddCouponTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mAddCouponTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Removes a coupon for this warehouse and reloads the cart on success.
	 */
	private class CancelCouponTask extends BaseHttpTask {

		private String mCoupon;

		public CancelCouponTask(String coupon) {
			super(ConfirmOrderActivity.this);
			mCoupon = coupon;
		}

		@Override
		protected Response doInBackground(Object... params) {
			return TrtApp.api().cancelCoupon(mCart.getWarehouseId(), mCoupon);
		}

		protected void onSuccess(JsonObject root) {
			//重新加载购物车数据
			reloadCart();
		}

		/**
		 * Replaces the base error handling with nothing, so a failed cancel shows no message and
		 * triggers no cart reload.
		 */
		@Override
		protected void onError(String errorMessage, Response response) {
			//do nothing
		}

		@Override
		protected void onPostExecute(Object result) {
			mCancelCouponTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mCancelCouponTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Loads the coupons for this warehouse; as a plain BaseTask its result is the list itself
	 * rather than a Response.
	 */
	private class GetCouponsTask extends BaseTask {

		public GetCouponsTask() {
			super(ConfirmOrderActivity.this);
		}

		@Override
		protected ArrayList<Coupon> doInBackground(Object... params) {
			return TrtApp.api().getCurrentCoupons(mCart.getWarehouseId());
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result leaves the coupon section as it was.
			if(result!=null) {
				ArrayList<Coupon> Coupons = (ArrayList<Coupon>) result;
				setCouponsContent(Coupons);
			}
			mGetCouponsTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetCouponsTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Fetches shipping quotes without a progress dialog and keeps the first one as
	 * mShippingMethod.
	 */
	private class GetShipppingMethodsTask extends BaseHttpTask {

		public GetShipppingMethodsTask() {
			super(ConfirmOrderActivity.this);
		}

		@Override
		protected boolean showProgress() {
			return false;
		}

		@Override
		protected Response doInBackground(Object... params) {
			return TrtApp.api().getShippingMethods();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			// Expected shape: data.shipping_methods is an object keyed by method, each with a
			// sort_order and a quote object keyed by option.
			JsonObject data = JsonUtils.getJSONObject(root, "data");
			JsonObject shippingMethodJson = JsonUtils.getJSONObject(data, "shipping_methods");
			if(JsonUtils.isNotJsonNull(shippingMethodJson)) {
				ArrayList<OrderShippingMethod> results = new ArrayList<>();
				Set<Map.Entry<String, JsonElement>> entrySet = shippingMethodJson.entrySet();
				for(Map.Entry<String, JsonElement> entry:entrySet) {
					OrderShippingMethod result = new OrderShippingMethod();
					result.setKey(entry.getKey());
					JsonObject itemJson = entry.getValue().getAsJsonObject();
					// sort_order defaults to -1 and plays no part in choosing the method.
					result.setSortOrder(JsonUtils.getInt(itemJson, "sort_order", -1));

					JsonObject quoteJson = JsonUtils.getJSONObject(itemJson, "quote");
					// Every quote entry writes into the same result, so when a method has several
					// quotes the last one wins; e.g. quotes a then b leave title, code and cost
					// from b.
					Set<Map.Entry<String, JsonElement>> entrySet2 = quoteJson.entrySet();
					for(Map.Entry<String, JsonElement> entry2:entrySet2) {
						result.setQuoteTitle(entry2.getKey());
						JsonObject quoteValueJson = entry2.getValue().getAsJsonObject();
						result.setTitle(JsonUtils.getString(quoteValueJson, "title", null));
						result.setCode(JsonUtils.getString(quoteValueJson, "code", null));
						result.setCost(JsonUtils.getFloat(quoteValueJson, "cost", 0f));
						result.setTaxClassId(JsonUtils.getLong(quoteValueJson, "tax_class_id", -1L));
						result.setText(JsonUtils.getString(quoteValueJson, "text", null));
					}
					results.add(result);
				}
				//这里取第一项，作为选择的运费选项
				if(CollectionUtils.isNotEmpty(results)) {
					mShippingMethod = results.get(0);
				}
			}

		}

		@Override
		protected void onPostExecute(Object result) {
			mGetShipppingMethodsTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetShipppingMethodsTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Address loader that picks the default address, or the first address when none is marked
	 * default.
	 */
	private class ConfirmOrderGetAddressesTask extends GetAddressesTask {

		public ConfirmOrderGetAddressesTask() {
			super(ConfirmOrderActivity.this);
		}

		@Override
		protected void onSuccess(JsonObject root) {
			//地址
			ArrayList<ShippingAddress> shippingAddresses = parseAddresses(root);
			// An empty or null list leaves mAddress unchanged.
			if(CollectionUtils.isNotEmpty(shippingAddresses)) {
				for(ShippingAddress address:shippingAddresses) {
					if(address.isDefaultAddress()) {
						mAddress = address;
						break;
					}
				}
				// The first-entry fallback applies only while mAddress is still null, so an
				// address chosen earlier is kept when no default exists.
				if(mAddress==null) {
					mAddress = shippingAddresses.get(0);
				}
			}
			setAddressViewContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			mGetAddressesTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetAddressesTask = null;
			super.onCancelled();
		}

	}

	/**
	 * Submits the order in three posts on the background thread and then opens the result screen.
	 */
	private class PostConfirmTask extends BaseTask {

		private MyOrder mOrder;
		private String error;

		public PostConfirmTask() {
			super(ConfirmOrderActivity.this);
		}

		@Override
		protected Response doInBackground(Object... params) {
			// Runs in order: set address, then shipping method, then confirm. The && stops at the
			// first failed step, and any failure returns null, which skips the result screen and
			// only clears the task so the user can tap again.
			return setShippingAddress()&&setShippingMethod() ? TrtApp.api().postConfirm(mCart.getWarehouseId()) : null;
		}

		/**
		 * Uses mAddress and mShippingMethod, which onSettlementClick checked to be non-null before
		 * starting this task.
		 */
		private boolean setShippingAddress() {
			boolean result;
			Response response = TrtApp.api().postShippingAddress(mAddress.getId());
			JsonObject root = parseResponse(response);
			result = isResponseSuccess(root);
			return result;
		}

		private boolean setShippingMethod() {
			boolean result;
			Response response = TrtApp.api().postShippingMethod(mShippingMethod.getCode());
			JsonObject root = parseResponse(response);
			result = isResponseSuccess(root);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {

			SummitOrderResult summitResult = new SummitOrderResult();
			if(result!=null) {
				Response response = (Response) result;
				JsonObject root = parseResponse(response);
				boolean success = isResponseSuccess(root);
				// Success opens the result screen with the order and its added time, then finishes
				// this screen so that back does not return to the submitted cart.
				if(success) {
					JsonObject data = JsonUtils.getJSONObject(root, "data");
					mOrder = TrtApp.json().deserialize(data, MyOrder.class);
					summitResult.setSuccess(true);
					summitResult.setSummitTime(mOrder.getDataAdded());

					Intent intent = new Intent(ConfirmOrderActivity.this, SubmitOrderResultActivity.class);
					intent.putExtra("order", mOrder);
					intent.putExtra("summit_result", summitResult);
					ConfirmOrderActivity.this.startActivity(intent);
					ConfirmOrderActivity.this.finish();
				} else {

					try {
						//error为JsonPrimitive类型时直接读取
						error = JsonUtils.getString(root, "error", null);
					} catch (Exception e) {
						//error为JsonObject类型时读取其中的warning
						error = JsonUtils.getString(JsonUtils.getJSONObject(root, "error"), "warning", null);
					}

					// On failure the time comes from DateUtils.getGMTOffset, and this screen stays
					// open beneath the result screen.
					summitResult.setSuccess(false);
					summitResult.setErrorMsg(error);
					summitResult.setSummitTime(DateUtils.getGMTOffset());

					Intent intent = new Intent(ConfirmOrderActivity.this, SubmitOrderResultActivity.class);
					intent.putExtra("summit_result", summitResult);
					ConfirmOrderActivity.this.startActivity(intent);
				}
			}

			// Cleared in every outcome so another submission can start.
			mPostConfirmTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mPostConfirmTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Reports resume and pause to the analytics agent alongside the activity lifecycle calls.
	 */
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
