/*
 * Shows the shopping cart as one ListView, fed by a loader that returns the carts grouped by
 * warehouse. onLoadFinished flattens each cart into a header row, its product rows and a price
 * summary row. The adapter can also put a dismissible cross-warehouse warning row first, which
 * shifts every later position by one. User actions (selecting items, changing quantities, deleting
 * products, clearing out-of-stock ones) each run as a background task whose completion or success
 * path restarts the same loader, so rows are rebuilt from fresh data rather than edited in place.
 * Settlement passes the matching cart to the order confirmation screen, or opens login first.
 */
package com.ralnetix.mall.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.ConfirmOrderActivity;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.LoginActivity;
import com.ralnetix.mall.activities.ProductDetailActivity;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.EmptyView;
import com.ralnetix.mall.model.BaseEntity;
import com.ralnetix.mall.model.Cart;
import com.ralnetix.mall.model.CartGroup;
import com.ralnetix.mall.model.CartGroupPrice;
import com.ralnetix.mall.model.CartTotalsItem;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ProductTaxItem;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.tasks.LoadCart;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The fragment is its own loader callback, so every cart load ends in onLoadFinished; the fields
 * below are shared by the fragment, its adapter and the view holder and task classes nested inside
 * it.
 */
public class CartFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Cart>> {

    /**
     * The one loader id used by initLoader, loadCart and each task's restart, so they all replace
     * the same loader rather than running separate ones.
     */
    private static final int LOAD_CART_ID = 0x00;

    private CartListAdapter mAdapter;

    private EmptyView mEmptyView;

    private ListView mListView;

    /**
     * When true, the adapter adds one extra row at position 0. It is cleared at the start of every
     * load, set again only on the first load after view creation when there is more than one cart,
     * and cleared by the warning's close button.
     */
    private boolean mShowWarehouseWarning = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Toolbar mToolbarView;

    private static final String ARG_DISPLAY_HOME_AS_UP_ENABLED = "show_home";
    /**
     * Read from the arguments in onCreate; initActionBar uses it to decide whether to show a
     * navigation icon.
     */
    private boolean mDisplayHomeAsUpEnabled = false;

    /**
     * Adapter position of the last long-pressed product row, counted with the warning row's offset
     * included; -1 means none. Set by the long-click listener, read when the delete menu item is
     * chosen, reset when the delete task ends or is cancelled.
     */
    private int mLongClickPosition = -1;

    // 刚刚加载完成
    private boolean mIsCreated;
    /**
     * The list from the latest onLoadFinished, possibly null. The group checkbox, settlement and
     * clear-invalid listeners search it by warehouse id to find the cart behind a row.
     */
    private ArrayList<Cart> mCarts;
    /**
     * True from onCreateLoader until onLoadFinished completes. Settlement clicks do nothing while
     * it is true, so the cart handed to the order screen always comes from a finished load.
     */
    private boolean isLoading = true;

    public CartFragment() {
    }

    /**
     * The flag is stored as a boxed Boolean and read back with getBoolean in onCreate, which gives
     * false when the fragment was created without arguments.
     */
    public static CartFragment newInstance(boolean displayHomeAsUpEnabled) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DISPLAY_HOME_AS_UP_ENABLED, displayHomeAsUpEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDisplayHomeAsUpEnabled = getArguments().getBoolean(ARG_DISPLAY_HOME_AS_UP_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView creates the list and empty views that initListener attaches
        // listeners to, and initData sets mIsCreated before starting the loader, so the first
        // result can show the warehouse warning.
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        initView(rootView);
        initData();
        initListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing for analytics; it is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("CartFragment");
        // Restarting the loader each time the fragment resumes refetches the cart, so changes made
        // on other screens appear when the user comes back.
        loadCart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long-pressing a row can now open the menu from onCreateContextMenu;
        // ListViewItemLongClickListener consumes the press for non-product rows so only products
        // get it.
        registerForContextMenu(mListView);
    }

    private void loadCart() {
        // restartLoader drops any load in progress and creates a new LoadCart through
        // onCreateLoader, whose result arrives in onLoadFinished.
        getLoaderManager().restartLoader(LOAD_CART_ID, null, this);
    }

