package com.ralnetix.mall.activities;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderLogisticsActivityTest extends MallTestCase {

    /** Job 6: the two screens of another version open and show their sample data; the courier's number opens the dialer. */
    @Test
    public void oldLogisticsAndDrawbackScreensOpen() {
        OrderLogisticsActivity logistics = Robolectric.buildActivity(OrderLogisticsActivity.class).setup().get();
        assertFalse(logistics.isFinishing());
        assertEquals("23456789", ((TextView) logistics.findViewById(R.id.order_id)).getText().toString());
        // the courier's number, tapped, opens the dialer on it, which needs no call permission
        TextView info = logistics.findViewById(R.id.logistics_info);
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        Intent dial = shadowOf(logistics).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13000000000", dial.getAction() + " " + dial.getDataString());

        ApplicationDrawbackAc drawback = Robolectric.buildActivity(ApplicationDrawbackAc.class).setup().get();
        assertFalse(drawback.isFinishing());
        assertTrue(((CheckBox) drawback.findViewById(R.id.salesreturn_checkbox)).isChecked());
    }
}
