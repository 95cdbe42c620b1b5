/*
 * Builds a three-page pager from two parallel arrays, one of string resources and one of color
 * resources, with a circle indicator under it. The page change listener is set through the
 * indicator, and it shows the start button only on the last page. Pressing the button records that
 * the guide is done, starts HomeActivity and finishes this screen, so back does not return here.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.CachePrefsUtils;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 引导页: shown on the first launch. The start button on the last page turns the guide off and
 * opens the home screen.
 */
public class GuideActivity extends BaseAppCompatActivity {

    /**
     * Page texts. GUIDE_COLORS must be at least as long, because both arrays are read with the
     * same position and getCount uses this array's length.
     */
    private int[] GUIDE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};
    private int[] GUIDE_COLORS = {R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark};

    private Button mStartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_guide);
        viewPager.setAdapter(new GuidePagerAdapter());
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator_guide);
        indicator.setViewPager(viewPager);
        // The indicator takes the pager's page change listener, so page changes come through it.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three texts only position 2 shows the button, and swiping back hides it
                // again. mStartButton is assigned further down in onCreate, before any swipe can
                // happen.
                mStartButton.setVisibility(position == GUIDE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });

        mStartButton = (Button) findViewById(R.id.btn_guide_start);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CachePrefsUtils.saveShowStartupGuide(false);
                Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_TEXTS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added to the container here. The returned key is the
            // view itself, which is what lets destroyItem remove it and isViewFromObject compare
            // by identity.
            TextView page = (TextView) View.inflate(GuideActivity.this, R.layout.layout_guide_page, null);
            page.setText(GUIDE_TEXTS[position]);
            page.setBackgroundResource(GUIDE_COLORS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
