/*
 * Wraps Universal Image Loader. getInstance hands out one shared helper. Every display method
 * first goes through getImageLoader, which configures and initialises the library's global
 * ImageLoader on the first call and reuses it afterwards. Each call then builds a fresh
 * DisplayImageOptions variant (normal, small placeholders or grayscale) from one base builder and
 * passes the URI, view and options to the loader.
 */
package com.ralnetix.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralnetix.mall.R;

public class ImageLoaderUtils {

    private ImageLoader mImageLoader;
    private static ImageLoaderUtils _instance;

    public static ImageLoaderUtils getInstance() {
        if (_instance == null) {
            _instance = new ImageLoaderUtils();
        }
        return _instance;
    }

    public ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            // Only the first caller's context is used to build the configuration; later contexts
            // are ignored. Threads run at NORM_PRIORITY - 2 (priority 3) and tasks run in arrival
            // order. Disk cache files are named by an MD5 hash of the URI, and only one size of
            // each image is kept in memory. The memory cache holds up to 5 * 1024 * 1024 =
            // 5,242,880 bytes and evicts the least often used bitmaps.
            ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024)).build();
            mImageLoader = ImageLoader.getInstance();
            mImageLoader.init(imageLoaderConfiguration);
        }
        return mImageLoader;
    }

    public void displayImageView(Context context, String uri, ImageView imageView) {
        getImageLoader(context).displayImage(uri, imageView, getOptions());
    }

    public void displaySmallImageView(Context context, String uri, ImageView imageView) {
        getImageLoader(context).displayImage(uri, imageView, getSmallOptions());
    }

    public void displayImageView(Context context, String uri, ImageView imageView, ImageLoadingListener listener) {
        getImageLoader(context).displayImage(uri, imageView, getOptions(), listener);
    }

    public void displayGrayImageView(Context context, String uri, ImageView imageView) {
        getImageLoader(context).displayImage(uri, imageView, getGrayOptions());
    }

    public void displayFileImageView(Context context, String uri, ImageView imageView) {
        getImageLoader(context).displayImage("file:///" + uri, imageView, getOptions());
    }

    public void displayDrawableImageView(Context context, int resId, ImageView imageView) {
        getImageLoader(context).displayImage("drawable://" + resId, imageView, getOptions());
    }


    public DisplayImageOptions getOptions() {
        // Builds a new options object on every call from the shared base builder.
        DisplayImageOptions options = getNormalOptionsBuild().build();
        return options;
    }

    public DisplayImageOptions getGrayOptions() {
        DisplayImageOptions.Builder builder = getNormalOptionsBuild();
        // Same as getOptions, but the bitmap is shown through GrayBitmapDisplayer.
        DisplayImageOptions options = builder.displayer(new GrayBitmapDisplayer()).build();
        return options;
    }

    public DisplayImageOptions getSmallOptions() {
        DisplayImageOptions options = getSmallOptionsBuild().build();
        return options;
    }

    private DisplayImageOptions.Builder getNormalOptionsBuild() {
        // ARGB_8888 keeps full colour and alpha at 4 bytes per pixel. resetViewBeforeLoading
        // clears the view first, so a reused view does not show its previous image while loading.
        // The same placeholder covers both loading and failure.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(true).showImageOnLoading(R.drawable.pic_noimage_logo).showImageOnFail(R.drawable.pic_noimage_logo);
    }

    private DisplayImageOptions.Builder getSmallOptionsBuild() {
        // Later setter calls replace the base values, so only the two placeholders change, to the
        // smaller drawable.
        return getNormalOptionsBuild().showImageOnLoading(R.drawable.pic_noimage_logo_s).showImageOnFail(R.drawable.pic_noimage_logo_s);
    }

    private class GrayBitmapDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Converts the decoded bitmap with ViewUtils.toGrayscale before handing it to the
            // view; no fade or other animation is applied.
            imageAware.setImageBitmap(ViewUtils.toGrayscale(bitmap));
        }
    }
}
