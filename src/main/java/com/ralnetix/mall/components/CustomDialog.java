/*
 * Two-button pop-up dialog: the constructor only stores the texts and the listener, and onCreate
 * builds the view from dialog_pop_up and then applies them. Both buttons report to the same
 * listener with the clicked view, so the listener tells left from right by that view.
 */
package com.ralnetix.mall.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;

public class CustomDialog extends Dialog{

    String mLeftButtonText;
    String mRightButtonText;
    Button leftButton;
    Button rightButton;
    String contentOneString;
    String contentTwoString;
    TextView contentOne;
    TextView contentTwo;

    OnCustomDialogClickListener listener;

    public CustomDialog(Context context, String title , String leftButtonText , String rightButtonText ,String contentOne,String contentTwo ,OnCustomDialogClickListener onClickListener) {
        super(context);
        mLeftButtonText = leftButtonText;
        mRightButtonText = rightButtonText;
        contentOneString = contentOne;
        contentTwoString = contentTwo;

        // May be null; button clicks are then ignored.
        this.listener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pop_up);
        // Makes the window background transparent, so only the layout's own drawing shows around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // initView has to run first because initContent writes into the views it finds.
        initView();
        initContent();
    }

    private void initView() {
        contentOne = (TextView) findViewById(R.id.text_view_in_dialog_one);
        contentTwo = (TextView) findViewById(R.id.text_view_in_dialog_two);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);

        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, view);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, view);
                }
            }
        });
    }

    private void initContent(){
        contentOne.setText(contentOneString);
        // Only an empty string hides the second line; null passes this check and is set as the
        // text, leaving the line visible but blank.
        if(!"".equals(contentTwoString)){
            contentTwo.setText(contentTwoString);
        }else{
            contentTwo.setVisibility(View.GONE);
        }
        // An empty button text keeps the label defined in the layout.
        if(!"".equals(mLeftButtonText))
            leftButton.setText(mLeftButtonText);
        if(!"".equals(mRightButtonText))
            rightButton.setText(mRightButtonText);
    }
}
