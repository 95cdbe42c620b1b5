/*
 * Shows a popup dialog with two text lines and two buttons, filled from the arguments once the
 * activity is created. newInstance stores the two messages in the arguments and the click listener
 * in a static field, so the listener is shared by all instances and each newInstance call replaces
 * it. Both buttons forward to that listener with the dialog and the clicked view, so the listener
 * tells left from right by the view.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.listeners.OnCustomDialogFragmentClickListener;

public class CustomDialogFragment extends DialogFragment {

    public TextView contentOne;
    String mLeftButtonText;
    String mRightButtonText;
    TextView contentTwo;

    static OnCustomDialogFragmentClickListener listener;

    String contentOneString;
    String contentTwoString;

    Button leftButton;
    Button rightButton;

    static CustomDialogFragment newInstance(String messageOne, String messageTwo, OnCustomDialogFragmentClickListener onClickListener) {
        CustomDialogFragment f = new CustomDialogFragment();

        Bundle b = new Bundle();
        b.putString("messageOne", messageOne);
        b.putString("messageTwo", messageTwo);
        listener = onClickListener;

        f.setArguments(b);

        return f;
    }

    /**
     * The dialog exists only from onCreateDialog on, which runs after onCreate, so its content is
     * set here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setContentView(R.layout.dialog_pop_up);
        initView();
        initContent();
    }

    /**
     * Must run before initContent, which uses these fields.
     */
    public void initView() {
        contentOne = (TextView) getDialog().findViewById(R.id.text_view_in_dialog_one);
        contentTwo = (TextView) getDialog().findViewById(R.id.text_view_in_dialog_two);
        leftButton = (Button) getDialog().findViewById(R.id.btn_dialog_left);
        rightButton = (Button) getDialog().findViewById(R.id.btn_dialog_right);
    }

    public void initContent() {
        contentOneString = getArguments().getString("messageOne");
        contentTwoString = getArguments().getString("messageTwo");
        // An empty message leaves the layout's own text in place; a null message still reaches
        // setText.
        if (!("".equals(contentOneString))) {
            contentOne.setText(contentOneString);
        }
        if (!("".equals(contentTwoString))) {
            contentTwo.setText(contentTwoString);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing here.
                if (listener != null) {
                    listener.onClick(CustomDialogFragment.this, v);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialogFragment.this, v);
                }
            }
        });
    }
}
