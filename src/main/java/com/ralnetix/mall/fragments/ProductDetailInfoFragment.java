/*
 * Fetches the description for the product id in its arguments with a GetDescriptionTask started
 * from onCreateView, and loads the returned HTML into the view's WebView. The task field keeps at
 * most one request running and is cleared when the task finishes or is cancelled. Detaching
 * cancels a running task. Analytics records this fragment as a page between resume and pause.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * The product's description page (the "详情" tab): the HTML description fetched for one product,
 * shown in a WebView.
 */
public class ProductDetailInfoFragment extends Fragment {

    private static final String ARG_PRODUCT_ID = "product_id";

    public static ProductDetailInfoFragment newInstance(long productId) {
        ProductDetailInfoFragment fragment = new ProductDetailInfoFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 0 when arguments are missing; the request is still sent with that id.
     */
    private long mProductId;
    private WebView mWebView;
    private GetDescriptionTask mGetDescriptionTask;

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
        View rootView = inflater.inflate(R.layout.fragment_product_detail_info, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.web_view);

        // While a request is pending no second one starts, and its result still reaches the newest
        // view because mWebView is reassigned just above. Once a request is done the field is null
        // again, so a recreated view fetches the description anew.
        if (mGetDescriptionTask == null) {
            mGetDescriptionTask = new GetDescriptionTask();
            mGetDescriptionTask.execute();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        if (mGetDescriptionTask != null) {
            // cancel(true) may interrupt the background call. onCancelled then clears the field,
            // and onPostExecute is not called.
            mGetDescriptionTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductDetailInfoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductDetailInfoFragment");
    }

    /**
     * 获取商品图文详情
     */
    private class GetDescriptionTask extends BaseHttpTask {

        public GetDescriptionTask() {
            super(getActivity());
        }

        @Override
        protected boolean showProgress() {
            // Returning false keeps the base task from showing progress for this background load.
            return false;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().getProductDescription(mProductId);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonObject data = JsonUtils.getJSONObject(root, "data");
            // A missing description falls back to an empty string, giving a blank page. With a
            // null base URL, the HTML is rendered as given, read as utf-8.
            String description = JsonUtils.getString(data, "description", "");
            mWebView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before calling super, so a later onCreateView can fetch again.
            mGetDescriptionTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mGetDescriptionTask = null;
            super.onCancelled();
        }
    }
}
