/*
 * Tests the coupon screen for the two values of its origin extra. From mine it lists the
 * customer's unused and expired coupons in separate containers and hides the register-only
 * actions. From register it shows a new customer's coupons and a use-now action that goes home.
 * open waits for at least one unused coupon, and names reads the coupon names from a given
 * container. The no-coupons test builds the screen itself and waits for a toast instead.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.utils.AccountPrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCouponsActivityTest extends MallTestCase {

    @Test
    public void fromTheMineTabShowsTheCustomersUnusedAndExpiredCoupons() {
        logInSampleCustomer();
        MyCouponsActivity coupons = open("mine");

        // Unused and expired coupons land in separate containers, and each is read in row order.
        assertEquals(Arrays.asList("新人专享10元券", "满999减100"), names(coupons, R.id.linear_layout_coupons_container));
        assertEquals(Arrays.asList("过期10元券"), names(coupons, R.id.linear_layout_coupons_expired_container));
        // The block of register-only actions stays hidden when the screen is opened from the Mine
        // tab.
        assertEquals(View.GONE, coupons.findViewById(R.id.linear_layout_receive_promotions).getVisibility());
    }

    @Test
    public void afterRegisteringShowsTheNewCustomersCouponsAndUseNowLeadsHome() {
        // A code is requested first so that the test server has one to hand back. The newly
        // registered account is then saved as the current one before the screen opens.
        TrtApp.api().sendSmsCode("13900000001", SMSType.registry);
        AccountPrefsUtils.saveAccount(TrtApp.api().register("13900000001", server.lastSmsCode("13900000001"), "abc123", "abc123", 1));
        MyCouponsActivity coupons = open("register");

        // A newly registered customer gets a different second coupon than the sample customer, and
        // has no expired coupons.
        assertEquals(Arrays.asList("新人专享10元券", "新人满199减25"), names(coupons, R.id.linear_layout_coupons_container));
        assertEquals(0, ((LinearLayout) coupons.findViewById(R.id.linear_layout_coupons_expired_container)).getChildCount());
        LinearLayout promotions = coupons.findViewById(R.id.linear_layout_receive_promotions);
        assertEquals(View.VISIBLE, promotions.getVisibility());

        // The last child of the promotions block is the use-now action; it starts HomeActivity and
        // finishes this screen.
        promotions.getChildAt(promotions.getChildCount() - 1).performClick();
        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void whenTheServerGivesNoCouponsSaysSo() {
        // This test builds the screen directly because open would wait for a coupon row, and none
        // should appear here. No customer is logged in.
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class,
                new Intent().putExtra("origin", "mine")).setup().get();
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("获取优惠券信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) coupons.findViewById(R.id.linear_layout_coupons_container)).getChildCount());
    }

    private static MyCouponsActivity open(String origin) {
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class,
                new Intent().putExtra("origin", origin)).setup().get();
        LinearLayout unused = coupons.findViewById(R.id.linear_layout_coupons_container);
        // Because it waits for at least one unused coupon, open only suits customers who have
        // some.
        waitUntil("the coupons", () -> unused.getChildCount() > 0);
        return coupons;
    }

    private static List<String> names(MyCouponsActivity coupons, int container) {
        LinearLayout list = coupons.findViewById(container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a text_view_coupon_name, and the names are returned in row order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_coupon_name)).getText().toString());
        }
        return names;
    }
}
