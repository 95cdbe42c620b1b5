/*
 * Lists the user's orders in a RecyclerView. Each row shows totals, the order id and status, one
 * ProductItemInOrderView per product, and two action buttons whose labels and visibility depend on
 * the numeric order status. A button tap is dispatched by comparing the button's current label
 * with string resources, so the switch in setItemViewContent that sets a label also decides what a
 * tap does. Actions either open another activity with the bound order's data or call one of the
 * listeners the host registers for cancel, buy-again and confirm-receipt. SettlementTask fetches
 * payment parameters for an order, runs an Alipay payment, and opens the payment result screen on
 * success.
 */
package com.ralnetix.mall.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.EvaluateActivity;
import com.ralnetix.mall.activities.LogisticsDetailsActivity;
import com.ralnetix.mall.activities.OrderDetailsActivity;
import com.ralnetix.mall.activities.PaymentResultActivity;
import com.ralnetix.mall.activities.SelectPaymentMethodActivity;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ProductItemInOrderView;
import com.ralnetix.mall.listeners.OnBuyAgainClickListener;
import com.ralnetix.mall.listeners.OnCancleOrderClickListener;
import com.ralnetix.mall.listeners.OnConfirmRecevieClickListener;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.PaymentParameters;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.AlipayResult;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so it can serve as the click listener of every row's root view, as
 * set in the holder's constructor.
 */
