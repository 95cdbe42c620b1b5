package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** The receipt-confirmed screen, reached from a shipped order's details. */
public class TransactionResultActivityTest extends MallTestCase {

    @Test
    public void confirmedReceiptShowsTheResultAndLeadsToEvaluation() {
        logInSampleCustomer();
        TrtApp.api().addCart(109, new HashMap<String, String>(), 1, 0);
        TrtApp.api().postShippingAddress(1);
        TrtApp.api().postShippingMethod("flat.flat");
        TrtApp.api().postConfirm(1);
        server.setOrderStatus(100001, 19);
        Intent intent = new Intent(TrtApp.context(), OrderDetailsActivity.class).putExtra("order_id", "100001");
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        Button receive = details.findViewById(R.id.button_order_detail_right);
        waitUntil("the shipped order", () -> receive.getText().toString().equals("确认收货"));

        receive.performClick();
        waitUntil("the receipt confirmed", details::isFinishing);
        TransactionResultActivity result = follow(details, TransactionResultActivity.class);
        assertEquals("交易成功，感谢您的购买！", ((TextView) result.findViewById(R.id.transcation_result)).getText().toString());
        assertEquals("21", TrtApp.api().getOrderDetail(100001).getOrderStatusId());

        result.onEvaluateClick(null);
        EvaluateActivity evaluate = follow(result, EvaluateActivity.class);
        Bundle bundle = evaluate.getIntent().getBundleExtra("bundle");
        assertEquals("100001", bundle.getString("order_id"));
        assertEquals(((MyOrder) bundle.getSerializable("order")).getProducts().size(), 1);
    }
}
