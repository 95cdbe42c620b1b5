/*
 * Loads the products of one sale promotion for the inherited product list. It calls the sale-info
 * API with the sale id stored in the arguments. For a buy-A-give-B sale it takes the required
 * products, otherwise the discounted ones, and wraps them in a synthetic Response whose body is
 * {"success":true,"data":[...]} with code 200. When the API reports no success, or any step
 * throws, an empty Response with no code or body set is returned instead. Page analytics start in
 * onResume and end in onPause.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.Sale;
import com.ralnetix.mall.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The fragment for showing a list of products filtered by sale.
 *
 */
public class ProductsBySaleFragment extends ProductListFragment {

    protected static final String ARGS_SALE_ID = "saleId";

    private String mSaleId;

    /**
     * @return A new instance of fragment ProductsBySaleFragment.
     */
    public static ProductsBySaleFragment newInstance(boolean isShowGridMode, Sale sale) {
        // The filter bar is hidden and a back button is shown. The sale's id, tag and name are
        // copied into the arguments, and only the id is read back in this class.
        ProductsBySaleFragment fragment = new ProductsBySaleFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_SHOW_FILTERBY_BAR, false);
        args.putBoolean(ARGS_IS_SHOW_BACK_BTN, true);
        args.putBoolean("is_show_grid_mode", isShowGridMode);
        args.putString(ARGS_SALE_ID, sale.getSalesPromotionId());
        args.putString("sale_tag", sale.getSalesPromotionTag());
        args.putString("sale_name", sale.getSalesPromotionName());
        fragment.setArguments(args);
        return fragment;
    }

    public ProductsBySaleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSaleId = getArguments().getString(ARGS_SALE_ID);
        }
    }

    @Override
    protected Response getProductsFromAPI() {
        ArrayList<Product> productArrayList = new ArrayList<>();
        Response dataResponse = new Response();
        JsonObject productsJsonObject = new JsonObject();
        try {
            // Any exception from this point on, including a null rules section, is caught below,
            // and the empty dataResponse is returned.
            Response response = TrtApp.api().getSaleInfo(mSaleId);
            JsonObject jsonObject = JsonUtils.getJsonObject(response.getBody());
            boolean isSuccess = JsonUtils.getBoolean(jsonObject, "success", false);
            if (isSuccess) {
                JsonObject dataJsonObject = JsonUtils.getJSONObject(jsonObject, "data");
                Type listType = new TypeToken<Sale>() {}.getType();
                Sale sale = TrtApp.json().deserialize(dataJsonObject, listType);
                ArrayList<Product> products;
                // Buy-A-give-B sales list their products under the required rule. Other sales list
                // them under the discount-on rule.
                if (sale.isBuyAGiveB()) {
                    products = sale.getRules().getRequired().getProducts();
                } else {
                    products = sale.getRules().getDiscountOn().getProducts();
                }
                // The chosen products are serialized back to JSON so the parent can parse this
                // Response like a regular product-list reply.
                JsonArray productsArrayJson = TrtApp.json().serializeArray(products);
                dataResponse.setCode(200);
                productsJsonObject.addProperty("success", true);
                productsJsonObject.add("data", productsArrayJson);
                String data = TrtApp.json().jsonToString(productsJsonObject);
                dataResponse.setBody(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataResponse;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is recorded under the same page
        // name.
        MobclickAgent.onPageStart("ProductsBySaleFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductsBySaleFragment");
    }
}
