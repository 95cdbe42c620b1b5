/*
 * A RelativeLayout row that shows a label and a content TextView, configured first from XML
 * attributes and then through setters. Constructors given an AttributeSet first copy the styled
 * attributes into the m-fields through initAttrs. Then init inflates the row layout, applies the
 * minimum height, background and focus blocking, pushes those fields into the two TextViews in
 * setViewContent, and installs the click handler. Clicks anywhere on the row reach the
 * OnLayoutClickListener only while the view is enabled. The public setters later act on the
 * content TextView directly and leave the stored fields unchanged.
 */
package com.ralnetix.mall.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.listeners.OnLayoutClickListener;
import com.ralnetix.mall.utils.ViewUtils;

/**
 * 可带分割栏的TextView
 */
public class LabelTextView extends RelativeLayout {
	private String mLabelText;// label text
	private String mContentText;// content text
	private Drawable mRightDrawable;// content right drawable
	private int mLabelMinWidth;// the min width of the label;
	private int mContentGravity = ContentGravity.RIGHT.valueOf();// the content
																	// gravity ,
																	// default
																	// gravity
																	// is right
	private boolean mContentSingleLine = true;// set the content single line or
												// not , default is true
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;

	private OnLayoutClickListener mClickListener;

	private TextView labelView;
	private TextView contentView;

	private Context mContext;

	/**
	 * Maps the two content alignments to the integers that the gravity attribute stores and that
	 * setViewContent compares against.
	 */
	private enum ContentGravity {
		LEFT(0), RIGHT(1);

		private final int gravity;

		private ContentGravity(int gravity) {
			this.gravity = gravity;
		}

		public int valueOf() {
			return this.gravity;
		}

	}

	/**
	 * Without attributes every field keeps its initializer, so label and content start with null
	 * text and the content is aligned right.
	 */
	public LabelTextView(Context context) {
		super(context);
		init(context);
	}

	public LabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before init, because setViewContent inside init copies these
		// fields into the child views; in the other order the XML values would never show.
		initAttrs(attrs);
		init(context);
	}

	public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
		init(context);
	}

	public void setText(String text) {
		contentView.setText(text);
	}

	public void setText(int res) {
		contentView.setText(res);
	}

	/**
	 * set the content text color
	 * 
	 * @param colorId
	 *            the resource id of the text color
	 */
	public void setTextColorResource(int colorId) {
		contentView.setTextColor(ViewUtils.getColor(colorId));
	}

	public void setTextColorsResource(int colorId) {
		contentView.setTextColor(ViewUtils.getColors(colorId));
	}

	/**
	 * set the item click listener
	 * 
	 * @param clickListener
	 *            OnLayoutClickListener
	 */
	public void setOnLayoutClickListener(OnLayoutClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	/**
	 * set the content left image
	 * 
	 * @param image
	 */
	public void setLeftDrawable(Drawable image) {
		// setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so this also clears
		// any right drawable, just as setRightDrawable clears a left one.
		contentView.setCompoundDrawablesWithIntrinsicBounds(image, null, null,
				null);
	}

	/**
	 * set the content right image
	 * 
	 * @param image
	 */
	public void setRightDrawable(Drawable image) {
		contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, image,
				null);
	}

	/**
	 * set the content text display in singleLine or not
	 * 
	 * @param singleLine
	 */
	public void setContentSingle(boolean singleLine) {
		contentView.setSingleLine(singleLine);
	}

	/**
	 * Reads by position within the TextViewWithLabel styleable; index 2 is never read, and each
	 * field is overwritten only when its attribute is present.
	 */
	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.TextViewWithLabel, 0, 0);
			if (typedArray.hasValue(0)) {
				mLabelText = typedArray
						.getString(0);
			}

			if (typedArray.hasValue(1)) {
				mContentText = typedArray
						.getString(1);
			}

			if (typedArray
					.hasValue(3)) {
				mRightDrawable = typedArray
						.getDrawable(3);
			}

			if (typedArray
					.hasValue(4)) {
				mLabelMinWidth = typedArray
						.getDimensionPixelOffset(
								4, 0);
			}

			if (typedArray
					.hasValue(5)) {
				mContentGravity = typedArray
						.getInt(5,
								ContentGravity.RIGHT.valueOf());
			}

			if (typedArray
					.hasValue(6)) {
				mContentSingleLine = typedArray
						.getBoolean(
								6,
								true);
			}

			if (typedArray.hasValue(7)) {
				mPaddingTop = typedArray
						.getDimensionPixelOffset(
								7, 0);
			}

			if (typedArray.hasValue(8)) {
				mPaddingBottom = typedArray
						.getDimensionPixelOffset(
								8, 0);
			}

			typedArray.recycle();
		}
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.layout_label_textview, this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setMinimumHeight(ViewUtils
				.getDimensionPixelSize(R.dimen.normal_row_height));
		setLayoutParams(params);
		// set the layout focus in the top layout,don't distribute the the focus
		// to the child view
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setBackgroundResource(R.drawable.divider_normal_bottom);

		initView();
		setViewContent();
		registerListener();
		// Padding is applied last and takes only the attribute values, so horizontal padding is
		// always zero and any padding the background drawable brought is overridden.
		setPadding(0, mPaddingTop, 0, mPaddingBottom);
	}

	private void initView() {
		labelView = (TextView) findViewById(R.id.label);
		contentView = (TextView) findViewById(R.id.content);
	}

	/**
	 * The annotation covers RelativeLayout.LayoutParams.removeRule, which needs API 17 and is
	 * called in the left-aligned case.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setViewContent() {
		// set label content
		labelView.setText(mLabelText);
		if (mLabelMinWidth > 0) {
			labelView.setMinWidth(mLabelMinWidth);
		}

		// set text content and gravity
		contentView.setText(mContentText);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView
				.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Any gravity other than LEFT's 0 counts as right; for example, an attribute value of 5
		// aligns the content to the parent's right edge.
		if (mContentGravity == ContentGravity.LEFT.valueOf()) {
			params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		contentView.setLayoutParams(params);

		contentView.setSingleLine(mContentSingleLine);
		// set content right icon
		this.setRightDrawable(mRightDrawable);
	}

	private void registerListener() {
		setClickable(true);
		setFocusable(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled row swallows the click, and a null listener makes the click a no-op.
				if (isEnabled()) {
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			}
		});
	}
}
