/*
 * Inflates its three children into itself at construction, then fills them from the XML attributes
 * when an attribute set is given. The one constructor takes attributes, so the view is built from
 * layouts. The click handler is attached once in the constructor and reads
 * mOnEmptyButtonClickListener at click time, so the listener may be set or replaced at any point
 * afterwards.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;

/**
 * Shown in place of an empty list: an image, a text and a button, taken from the EmptyView
 * attributes (empty_image, empty_text, empty_button_text). The button shows only when a button
 * text is given, and its clicks go to the OnEmptyButtonClickListener.
 */
public class EmptyView extends LinearLayout {
	private ImageView mImageView;
	private TextView mTextView;
	private Button mButton;

	private OnEmptyButtonClickListener mOnEmptyButtonClickListener;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		inflate(context, R.layout.layout_empty_view, this);
		mImageView = (ImageView) findViewById(R.id.image_view_empty);
		mTextView = (TextView) findViewById(R.id.text_view_empty);
		mButton = (Button) findViewById(R.id.btn_empty);

		// Each attribute is applied only when present; otherwise the inflated layout's own image
		// or text stays.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
			if (a.hasValue(R.styleable.EmptyView_empty_image)) {
				mImageView.setImageDrawable(a.getDrawable(R.styleable.EmptyView_empty_image));
			}
			if (a.hasValue(R.styleable.EmptyView_empty_text)) {
				mTextView.setText(a.getString(R.styleable.EmptyView_empty_text));
			}
			if (a.hasValue(R.styleable.EmptyView_empty_button_text)) {
				mButton.setText(a.getString(R.styleable.EmptyView_empty_button_text));
				mButton.setVisibility(VISIBLE);
			}
			// The TypedArray is recycled once all values are read, as obtainStyledAttributes
			// requires.
			a.recycle();
		}

		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that arrive before a listener is set are ignored.
				if (mOnEmptyButtonClickListener != null) {
					mOnEmptyButtonClickListener.onClick(v);
				}
			}
		});
	}

	public void setOnEmptyButtonClickListener(OnEmptyButtonClickListener listener) {
		mOnEmptyButtonClickListener = listener;
	}

	public interface OnEmptyButtonClickListener {
		void onClick(View v);
	}
}
