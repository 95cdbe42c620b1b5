/*
 * Checks the category tab of HomeActivity: the level-one sidebar, the level-two list it loads, the
 * level-three grid inside a level-two row, and the product list a grid cell opens. The second test
 * queues background tasks on a PausedExecutorService so sidebar taps overtake each other's
 * requests. It checks that a late answer for an earlier tap never replaces the level two of the
 * last tap.
 */
package com.ralnetix.mall.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CategoryProductListActivity;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category tab (tab 1 of HomeActivity) against the stand-in server's category tree. */
public class CategoryFragmentTest extends MallTestCase {

    @Test
    public void categoryTabLeadsFromLevelOneThroughLevelTwoAndThreeToTheCategorysProducts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The tab's fragment is created after the tab switch, so its views are polled for rather
        // than read at once.
        waitUntil("the category tab", () -> home.findViewById(R.id.list_view_category_bar) != null);
        ListView levelOne = home.findViewById(R.id.list_view_category_bar);
        ViewGroup levelTwo = home.findViewById(R.id.sub_category_list);
        // Three level-one rows and the first one's two level-two rows must all be present before
        // any tap.
        waitUntil("level 1 and the first one's level 2", () -> levelOne.getChildCount() == 3 && levelTwo.getChildCount() == 2);
        assertEquals("护肤", name(levelTwo.getChildAt(0)));

        // choosing 母婴用品 loads its level 2 and makes the top image open its link
        levelOne.getChildAt(1).findViewById(R.id.left_category).performClick();
        waitUntil("母婴用品's level 2", () -> levelTwo.getChildCount() == 2 && name(levelTwo.getChildAt(0)).equals("纸尿裤"));
        assertEquals("奶粉辅食", name(levelTwo.getChildAt(1)));
        // The top image's intent carries the chosen level-one name as the action bar title.
        home.findViewById(R.id.image_view_sub_category_top).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("母婴用品", web.getStringExtra("actionbar_title"));

        // a level-2 row opens its level-3 grid; a cell opens that category's products
        View diapers = levelTwo.getChildAt(0);
        // Tapping the row expands it in place: the grid shows and the other level-three view stays
        // gone.
        diapers.findViewById(R.id.sub_category).performClick();
        GridView levelThree = diapers.findViewById(R.id.grid_view_category_level_three);
        assertEquals(View.VISIBLE, levelThree.getVisibility());
        assertEquals(View.GONE, diapers.findViewById(R.id.recyclerView_category_level_three).getVisibility());
        assertEquals(2, levelThree.getAdapter().getCount());
        View cell = levelThree.getAdapter().getView(0, null, levelThree);
        // Cell 0 is category 211, whose id goes on the intent as category_id.
        cell.findViewById(R.id.linear_layout_category_level_three).performClick();
        // peek leaves the intent queued, so follow can still take it.
        Intent list = shadowOf(home).peekNextStartedActivity();
        assertEquals(211L, list.getLongExtra("category_id", -1));
        CategoryProductListActivity products = follow(home, CategoryProductListActivity.class);
        // Reuses IndexFragmentTest.lines, which reads only visible text.
        waitUntil("category 211's products", () -> IndexFragmentTest.lines(products.getWindow().getDecorView()).contains("花王妙而舒纸尿裤 L54片"));
    }

    @Test
    public void aSidebarTapDropsTheLevelTwoRequestOfTheTapBefore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitUntil("the category tab", () -> home.findViewById(R.id.list_view_category_bar) != null);
        ListView levelOne = home.findViewById(R.id.list_view_category_bar);
        ViewGroup levelTwo = home.findViewById(R.id.sub_category_list);
        waitUntil("level 1 and the first one's level 2", () -> levelOne.getChildCount() == 3 && levelTwo.getChildCount() == 2);

        // The requests wait until the test runs them: 母婴用品, then 食品保健 before 母婴用品's ran,
        // then 母婴用品 again before 食品保健's ran. Only the last one's level 2 is ever shown.
        PausedExecutorService requests = new PausedExecutorService();
        // From here on every AsyncTask waits on this executor instead of running, so the three
        // taps below leave three requests waiting.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        levelOne.getChildAt(1).findViewById(R.id.left_category).performClick();
        levelOne.getChildAt(2).findViewById(R.id.left_category).performClick();
        // Idling after two taps lets the work they posted run before the third tap.
        shadowOf(getMainLooper()).idle();
        levelOne.getChildAt(1).findViewById(R.id.left_category).performClick();
        // Requests run one at a time in the order they were queued, with an idle after each so its
        // result reaches the UI. After every step the text 进口零食 must not be showing.
        while (requests.runNext()) {
            shadowOf(getMainLooper()).idle();
            assertFalse(texts(levelTwo), texts(levelTwo).contains("进口零食"));
        }
        // Once all three have run, the list shows 母婴用品's level two, the level two of the last tap.
        assertEquals("纸尿裤", name(levelTwo.getChildAt(0)));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }
}
