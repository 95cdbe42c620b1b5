/*
 * Runs the app end to end under Robolectric against the test server whose base URL MallTestCase
 * sets. It launches SplashActivity and advances the main looper's clock, then uses follow to start
 * each activity that the previous one launched. It taps through the guide and polls with waitUntil
 * until the home page text appears. Finally show prints the visible texts found by lines and draws
 * the decor view into a PNG file.
 */
package com.ralnetix.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.mall.activities.GuideActivity;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server and the app under Robolectric, from the launcher's
 * SplashActivity past the splash delay, through the guide of a first run, to the home screen, whose
 * texts it prints and whose picture it writes to target/home.png. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends MallTestCase {

    @Test
    public void start() throws IOException {
        System.out.println("Stand-in server: " + server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves Robolectric's looper clock forward by two seconds, so the splash's delayed
        // start of the next activity runs without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        GuideActivity guide = follow(splash, GuideActivity.class);
        guide.findViewById(R.id.btn_guide_start).performClick();
        HomeActivity home = follow(guide, HomeActivity.class);
        // The home data comes from the server in the background, so the main looper is pumped
        // until the expected text appears or 15 seconds pass.
        waitUntil("the home page's data", () -> lines(home.getWindow().getDecorView()).contains("今日特价"));
        // An extra second of looper time lets posted layout and image work settle before the
        // picture is taken.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The path can be changed with the start.png system property.
        show(home, System.getProperty("start.png", "target/home.png"));
    }

    private static void show(Activity activity, String png) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:\n" + lines(root));
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes the drawing
        // render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }

    private static String lines(View view) {
        // A GONE or INVISIBLE view is skipped along with its whole subtree. The rest is walked
        // depth first with one text per line.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(lines(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
