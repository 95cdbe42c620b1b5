package com.ralnetix.mall.listeners;

import com.ralnetix.mall.MallTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The reviews list's paging rule: page 2, then page 3 once page 2 has arrived, never twice. */
public class EndlessScrollListenerTest extends MallTestCase {

    @Test
    public void asksForPageTwoThenThreeOnlyAfterTheListGrew() {
        List<Integer> asked = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
            }
        };
        listener.onScroll(null, 0, 5, 0);   // empty list: page 1 is still on its way
        listener.onScroll(null, 0, 5, 10);  // page 1 arrived, its end is in view
        listener.onScroll(null, 2, 5, 10);  // still waiting for page 2
        listener.onScroll(null, 10, 5, 20); // page 2 arrived
        listener.onScroll(null, 12, 5, 20); // nothing new arrived: no third ask for page 3
        assertEquals("[2, 3]", asked.toString());
    }
}
