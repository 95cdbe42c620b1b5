/*
 * A ViewGroup that flows its visible children left to right and wraps them onto a new row when the
 * next child would pass the right padding edge. onMeasure counts rows into mRow, caches the
 * tallest child height in mItemHeight, then re-measures every child to exactly that height.
 * onLayout and the dividers drawn in dispatchDraw rely on those two cached values, so they hold
 * only after a measure pass. Spacing, item background and divider look come from styled
 * attributes.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetix.mall.R;

public class PredicateLayout extends ViewGroup {

	public static final int DEFAULT_ITEM_BG = android.R.color.transparent;
	public static final int DEFAULT_ROW_DIVIDER_COLOR = android.R.color.darker_gray;
	public static final int DEFAULT_ROW_DIVIDER_HEIGHT = 1;

	private static final int DEFAULT_COLUMN_LEFT_SPACE = 0; 
	private static final int DEFAULT_COLUMN_RIGHT_SPACE = 0;
	private static final int DEFAULT_ROW_TOP_SPACE = 0;
	private static final int DEFAULT_ROW_BOTTOM_SPACE = 0;
	
	private int mRow = 0;
	private int mItemHeight;
	
	private int mRowTopSpace;
	private int mRowBottomSpace;
	private int mColumnLeftSpace;
	private int mColumnRightSpace;
	private int itemBgRes;
	private int rowDividerColor;
	private float rowDividerHeight;

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray sAttrs = context.obtainStyledAttributes(attrs, R.styleable.PredicateLayout);
		// Attributes are read by index: 0 and 1 are column spaces, 2 and 3 row spaces, 4 the item
		// background, 5 the divider color and 6 the divider height.
		mRowTopSpace = sAttrs.getDimensionPixelSize(2, DEFAULT_ROW_TOP_SPACE);
		mRowBottomSpace = sAttrs.getDimensionPixelSize(3, DEFAULT_ROW_BOTTOM_SPACE);
		mColumnLeftSpace = sAttrs.getDimensionPixelSize(0, DEFAULT_COLUMN_LEFT_SPACE);
		mColumnRightSpace = sAttrs.getDimensionPixelSize(1, DEFAULT_COLUMN_RIGHT_SPACE);
		itemBgRes = sAttrs.getResourceId(4, DEFAULT_ITEM_BG);
		rowDividerColor = sAttrs.getColor(5, DEFAULT_ROW_DIVIDER_COLOR);
		rowDividerHeight = sAttrs.getDimension(6, DEFAULT_ROW_DIVIDER_HEIGHT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);

		int count = getChildCount();
		if(count == 0){
			setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxItemHeight = 0;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		// first step,calculate the max item height
		mRow = 1;
		boolean isFirstItem = true;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
				final int childw = child.getMeasuredWidth();
				maxItemHeight = Math.max(maxItemHeight, child.getMeasuredHeight());
				// A child that would end past the content width starts a new row; for example,
				// with width 300, no padding or spacing and children 120 wide, the third child at
				// 240 + 120 wraps.
				if (xpos + childw > getPaddingLeft() + width) {
					xpos = getPaddingLeft();
					ypos += maxItemHeight;
					mRow++;
					isFirstItem = true;
				}
				// When an item background is set, it goes to every child except the first one of
				// each row.
				if(itemBgRes != android.R.color.transparent) {
					if(isFirstItem) {
						isFirstItem = false;
					} else {
						child.setBackgroundResource(itemBgRes);
					}
				}
				// Measure advances by left space + width + right space, and onLayout adds the same
				// total per child, so at the measured width both passes wrap at the same children.
				xpos += (mColumnLeftSpace + childw + mColumnRightSpace);
			}
		}
		
		//cache the max item height
		mItemHeight = maxItemHeight;
		// onLayout gives every row this final height, also rows above a taller child.
		ypos = getPaddingTop() + (mRow - 1) * maxItemHeight;

		// second step,reset the height to mItemHeight for every child
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Height is now fixed to the tallest child, so every cell across all rows has one
				// height.
				child.measure(MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			}
		}
		
		//set the total view height 
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Content height is rows × tallest child taken from ypos; for example, 3 rows of 40
			// with no top padding give 80 + 40 = 120. AT_MOST caps it at the available height,
			// EXACTLY keeps the spec size, and mRow × (top + bottom row space) is added in every
			// mode.
			height = ypos + maxItemHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			if (ypos + maxItemHeight < height) {
				height = ypos + maxItemHeight;
			}
		}
		// The measured width is the spec size, horizontal padding included.
		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + mRow * (mRowTopSpace + mRowBottomSpace));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Dividers are drawn before the children, so the children paint over them.
		drawRowDivider(canvas);
		super.dispatchDraw(canvas);
	}
	
	private void drawRowDivider(Canvas canvas) {
		if (rowDividerHeight != 0) {
			Paint paint = new Paint();
			paint.setStrokeWidth(rowDividerHeight);
			paint.setColor(rowDividerColor);
			paint.setStyle(Paint.Style.STROKE);
			// Each row takes mItemHeight plus its top and bottom space; for example, 40 + 4 + 4
			// gives lines at y = 48 and 96 for three rows, with no padding added.
			int lineHeight = mItemHeight + mRowTopSpace + mRowBottomSpace;
		    for (int i = 1; i < mRow; i++) {
		    	canvas.drawLine(0, lineHeight * i, getWidth(), lineHeight * i, paint);
		    }
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(1, 1);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ViewGroup.LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = (r - l);
		int xpos = getPaddingLeft();
		// The first row starts one top space down, and each wrap moves down one item height plus
		// the bottom and top space.
		int ypos = getPaddingTop() + mRowTopSpace;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childw = child.getMeasuredWidth();
				if (xpos + childw > width - getPaddingRight()) {
					xpos = getPaddingLeft();
					ypos += mItemHeight;
					ypos += mRowTopSpace + mRowBottomSpace;
				}
				xpos += mColumnRightSpace;
				child.layout(xpos, ypos, xpos + childw, ypos + mItemHeight);
				xpos += (mColumnLeftSpace + childw);
			}
		}
	}
}
