/*
 * Row of an order's history: inflates the history item layout and shows a History's added date and
 * comment in its two text views.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.History;

public class HistoryItemView extends LinearLayout {

    private TextView mTextViewTime;
    private TextView mTextViewStatus;

    public HistoryItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Each call replaces both texts, so a row can be refilled with another History.
     */
    public void setHistory(History history){
        mTextViewTime.setText(history.getDataAdded());
        mTextViewStatus.setText(history.getComment());
    }


    private void init(){
        View.inflate(getContext() , R.layout.layout_order_detail_history_item , this);
        mTextViewTime = (TextView) findViewById(R.id.text_view_order_detail_histroy_time);
        mTextViewStatus = (TextView) findViewById(R.id.text_view_order_detail_histroy_status);
    }

}
