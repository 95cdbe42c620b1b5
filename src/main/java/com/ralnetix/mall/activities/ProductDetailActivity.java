/*
 * Shows one product across three swipeable pages (product, info and reviews) and lets the user add
 * it to the cart. onCreate builds the toolbar and pager, then reads the product id from the intent
 * and starts a loader. onCreateLoader sets isLoading, and onLoadFinished stores mProduct, shows or
 * hides the content and refreshes the pager so page 0 is rebuilt with the loaded product. A
 * successful add-to-cart increments mCartCount, writes it back to the app-wide count and updates
 * the toolbar badge.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.fragments.ProductDetailFragment;
import com.ralnetix.mall.fragments.ProductDetailInfoFragment;
import com.ralnetix.mall.fragments.ProductDetailReviewsFragment;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.AddCartTask;
import com.ralnetix.mall.tasks.LoadProductDetail;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class ProductDetailActivity extends BaseAppCompatActivity implements LoaderManager.LoaderCallbacks<Product> {

    /**
     * ID of the only loader this screen uses; onNewIntent destroys it by this ID before a reload.
     */
    private static final int LOAD_PRODUCT_DETAIL_ID = 0;

    /**
     * Its length also sets the page count, so adding a tab here needs a matching branch in
     * getItem.
     */
    private int[] TAB_NAMES = {R.string.tab_product, R.string.tab_info, R.string.tab_reviews};

    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentAdapter mAdapter;
    private View mContentWrapView;
    private TextView mCartCountView;
    /**
     * Holds -1 when the intent carries no "product_id" extra, and that value is still passed to
     * the loader.
     */
    private long mProductId;
    /**
     * Stays null until the loader delivers, and becomes null again after a failed load or a loader
     * reset.
     */
    private Product mProduct;
    /**
     * Non-null only while an add-to-cart request is running; the task's onPostExecute and
     * onCancelled clear it, so it also guards against double submission.
     */
    private DetailAddCartTask mAddCartTask;
    /**
     * Copied from the app-wide count in initData and incremented after each successful add.
     */
    private int mCartCount;
    /**
     * True from onCreateLoader until onLoadFinished; while it is set, add-to-cart and buy-now are
     * ignored.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must be set before initData, because initData reads "product_id" from
        // getIntent(). The old id's loader is dropped, so that initLoader there loads the new id.
        setIntent(intent);
        getSupportLoaderManager().destroyLoader(LOAD_PRODUCT_DETAIL_ID);
        initData();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {

        // Must run first, because it assigns mIndicator, which setViewPager below dereferences.
        initActionBar();

        mContentWrapView = findViewById(R.id.content_wrap);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        mCartCountView = (TextView) findViewById(R.id.cart_count);

    }

    public void goToDetailPage() {
        // The null check allows this to be called before initView has created the pager.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void initActionBar() {
        View customActionbar = View.inflate(this, R.layout.layout_product_detail_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        // The custom layout fills the whole toolbar, and the default title is hidden so only that
        // layout shows.
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mIndicator = (TabPageIndicator) customActionbar.findViewById(R.id.indicator);
    }

    private void initData() {
        mProductId = getIntent().getLongExtra("product_id", -1);
        mCartCount = TrtApp.getCartCount();
        // If a loader with this ID already exists, its last result is delivered again instead of
        // starting a new load; onCreateLoader runs only when none exists.
        getSupportLoaderManager().initLoader(LOAD_PRODUCT_DETAIL_ID, null, this);
    }

    private void setCartCountViewContent() {
        // A zero or negative count hides the badge; a count of 3 shows "3".
        if (mCartCount <= 0) {
            mCartCountView.setVisibility(View.GONE);
        }
        else {
            mCartCountView.setVisibility(View.VISIBLE);
            mCartCountView.setText(mCartCount + "");
        }
    }

    public void onViewMoreReviewsClick(View view) {
        mViewPager.setCurrentItem(2);
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onConsultClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url",
                "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID");
        startActivity(intent);
    }

    public void onCartClick(View v) {
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }

    public void onAddToCartClick(View v) {
        // Adds one unit of the loaded product, but only after loading has finished and when no
        // earlier add is still pending.
        if (!isLoading && mAddCartTask == null) {
            mAddCartTask = new DetailAddCartTask(this, mProduct, 1, 0);
            mAddCartTask.execute();
        }
    }

    public void onBuyNowClick(View v) {
        if (isLoading) {
            return;
        }
    }

    @Override
    public Loader<Product> onCreateLoader(int id, Bundle args) {
        // Creating the loader marks the start of a load; onLoadFinished clears the flag.
        isLoading = true;
        return new LoadProductDetail(this, mProductId);
    }

    @Override
    public void onLoadFinished(Loader<Product> loader, Product data) {
        mProduct = data;
        if (mProduct == null) {
            // INVISIBLE rather than GONE keeps the layout space while hiding content for a missing
            // product.
            mContentWrapView.setVisibility(View.INVISIBLE);
        }
        else {
            mContentWrapView.setVisibility(View.VISIBLE);
            // Because getItemPosition returns POSITION_NONE, this makes the pager recreate every
            // page, so page 0 receives the new mProduct through getItem.
            mAdapter.notifyDataSetChanged();
        }
        isLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<Product> loader) {
        mProduct = null;
    }

    @Override
    protected void onDestroy() {
        // Cancelling runs the task's onCancelled, which clears mAddCartTask.
        if (mAddCartTask != null) {
            mAddCartTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows mCartCount as set by initData or onSuccess; the badge view exists by now because
        // onCreate ran initView.
        setCartCountViewContent();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 gets the product object, which is null before loading finishes; pages 1 and 2
            // get only the id.
            return position == 0 ? ProductDetailFragment.newInstance(mProduct)
                                 : position == 1 ? ProductDetailInfoFragment.newInstance(mProductId)
                                                 : ProductDetailReviewsFragment.newInstance(mProductId);
        }

        @Override
        public int getCount() {
            return TAB_NAMES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; with three tabs, positions 0 to 2 map
            // to themselves.
            return ViewUtils.getText(TAB_NAMES[position % TAB_NAMES.length]);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing fragment as stale, so notifyDataSetChanged destroys and
            // recreates all pages instead of keeping the old ones.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    private class DetailAddCartTask extends AddCartTask {

        public DetailAddCartTask(Context context, Product product, int quantity, int recurringId) {
            super(context, product, quantity, recurringId);
        }

        @Override
        protected void onSuccess(JsonObject json) {
            // Counts one per successful request regardless of quantity, and stores the result
            // app-wide so other screens read the same value.
            mCartCount++;
            TrtApp.setCartCount(mCartCount);
            setCartCountViewContent();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Cleared before the base handling so the add-to-cart guard opens again whether the
            // request succeeded or failed.
            mAddCartTask = null;
            super.onPostExecute(o);
        }

        @Override
        protected void onCancelled() {
            mAddCartTask = null;
            super.onCancelled();
        }
    }


}
