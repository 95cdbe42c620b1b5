/*
 * Builds the return form with no login, checks the label of its online service link, and checks
 * that tapping the link starts WebViewActivity with the service's url.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyReturnActivityTest extends MallTestCase {

    /** Job 5: the return form points to the online service, which opens in the web view. */
    @Test
    public void showsTheFormAndOpensTheOnlineService() {
        ApplyReturnActivity apply = Robolectric.buildActivity(ApplyReturnActivity.class).setup().get();
        TextView online = (TextView) apply.findViewById(R.id.text_view_apply_return_online_service);
        assertEquals("在线客服", online.getText().toString());

        online.performClick();
        Intent web = shadowOf(apply).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only part of the url is checked, not the whole address.
        assertTrue(web.getStringExtra("url").contains("live800"));
    }
}
