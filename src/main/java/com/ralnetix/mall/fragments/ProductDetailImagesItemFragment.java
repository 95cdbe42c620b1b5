/*
 * newInstance stores the image address as a string argument, and onCreate reads it back. Each time
 * the view is created, the shared ImageLoaderUtils instance loads that address into the page's
 * ImageView. Because the address lives in the arguments, a recreated fragment shows the same
 * image.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.ImageLoaderUtils;

/**
 * One page of the product image pager: a single image.
 */
public class ProductDetailImagesItemFragment extends Fragment {
    private static final String ARG_IMAGE_URL = "image_url";

    private String mImageUrl;

    public static ProductDetailImagesItemFragment newInstance(String imageUrl) {
        ProductDetailImagesItemFragment fragment = new ProductDetailImagesItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(ARG_IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_detail_images_item, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
        // The address is null when arguments are missing, and it is passed to the loader as is.
        ImageLoaderUtils.getInstance().displayImageView(getContext(), mImageUrl, imageView);
        return v;
    }
}
