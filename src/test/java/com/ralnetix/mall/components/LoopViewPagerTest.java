package com.ralnetix.mall.components;

import com.ralnetix.mall.MallTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** LoopViewPager's position mapping, as IndexFragment's and ProductDetailFragment's adapters use it. */
public class LoopViewPagerTest extends MallTestCase {

    @Test
    public void pagerPositionsWrapOntoTheRealPages() {
        // 3 real pages sit at pager positions 1..3, with a copy of the last at 0 and of the first at 4
        int[] real = new int[5];
        for (int position = 0; position < 5; position++) {
            real[position] = LoopViewPager.toRealPosition(position, 3);
        }
        assertEquals("[2, 0, 1, 2, 0]", java.util.Arrays.toString(real));
        // a single page is its own copy on both sides
        assertEquals(0, LoopViewPager.toRealPosition(0, 1));
        assertEquals(0, LoopViewPager.toRealPosition(2, 1));
    }
}
