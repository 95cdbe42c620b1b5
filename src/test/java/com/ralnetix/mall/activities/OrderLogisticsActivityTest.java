package com.ralnetix.mall.activities;

import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderLogisticsActivityTest extends MallTestCase {

    /** Job 6: the two screens of another version open and show their sample data. */
    @Test
    public void oldLogisticsAndDrawbackScreensOpen() {
        OrderLogisticsActivity logistics = Robolectric.buildActivity(OrderLogisticsActivity.class).setup().get();
        assertFalse(logistics.isFinishing());
        assertEquals("23456789", ((TextView) logistics.findViewById(R.id.order_id)).getText().toString());

        ApplicationDrawbackAc drawback = Robolectric.buildActivity(ApplicationDrawbackAc.class).setup().get();
        assertFalse(drawback.isFinishing());
        assertTrue(((CheckBox) drawback.findViewById(R.id.salesreturn_checkbox)).isChecked());
    }
}