    private void initView(View rootView) {
        initActionBar(rootView);

        mEmptyView = (EmptyView) rootView.findViewById(R.id.empty_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_cart);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, not when the data arrives; the reload carries on
                // in the loader and the list updates when it finishes.
                loadCart();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mListView = (ListView) rootView.findViewById(R.id.listview);
        mListView.setLongClickable(true);
        // Single choice mode lets one row be highlighted at a time; selection of cart items is
        // kept in the Product models and is not read from this.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new CartListAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * The cast requires the host to be an AppCompatActivity, otherwise it throws
     * ClassCastException; the toolbar then replaces that activity's action bar.
     */
    protected void initActionBar(View root) {
        mToolbarView = (Toolbar) root.findViewById(R.id.toolbar);
        // 使用我们初始化的Toolbar替换掉默认的ActionBar
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbarView);
        // 标题
        mToolbarView.setTitle(R.string.tab_shopping_cart);
        // 是否显示左上角的返回按钮
        if (mDisplayHomeAsUpEnabled) {
            // Only the icon is set here; no navigation click listener is attached in this class.
            mToolbarView.setNavigationIcon(R.mipmap.ic_arrow_return);
        }
    }

    private void initData() {
        // Set before the loader starts, so the result that follows counts as the first load and
        // may turn on the warehouse warning.
        mIsCreated = true;
        // initLoader reuses a living loader with this id and redelivers its last result, rather
        // than forcing a new load the way restartLoader does.
        getLoaderManager().initLoader(LOAD_CART_ID, null, this);
    }

    private void initListener() {
        mListView.setOnItemLongClickListener(new ListViewItemLongClickListener());
        mListView.setOnItemClickListener(new ProductItemClickListener());
        mEmptyView.setOnEmptyButtonClickListener(new EmptyView.OnEmptyButtonClickListener() {
            @Override
            public void onClick(View v) {
                // Only a HomeActivity host can switch to the home tab; in any other host the empty
                // view's button does nothing.
                if (getActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.selectHome();
                }
            }
        });
    }

