/*
 * Grid view that, when expand-fully is on, sets its own height in onDraw so that every row shows
 * at once, and recomputes that height only when the item count changes.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandFullyGridView extends GridView{
    private ViewGroup.LayoutParams params;
    private int old_count;
    private boolean isExpandFully = false;

    public ExpandFullyGridView(Context context) {
        super(context);
    }

    public ExpandFullyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandFullyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpandFully(boolean isExpandFully){
        this.isExpandFully = isExpandFully;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.setVerticalSpacing(this.getVerticalSpacing());
        if(isExpandFully){
            try {
                // old_count starts at 0, so with no items nothing is recomputed.
                if (this.getCount() != old_count){
                    old_count = this.getCount();
                    params = this.getLayoutParams();
                    int len = 0;
                    final int numColumns = this.getNumColumns();
                    // The row count is items divided by columns, rounded up: 7 items in 3 columns
                    // give 3 rows.
                    if (this.getCount() % numColumns == 0){
                        len = this.getCount()/this.getNumColumns();
                    }else{
                        len = this.getCount()/this.getNumColumns() + 1;
                    }
                    params.height = 0;
                    for (int i = 0; i < len; i++) {
                        // Every row takes the first child's height plus the vertical spacing; 3
                        // rows with a 100 px child and 8 px spacing give 3 * 108 + 10 = 334.
                        params.height = params.height + (old_count > 0 ? this.getChildAt(0).getHeight() + this.getVerticalSpacing() : 0);
                    }
                    params.height += 10;
                    this.setLayoutParams(params);
                }
            } catch (Exception e) {
            }
        }
        super.onDraw(canvas);
    }
}
