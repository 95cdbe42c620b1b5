/*
 * Click callback that receives both the confirm voucher dialog and the view clicked inside it.
 */
package com.ralnetix.mall.listeners;

import android.view.View;

import com.ralnetix.mall.components.ConfirmVoucherDialog;

/**
 * 选择礼品卡dialog点击
 */
public interface OnSelectVoucherDialogClickListener {
    void onClick(ConfirmVoucherDialog dialog, View view);
}
