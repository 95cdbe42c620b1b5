/*
 * Runs SplashActivity twice. On a first start it must obtain a session, save it to the account
 * prefs, open the guide and finish itself. Once the guide flag is off it must go straight home.
 * Each test idles the main looper for two seconds so the splash's delayed step runs before the
 * next screen is checked.
 */
package com.ralnetix.mall.activities;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.CachePrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: a session got and saved, then the guide on a first run and the home screen after it. */
public class SplashActivityTest extends MallTestCase {

    @Test
    public void firstStartShowsTheGuideWhichLeadsHomeAndTurnsItselfOff() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The session request can finish after the idle, so the test waits for it before comparing
        // it with the saved copy.
        waitUntil("a session", TrtApp::isSession);
        assertEquals(TrtApp.getSession(), AccountPrefsUtils.getSession());
        GuideActivity guide = follow(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());

        // Pressing start must both open home and clear the show-guide flag, the same flag the
        // second test turns off by hand.
        guide.findViewById(R.id.btn_guide_start).performClick();
        follow(guide, HomeActivity.class);
        assertFalse(CachePrefsUtils.isShowStartupGuide());
    }

    @Test
    public void laterStartsGoStraightHome() {
        CachePrefsUtils.saveShowStartupGuide(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow(splash, HomeActivity.class);
    }
}