public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;

    /**
     * Held by reference, and may be null until setData, addData or the two-argument constructor
     * provides a list; getItemCount then reports 0.
     */
    private ArrayList<MyOrder> mOrders;
    private Activity mActivity;

    OnItemClickListener mItemClickListener;
    /**
     * Optional host callbacks for the cancel, buy-again and confirm-receipt buttons. Each is
     * checked for null before use, so leaving one unset makes its button do nothing.
     */
    OnCancleOrderClickListener mOnCancleOrderClickListener;
    OnBuyAgainClickListener mBuyAgainClickListener;
    OnConfirmRecevieClickListener mOnConfirmReceiveClickListener;

    private RecyclerView.LayoutManager mLayoutManager;
    private SettlementTask mSettlementTask;

    /**
     * Stores the given list without notifying, since no observer can be registered on an adapter
     * that is still being constructed.
     */
    public OrdersAdapter(Activity activity, ArrayList<MyOrder> orders) {
        this(activity);
        mOrders = orders;
    }

    public OrdersAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    public void setOnCancleOrderClickListener(OnCancleOrderClickListener listener) {
        mOnCancleOrderClickListener = listener;
    }

    public void setOnBuyAgainListener(OnBuyAgainClickListener listener) {
        mBuyAgainClickListener = listener;
    }

    public void setOnConfirmRecevieClickListener(OnConfirmRecevieClickListener listener) {
        mOnConfirmReceiveClickListener = listener;
    }


    public void setData(ArrayList<MyOrder> orders) {
        mOrders = orders;
        notifyDataSetChanged();
    }

    /**
     * With clear set, the current rows are dropped before the new ones are appended; without it,
     * rows are only appended. A null argument is ignored even when clear is true, so the old rows
     * stay. Example: with 10 held and 5 passed, clear false gives 15 rows and clear true gives 5.
     */
    public void addData(ArrayList<MyOrder> orders, boolean clear) {
        if (orders != null) {
            if (mOrders == null) {
                mOrders = new ArrayList<>();
            }
            if (clear) {
                mOrders.clear();
            }
            mOrders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemViewHolder(mInflater.inflate(R.layout.layout_order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ListItemViewHolder) holder).setItemViewContent(holder, position);
    }

    @Override
    public int getItemCount() {
        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The only view type: every row is inflated from layout_order_list_item and bound as a
        // ListItemViewHolder, so the cast in onBindViewHolder always holds.
        return VIEW_TYPE.LIST_ITEM;
    }

    public MyOrder getItem(int position) {
        return mOrders.get(position);
    }


    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Row views get their position as an Integer tag at bind time, so a tag of 2 parses
            // back to 2 and identifies the order at that index.
            int position = Integer.parseInt(v.getTag().toString());
            mItemClickListener.onClick(v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    /**
     * Payment flow for one order: doInBackground produces an AlipayResult or null, and
     * onPostExecute acts on it by opening the result screen or doing nothing.
     */
    private class SettlementTask extends BaseTask {

        private Activity mActivity;
        private MyOrder mOrder;
        private PaymentParameters mPaymentParameters;

        public SettlementTask(Activity activity, MyOrder order) {
            super(activity);
            mActivity = activity;
            mOrder = order;
        }

        @Override
        protected AlipayResult doInBackground(Object... params) {
            // Asks the server for this order's payment parameters by its id. parseResponse and
            // isResponseSuccess come from BaseTask and gate the rest.
            Response response = TrtApp.api().payment(mOrder.getOrderId());
            JsonObject root = parseResponse(response);
            if (isResponseSuccess(root)) {
                JsonObject data = JsonUtils.getJSONObject(root, "data");
                mPaymentParameters = TrtApp.json().deserialize(data, PaymentParameters.class);
                // Payment starts only when the response carries Alipay mobile parameters. A failed
                // response, missing data or a missing Alipay part all end in null.
                if (mPaymentParameters != null && mPaymentParameters.getAlipayMobile() != null) {
                    String payInfo = mPaymentParameters.getAlipayMobile().getUrl();
                    PayTask alipay = new PayTask(mActivity);
                    // The URL from the parameters is handed to the Alipay SDK as its order string,
                    // and the SDK's raw result string is wrapped in AlipayResult for parsing.
                    String result = alipay.pay(payInfo);
                    return new AlipayResult(result);
                }

            }
            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            AlipayResult alipayResult = (AlipayResult) result;
            // Only a result whose status equals "9000" opens PaymentResultActivity; null results
            // and any other status open nothing here.
            if (alipayResult != null && StringUtils.isEqual(alipayResult.getResultStatus(), "9000")) {
                Intent intent = new Intent(mActivity, PaymentResultActivity.class);
                // The result screen gets the order, the fetched parameters and the Alipay result,
                // so these classes must be Serializable or Parcelable for putExtra to accept them.
                intent.putExtra("order", mOrder);
                intent.putExtra("payment_parameters", mPaymentParameters);
                intent.putExtra("alipay_result", alipayResult);
                mActivity.startActivity(intent);
            }
            // Clears the adapter-level reference both here and in onCancelled before handing on to
            // BaseTask.
            mSettlementTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mSettlementTask = null;
            super.onCancelled();
        }
    }

    private class ListItemViewHolder extends RecyclerView.ViewHolder {


        /**
         * The order bound most recently. The click handlers below read this field when tapped, so
         * they act on whatever order the row currently shows.
         */
        public MyOrder mOrder;
        public View view;

        public TextView textViewAllNumber; // 全部几件
        public TextView textViewAllPrice;  // 总共几元
        public TextView textViewOrderId;
        public TextView textViewOrderStatus;

        public android.widget.Button mButtonLeft;
        public Button mButtonRight;

        public LinearLayout mLinearLayoutForAddViews;

        /**
         * Cache of product views owned by this holder, grown on demand and reused across bindings.
         * It keeps as many views as the largest order this holder has shown.
         */
        public List<View> views = new ArrayList<>(1);


        private void initListener() {
        }

        public ListItemViewHolder(View view) {
            super(view);
            this.view = view;
            textViewAllNumber = (TextView) view.findViewById(R.id.order_all_number);
            textViewAllPrice = (TextView) view.findViewById(R.id.order_all_price);
            textViewOrderId = (TextView) view.findViewById(R.id.order_id);
            textViewOrderStatus = (TextView) view.findViewById(R.id.order_status);

            mButtonLeft = (Button) view.findViewById(R.id.left_button);
            mButtonRight = (Button) view.findViewById(R.id.right_button);

            mLinearLayoutForAddViews = (LinearLayout) view.findViewById(R.id.products_lin);

            initListener();

            // Taps on the row's root view go to the adapter's onClick, which reads the position
            // tag set at bind time.
            view.setOnClickListener(OrdersAdapter.this);
        }

        public void setItemViewContent(RecyclerView.ViewHolder holder, int position) {
            mOrder = mOrders.get(position);

            textViewAllNumber.setText(ViewUtils.getText(R.string.total) + mOrder.getProuctTotal() + ViewUtils.getText(R.string.product));
            textViewAllPrice.setText(mOrder.getTotalFormated());
            textViewOrderId.setText(ViewUtils.getText(R.string.logistics_order_id) + mOrder.getOrderId());
            textViewOrderStatus.setText(mOrder.getOrderStatusName());
            // recycled holders may carry hidden buttons from a previous order
            mButtonLeft.setVisibility(View.VISIBLE);
            mButtonRight.setVisibility(View.VISIBLE);
            // The status id arrives as a string and is parsed here, so a non-numeric id throws
            // NumberFormatException during binding. Each case sets the labels that the click
            // listeners below match against.
            switch (Integer.parseInt(mOrder.getOrderStatusId())) {
                case MyOrder.ORDER_STATUS_ID_SEVENTEEN:
                    mButtonLeft.setText(ViewUtils.getText(R.string.cancel_order));
                    mButtonRight.setText(ViewUtils.getText(R.string.pay_order));
                    break;
                case MyOrder.ORDER_STATUS_ID_FIVE:
                    mButtonLeft.setVisibility(View.GONE);
                    mButtonRight.setVisibility(View.GONE);
                    mButtonRight.setText(ViewUtils.getText(R.string.buy_again));
                    break;
                // Only the right button shows here, labelled as waiting for delivery. That label
                // matches none of the right button's branches, so tapping it does nothing.
                case MyOrder.ORDER_STATUS_ID_EIGHTEEN:
                    mButtonLeft.setVisibility(View.GONE);
                    mButtonRight.setText(ViewUtils.getText(R.string.wait_for_delivery));
                    break;
                case MyOrder.ORDER_STATUS_ID_NINETEEN:
                    mButtonLeft.setText(ViewUtils.getText(R.string.view_logistics));
                    mButtonRight.setText(ViewUtils.getText(R.string.confirm_receipt));
                    break;
                // The evaluate button appears when at least one product has a review value of 0:
                // products with reviews 1, 0, 1 show it, and 1, 1 hide it. INVISIBLE rather than
                // GONE keeps the button's space in the row.
                case MyOrder.ORDER_STATUS_ID_TWENTY_ONE:
                    mButtonLeft.setText(ViewUtils.getText(R.string.view_logistics));
                    boolean shouldShowEvaluate = false;
                    ArrayList<Product> products = mOrder.getProducts();
                    for (Product product : products) {
                        if (product.getReview() == 0) {
                            shouldShowEvaluate = true;
                        }
                    }
                    if (shouldShowEvaluate) {
                        mButtonRight.setText(ViewUtils.getText(R.string.evaluate));
                    } else {
                        mButtonRight.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Any status not listed above shows no buttons.
                default:
                    mButtonLeft.setVisibility(View.GONE);
                    mButtonRight.setVisibility(View.GONE);
            }
            // Listeners are recreated on each bind and choose their action by the label text the
            // switch set, not by the status id.
            mButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonLeft.getText().equals(ViewUtils.getText(R.string.cancel_order))) {
                        onCancleOrderClick();
                    } else if (mButtonLeft.getText().equals(ViewUtils.getText(R.string.view_logistics))) {
                        onLogisticsClick();
                    } else if (mButtonLeft.getText().equals(ViewUtils.getText(R.string.evaluate))) {
                        onEvaluateClick();
                    }
                }
            });
            mButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonRight.getText().equals(ViewUtils.getText(R.string.pay_order))) {// 立即付款
                        onPayClick();
                    } else if (mButtonRight.getText().equals(ViewUtils.getText(R.string.buy_again))) {
                        onBuyAgainClick();
                    } else if (mButtonRight.getText().equals(ViewUtils.getText(R.string.confirm_receipt))) {
                        onConfirmReceiveClick();
                    } else if (mButtonRight.getText().equals(ViewUtils.getText(R.string.evaluate))) {
                        onEvaluateClick();
                    }
                }
            });

            int index = 0;
            // Old product views must be detached before being re-added, because Android refuses to
            // add a view that already has a parent.
            mLinearLayoutForAddViews.removeAllViews();
            for (Product product : mOrder.getProducts()) {
                View viewforp;
                // Reuses the cached view at this index when there is one and creates one
                // otherwise. After a 3-product order, a 2-product order reuses views 0 and 1 and
                // leaves view 2 cached but detached.
                if (views.size() > index) {
                    viewforp = views.get(index);
                } else {
                    viewforp = new ProductItemInOrderView(view.getContext());
                    views.add(viewforp);
                }
                ((ProductItemInOrderView) viewforp).setProduct(product);
                mLinearLayoutForAddViews.addView(viewforp);
                index++;
            }
            // Taps on the product area open the order details instead of going through the
            // adapter's row onClick.
            mLinearLayoutForAddViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 点击加载详情界面
                    onDetailClick();
                }
            });
            // Stores the position for the adapter's onClick to parse back.
            holder.itemView.setTag(position);
        }

        private void onBuyAgainClick() {
            if (mBuyAgainClickListener != null) {
                mBuyAgainClickListener.onBuyAgain(mOrder.getProducts());
            }
        }

        private void onCancleOrderClick() {
            if (mOnCancleOrderClickListener != null) {// 取消订单
                mOnCancleOrderClickListener.onCancleOrder(mOrder.getOrderId());
            }
        }

        private void onConfirmReceiveClick() {
            if (mOnConfirmReceiveClickListener != null) {// 确认收货
                mOnConfirmReceiveClickListener.onConfirmReceive(mOrder);
            }
        }

        private void onLogisticsClick() {// 物流查询
            // Logistics needs both the tracking number and its type. If either is empty, a toast
            // is shown instead of opening the screen.
            if (StringUtils.isNotEmpty(mOrder.getMailNo()) && StringUtils.isNotEmpty(mOrder.getMailNoType())) {
                Intent logisticsIntent = new Intent();
                logisticsIntent.setClass(mActivity, LogisticsDetailsActivity.class);
                logisticsIntent.putExtra("fromOrderList", true);
                Bundle bundle = new Bundle();
                // The two values travel inside a nested bundle under "bundle", next to a
                // "fromOrderList" flag, so the receiving screen must read them from there.
                logisticsIntent.putExtra("bundle", bundle);
                bundle.putString("mailNo", mOrder.getMailNo());
                bundle.putString("mailNoType", mOrder.getMailNoType());
                mActivity.startActivity(logisticsIntent);
            } else {
                DialogUtil.showShortToast(mActivity, "暂无物流信息");
            }
        }

        private void onPayClick() {// 待支付-----立即付款
            // Payment does not start here. The order goes to SelectPaymentMethodActivity, tagged
            // with origin "order_list", both as an id and as the whole order object.
            Intent intent = new Intent(mActivity, SelectPaymentMethodActivity.class);
            intent.putExtra("origin", "order_list");
            intent.putExtra("order_id", mOrder.getOrderId());
            intent.putExtra("order", mOrder);
            mActivity.startActivity(intent);
        }

        private void onDetailClick() {
            // Only the order id is passed, so the detail screen works from the id alone.
            Intent detailIntent = new Intent(mActivity, OrderDetailsActivity.class);
            detailIntent.putExtra("order_id", mOrder.getOrderId());
            mActivity.startActivity(detailIntent);
        }
        private void onEvaluateClick() {// 待评价---评价
            // Passes every product of the order, reviewed or not, together with the order and its id.
            ArrayList<Product> products = mOrder.getProducts();
            Intent evaluateIntent = new Intent(mActivity, EvaluateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order",mOrder);
            bundle.putSerializable("products",products);
            bundle.putString("order_id",mOrder.getOrderId());
            // All three values are wrapped in a single bundle under the key "bundle", the same key
            // the logistics screen uses.
            evaluateIntent.putExtra("bundle",bundle);
            mActivity.startActivity(evaluateIntent);
        }

    }

    /**
     * Holds only the list item type returned by getItemViewType.
     */
    private class VIEW_TYPE {
        private static final int LIST_ITEM = 1;
    }

}
