/*
 * Wraps Toast and AlertDialog. dialogCustom builds a dialog that has only the buttons whose text
 * is given. clickListener wraps each button's handler so that the caller's single listener learns
 * which button was pressed from its fixed source code.
 */
package com.ralnetix.mall.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogUtil {

    /**
     * source: -5 positive, -6 neutral, -7 negative.
     */
    public interface DialogOnClickListener {
        /**
         * whichButton is the platform's button constant. source is the -5/-6/-7 code that
         * dialogCustom attached to the button.
         */
        void onDialogClick(DialogInterface dialog, int whichButton, int source);
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 按钮文字为 null 时不显示该按钮
     */
    public static AlertDialog dialogCustom(Context context, String title, String message,
            String positive, String neutral, String negative, final DialogOnClickListener listener) {
        // The title is set even when it is null. The dialog is only created here and not shown, so
        // the caller calls show().
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, clickListener(listener, -5));
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, clickListener(listener, -6));
        }
        if (negative != null) {
            builder.setNegativeButton(negative, clickListener(listener, -7));
        }
        return builder.create();
    }

    private static DialogInterface.OnClickListener clickListener(final DialogOnClickListener listener,
            final int source) {
        // Each button gets its own wrapper, which is how the shared listener can tell the buttons
        // apart by source.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDialogClick(dialog, which, source);
            }
        };
    }
}
