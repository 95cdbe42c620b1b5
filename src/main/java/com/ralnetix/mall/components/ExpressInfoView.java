/*
 * One entry of a logistics timeline: the constructor inflates the item layout, fills in the time
 * and text from the ExpressInfo, and styles the connecting lines from a position marker.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.ExpressInfo;

public class ExpressInfoView extends LinearLayout{

    private TextView mTextViewContext;
    private TextView mTextViewTime;
    private View mViewTopLine;
    private View mViewBottomLine;
    private ImageView mImageViewStatus;
    private ExpressInfo mExpressInfo;
    /**
     * -1 marks the first entry and 1000 the last; any other value keeps the layout's own line and
     * status styling.
     */
    private int isStart;

    public ExpressInfoView(Context context , ExpressInfo expressInfo,int isStart) {
        super(context);
        mExpressInfo = expressInfo;
        this.isStart = isStart;
        init();
        // Has to follow init, since setValues uses the views that init finds.
        setValues();
    }

    private void setValues() {
        if(isStart == -1){
            // The first entry gets the double-stroke status background and a transparent line
            // above it; the last entry gets a transparent line below it.
            mImageViewStatus.setBackgroundResource(R.drawable.bg_stroke_double);
            mViewTopLine.setBackgroundColor(0x00000000);
        }
        if(isStart == 1000){
            mViewBottomLine.setBackgroundColor(0x00000000);
        }
        mTextViewTime.setText(mExpressInfo.getTime());
        mTextViewContext.setText(mExpressInfo.getContext());
    }

    private void init() {

        inflate(getContext() , R.layout.layout_logistics_address_info_simp_item, this);

        mTextViewContext = (TextView) findViewById(R.id.text_view_logistics_info_context);
        mTextViewTime = (TextView) findViewById(R.id.text_view_logistics_info_time);

        mViewTopLine = findViewById(R.id.view_line_top);
        mViewBottomLine = findViewById(R.id.view_line_buttom);
        mImageViewStatus = (ImageView)findViewById(R.id.image_view_logistics_detail_status);
    }
}