    @Override
    public Loader<ArrayList<Cart>> onCreateLoader(int id, Bundle args) {
        // Marks a load as running so SettlementClickListener ignores taps until onLoadFinished
        // clears it.
        isLoading = true;
        LoadCart loader = new LoadCart(getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Cart>> loader, ArrayList<Cart> carts) {
        // Example: a cart whose product A is selected with quantity 2 and whose product B is
        // unselected, quantity 1 and out of stock yields a header with checked false, selectCount
        // 1, productsCount 2, hasInvalid true, and adds 3 to cartCount.
        mCarts = carts;
        // Reset on every load, so a reload hides the warning unless the two conditions below hold
        // again.
        mShowWarehouseWarning = false;
        // 如果订单不为空
        if (mCarts != null) {
            // 刚刚加载完成，并且仓库数不止一个，那么就显示跨仓警告
            if (mIsCreated && (mCarts.size() > 1)) {
                mShowWarehouseWarning = true;
            }

            // Any non-null list reaches this branch, an empty one included; then the list is shown
            // with no rows and the empty view stays hidden.
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            ArrayList<BaseEntity> datas = new ArrayList<>();
            BaseEntity entity;
            // 购物车中的商品数量
            int cartCount = 0;
            // 仓库选中数量
            int selectCount;
            // 仓库中选中的商品件数
            int productsCount;
            // 仓库中商品件数
            int validProductsCount;
            for (Cart cart : mCarts) {
                // Set when any product in this cart is out of stock; it decides whether the price
                // row offers to clear invalid products.
                boolean hasInvalid = false;
                // 如果仓库选中个数等于产品项数，那么就说明是全选中
                boolean isGroupChecked = true;
                // The counters are per cart and are reset for each one; only cartCount carries
                // across carts.
                selectCount = 0;
                productsCount = 0;
                validProductsCount = 0;
                // With a null product list isGroupChecked stays true, so the header shows as
                // checked and both counts stay 0.
                if (cart.getProducts() != null) {
                    for (Product product : cart.getProducts()) {
                        if (!product.isStock()) {
                            hasInvalid = true;
                        }
                        if (product.isSelected()) {
                            // 选中的商品数量
                            selectCount++;
                            // 选中的商品件数
                            productsCount += product.getQuantity();
                        } else {
                            isGroupChecked = false;
                        }
                        // Adds every product's quantity, selected or not and in stock or not.
                        validProductsCount += product.getQuantity();
                        // Copies the cart's bonded flag onto each product so ProductViewHolder can
                        // decide whether to show tax without finding the product's cart.
                        product.setIsbonded(cart.getIsBonded());
                    }
                }
                // Sums the quantities of all carts; the total goes to TrtApp after the loop.
                cartCount += validProductsCount;
                // 仓库名称
                entity = new CartGroup(cart.getWarehouseId(), cart.getWarehoustName());
                ((CartGroup) entity).setChecked(isGroupChecked);
                // Summary row for this cart; it carries the warehouse id so its buttons can find
                // the cart again in mCarts.
                CartGroupPrice groupPrice = new CartGroupPrice();
                groupPrice.setWarehouseId(cart.getWarehouseId());
                groupPrice.setTotalRewardPrice(cart.getTotalReward());
                groupPrice.setTotalTaxPrice(cart.getTotalTaxes());
                groupPrice.setHasInvalid(hasInvalid);
                groupPrice.setIsBonded(cart.getIsBonded());
                groupPrice.setSuccess(cart.isSuccess());
                groupPrice.setMaxTotalPrice(cart.getMaxTotalPrice());
                groupPrice.setErrorMsg(cart.getErrorMsg());
                if (cart.getTotals() != null) {
                    for (CartTotalsItem totalsItem : cart.getTotals()) {
                        // Only the "sub_total" and "total" codes are read; other entries are
                        // ignored, and a missing code leaves that price unset on the row.
                        if ("sub_total".equals(totalsItem.getCode())) {
                            groupPrice.setSubTotalPrice(totalsItem.getPrice());
                        } else if ("total".equals(totalsItem.getCode())) {
                            groupPrice.setTotalPrice(totalsItem.getPrice());
                        }
                    }
                }
                groupPrice.setSelectCount(selectCount);
                groupPrice.setProductsCount(productsCount);
                // Rows are added as header, products, then price row for each cart; the view
                // holders never count positions to reach a cart and look it up by warehouse id
                // instead.
                datas.add(entity);
                if (cart.getProducts() != null) {
                    datas.addAll(cart.getProducts());
                }
                datas.add(groupPrice);
            }

            // The total quantity of all products in all carts, stored app-wide.
            TrtApp.setCartCount(cartCount);
            // 给 ListView 添加数据
            mAdapter.setData(datas);
        } else {
            // A null result shows the empty view; the adapter's earlier rows are kept but hidden.
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // Settlement becomes usable again only after the rows have been rebuilt.
        isLoading = false;
        // Cleared after the first result, so later reloads never turn the warehouse warning back
        // on until the view is created again.
        mIsCreated = false;
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Cart>> loader) {
        // Drops the adapter's rows when the loader is reset; getCount then returns at most 1, for
        // the warning row.
        mAdapter.setData(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Inflated for every row the long press reaches, which ListViewItemLongClickListener
        // limits to product rows.
        getActivity().getMenuInflater().inflate(R.menu.menu_cart_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // mLongClickPosition is an adapter position, so getItem applies the warning-row
                // offset before reading the entity.
                BaseEntity baseEntity = mAdapter.getItem(mLongClickPosition);
                if (baseEntity instanceof Product) {
                    Product product = (Product) baseEntity;
                    // Deletes by the product's cart key; the row stays until the task's onSuccess
                    // restarts the loader.
                    new DeleteProductTask(product.getKey()).execute();
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Removes one product from the cart on the server, then reloads the cart from onSuccess.
     */
    private class DeleteProductTask extends BaseHttpTask {

        private String mProductKey;

        public DeleteProductTask(String productKey) {
            super(getActivity());
            mProductKey = productKey;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().deleteCartProduct(mProductKey);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Restarts the shared loader so the rebuilt rows no longer contain the deleted
            // product.
            getLoaderManager().restartLoader(LOAD_CART_ID, null, CartFragment.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clears the long-press position when the task finishes, before the base class handles
            // the result.
            mLongClickPosition = -1;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // The cancel path clears the position too, so a stale position is not reused by a
            // later menu action.
            mLongClickPosition = -1;
            super.onCancelled();
        }
    }

    /**
     * Maps list positions onto mEntities, shifted by one while the warning row shows, and picks
     * the row kind from the entity's class.
     */
    private class CartListAdapter extends BaseAdapter {

        /**
         * The four view types must run from 0 to getViewTypeCount() - 1, because ListView only
         * recycles a row into a position of the same type.
         */
        private static final int VIEW_TYPE_WAREHOUSE_WARNING = 0x00;
        private static final int VIEW_TYPE_GROUP_NAME = 0x01;
        private static final int VIEW_TYPE_PRODUCT = 0x02;
        private static final int VIEW_TYPE_GROUP_PRICE = 0x03;

        private ArrayList<BaseEntity> mEntities;

        public void setData(ArrayList<BaseEntity> data) {
            mEntities = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example: with the warning showing and two carts of one product each, mEntities holds
            // 6 rows, so the count is 1 + 6 = 7.
            int count = 0;
            if (mShowWarehouseWarning) {
                count++;
            }
            if (mEntities != null) {
                count += mEntities.size();
            }
            return count;
        }

        @Override
        public BaseEntity getItem(int position) {
            // Example: with the warning showing, position 1 reads index 0, the first group header;
            // position 0 would read index -1, so callers check the view type first.
            if (mShowWarehouseWarning) {
                position--;
            }
            return mEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = -1;
            // The flag is tested together with the position, so when the warning is hidden
            // position 0 is the first entity.
            if (position == 0 && mShowWarehouseWarning) {
                viewType = VIEW_TYPE_WAREHOUSE_WARNING;
            } else {
                BaseEntity baseEntity = getItem(position);
                if (baseEntity instanceof CartGroup) {
                    viewType = VIEW_TYPE_GROUP_NAME;
                } else if (baseEntity instanceof Product) {
                    viewType = VIEW_TYPE_PRODUCT;
                } else if (baseEntity instanceof CartGroupPrice) {
                    viewType = VIEW_TYPE_GROUP_PRICE;
                }
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the four VIEW_TYPE constants; getView's casts of convertView rely on
            // ListView passing back only a view built for the same type.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch reuses convertView when it is not null, otherwise builds the matching
            // holder, and then binds the row from its position.
            int type = getItemViewType(position);
            LinearLayout layout;
            if (type == VIEW_TYPE_PRODUCT) {
                ProductViewHolder productViewHolder;
                if (convertView != null) {
                    productViewHolder = (ProductViewHolder) convertView;
                    layout = productViewHolder;
                } else {
                    productViewHolder = new ProductViewHolder(getActivity());
                    layout = productViewHolder;
                }
                productViewHolder.setViewContent(position);
            } else if (type == VIEW_TYPE_GROUP_NAME) {
                GroupNameViewHolder groupNameViewHolder;
                if (convertView != null) {
                    groupNameViewHolder = (GroupNameViewHolder) convertView;
                    layout = groupNameViewHolder;
                } else {
                    groupNameViewHolder = new GroupNameViewHolder(getActivity());
                    layout = groupNameViewHolder;
                }
                groupNameViewHolder.setViewContent(position);
            } else if (type == VIEW_TYPE_GROUP_PRICE) {
                GroupPriceViewHolder groupPriceViewHolder;
                if (convertView != null) {
                    groupPriceViewHolder = (GroupPriceViewHolder) convertView;
                    layout = groupPriceViewHolder;
                } else {
                    groupPriceViewHolder = new GroupPriceViewHolder(getActivity());
                    layout = groupPriceViewHolder;
                }
                groupPriceViewHolder.setViewContent(position);
            } else {
                // The remaining type is the warning row, which is static and binds nothing from
                // the data.
                WarehouseWarningViewHolder warningViewHolder;
                if (convertView != null) {
                    warningViewHolder = (WarehouseWarningViewHolder) convertView;
                    layout = warningViewHolder;
                } else {
                    warningViewHolder = new WarehouseWarningViewHolder(getActivity());
                    layout = warningViewHolder;
                }
            }

            return layout;
        }

        /**
         * The row is built entirely in the constructor; its only behaviour is the close button.
         */
        private class WarehouseWarningViewHolder extends LinearLayout {

            public WarehouseWarningViewHolder(Context context) {
                super(context);
                inflate(context, R.layout.layout_cart_list_warehouse_warning, this);
                ImageButton closeBtn = (ImageButton) findViewById(R.id.close_warning);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag and notifying makes getCount one smaller and moves
                        // every row up by one; the warning stays away across reloads, since
                        // onLoadFinished sets it only on the first load.
                        mShowWarehouseWarning = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

        }

        /**
         * Warehouse header row; its checkbox selects or unselects every product of that
         * warehouse's cart.
         */
        private class GroupNameViewHolder extends LinearLayout {

            private CheckBox checkBoxView;
            private TextView nameView;

            public GroupNameViewHolder(Context context) {
                super(context);
                inflate(context, R.layout.layout_cart_list_group_name, this);
                checkBoxView = (CheckBox) findViewById(R.id.group_checkbox);
                nameView = (TextView) findViewById(R.id.group_name);
                // 设置点击操作
                checkBoxView.setOnClickListener(new SelectAllClickListener());
            }

            public void setViewContent(int position) {
                // 设置点击事件，并传递位置
                checkBoxView.setTag(position);
                // The position is stored in the checkbox's tag so the shared listener can tell
                // which header was tapped even after the view is recycled.
                CartGroup item = (CartGroup) getItem(position);
                checkBoxView.setChecked(item.isChecked());
                nameView.setText(item.getName());
            }

            private class SelectAllClickListener implements OnClickListener {

                @Override
                public void onClick(View v) {
                    // Uses the inverse of the model's checked state, not the checkbox's own
                    // toggled state; the reload that follows the task rebinds the checkbox from
                    // fresh data.
                    int position = Integer.parseInt(v.getTag().toString());
                    CartGroup cartGroup = (CartGroup) getItem(position);
                    long warehouseId = cartGroup.getWarehouseId();
                    // 状态取反
                    boolean selected = !cartGroup.isChecked();
                    // Takes the first cart in mCarts with the same warehouse id and stops there.
                    for (Cart cart : mCarts) {
                        if (cart.getWarehouseId() == warehouseId) {
                            // The whole product list is passed; ChangeProductSelectedTask skips
                            // products already in the target state.
                            new ChangeProductSelectedTask(cart.getProducts(), selected).execute();
                            break;
                        }
                    }
                }

            }

        }

        /**
         * Product row; out-of-stock products are drawn grey and have no checkbox or quantity
         * controls.
         */
        private class ProductViewHolder extends LinearLayout {

            CheckBox checkboxView;
            TextView invalidTextView;
            ImageView imageView;
            TextView nameView;
            TextView taxPriceView;
            TextView priceView;
            TextView originalPriceView;
            ImageView minusView;
            ImageView plusView;
            TextView countView;

            public ProductViewHolder(Context context) {
                super(context);
                inflate(context, R.layout.layout_cart_list_product, this);

                checkboxView = (CheckBox) findViewById(R.id.checkbox);
                invalidTextView = (TextView) findViewById(R.id.invalid_text);
                imageView = (ImageView) findViewById(R.id.image);
                nameView = (TextView) findViewById(R.id.name);
                taxPriceView = (TextView) findViewById(R.id.tax_price);
                priceView = (TextView) findViewById(R.id.price);
                originalPriceView = (TextView) findViewById(R.id.original_price);
                // The strike-through is set once here, since it stays on the view across rebinds.
                ViewUtils.setStrikeThru(originalPriceView);
                minusView = (ImageView) findViewById(R.id.minus);
                plusView = (ImageView) findViewById(R.id.plus);
                countView = (TextView) findViewById(R.id.count);

                checkboxView.setOnClickListener(new ProductCheckedChangeListener());
                OnCountChangeListener countChangeListener = new OnCountChangeListener();
                minusView.setOnClickListener(countChangeListener);
                plusView.setOnClickListener(countChangeListener);
            }

            public void setViewContent(int position) {
                // 获得产品视图
                Product item = (Product) getItem(position);
                // 设置产品名称，并传递位置
                checkboxView.setTag(position);
                // The checkbox shows the model's state; tapping it sends a request instead of
                // changing the model locally.
                checkboxView.setChecked(item.isSelected());
                ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
                nameView.setText(item.getName());
                float taxPrice = 0;
                // Sums the product's tax items. Example: items of 30 and 25 give 55, which is
                // above 50, so a bonded product shows the tax.
                for (ProductTaxItem productTaxItem : item.getTaxes()) {
                    taxPrice += productTaxItem.getPrice();
                }
                // Copied from its cart in onLoadFinished; only bonded products can show a tax
                // amount.
                int isbonded = item.getIsbonded();
                if (isbonded == Cart.TAX_IS_BONDED_NO) {
                    taxPriceView.setVisibility(GONE);
                } else if (isbonded == Cart.TAX_IS_BONDED_YES) {
                    // 如果税费不超过50，那么就不显示税额
                    if (taxPrice > 50) {
                        taxPriceView.setVisibility(VISIBLE);
                        taxPriceView.setText(ViewUtils.format(R.string.tax_price_format, ViewUtils.formatPrice(taxPrice)));
                    } else {
                        taxPriceView.setVisibility(GONE);
                    }
                }
                priceView.setText(item.getDisplayPriceFormat());
                originalPriceView.setText(item.getDisplayOriginalPriceFormat());
                // 如果有库存
                if (item.isStock()) {
                    // 加载正常图片
                    imageLoaderUtils.displayImageView(
                            getActivity(),
                            item.getThumb(),
                            imageView
                    );
                    // 显示选择框和数量编辑框
                    checkboxView.setVisibility(VISIBLE);
                    countView.setVisibility(VISIBLE);
                    // 隐藏无货提示框
                    invalidTextView.setVisibility(GONE);
                    // 设置名字颜色
                    nameView.setTextColor(ViewUtils.getColor(R.color.normal_title_color));
                    priceView.setTextColor(ViewUtils.getColor(R.color.highlight_color));
                    minusView.setVisibility(VISIBLE);
                    plusView.setVisibility(VISIBLE);
                    // Quantity controls and their position tags are set only for in-stock rows,
                    // since the out-of-stock branch hides those controls.
                    setCountViewContent(item);
                    minusView.setTag(position);
                    plusView.setTag(position);
                    // 如果没有库存
                } else {
                    // 加载灰暗图片
                    imageLoaderUtils.displayGrayImageView(
                            getActivity(),
                            item.getThumb(),
                            imageView
                    );
                    // 隐藏选择框
                    checkboxView.setVisibility(GONE);
                    // 显示无货提示框
                    invalidTextView.setVisibility(VISIBLE);
                    // 设置名字颜色
                    nameView.setTextColor(ViewUtils.getColor(R.color.normal_assist_color));
                    priceView.setTextColor(ViewUtils.getColor(R.color.normal_assist_color));
                    //隐掉数量编辑框
                    countView.setVisibility(INVISIBLE);
                    // INVISIBLE rather than GONE keeps the controls' space, so out-of-stock rows
                    // keep the same layout as normal rows.
                    minusView.setVisibility(INVISIBLE);
                    plusView.setVisibility(INVISIBLE);
                }

            }

            /**
             * Example: quantity 1 disables minus, so this row can never ask for a quantity below
             * 1; quantity 3 enables it.
             */
            private void setCountViewContent(Product item) {
                // Concatenating with "" turns the int into text; setText with a bare int would be
                // read as a string resource id.
                countView.setText(item.getQuantity() + "");
                if (item.getQuantity() <= 1) {
                    minusView.setEnabled(false);
                } else {
                    minusView.setEnabled(true);
                }
            }

            /**
             * Sends the inverse of the model's selected state for this one product; the reload
             * that follows redraws the checkbox.
             */
            private class ProductCheckedChangeListener implements OnClickListener {

                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    int position = Integer.parseInt(checkBox.getTag().toString());
                    Product product = (Product) getItem(position);
                    // Wrapped in a list because ChangeProductSelectedTask takes a list, the same
                    // one the group header passes.
                    ArrayList<Product> products = new ArrayList<>();
                    products.add(product);
                    // 需要取反的状态
                    boolean selected = !product.isSelected();
                    new ChangeProductSelectedTask(products, selected).execute();
                }

            }

            /**
             * Example: quantity 2 with plus sends 3, with minus sends 1; any other view id sends
             * the quantity unchanged.
             */
            private class OnCountChangeListener implements OnClickListener {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    Product product = (Product) getItem(Integer.parseInt(v.getTag().toString()));
                    int quantity = product.getQuantity();
                    if (viewId == R.id.minus) {
                        quantity = quantity - 1;
                    } else if (viewId == R.id.plus) {
                        quantity = quantity + 1;
                    }
                    // The new quantity is sent to the server, and the shown count changes only
                    // when onSuccess reloads the cart.
                    new ChangeCartQuantityTask(product.getKey(), quantity).execute();
                }

            }

            /**
             * Sets one cart product's quantity on the server, then reloads the cart so counts and
             * totals are recomputed.
             */
            private class ChangeCartQuantityTask extends BaseHttpTask {

                private String mProductKey;
                private int mQuantity;

                public ChangeCartQuantityTask(String productKey, int quantity) {
                    super(getActivity());
                    mProductKey = productKey;
                    mQuantity = quantity;
                }

                @Override
                protected Response doInBackground(Object[] params) {
                    return TrtApp.api().changeCartQuantity(mProductKey, mQuantity);
                }

                @Override
                protected void onSuccess(JsonObject root) {
                    // The restart rebuilds all rows, including this cart's price row, from the
                    // server's new totals.
                    getLoaderManager().restartLoader(LOAD_CART_ID, null, CartFragment.this);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                }

            }

        }

        /**
         * Cart summary row with subtotal, reward, freight, tax, total, any error and the
         * settlement button.
         */
        private class GroupPriceViewHolder extends LinearLayout {

            private static final float TOTAL_PRICE_WARNING_MAX = 1000;
            private TextView mClearInvalidProductView;
            private TextView mSubPriceView;
            private TextView mRewardPriceView;
            private TextView mTotalPriceView;
            private Button mSettlementView;
            private TextView mFreightHintView;
            private TextView mFreightView;
            private TextView mTaxHintView;
            private TextView mTaxView;
            private TextView mTaxViewLabel;
            private TextView mTotalPriceWarningView;

            public GroupPriceViewHolder(Context context) {
                super(context);
                inflate(context, R.layout.layout_cart_list_group_price, this);
                mClearInvalidProductView = (TextView) findViewById(R.id.clear_invalid_products);
                mSubPriceView = (TextView) findViewById(R.id.group_sub_price);
                mRewardPriceView = (TextView) findViewById(R.id.group_reward);
                mFreightHintView = (TextView) findViewById(R.id.group_freight_hint);
                mFreightView = (TextView) findViewById(R.id.group_freight);
                mTaxHintView = (TextView) findViewById(R.id.group_tax_hint);
                mTaxView = (TextView) findViewById(R.id.group_tax);
                mTaxViewLabel = (TextView) findViewById(R.id.group_tax_label);
                mTotalPriceView = (TextView) findViewById(R.id.group_total_price);
                mSettlementView = (Button) findViewById(R.id.group_settlement);
                mTotalPriceWarningView = (TextView) findViewById(R.id.total_price_warning);
                mClearInvalidProductView.setOnClickListener(new ClearInvalidProductsListener());
                mSettlementView.setOnClickListener(new SettlementClickListener());
            }

            public void setViewContent(int position) {
                // The position tag is reused by the clear and settlement listeners to get this row
                // again with getItem.
                CartGroupPrice groupPrice = (CartGroupPrice) getItem(position);

                mClearInvalidProductView.setTag(position);
                // The clear link shows only when at least one product in this cart was out of
                // stock during the last load.
                if (groupPrice.isHasInvalid()) {
                    mClearInvalidProductView.setVisibility(VISIBLE);
                } else {
                    mClearInvalidProductView.setVisibility(GONE);
                }

                mSubPriceView.setText(ViewUtils.formatPrice(groupPrice.getSubTotalPrice()));
                mRewardPriceView.setText(ViewUtils.formatPrice(groupPrice.getTotalRewardPrice()));

                // 显示运费
                float freight = groupPrice.getFreight();
                mFreightView.setText(ViewUtils.formatPrice(freight));
                // A zero freight is drawn struck through with the hint shown; any other amount
                // hides the hint but keeps its space.
                if (freight == 0) {
                    ViewUtils.setStrikeThru(mFreightView);
                    mFreightHintView.setVisibility(VISIBLE);
                } else {
                    mFreightHintView.setVisibility(INVISIBLE);
                }

                // 保税仓显示税费，普通仓库不显示税费
                int isBonded = groupPrice.getIsBonded();
                // Non-bonded carts hide the tax hint, amount and label entirely; bonded carts show
                // all three.
                if (isBonded == Cart.TAX_IS_BONDED_NO) {
                    mTaxHintView.setVisibility(GONE);
                    mTaxView.setVisibility(GONE);
                    mTaxViewLabel.setVisibility(GONE);
                } else if (isBonded == Cart.TAX_IS_BONDED_YES) {
                    mTaxHintView.setVisibility(VISIBLE);
                    mTaxView.setVisibility(VISIBLE);
                    mTaxViewLabel.setVisibility(VISIBLE);
                    float totalTaxPrice = groupPrice.getTotalTaxPrice();
                    // A tax of exactly 50 takes the first branch, as the product row shows its
                    // tax only above 50.
                    if (totalTaxPrice <= 50) {
                        mTaxHintView.setText(R.string.tax_le_50);
                        ViewUtils.setStrikeThru(mTaxView);
                        ViewUtils.removeDrawableIcon(mTaxHintView, R.mipmap.ic_cart_warn);
                    } else {
                        // Each branch sets both the amount's style and the hint's icon, so a
                        // recycled row does not keep the other branch's look.
                        ViewUtils.setNormal(mTaxView);
                        mTaxHintView.setText(R.string.tax_gt_50);
                        ViewUtils.drawLeftIcon(mTaxHintView, R.mipmap.ic_cart_warn);
                    }
                    mTaxView.setText(ViewUtils.formatPrice(totalTaxPrice));
                }

                // 设置总价显示并加入警告
                float totalPrice = groupPrice.getTotalPrice();
                // isSuccess also controls the settlement button below; a failed cart shows its
                // error message here.
                if (groupPrice.isSuccess()) {
                    mTotalPriceWarningView.setVisibility(GONE);
                } else {
                    mTotalPriceWarningView.setVisibility(VISIBLE);
                    mTotalPriceWarningView.setText(groupPrice.getErrorMsg());
                }

                mTotalPriceView.setText(ViewUtils.formatPrice(totalPrice));

                // 设置点击事件，并传递位置
                mSettlementView.setTag(position);
                int selectCount = groupPrice.getSelectCount();
                // The button shows productsCount, the pieces selected in this cart. Example:
                // product A selected with quantity 2 and B unselected gives 2.
                mSettlementView.setText(ViewUtils.format(R.string.settlement_format, groupPrice.getProductsCount()));
                // Settlement is possible only when the cart reports success, so a cart showing an
                // error message cannot be checked out.
                if (groupPrice.isSuccess()) {
                    mSettlementView.setEnabled(true);
                } else {
                    mSettlementView.setEnabled(false);
                }

            }

            /**
             * Opens order confirmation for this row's cart, or login when the user is not logged
             * in.
             */
            private class SettlementClickListener implements OnClickListener {

                @Override
                public void onClick(View v) {
                    // Taps during a load are ignored, so mCarts is not read while it is being
                    // replaced.
                    if (!isLoading) {
                        int position = Integer.parseInt(v.getTag().toString());
                        CartGroupPrice groupPrice = ((CartGroupPrice) getItem(position));
                        long warehouseId = groupPrice.getWarehouseId();
                        for (Cart cart : mCarts) {
                            if (cart.getWarehouseId() == warehouseId) {
                                if (TrtApp.isNotLogin()) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                                    // The whole Cart goes in the intent, which the putExtra
                                    // overloads accept only for a Serializable or Parcelable
                                    // value.
                                    intent.putExtra("cart", cart);
                                    startActivity(intent);
                                }
                                break;
                            }
                        }
                    }
                }

            }

            /**
             * Deletes every out-of-stock product of this row's cart.
             */
            private class ClearInvalidProductsListener implements OnClickListener {

                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    CartGroupPrice groupPrice = ((CartGroupPrice) getItem(position));
                    long warehouseId = groupPrice.getWarehouseId();
                    for (Cart cart : mCarts) {
                        if (cart.getWarehouseId() == warehouseId) {
                            ArrayList<String> productsToBeDeleted = new ArrayList<>();
                            // Collects the keys of the products that are not in stock; those are
                            // the same products that set hasInvalid during the load.
                            for (Product product : cart.getProducts()) {
                                if (!product.isStock()) {
                                    productsToBeDeleted.add(product.getKey());
                                }
                            }
                            new DeleteCartProduct(productsToBeDeleted).execute();
                            // Stops after the first cart whose warehouse id matches.
                            return;
                        }
                    }
                }

            }

        }

    }

    /**
     * Lets only product rows reach the context menu.
     */
    private class ListViewItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so header, price and warning rows never open
            // the menu.
            if (mAdapter.getItemViewType(position) != CartListAdapter.VIEW_TYPE_PRODUCT) {
                return true;
            }
            mLongClickPosition = position;
            // Returning false lets the press carry on to the context menu, with the position saved
            // for onContextItemSelected.
            return false;
        }

    }

    /**
     * Deletes several products, one request per key in list order, and then reloads.
     */
    private class DeleteCartProduct extends BaseTask {

        private ArrayList<String> mProductKeys;

        public DeleteCartProduct(ArrayList<String> productKeys) {
            super(getActivity());
            mProductKeys = productKeys;
        }

        @Override
        protected Void doInBackground(Object[] params) {
            // Each result is ignored, so a failed delete does not stop the remaining ones.
            for (String s : mProductKeys) {
                TrtApp.api().deleteCartProduct(s);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Reloads whatever the requests returned, so the list shows the server's state after
            // the deletes.
            getLoaderManager().restartLoader(LOAD_CART_ID, null, CartFragment.this);
            super.onPostExecute(result);
        }

    }

    /**
     * Sets a list of products to one selected state on the server, then reloads the cart.
     */
    private class ChangeProductSelectedTask extends BaseTask {

        private ArrayList<Product> mProducts;
        private boolean mSelected;

        public ChangeProductSelectedTask(ArrayList<Product> products, boolean selected) {
            super(getActivity());
            mProducts = products;
            mSelected = selected;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            for (Product product : mProducts) {
                // Example: selecting a header whose three products include one already selected
                // sends two requests.
                if (product.isSelected() != mSelected) {
                    TrtApp.api().changeCartProductSelected(product.getKey(), mSelected);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The reload runs even if some requests failed, and the checkboxes then show the
            // server's state.
            getLoaderManager().restartLoader(LOAD_CART_ID, null, CartFragment.this);
            super.onPostExecute(result);
        }

    }

    /**
     * Opens the product detail screen for a tapped product row.
     */
    private class ProductItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The warning row has no entity, and getItem would read index -1 for it.
            if (mAdapter.getItemViewType(position) == CartListAdapter.VIEW_TYPE_WAREHOUSE_WARNING) {
                return;
            }
            BaseEntity baseEntity = mAdapter.getItem(position);
            // Header and price rows are ignored; only product rows open details.
            if (baseEntity instanceof Product) {
                Product product = (Product) baseEntity;
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // Passes only the product id, so the detail screen loads the product on its own.
                intent.putExtra("product_id", product.getProductId());
                startActivity(intent);
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing begun in onResume.
        MobclickAgent.onPageEnd("CartFragment");
    }

}
