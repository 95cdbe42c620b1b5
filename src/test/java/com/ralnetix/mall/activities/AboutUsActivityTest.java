/*
 * From the Mine tab of a logged-in home screen, opens the About screen and checks two things. The
 * logo shows the version toast only on the sixth tap. The hotline's dialog cancels with its left
 * button and launches an ACTION_DIAL intent with its right button.
 */
package com.ralnetix.mall.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends MallTestCase {

    /** From the Mine tab: the version shows on the sixth quick logo tap; the hotline asks, then calls. */
    @Test
    public void logoTapsShowTheVersionAndTheHotlineCallsAfterItsDialog() {
        // The account is saved before HomeActivity is built, so the home screen starts with a
        // session.
        logInSampleCustomer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The looper is idled so the tab switch and the fragment creation run before its views are
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.relative_layout_mine_about_us).performClick();
        AboutUsActivity about = follow(home, AboutUsActivity.class);

        // Toasts from earlier in the test run are cleared, so the null check below only sees
        // toasts from the logo taps.
        ShadowToast.reset();
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.image_view_logo).performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.image_view_logo).performClick();
        assertEquals("1.0.4", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.text_view_about_us_tel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(dialog.isShowing());
        // peekNextStartedActivity does not consume the intent, so a dial started by the left
        // button would still be found here.
        assertNull(shadowOf(about).peekNextStartedActivity());
        about.findViewById(R.id.text_view_about_us_tel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        // The dial intent's URI is "tel:" followed by the hotline string resource.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + about.getString(R.string.hotline_tel), call.getDataString());
    }
}
