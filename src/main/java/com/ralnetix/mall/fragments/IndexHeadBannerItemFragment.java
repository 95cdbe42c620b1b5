/*
 * Shows one banner image and, when tapped, opens its link in WebViewActivity. newInstance stores
 * the image URL, link, title and position in the arguments Bundle, and onCreate reads them back
 * before onCreateView needs them. The image loads through ImageLoaderUtils with a listener, and
 * once it finishes the listener reports a banner height of two-fifths of the view's width to the
 * host activity. The host must implement OnUpdateBannerHeightListener, which onAttach checks.
 * onResume and onPause start and end the analytics page timing, and a tap also logs an analytics
 * event.
 */
package com.ralnetix.mall.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.WebViewActivity;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class IndexHeadBannerItemFragment extends Fragment {
    private static final String ARG_IMAGE_URL = "image_url";
    private static final String ARG_IMAGE_LINK_URL = "image_link_url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";

    private String mImageUrl;
    private String mImageLinkUrl;
    private String mTitle;
    /**
     * Boxed position read from the arguments; used as the numeric value of the tap event.
     */
    private Integer mPosition;

    /**
     * The host activity, cast in onAttach and set to null in onDetach, so an image that finishes
     * loading after detach reports no height.
     */
    private OnUpdateBannerHeightListener mListener;

    /**
     * Values go into the arguments Bundle rather than constructor fields, because the framework
     * re-creates fragments through the no-argument constructor and restores only the arguments.
     */
    public static IndexHeadBannerItemFragment newInstance(String imageUrl, String imageLinkUrl, String title, int position) {
        IndexHeadBannerItemFragment fragment = new IndexHeadBannerItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putString(ARG_IMAGE_LINK_URL, imageLinkUrl);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are read once here; onCreateView and the click handler depend on them already
        // being set.
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(ARG_IMAGE_URL);
            mImageLinkUrl = getArguments().getString(ARG_IMAGE_LINK_URL);
            mTitle = getArguments().getString(ARG_TITLE);
            mPosition = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_index_head_banner_item, container, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
        // The listener passed here is what later triggers the banner height report in
        // onLoadingComplete.
        ImageLoaderUtils.getInstance().displayImageView(getContext(), mImageUrl, imageView, imageLoadingListener);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map_value = new HashMap<String, String>();
                        map_value.put("url", mImageLinkUrl);
                        map_value.put("title", mTitle);
                        // The event records the link and title, with the banner's position as its
                        // numeric value.
                        MobclickAgent.onEventValue(getActivity(), "index_banner", map_value, mPosition);

                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", mImageLinkUrl);
                        intent.putExtra("actionbar_title", mTitle);
                        startActivity(intent);
                    }
                }
        );
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Failing here, at attach time, surfaces a host that does not implement the interface
            // before any image loads.
            mListener = (OnUpdateBannerHeightListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnUpdateBannerHeightListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnUpdateBannerHeightListener {
        public void onUpdateBannerHeight(int height);
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason
                failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
            final int viewWidth = view.getWidth();
            // A width of 0 means the view has not been measured yet, so the width is read again in
            // a Runnable posted to the view's UI-thread queue.
            if (viewWidth == 0) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int viewWidth = view.getWidth();
                        updateBannerHeight(viewWidth);
                    }
                });
            } else {
                updateBannerHeight(viewWidth);
            }
        }

        private void updateBannerHeight(int viewWidth) {
            // Keeps a 5:2 width-to-height ratio. A width of 1080 gives 2160 / 5.0 = 432, and a
            // width of 1081 gives 432.4, which rounds to 432.
            int realHeight = Math.round(viewWidth * 2 / 5.0f);
            // A zero width, or a fragment that is no longer attached, reports nothing.
            if (realHeight > 0 && mListener != null)
                mListener.onUpdateBannerHeight(realHeight);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IndexHeadBannerItemFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IndexHeadBannerItemFragment");
    }
}
