/*
 * Checks the index tab end to end. Once the banner pager, middle ads, topics and flash-sale
 * products are filled, each section's tap is checked by the intent it starts. A second test sorts
 * banners with IndexFragment's BannerComparator directly. The lines helper flattens the visible
 * text of a view tree into one string, one TextView per line, and CategoryFragmentTest reuses it.
 */
package com.ralnetix.mall.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.ProductDetailActivity;
import com.ralnetix.mall.activities.ProductsByTagActivity;
import com.ralnetix.mall.activities.WebViewActivity;
import com.ralnetix.mall.components.IndexCategoryItemView;
import com.ralnetix.mall.components.LinearLayoutForListView;
import com.ralnetix.mall.model.HomePageBanner;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.app.TrtApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home index tab (tab 0 of HomeActivity) against the stand-in server's home page data. */
public class IndexFragmentTest extends MallTestCase {

    @Test
    public void indexTabShowsBannersIconsAdsFlashSaleAndTopicsAndTheirTapsOpenTheirScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View middle1 = home.findViewById(R.id.middle_image_1);
        ViewPager banners = home.findViewById(R.id.banner_pager);
        ViewGroup topics = home.findViewById(R.id.normal_special_topics_wrap);
        // The sections fill asynchronously, so the test waits until every section the asserts use
        // is filled: five banner pages, the middle ad enabled, two topics and four sale products.
        waitUntil("the home page's data", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 5
                && middle1.isEnabled() && topics.getChildCount() == 2
                && ((ViewGroup) home.findViewById(R.id.today_special_products)).getChildCount() == 4);

        // head banners: sorted by sort_order, the pager starts on the first; a tap opens its link
        assertEquals(0, banners.getCurrentItem());
        // Page views are added after the adapter is set, so the first page's image is polled for.
        waitUntil("the first banner page", () -> banners.findViewById(R.id.image_view) != null);
        // Several pages can be children of the pager at once; bannerPageShown picks the one at the
        // current scroll position.
        View shown = bannerPageShown(banners);
        shown.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/activity/diaper.html", web.getStringExtra("url"));
        assertEquals("母婴狂欢 纸尿裤直降", web.getStringExtra("actionbar_title"));

        // eight quick-category icons in two lines; a tap opens the products of its tag
        LinearLayoutForListView line1 = home.findViewById(R.id.category_line_1);
        LinearLayoutForListView line2 = home.findViewById(R.id.category_line_2);
        assertEquals(4, line1.getChildCount());
        assertEquals(4, line2.getChildCount());
        assertEquals("进口食品", ((TextView) line2.getChildAt(3).findViewById(R.id.type_name)).getText().toString());
        ((IndexCategoryItemView) line1.getChildAt(0)).findViewById(R.id.wrap).performClick();
        // peek keeps the intent queued for follow.
        Intent tag = shadowOf(home).peekNextStartedActivity();
        assertEquals("面膜", tag.getStringExtra("tag"));
        ProductsByTagActivity tagged = follow(home, ProductsByTagActivity.class);
        waitUntil("the tag's products", () -> lines(tagged.getWindow().getDecorView()).contains("SK-II前男友面膜"));

        // middle ads
        middle1.performClick();
        assertEquals("http://127.0.0.1/activity/newcomer.html", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

        // flash sale: its label, a running countdown to the stop (server start + 6 h), its products
        String page = lines(home.getWindow().getDecorView());
        assertTrue(page, page.contains("今日特价"));
        String hours = ((TextView) home.findViewById(R.id.today_left_hour)).getText().toString();
        // The stop is six hours after the server's start, so depending on how much time has passed
        // the hour field reads 05 or 06.
        assertTrue("countdown hours " + hours, hours.equals("05") || hours.equals("06"));
        ViewGroup sale = home.findViewById(R.id.today_special_products);
        sale.getChildAt(0).findViewById(R.id.buy_now_button).performClick();
        assertEquals(109L, shadowOf(home).getNextStartedActivity().getLongExtra("product_id", -1));
        // and tomorrow's preview
        assertTrue(page, page.contains("明日预告"));

        // special topics: label opens the topic's products
        assertTrue(page, page.contains("爆款推荐") && page.contains("新品上市"));
        topics.getChildAt(0).findViewById(R.id.normal_special_topic_label).performClick();
        assertEquals("爆款推荐", shadowOf(home).getNextStartedActivity().getStringExtra("tag"));

        // pull to refresh builds the topics again from a new answer
        View oldTopic = topics.getChildAt(0);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_refresh_layout_index);
        // SwipeRefreshLayout keeps its listener in a private field, read here by reflection so
        // onRefresh can be called without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The old first topic view is kept because the count stays at two; only a different child
        // shows the topics were rebuilt.
        waitUntil("the topics loaded again", () -> topics.getChildCount() == 2 && topics.getChildAt(0) != oldTopic);
        assertNotSame(oldTopic, topics.getChildAt(0));
    }

    @Test
    public void bannersSortBySortOrderThenByTitle() {
        List<HomePageBanner> banners = new ArrayList<>(Arrays.asList(
                banner(2, "b"), banner(1, "z"), banner(2, "a"), banner(10, "c")));
        // BannerComparator is an inner class, so it needs an IndexFragment instance. Input (2,b),
        // (1,z), (2,a), (10,c) sorts sort_order as a number, so 10 comes after 2, and the tie on 2
        // falls back to title, giving 1z 2a 2b 10c.
        Collections.sort(banners, new IndexFragment().new BannerComparator());
        StringBuilder order = new StringBuilder();
        for (HomePageBanner b : banners) {
            order.append(b.getSortOrder()).append(b.getTitle()).append(' ');
        }
        assertEquals("1z 2a 2b 10c ", order.toString());
    }

    private static HomePageBanner banner(int sortOrder, String title) {
        // Builds a banner from JSON holding only sort_order and title, through the app's own
        // mapper.
        return TrtApp.json().deserialize(JsonUtils.getJsonObject(
                "{\"sort_order\":" + sortOrder + ",\"title\":\"" + title + "\"}"), HomePageBanner.class);
    }

    /** The banner page the pager shows: the child at the pager's scroll position. */
    private static View bannerPageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A page is in view when its left edge equals the pager's scroll offset.
            if (child.getLeft() == pager.getScrollX()) {
                return child.findViewById(R.id.image_view);
            }
        }
        throw new AssertionError("no banner page in view");
    }

    static String lines(View view) {
        // A view that is not VISIBLE adds nothing, and neither do its children, since the
        // recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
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
