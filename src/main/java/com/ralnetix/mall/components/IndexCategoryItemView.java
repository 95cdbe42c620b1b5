/*
 * Category tile with an optional icon and name. The constructors chain into ones that read a
 * drawable and a string from XML attributes, inflate the layout, and then show or hide the icon
 * and name depending on whether those were set. loadIcon and setName fill the views later and make
 * them visible. Clicks on the inner wrap view go to an OnLayoutClickListener, and tags set on this
 * view are copied onto the wrap view so the listener can read them from the view it receives.
 */
package com.ralnetix.mall.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.listeners.OnLayoutClickListener;
import com.ralnetix.mall.utils.ImageLoaderUtils;

public class IndexCategoryItemView extends LinearLayout {
    private Context mContext;

    private Drawable mIcon;
    private String mText;
    private ImageView mIconView;
    private TextView mNameView;
    private View mWrapView;

    private OnLayoutClickListener mOnLayoutClickListener;

    public IndexCategoryItemView(Context context) {
        this(context, null);
    }

    public IndexCategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs has to run before init, because init decides visibility from mIcon and mText.
        initAttrs(attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndexCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
        init(context);
    }

    public void loadIcon(String icon_url) {
        mIconView.setVisibility(VISIBLE);
        // Makes the icon visible even when init hid it for having no XML drawable.
        ImageLoaderUtils.getInstance().displaySmallImageView(mContext, icon_url, mIconView);
    }

    public void setName(String name) {
        mNameView.setVisibility(VISIBLE);
        mNameView.setText(name);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index 0 and 1, so they follow the order declared in the
            // IndexCategoryItemView styleable.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IndexCategoryItemView, 0, 0);
            if (a.hasValue(0)) {
                mIcon = a.getDrawable(0);
            }
            if (a.hasValue(1)) {
                mText = a.getString(1);
            }
            // Recycled once both values are read; the TypedArray is not used after this.
            a.recycle();
        }
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_index_category_item_view, this);
        mWrapView = findViewById(R.id.wrap);
        mIconView = (ImageView) findViewById(R.id.type_icon);
        mNameView = (TextView) findViewById(R.id.type_name);

        setIconViewContent();
        setNameViewContent();

        registerListener();
    }

    private void setIconViewContent() {
        if (mIcon != null) {
            mIconView.setVisibility(VISIBLE);
            mIconView.setImageDrawable(mIcon);
        } else {
            mIconView.setVisibility(GONE);
        }
    }

    private void setNameViewContent() {
        if (mText != null) {
            mNameView.setVisibility(VISIBLE);
            mNameView.setText(mText);
        } else {
            mNameView.setVisibility(GONE);
        }
    }

    @Override
    public void setTag(int key, Object tag) {
        // Mirrored onto the wrap view, which is the view passed to mOnLayoutClickListener.
        super.setTag(key, tag);
        mWrapView.setTag(key, tag);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        mWrapView.setTag(tag);
    }

    private void registerListener() {
        mWrapView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks on the wrap view do nothing.
                if (mOnLayoutClickListener != null) {
                    mOnLayoutClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so this view keeps the whole gesture; on ACTION_UP it
        // calls performClick, which runs this view's own click listener, not
        // mOnLayoutClickListener.
        return event.getAction() == MotionEvent.ACTION_UP ? performClick() : true;
    }

    public void setOnLayoutClickListener(OnLayoutClickListener clickListener) {
        mOnLayoutClickListener = clickListener;
    }
}
