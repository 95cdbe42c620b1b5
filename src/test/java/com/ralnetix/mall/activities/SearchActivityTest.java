/*
 * Searches for a word and checks the result list's product names in order. It then reopens search
 * to check that the history survived into a new activity instance, that a history row searches
 * again, and that the second row clears the list. `productNames` reads the names shown in the
 * RecyclerView.
 */
package com.ralnetix.mall.activities;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Search: the box opens the matching products, the history keeps the searches, searches them again and clears. */
public class SearchActivityTest extends MallTestCase {

    @Test
    public void searchShowsMatchingProductsAndTheHistoryKeepsItUntilCleared() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = search.findViewById(R.id.search_history_list);
        // A new activity starts with no history rows.
        assertEquals("no history yet", 0, history.getChildCount());

        ((TextView) search.findViewById(R.id.search_input)).setText("面膜");
        search.findViewById(R.id.btn_search).performClick();
        SearchResultActivity result = follow(search, SearchResultActivity.class);
        RecyclerView list = result.findViewById(R.id.recyclerView);
        // Results load asynchronously; the wait ends at the first non-empty list and the exact
        // order is asserted next.
        waitUntil("the matching products", () -> !productNames(list).isEmpty());
        assertEquals(Arrays.asList("SK-II前男友面膜 10片", "美迪惠尔针剂水库面膜 10片", "JAYJUN水光樱花面膜 10片"), productNames(list));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup rows = again.findViewById(R.id.search_history_list);
        // One search gives two rows: the search word first, then the row that clears the history.
        assertEquals(2, rows.getChildCount());
        assertEquals("面膜", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("面膜", follow(again, SearchResultActivity.class).getIntent().getStringExtra("search_key"));
        rows.getChildAt(1).performClick();
        // Clicking the second row empties the same history list in place.
        assertEquals("cleared", 0, rows.getChildCount());
    }
}
