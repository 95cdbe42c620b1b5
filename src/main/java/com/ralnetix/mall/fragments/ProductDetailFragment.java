/*
 * Shows one product's detail page: an image pager, name, prices, freight, summed tax, a one-review
 * preview and a grid of related products. The Product comes from the fragment arguments, and
 * onCreate builds the image list from it. When a product is present, onCreateView binds the views,
 * starts two background requests, fills the static fields and wires the parameters link, in that
 * order. The review and related-product tasks call back into setReviewsViewContent and
 * setRelatedProductViewContent. Each task clears its own field when it ends, so a later view can
 * start a new one. Scrolling the page to its exact bottom asks the hosting ProductDetailActivity
 * to switch to its detail page.
 */
package com.ralnetix.mall.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.ProductDetailActivity;
import com.ralnetix.mall.activities.ProductDetailParamsActivity;
import com.ralnetix.mall.adapters.ReviewsAdapter;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ExpandFullyGridView;
import com.ralnetix.mall.components.LinearLayoutForListView;
import com.ralnetix.mall.components.LoopViewPager;
import com.ralnetix.mall.components.ScrollBottomView;
import com.ralnetix.mall.components.TextViewWithArrow;
import com.ralnetix.mall.listeners.OnLayoutClickListener;
import com.ralnetix.mall.listeners.ScrollViewToBottomListener;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ProductReviewResult;
import com.ralnetix.mall.model.ProductTaxItem;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.GetReviewsTask;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.NumberUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class ProductDetailFragment extends Fragment implements ScrollViewToBottomListener {
    
    /**
     * Key for the Serializable Product in the arguments Bundle; newInstance writes it and onCreate
     * reads it back.
     */
    private static final String ARG_PRODUCT = "product";
    
    /**
     * The product is kept in the arguments Bundle rather than a field, so the framework hands it
     * back when it recreates the fragment.
     */
    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }
    
    private Product mProduct;
    
    private DetailGetReviewsTask mGetReviewsTask;
    private GetRelatedProductsTask mGetRelatedProductsTask;
    
    /**
     * Image URLs for the pager in display order, main image first and then the extra images;
     * filled in onCreate and read by ProductImageFragmentAdapter.
     */
    private ArrayList<String> mImages = new ArrayList<String>();
    private ViewPager mImagesPager;
    private PageIndicator mImagesIndicator;
    
    private TextView mCountryWarehourseView;
    private TextView mNameView;
    private TextView mSellingPointView;
    private TextView mPriceView;
    private TextView mOriginalPriceView;
    private ImageView mCountryIconView;
    private TextView mFreightView;
    private TextView mTaxView;
    private TextViewWithArrow mProductParamsView;
    
    private TextView mReviewsCountView;
    private LinearLayoutForListView mReviewsView;
    private TextView mViewMoreReviewsView;

    private ProductImageFragmentAdapter mImageFragmentAdapter;
    private ScrollBottomView mScrollView;

    private View mRelatedProductsWrapView;
    private ExpandFullyGridView mRelatedProductsView;
    private RelatedProductsAdapter mRelatedProductsAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable(ARG_PRODUCT);
            if (mProduct != null) {
                // 处理商品图片数据
                mImages.clear();
                // Example: main image "a" and images ["b","c"] give mImages ["a","b","c"], three
                // pages; with an empty main image the list is ["b","c"], two pages.
                if (StringUtils.isNotEmpty(mProduct.getImage())) {
                    mImages.add(mProduct.getImage());
                }
                if (!CollectionUtils.isEmpty(mProduct.getImages())) {
                    mImages.addAll(Arrays.asList(mProduct.getImages()));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
        
        // With no product in the arguments the bare layout is returned: no views are bound, no
        // requests start and no listeners are set.
        if (mProduct != null) {
            // Views are bound before the tasks start because the task callbacks write into these
            // fields.
            initView(rootView);
            initData();
            initViewContent();
            initListener();
        }
        
        return rootView;
    }
    
    private void initView(View rootView) {
        mImagesPager = (ViewPager) rootView.findViewById(R.id.product_images_pager);
        mImagesIndicator = (PageIndicator) rootView.findViewById(R.id.product_images_indicator);
        mCountryWarehourseView = (TextView) rootView.findViewById(R.id.country_warehourse);
        mNameView = (TextView) rootView.findViewById(R.id.name);
        mSellingPointView = (TextView) rootView.findViewById(R.id.selling_point);
        mPriceView = (TextView) rootView.findViewById(R.id.price);
        mOriginalPriceView = (TextView) rootView.findViewById(R.id.original_price);
        ViewUtils.setStrikeThru(mOriginalPriceView);
        mCountryIconView = (ImageView) rootView.findViewById(R.id.country_icon);
        mFreightView = (TextView) rootView.findViewById(R.id.freight);
        mTaxView = (TextView) rootView.findViewById(R.id.tax);
        mProductParamsView = (TextViewWithArrow) rootView.findViewById(R.id.product_params);
        
        mReviewsCountView = (TextView) rootView.findViewById(R.id.reviews_count);
        mReviewsView = (LinearLayoutForListView) rootView.findViewById(R.id.reviews);
        mViewMoreReviewsView = (TextView) rootView.findViewById(R.id.view_more_reviews);
        
        mRelatedProductsWrapView = rootView.findViewById(R.id.related_products_wrap);
        mRelatedProductsView = (ExpandFullyGridView) rootView.findViewById(R.id.related_products);
        mRelatedProductsView.setExpandFully(true);
        mScrollView = (ScrollBottomView) rootView.findViewById(R.id.scrollview_fragment_product_detail);
        // Scroll callbacks from this view arrive in onScrollChanged below.
        mScrollView.setScrollViewListener(this);
    }
    
    private void initData() {
        // The null checks stop a request that is still running from being started twice when the
        // view is created again; each task clears its field when it finishes or is cancelled.
        if (mGetReviewsTask == null) {
            // Page 1 with limit 1 fetches a single review for the preview, while the same response
            // carries the total count.
            mGetReviewsTask = new DetailGetReviewsTask(1, 1);
            mGetReviewsTask.execute();
        }
        
        if (mGetRelatedProductsTask == null) {
            mGetRelatedProductsTask = new GetRelatedProductsTask();
            mGetRelatedProductsTask.execute();
        }
    }
    
    private void initViewContent() {
        if (mProduct != null) {
            // The child fragment manager is used because the image pages are fragments nested
            // inside this fragment.
            mImageFragmentAdapter = new ProductImageFragmentAdapter(getChildFragmentManager());
            
            mImagesPager.setAdapter(mImageFragmentAdapter);
            mImagesIndicator.setViewPager(mImagesPager);
            
            mCountryWarehourseView.setText(ViewUtils.format(R.string.country_warehourse_format, mProduct.getCountry(), mProduct.getWarehouse()));
            mNameView.setText(mProduct.getName());
            mSellingPointView.setText(mProduct.getSellingPoint());
            
            setPriceViewContent();
            
            if (StringUtils.isNotEmpty(mProduct.getCountryIcon())) {
                mCountryIconView.setVisibility(View.VISIBLE);
                ImageLoaderUtils.getInstance().displayImageView(getContext(), mProduct.getCountryIcon(), mCountryIconView);
            } else {
                mCountryIconView.setVisibility(View.GONE);
            }
            
            setFreightViewContent();
            setTaxViewContent();
        }
    }
    
    private void setPriceViewContent() {
        mPriceView.setText(mProduct.getDisplayPriceFormat());
        mOriginalPriceView.setText(mProduct.getDisplayOriginalPriceFormat());
    }
    
    private void setFreightViewContent() {
        // A positive freight is shown with the format string; zero or a negative value shows the
        // free-freight text.
        if (mProduct.getFreight() > 0) {
            mFreightView.setText(ViewUtils.format(R.string.freight_format, mProduct.getFreight()));
        } else {
            mFreightView.setText(R.string.freight_free);
        }
    }
    
    private void setTaxViewContent() {
        // The rates of all tax items are added before formatting, e.g. items of 10 and 5 give 15;
        // a null tax list leaves 0.
        float taxRate = 0f;
        if (mProduct.getTaxes() != null) {
            for (ProductTaxItem item : mProduct.getTaxes()) {
                taxRate += item.getRate();
            }
        }
        mTaxView.setText(ViewUtils.format(R.string.detail_tax_format, NumberUtils.formatToInt(taxRate)));
    }
    
    private void initListener() {
        mProductParamsView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductDetailParamsActivity.class);
                // The whole Product goes to the parameters screen under "product", whereas a
                // related-product click passes only an id.
                intent.putExtra("product", mProduct);
                startActivity(intent);
            }
        });
    }
    
    @Override
    public void onDetach() {
        // Each task's onCancelled clears its own field, so this method leaves no reference to a
        // cancelled task.
        if (mGetReviewsTask != null) {
            mGetReviewsTask.cancel(true);
        }
        if (mGetRelatedProductsTask != null) {
            mGetRelatedProductsTask.cancel(true);
        }
        super.onDetach();
    }
    
    @Override
    public void onScrollChanged(ScrollBottomView scrollView, int x, int y, int oldx, int oldy) {
        // The last child holds the scrolling content; diff is how far its bottom lies below the
        // visible bottom edge.
        View v = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (v.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        
        // Only an exact zero counts. For example, content bottom 2000, view height 800 and scrollY
        // 1200 give 0 and open the detail page, while scrollY 1199 gives 1 and does nothing.
        if (diff == 0) {
            // 滚动到底部，显示详情部分
            ((ProductDetailActivity)getActivity()).goToDetailPage();
        }
    }
    
    private void setReviewsViewContent(ProductReviewResult reviewResult) {
        // A null result only sets the count to 0; the review list and the more-reviews link keep
        // their current state.
        if (reviewResult == null) {
            mReviewsCountView.setText(ViewUtils.format(R.string.reviews_count_format, 0));
        } else {
            mReviewsCountView.setText(ViewUtils.format(R.string.reviews_count_format, reviewResult.getTotal()));
            mReviewsView.removeAllViews();
            
            ReviewsAdapter adapter = new ReviewsAdapter(getActivity(), reviewResult.getReviews());
            mReviewsView.setAdapter(adapter);
            
            int count = adapter.getCount();
            int total = reviewResult.getTotal();
            
            // The link shows only when the server reports more reviews than were loaded: 1 loaded
            // of a total of 5 shows it, and 3 of 3 hides it.
            if ( count < total) {
                mViewMoreReviewsView.setVisibility(View.VISIBLE);
            } else {
                mViewMoreReviewsView.setVisibility(View.GONE);
            }
        }
    }
    
    private void setRelatedProductViewContent(ArrayList<Product> relatedProducts) {
        // A null or empty list hides the whole related-products wrap view.
        if (CollectionUtils.isEmpty(relatedProducts)) {
            mRelatedProductsWrapView.setVisibility(View.GONE);
        } else {
            mRelatedProductsWrapView.setVisibility(View.VISIBLE);
        
            // The adapter and its click listener are created on the first non-empty result; later
            // results only swap the adapter's data.
            if (mRelatedProductsAdapter == null) {
                mRelatedProductsAdapter = new RelatedProductsAdapter(relatedProducts);
                mRelatedProductsView.setAdapter(mRelatedProductsAdapter);
                
                mRelatedProductsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens another detail page for the tapped product, passing only its id
                        // under "product_id".
                        Product product = mRelatedProductsAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("product_id", product.getId());
                        startActivity(intent);
                    }
                });
            } else {
                mRelatedProductsAdapter.setData(relatedProducts);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onResume starts the page and onPause ends it under the same name, so MobclickAgent
        // records each visible period.
        MobclickAgent.onPageStart("ProductDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductDetailFragment");
    }
    
    /**
     * Pager adapter that makes one ProductDetailImagesItemFragment per URL in mImages; as a state
     * adapter it can drop off-screen page fragments and keep only their saved state.
     */
    class ProductImageFragmentAdapter extends FragmentStatePagerAdapter {

        public ProductImageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager position is mapped through LoopViewPager.toRealPosition before it indexes
            // mImages; with no images the method returns null.
            int realPosition = LoopViewPager.toRealPosition(position, getCount());
            return (mImages.size() != 0) ? ProductDetailImagesItemFragment.newInstance(mImages.get(realPosition)) : null;
        }

        @Override
        public int getCount() {
            return CollectionUtils.isEmpty(mImages) ? 0 : mImages.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page whenever
            // notifyDataSetChanged is called, instead of keeping existing fragments.
            return POSITION_NONE;
        }
       
    }
    
    /**
     * Review request for this product's id; its parsed result is shown by setReviewsViewContent.
     */
    private class DetailGetReviewsTask extends GetReviewsTask {
        
        public DetailGetReviewsTask(int page, int limit) {
            // Reads mProduct, so it is only built from initData, which runs only after onCreate
            // has found a product.
            super(getActivity(), mProduct.getId(), page, limit);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonObject data = JsonUtils.getJSONObject(root, "data");
            // The "data" object becomes a ProductReviewResult; setReviewsViewContent also handles
            // a null result.
            ProductReviewResult reviewResult = TrtApp.json().deserialize(data, ProductReviewResult.class);
            setReviewsViewContent(reviewResult);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets initData start a fresh request the next time the view is
            // created.
            mGetReviewsTask = null;
            super.onPostExecute(result);
        }
        
        @Override
        protected void onCancelled() {
            mGetReviewsTask = null;
            super.onCancelled();
        }
    };
    
    /**
     * Loads related products for mProduct's id; showProgress is overridden to return false for
     * this request.
     */
    private class GetRelatedProductsTask extends BaseHttpTask {

        public GetRelatedProductsTask() {
            super(getActivity());
        }
        
        @Override
        protected boolean showProgress() {
            return false;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return TrtApp.api().getRelatedProducts(mProduct.getId());
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonArray data = JsonUtils.getJsonArray(root, "data");
            // TypeToken captures the generic ArrayList<Product> type, which a plain class literal
            // cannot express, so Gson can build the typed list.
            Type listType = new TypeToken<ArrayList<Product>>() { }.getType();
            ArrayList<Product> relatedProducts = TrtApp.json().deserialize(data, listType);
            setRelatedProductViewContent(relatedProducts);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // Cleared before the superclass runs, so a later view creation can start a new
            // request.
            mGetRelatedProductsTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mGetRelatedProductsTask = null;
            super.onCancelled();
        }
    };
    
    /**
     * Grid adapter over a list that setData can replace as a whole.
     */
    private class RelatedProductsAdapter extends BaseAdapter {
        
        private ArrayList<Product> mRelatedProducts;
        
        public RelatedProductsAdapter(ArrayList<Product> relatedProducts) {
            mRelatedProducts = relatedProducts;
        }
        
        public void setData(ArrayList<Product> relatedProducts) {
            mRelatedProducts = relatedProducts;
            // Notifying makes the grid rebuild its rows from the new list.
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return CollectionUtils.isEmpty(mRelatedProducts) ? 0 : mRelatedProducts.size();
        }

        @Override
        public Product getItem(int position) {
            return mRelatedProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            
            // Every row this adapter returns is a ViewHolder, so a recycled convertView can be
            // cast back and refilled instead of inflating again.
            if (convertView != null) {
                holder = (ViewHolder)convertView;
            } else {
                holder = new ViewHolder(getActivity());
            }
            
            holder.setItemViewContent(position);
            
            return holder;
        }
        
        /**
         * The row view itself doubles as its holder: it inflates the shared grid item layout into
         * this LinearLayout and keeps references to the three fields it fills.
         */
        private class ViewHolder extends LinearLayout {
            
            public TextView titleView;
            public ImageView imageView;
            public TextView priceView;
            
            public ViewHolder(Context context) {
                super(context);
                LayoutInflater.from(context).inflate(R.layout.layout_product_grid_item, this);
                
                titleView = (TextView)findViewById(R.id.name);
                imageView = (ImageView)findViewById(R.id.image);
                priceView = (TextView)findViewById(R.id.price);
                // The shared grid item layout has an add-to-cart button, which related items hide.
                findViewById(R.id.add_to_cart).setVisibility(View.GONE);
            }
            
            public void setItemViewContent(int position) {
                // getItem resolves to the enclosing RelatedProductsAdapter, and getActivity below
                // to the fragment, because LinearLayout has neither method.
                Product item = getItem(position);
                
                titleView.setText(item.getName());
                ImageLoaderUtils.getInstance().displayImageView(getActivity(), item.getImage(), imageView);
                priceView.setText(item.getDisplayPriceFormat());
            }
        }
    }
}
