/*
 * Lists the reviews of one product id in pages of LIMIT, appending each page to a ReviewsAdapter
 * as the list is scrolled. Only one request runs at a time, tracked in mGetReviewsTask. Destroying
 * the view cancels that request, and the next view starts again from page 1.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.adapters.ReviewsAdapter;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.listeners.EndlessScrollListener;
import com.ralnetix.mall.model.ProductReviewResult;
import com.ralnetix.mall.tasks.GetReviewsTask;
import com.ralnetix.mall.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

public class ProductDetailReviewsFragment extends Fragment {
    
    private static final String ARG_PRODUCT_ID = "product_id";
    /**
     * Number of reviews requested per page.
     */
    private static final int LIMIT = 10;

    public static ProductDetailReviewsFragment newInstance(long productId) {
        ProductDetailReviewsFragment fragment = new ProductDetailReviewsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }
    
    private long mProductId;
    private GetReviewsTask mGetReviewsTask; 
    private ReviewsAdapter mAdpater;
    private ListView mListView;

    /**
     * Page requested when the view is created; it stays 1, and later pages come from the scroll
     * listener's page argument.
     */
    private int mPage = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProductId = getArguments().getLong(ARG_PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail_reviews, container, false);

        mListView = (ListView)rootView.findViewById(R.id.listview);
        // The adapter starts empty, and each loaded page is appended to it with addData.
        mAdpater = new ReviewsAdapter(getActivity());
        mListView.setAdapter(mAdpater);
        
        mListView.setOnScrollListener(new EndlessScrollListener() {
            
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's page number goes straight to loadMore; while a request is pending
                // the call does nothing.
                loadMore(page);
            }
        });
        
        loadMore(mPage);
        
        return rootView;
    }
    
    private void loadMore(int page) {
        // When a request is already pending, the page is neither fetched nor queued.
        if (mGetReviewsTask == null) {
            mGetReviewsTask = new GetReviewsTask(getActivity(), mProductId, page, LIMIT) {
                @Override
                protected void onSuccess(JsonObject root) {
                    JsonObject data = JsonUtils.getJSONObject(root, "data");
                    ProductReviewResult reviewResult = TrtApp.json().deserialize(data, ProductReviewResult.class);
    
                    // A null result appends nothing, and the list stays as it was.
                    if (reviewResult != null) {
                        mAdpater.addData(reviewResult.getReviews());
                    }
                }
                
                @Override
                protected void onPostExecute(Object result) {
                    // Clearing the field lets the next scroll-triggered call start a request.
                    mGetReviewsTask = null;
                    super.onPostExecute(result);
                }
                
                @Override
                protected void onCancelled() {
                    // A task cancelled with its view ends after the new view's task has started.
                    if (mGetReviewsTask == this) {
                        mGetReviewsTask = null;
                    }
                    super.onCancelled();
                }
            };
            mGetReviewsTask.execute();
        }
    }
    
    /**
     * The request of this view goes with it, so a new view starts again from page 1.
     */
    @Override
    public void onDestroyView() {
        if (mGetReviewsTask != null) {
            mGetReviewsTask.cancel(true);
            mGetReviewsTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductDetailReviewsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductDetailReviewsFragment");
    }
}
