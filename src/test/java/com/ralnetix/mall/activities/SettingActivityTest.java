/*
 * Drives the settings screen as a logged-in user reaches it from the home screen's fourth tab,
 * then checks the push switch, the three navigation rows and logout in one test. The push switch
 * is checked on two screens: the first SettingActivity turns push on, and a second one built from
 * scratch must read that saved status and turn it off. Logout is checked in two places: locally,
 * by the cleared login flag, and on the server, by restoring the old session and asking whether it
 * still counts.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends MallTestCase {

    /** From the Mine tab's settings icon: push on/off, the rows' screens, and logout. */
    @Test
    public void settingsSwitchPushOpenTheirScreensAndLogOut() {
        // The settings rows and logout need a logged-in user, and the session made here is the one
        // logout later ends.
        logInSampleCustomer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Switching tabs posts work to the main looper; idling runs it so the Mine tab's views,
        // including the settings icon, exist before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.image_view_mine_setting).performClick();
        SettingActivity setting = follow(home, SettingActivity.class);
        assertEquals(setting.getString(R.string.current_version_setting) + "1.0.4",
                ((TextView) setting.findViewById(R.id.text_view_setting_current_version)).getText().toString());

        CheckBox push = setting.findViewById(R.id.checkbox_setting_push_switch);
        // Push starts off, so the first click turns it on.
        assertFalse(push.isChecked());
        push.performClick();
        // Idle so the work the click posted is done before the agent and the prefs are read.
        shadowOf(getMainLooper()).idle();
        assertTrue(PushAgent.getInstance(setting).isEnabled());
        assertTrue(AccountPrefsUtils.getPushStatus());
        // A second SettingActivity built from scratch can only get its checkbox state from the
        // saved push status, not from the first screen's view state.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox pushAgain = again.findViewById(R.id.checkbox_setting_push_switch);
        assertTrue(pushAgain.isChecked());
        pushAgain.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(PushAgent.getInstance(again).isEnabled());
        assertFalse(AccountPrefsUtils.getPushStatus());

        // getNextStartedActivity also takes the intent off the shadow's queue, so each row's check
        // sees only the intent its own click started.
        setting.findViewById(R.id.relative_layout_setting_change_password).performClick();
        Intent change = shadowOf(setting).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("setting", change.getStringExtra("origin"));
        setting.findViewById(R.id.relative_layout_setting_improve_personal_info).performClick();
        assertEquals(ImprovePersonalInfoActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.relative_layout_setting_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // The session is kept before logout clears it locally, so it can be put back below only to
        // ask the server about it.
        String session = TrtApp.getSession();
        setting.findViewById(R.id.relative_layout_setting_logout).performClick();
        // Logout finishes asynchronously, so the test polls with peek, which leaves the intent
        // queued for the assert below.
        waitUntil("the login screen", () -> shadowOf(setting).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TrtApp.isLogin());
        // With the old session restored, checkUser must answer success false: logout ended the
        // session on the server as well as forgetting it locally.
        TrtApp.setSession(session);
        assertFalse("the server ended the session",
                JsonUtils.getBoolean(JsonUtils.getJsonObject(TrtApp.api().checkUser().getBody()), "success", false));
    }
}
