/*
 * Stand-in for the Alipay payment SDK (a payment service, not to be had here). pay() answers in
 * the SDK's result format and says the order was not paid (resultStatus 6001, the payer left).
 * Only a test's own call to answerPaidForTest(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public String pay(String orderInfo) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
