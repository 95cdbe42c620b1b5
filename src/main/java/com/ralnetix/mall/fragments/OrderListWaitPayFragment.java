/*
 * Shows a paged list of the user's orders for the status passed in the fragment arguments, and
 * lets the user cancel an order, confirm receipt, or put an order's products back in the cart.
 * Each onResume, and each refresh after a cancel, sets clearData and isLoading and then calls
 * loadData. loadData fetches page 1 and attaches a new endless-scroll listener, which asks for
 * later pages through loadMore. The load, cancel and confirm tasks are each held in a field that
 * is non-null while the task runs; a new one starts only when its field is null, and the task
 * clears the field when it finishes or is cancelled. Buy again starts one add-to-cart task per
 * product, counts the successes, and opens the cart once every product has been added.
 */
package com.ralnetix.mall.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CartActivity;
import com.ralnetix.mall.activities.TransactionResultActivity;
import com.ralnetix.mall.adapters.OrdersAdapter;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.listeners.EndlessScrollRecyclListener;
import com.ralnetix.mall.listeners.OnBuyAgainClickListener;
import com.ralnetix.mall.listeners.OnCancleOrderClickListener;
import com.ralnetix.mall.listeners.OnConfirmRecevieClickListener;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.AddCartTask;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OrderListWaitPayFragment extends Fragment implements ObservableScrollViewCallbacks {

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;

    protected OrdersAdapter mAdapter;
    /**
     * Non-null while a page load is running; loadMore ignores requests until the task clears it.
     */
    private LoadOrdersTask mLoadOrdersTask;
    private ConfirmReceiveTask mConfirmReceiveTask;

    protected LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Set before reloads so LoadOrdersTask skips setting its waiting text; cleared when a load
     * finishes or is cancelled.
     */
    private boolean isLoading = false;

    /**
     * Page number of the most recent load request.
     */
    private int mPage = 1;

    /**
     * Read from the arguments in initData and passed to the orders API for every page.
     */
    private int status;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private CancleOrderTask mCancleOrderTask;
    /**
     * Tells the adapter to replace its list instead of appending to it; reset after the first
     * result so later pages append.
     */
    private boolean clearData = false;
    private OrderListAddCartTask mAddCartTask;
    /**
     * Local copy of the app-wide cart count, raised by one for each product added successfully and
     * written back to the app.
     */
    private int mCartCount;
    /**
     * Number of products in the current buy-again batch; the cart opens when mAddedCount reaches
     * this.
     */
    private int mProductCount;
    // Products of the current "buy again" batch that were added to the cart
    private int mAddedCount;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }


    /**
     * initData reads the status back under the same "status" key, so the fragment needs these
     * arguments before it loads.
     */
    public static OrderListWaitPayFragment newInstance(int status) {
        OrderListWaitPayFragment fragment = new OrderListWaitPayFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderListWaitPayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_order_list_wait_pay, container, false);
        // Set before initViewContent, which passes it to setRecyclerViewLayoutManager.
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        initView(root);
        initViewContent();
        return root;
    }

    /**
     * Runs on every resume and refresh, so each call also replaces the scroll listener with a new
     * one whose page counting starts over.
     */
    public void loadData() {
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        clearData = true;
        isLoading = true;
        loadData();
        MobclickAgent.onPageStart("OrderListWitPayFragment");
    }

    /**
     * A message whose what is 100 reruns loadData on the thread that owns this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    loadData(); break;
                default:
                    break;
            }
        }
    };

    /**
     * Follows the same path as onResume: because clearData is set, the page-1 result replaces the
     * current list.
     */
    private void refreshView() {
        clearData = true;
        isLoading = true;
        loadData();
    }

    protected void initView(View root) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView_mine_order_wait_pay);
        mAdapter = new OrdersAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void initViewContent() {
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    protected void initListener() {
        mRecyclerView.setOnScrollListener(new EndlessScrollRecyclListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMore(status, page);
            }

        });
        mAdapter.setOnItemClickListener(new OrdersAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                mAdapter.getItem(position);
            }
        });
        mAdapter.setOnCancleOrderClickListener(new OnCancleOrderClickListener() {
            @Override
            public void onCancleOrder(final String orderId) {
                // The left button only closes the dialog. The right button closes it and starts
                // the cancel, unless a cancel is already running, in which case the tap is
                // dropped.
                OnCustomDialogClickListener dialogListener = new OnCustomDialogClickListener() {

                    @Override
                    public void onClick(CustomDialog dialog, View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_left:
                                dialog.dismiss();
                                break;
                            case R.id.btn_dialog_right:
                                dialog.dismiss();
                                if (mCancleOrderTask == null) {
                                    mCancleOrderTask = new CancleOrderTask(orderId);
                                    mCancleOrderTask.execute();
                                }
                                break;
                        }

                    }
                };
                CustomDialog customDialog = new CustomDialog(getActivity(), "", ViewUtils.getText(R.string.let_you_go), ViewUtils.getText(R.string.heartless_abandon), ViewUtils.getText(R.string.master_please_do_not_abandon_me), "", dialogListener);
                customDialog.show();
            }
        });
        mAdapter.setOnConfirmRecevieClickListener(new OnConfirmRecevieClickListener() {
            @Override
            public void onConfirmReceive(MyOrder order) {
                // A second tap while a confirm is in flight is ignored.
                if (mConfirmReceiveTask == null) {
                    mConfirmReceiveTask = new ConfirmReceiveTask(order);
                    mConfirmReceiveTask.execute();
                }
            }
        });
        mAdapter.setOnBuyAgainListener(new OnBuyAgainClickListener() {
            @Override
            public void onBuyAgain(ArrayList<Product> products) {
                // Resets the batch counters, then starts one task per product with quantity 1. For
                // example, with 3 products, 3 tasks run and the cart opens after the third
                // success. If any add fails, the count never reaches 3 and the cart does not open.
                // An empty list starts no tasks.
                mProductCount = products.size();
                mAddedCount = 0;
                for(Product product : products) {
                    // The field holds only the latest task of the batch; the earlier tasks run
                    // without a reference here.
                    mAddCartTask = new OrderListAddCartTask(getActivity(), product, 1, 0);
                    mAddCartTask.execute();
                }
            }
        });
    }

    /**
     * A reload from onResume or refreshView fetches page 1, and because clearData is set, the
     * result replaces the list; the new scroll listener then pages on from page 1.
     */
    protected void initData() {
        status = getArguments().getInt("status");
        // The cart count is re-read on each load so buy-again increments start from the app's
        // current value.
        mCartCount = TrtApp.getCartCount();
        loadMore(status, 1);
    }

    /**
     * The status parameter shadows the field of the same name. A request made while a load runs is
     * dropped: if page 3 is asked for while page 2 is still loading, nothing happens.
     */
    protected void loadMore(int status, int page) {
        if (mLoadOrdersTask == null) {
            mPage = page;
            mLoadOrdersTask = new LoadOrdersTask(status, mPage);
            mLoadOrdersTask.execute();
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // If no layout manager is set yet, the list scrolls to position 0.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast holds because this method only ever installs a LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Both branches build a linear layout, so GRID_LAYOUT_MANAGER also ends up linear.
        switch (layoutManagerType) {
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
        if (mAdapter != null) {
            mAdapter.setLayoutManager(mLayoutManager);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDestroy() {
        // Cancelling runs each task's onCancelled, which clears its field.
        if (mCancleOrderTask != null) {
            mCancleOrderTask.cancel(true);
        }
        if (mConfirmReceiveTask != null) {
            mConfirmReceiveTask.cancel(true);
        }
        super.onDestroy();
    }

    private class LoadOrdersTask extends BaseTask {

        /**
         * Orders requested per page.
         */
        private static final int DEFAULT_LIMIT = 20;
        private int mLimit = DEFAULT_LIMIT;
        private int mPage = 0;
        private int mStatus;

        public LoadOrdersTask(int status, int page) {
            super(getActivity());
            mPage = page;
            mStatus = status;
            // onResume and refreshView set isLoading first, so only scroll-triggered page loads
            // set the waiting text; showProgress returns true in both cases.
            if (!isLoading) {
                setProgressText(R.string.waiting);
            }
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected ArrayList<MyOrder> doInBackground(Object[] params) {
            isLoading = true;
            // Queries with the fragment's status field and this task's page.
            return TrtApp.api().getOrdersByPageAndLimit(status, mPage, mLimit);
        }

        @Override
        protected void onPostExecute(Object result) {
            ArrayList<MyOrder> orders = (ArrayList<MyOrder>) result;
            // With clearData true (a reload) the result replaces the list; otherwise it is
            // appended as the next page.
            mAdapter.addData(orders, clearData);
            // Clearing the field lets the scroll listener's next loadMore start, and clearing
            // clearData makes later pages append.
            mLoadOrdersTask = null;
            isLoading = false;
            clearData = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // clearData is left as it was, so after a cancelled reload the next load that finishes
            // still replaces the list.
            mLoadOrdersTask = null;
            isLoading = false;
            super.onCancelled();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderListWitPayFragment");
    }

    private class CancleOrderTask extends BaseHttpTask {
        private String orderId;

        public CancleOrderTask(String orderId) {
            super(getActivity());
            this.orderId = orderId;
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().cancleOrder(orderId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The field is cleared before super.onPostExecute so a new cancel can start after this
            // one.
            mCancleOrderTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // The list is reloaded only when the server reports success, so the cancelled order's
            // new state is shown.
            if (isResponseSuccess(root)) {
                DialogUtil.showShortToast(mContext, "取消成功");
                refreshView();
            }
        }

        @Override
        protected void onCancelled() {
            mCancleOrderTask = null;
            super.onCancelled();
        }
    }

    private class ConfirmReceiveTask extends BaseHttpTask {
        private String orderId;
        private MyOrder mOrder;

        public ConfirmReceiveTask(MyOrder order) {
            super(getActivity());
            mOrder = order;
            // The id is taken at construction and reused in doInBackground.
            this.orderId = order.getOrderId();
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().confirmReceive(orderId);
        }

        @Override
        protected void onPostExecute(Object result) {
            mConfirmReceiveTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            if (isResponseSuccess(root)) {
                DialogUtil.showShortToast(mContext, R.string.toast_confirm_success);
                Intent intent = new Intent(mContext, TransactionResultActivity.class);
                // Passing the order as an extra requires MyOrder to be Serializable or Parcelable,
                // as Intent.putExtra demands.
                intent.putExtra("order", mOrder);
                startActivity(intent);
            }
        }

        @Override
        protected void onCancelled() {
            mConfirmReceiveTask = null;
            super.onCancelled();
        }
    }

    private class OrderListAddCartTask extends AddCartTask {

        public OrderListAddCartTask(Context context, Product product, int quantity, int recurringId) {
            super(context, product, quantity, recurringId);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Both the local count and the app-wide count go up by one per product that is added.
            mCartCount ++;
            TrtApp.setCartCount(mCartCount);
            mAddedCount ++;
            // For example, with 2 products the first success makes the count 1 and the second
            // makes it 2, which equals mProductCount: the toast shows, the cart opens, and the
            // host activity finishes.
            if(mAddedCount == mProductCount) {
                DialogUtil.showShortToast(mContext, R.string.toast_buy_again_success);
                Intent intent = new Intent(mContext, CartActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Only the latest task of a batch is stored, so this clears whichever task the field
            // currently holds.
            mAddCartTask = null;
            super.onCancelled();
        }
    }

}
