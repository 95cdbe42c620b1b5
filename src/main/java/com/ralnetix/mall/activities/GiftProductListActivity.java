/*
 * Shows the gift products of one sales promotion and lets the user pick one to add. onCreate reads
 * the promotion id and title from the intent, builds the toolbar, then starts GetGiftProductsTask,
 * whose result goes to initData to fill the header and bind one reusable ProductViewHolder per
 * product. Checkbox listeners in the holders write selection into the shared mProducts list, and
 * checking one product clears the others. onSelectDone sends the selected products through
 * AddGiftProductsTask, which shows a toast and closes the screen on success. Both task fields also
 * act as in-flight guards and are reset when their task finishes or is cancelled.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.Sale;
import com.ralnetix.mall.model.SaleProducts;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GiftProductListActivity extends AppCompatActivity {
    private Context mContext = this;
    private static final int WAREHOUSE_HONGKONG = 1;//香港仓
    private static final int WAREHOUSE_HANGZHOU = 3;//杭州仓
    private LinearLayout mGiftProductsLinearLayout;
    private LinearLayout mSaleLinearLayout;
    private String mTitle;
    private TextView mTextViewTag;
    private TextView mTextViewSaleName;
    /**
     * Read from the "sales_promotion_id" extra; used both to fetch the gift list and to tag the
     * add request.
     */
    private String mSalePromotionId;
    /**
     * Set by initData before any holder is bound, because every ProductViewHolder reads it in
     * setViewContent to decide whether checkboxes are shown.
     */
    private boolean mRequireStatus;

    /**
     * Replaced by the fetched list in initData. Checkbox listeners and onSelectDone read and write
     * selection on these same Product objects.
     */
    private ArrayList<Product> mProducts = new ArrayList<>();
    /**
     * Pool of ProductViewHolder views, reused by index across reloads so that only missing holders
     * are inflated. It can hold more holders than the current product count, and the uncheck loop
     * in the checkbox listener walks all of them.
     */
    public List<View> views = new ArrayList<>(1);
    /**
     * Non-null only while a fetch is running, so repeated getGiftProducts calls do not start a
     * second request.
     */
    private GetGiftProductsTask mGetGiftProductsTask = null;
    private AddGiftProductsTask mAddGiftProductsTask = null;
    private SaleProducts mSaleProducts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_product_list);
        init();
    }

    private void init() {
        initView();
        getGiftProducts();
    }

    /**
     * Starts a fetch only when none is pending; the task clears the field in onPostExecute or
     * onCancelled, which allows a later fetch.
     */
    private void getGiftProducts() {
        if (mGetGiftProductsTask == null) {
            mGetGiftProductsTask = new GetGiftProductsTask();
            mGetGiftProductsTask.execute();
        }
    }

    private void initView() {
        // mTitle must be read before initActionbar runs, since the toolbar title is set from it.
        mTitle = getIntent().getStringExtra("title");
        mSalePromotionId = getIntent().getStringExtra("sales_promotion_id");
        initActionbar();
        mGiftProductsLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_gift_product_container);
        mSaleLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_sale);
        mTextViewTag = (TextView) findViewById(R.id.text_view_sale_tag);
        mTextViewSaleName = (TextView) findViewById(R.id.text_view_sale_name);

    }


    public void onBindingNowClick(View v) {
        Intent intent = new Intent(this, BindingGiftCardActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a fresh list of the selected products with quantity 1, no options and recurring id 0,
     * then submits it. If nothing is selected, the list sent is empty.
     */
    public void onSelectDone(View v) {
        ArrayList<Product> products = new ArrayList<>();
        for (Product product : mProducts) {
            if (product.isSelected()) {

                product.setQuantity(1);
                product.setOptions(new ArrayList<>());
                product.setRecurringId(0);

                products.add(product);
            }
        }
        // Ignores taps while an add request is in flight, which prevents duplicate submissions;
        // the task resets the field when it ends.
        if( mAddGiftProductsTask == null){
            mAddGiftProductsTask = new AddGiftProductsTask(products);
            mAddGiftProductsTask.execute();
        }
    }

    public void onForgetPasswordClick() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("origin", "my_gift_Card");
        startActivity(intent);
    }

    /**
     * Inflates a custom layout into the toolbar so that it fills it. The back image closes the
     * activity.
     */
    private void initActionbar() {
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(mTitle);
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs only with a non-null SaleProducts. It fills the header, sets mRequireStatus, then
     * rebinds the product rows. The flag has to be set before the rows are bound, because
     * setViewContent hides the checkboxes when it is false.
     */
    private void initData() {
        mTextViewTag.setText(mSaleProducts.getPtag());
        mRequireStatus = mSaleProducts.getRequiredStatus();
        // When the requirement is met, only the success tip is shown and the header stays inert.
        // Otherwise the tip text is followed by the requirement message, and the header becomes a
        // link to the promotion.
        if (mRequireStatus) {
            mTextViewSaleName.setText(ViewUtils.format(R.string.tip_gift_product_success, mSaleProducts.getName()));
        } else {
            mTextViewSaleName.setText(mSaleProducts.getTip() + ViewUtils.format(R.string.tip_gift_product, mSaleProducts.getName()));
            final String mUrl = mSaleProducts.getMurl();
            mSaleLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A non-empty murl opens it in a web view titled with the promotion name. An
                    // empty one opens the promotion's product list in grid form, built from a Sale
                    // carrying the id, name and tag.
                    if (!mUrl.isEmpty()) {
                        Intent intent = new Intent(GiftProductListActivity.this, WebViewActivity.class);
                        intent.putExtra("url", mUrl);
                        intent.putExtra("actionbar_title",mSaleProducts.getName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GiftProductListActivity.this, ProductsBySaleActivity.class);
                        Sale sale = new Sale();
                        sale.setSalesPromotionId(mSaleProducts.getSalesPromotionId());
                        sale.setSalesPromotionName(mSaleProducts.getName());
                        sale.setSalesPromotionTag(mSaleProducts.getPtag());
                        intent.putExtra("sale", sale);
                        intent.putExtra("show_grid", true);
                        startActivity(intent);
                    }
                }
            });

        }

        // All rows are detached first so that reused holders can be added again in the new order.
        // Holder i is reused when the pool has more than i entries; otherwise a new one is created
        // and appended. For example, a pool of 2 and 3 products reuses holders 0 and 1 and creates
        // one more.
        mGiftProductsLinearLayout.removeAllViews();
        mProducts = mSaleProducts.getProducts();
        int i = 0;
        for (Product product : mProducts) {
            View viewforp;
            if (views.size() > i) {
                viewforp = views.get(i);
            } else {
                viewforp = new ProductViewHolder(mContext);
                views.add(viewforp);
            }

            ((ProductViewHolder) viewforp).setViewContent(product);

            mGiftProductsLinearLayout.addView(viewforp);
            i++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the same page name so the analytics pairs match.
        MobclickAgent.onPageStart("GiftProductListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GiftProductListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running fetch or add so that neither one updates views or calls finish on a
        // destroyed activity.
        if (mGetGiftProductsTask != null) {
            mGetGiftProductsTask.cancel(true);
        }
        if(mAddGiftProductsTask != null){
            mAddGiftProductsTask.cancel(true);
        }
        super.onDestroy();

    }

    /**
     * One product row built from the cart row layout. The edit part is always hidden and quantity
     * can only be shown, not changed here. The bound product is kept in the product field so that
     * click handlers can use it.
     */
    private class ProductViewHolder extends LinearLayout {
        CheckBox checkboxView;
        TextView invalidTextView;
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView originalPriceView;
        TextView taxPriceView;
        ImageView minusView;
        ImageView plusView;
        TextView countView;

        ImageView deleteView;
        RelativeLayout editRelativeLayout;
        RelativeLayout normalRelativeLayout;
        LinearLayout productLinearlayout;

        private Product product;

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
            ViewUtils.setStrikeThru(originalPriceView);
            originalPriceView.setVisibility(GONE);
            minusView = (ImageView) findViewById(R.id.minus);
            plusView = (ImageView) findViewById(R.id.plus);
            countView = (TextView) findViewById(R.id.count);

            deleteView = (ImageView) findViewById(R.id.image_view_delete);
            editRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_cart_list_product_edit);
            normalRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_cart_list_product_normal);
            productLinearlayout = (LinearLayout) findViewById(R.id.linear_layout_product);
            // Tapping the row opens the detail page for the product's related product id, not for
            // its own id.
            productLinearlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GiftProductListActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product_id", product.getRelatedProductId());
                    startActivity(intent);
                }
            });
            // Only one gift product can be selected at a time
            checkboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The changed product comes from the checkbox tag, which setViewContent sets
                    // before it sets the checked state. When checked, every product in mProducts
                    // except the one with the same id is deselected. When unchecked, only the
                    // matching product is deselected.
                    CheckBox checkBox = (CheckBox) buttonView;
                    Product changedProduct = (Product) checkBox.getTag();
                    for (Product productItem : mProducts) {
                        if (isChecked) {
                            if (productItem.getId() == changedProduct.getId()) {
                                productItem.setSelected(true);
                            } else {
                                productItem.setSelected(false);
                            }

                        } else {
                            if (productItem.getId() == changedProduct.getId()) {
                                productItem.setSelected(false);
                            }
                        }
                    }
                    // Unchecking the other holders' boxes fires this same listener on each of them
                    // with isChecked false, which only clears its own product's selection that was
                    // already cleared above.
                    if (isChecked == true) {
                        for (View view : views) {
                            if (((ProductViewHolder) view).product.getId() != product.getId()) {
                                ((ProductViewHolder) view).checkboxView.setChecked(false);
                            }
                        }
                    }
                }
            });
        }


        /**
         * The tag must be set before setChecked, because setChecked may fire the checked-change
         * listener, which reads the tag. Binding a product that is already selected can therefore
         * deselect the others.
         */
        public void setViewContent(Product currentProduct) {
            product = currentProduct;
            checkboxView.setTag(product);
            checkboxView.setChecked(product.isSelected());
            ImageLoaderUtils imageLoader = ImageLoaderUtils.getInstance();


            nameView.setText(product.getName());
            invalidTextView.setText(R.string.hint_no_more);
            priceView.setText(product.getSalePriceFormat());
            originalPriceView.setText(product.getDisplayOriginalPriceFormat());
            // In-stock products show a colored image, the checkbox and the quantity. Out-of-stock
            // ones get a gray image, a no-more hint and muted text colors, and the quantity
            // controls are made INVISIBLE so the row keeps its layout.
            if (product.isStock()) {
                imageLoader.displayImageView(GiftProductListActivity.this, product.getThumb(), imageView);
                checkboxView.setVisibility(View.VISIBLE);
                invalidTextView.setVisibility(View.GONE);
                nameView.setTextColor(ViewUtils.getColor(R.color.normal_title_color));
                priceView.setTextColor(ViewUtils.getColor(R.color.highlight_color));
                countView.setVisibility(View.VISIBLE);
                minusView.setVisibility(View.VISIBLE);
                plusView.setVisibility(View.VISIBLE);
                setCountViewContent(product);

            } else {
                imageLoader.displayGrayImageView(GiftProductListActivity.this, product.getThumb(), imageView);
                checkboxView.setVisibility(View.GONE);
                invalidTextView.setVisibility(View.VISIBLE);
                nameView.setTextColor(ViewUtils.getColor(R.color.normal_assist_color));
                priceView.setTextColor(ViewUtils.getColor(R.color.normal_assist_color));
                countView.setVisibility(View.INVISIBLE);
                minusView.setVisibility(View.INVISIBLE);
                plusView.setVisibility(View.INVISIBLE);
            }

            // Runs after the stock branch on purpose, so that an unmet promotion requirement hides
            // the checkbox even for in-stock products.
            if (!mRequireStatus) {
                checkboxView.setVisibility(View.INVISIBLE);
            }

            editRelativeLayout.setVisibility(GONE);
            normalRelativeLayout.setVisibility(VISIBLE);

        }

        private void setCountViewContent(Product product) {
            countView.setText("" + product.getQuantity());
            // The minus button is disabled at quantity 1 or less. For example, quantity 1 disables
            // it and quantity 2 enables it.
            if (product.getQuantity() <= 1) {
                minusView.setEnabled(false);
            } else {
                minusView.setEnabled(true);
            }
        }


        /**
         * Toggles the matching product's selection to the inverse of the tagged product's current
         * state. Because both usually refer to the same object, this flips it.
         */
        private class ProductCheckedChangeListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                Product changedProduct = (Product) checkBox.getTag();
                for (Product productItem : mProducts) {
                    if (productItem.getId() == changedProduct.getId()) {
                        productItem.setSelected(!changedProduct.isSelected());
                    }
                }

            }
        }
    }

    /**
     * Fetches the gift info for mSalePromotionId, showing a progress dialog with the waiting text.
     */
    private class GetGiftProductsTask extends BaseTask {
        public GetGiftProductsTask() {
            super(GiftProductListActivity.this);
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected SaleProducts doInBackground(Object[] params) {
            return TrtApp.api().getGiftInfo(mSalePromotionId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result leaves the screen unchanged. In both cases the field is cleared so
            // that another fetch can start.
            mSaleProducts = (SaleProducts) result;
            if (mSaleProducts != null) {
                initData();
            }
            mGetGiftProductsTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mGetGiftProductsTask = null;
            super.onCancelled();
        }

    }

    /**
     * Submits the selected gifts as a SaleProducts carrying the chosen products and the current
     * promotion id. The request object is built when the task is created, so it holds the
     * selection from that moment.
     */
    private class AddGiftProductsTask extends BaseHttpTask {
        private ArrayList<Product> mSelectedProducts;
        private SaleProducts mAddSaleProducts;

        public AddGiftProductsTask(ArrayList<Product> products) {
            super(GiftProductListActivity.this);
            mSelectedProducts = products;
            mAddSaleProducts = new SaleProducts();
            mAddSaleProducts.setProducts(mSelectedProducts);
            mAddSaleProducts.setSalesPromotionId(mSalePromotionId);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return TrtApp.api().addGiftProduct(mAddSaleProducts);
        }

        /**
         * On success the user gets a short confirmation and the screen closes. Failures are
         * handled by the base class's error path.
         */
        @Override
        protected void onSuccess(JsonObject root) {
            DialogUtil.showShortToast(GiftProductListActivity.this, ViewUtils.getText(R.string.select_success));
            finish();
        }

        @Override
        protected void onError(String errorMessage, Response response) {

            super.onError(errorMessage, response);
        }

        /**
         * The guard field is cleared on both completion and cancellation, so that onSelectDone can
         * submit again.
         */
        @Override
        protected void onPostExecute(Object result) {
            mAddGiftProductsTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mAddGiftProductsTask = null;
            super.onCancelled();
        }
    }

}
