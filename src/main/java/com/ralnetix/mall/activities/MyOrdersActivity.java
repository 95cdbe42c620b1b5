/*
 * Shows the user's orders as swipeable tabs, with one fragment per order status. The tab titles
 * come from the order_status string array. OrderFragmentAdapter turns each tab position into a
 * status id and creates an OrderListWaitPayFragment for it, and the PageIndicator follows the
 * pager. After setup, initData selects the tab whose title equals the 'showTab' extra, or the
 * first tab if none matches. The steps run in a fixed order: views are bound, then OrderTitles and
 * the adapter are set, and only then is the start tab chosen, because both the search and getCount
 * read OrderTitles.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.fragments.OrderListWaitPayFragment;
import com.ralnetix.mall.model.MyOrder;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends BaseAppCompatActivity{
    public static final int OrderType_All = 1;
    public static final int OrderType_Wait_Payment = 2;
    public static final int OrderType_Wait_Send = 3;
    public static final int OrderType_Wait_Get = 4;
    public static final int OrderType_Wait_Appraise = 5;
    /**
     * Number of offscreen pages the pager keeps alive on each side of the current page.
     */
    public static final int LIMIT_NUMBER = 4;

    private Context mContext = this;
    private ViewPager mImagesPager;
    private PageIndicator mImagesIndicator;
    public String[] OrderTitles;
    private OrderFragmentAdapter mImageFragmentAdapter;
    private ImageView mImageViewReturn;
    private String tabStr;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        init();
    }

    /**
     * Registered on the pager; every callback is empty, so page changes trigger no work here.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {}

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        public void onPageSelected(int position) {}

    };

    private void init() {
        initView();
        initViewContent();
        initData();
    }

    private void initView(){
        initActionbar();
        // Both this return image and the toolbar's back image close the screen.
        mImageViewReturn = (ImageView)findViewById(R.id.image_view_return);
        mImageViewReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImagesPager = (ViewPager)findViewById(R.id.orders_images_pager);
        mImagesIndicator = (PageIndicator)findViewById(R.id.orders_images_indicator);
    }

    private void initViewContent(){
        OrderTitles = getResources().getStringArray(R.array.order_status);
        mImageFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager());
        mImagesPager.setAdapter(mImageFragmentAdapter);
        // With a limit of 4 and five tabs, all five fragments stay alive, because no two of five
        // tabs are more than four positions apart.
        mImagesPager.setOffscreenPageLimit(LIMIT_NUMBER);
        mImagesPager.addOnPageChangeListener(mOnPageChangeListener);

        // Once attached, the indicator follows the pager. The listener given to it below leaves
        // every callback empty.
        mImagesIndicator.setViewPager(mImagesPager);
        mImagesIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 根据传入的tab名选中默认显示的页
     */
    private void initData(){
        // The title array is copied into a list only so findDefaultIndex can search it. An empty
        // array skips the selection, and the pager stays on page 0.
        tabStr = getIntent().getStringExtra("showTab");
        List<String> orderlist = new ArrayList<String>();
        for (int i = 0; i < OrderTitles.length; i++) {
            orderlist.add(OrderTitles[i]);
        }
        if (orderlist.size() > 0) {
            int index = findDefaultIndex(orderlist);
            mImagesPager.setCurrentItem(index);
        }
    }

    //根据tab的标签名找到这个对应的index
    private int findDefaultIndex(List<String> orderTypeList){
        // The 'showTab' extra is read again here and must be non-null, because equals is called on
        // it for each title. Example: with titles [A, B, C], a showTab of B gives index 1, and an
        // unknown title gives 0.
        tabStr = getIntent().getStringExtra("showTab");
        for (int i = 0; i < orderTypeList.size(); i++) {
            if (tabStr.equals(orderTypeList.get(i))){
                return i;
            }
        }
        return 0;
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
     * only for a page whose fragment does not exist yet. The two overrides below only delegate to
     * the superclass.
     */
    class OrderFragmentAdapter extends FragmentPagerAdapter {
            public OrderFragmentAdapter(FragmentManager fm) {
                super(fm);
            }

            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 4 map to fixed status ids. Any position past 4, which can occur
                // if the title array is longer, falls back to the position-0 id.
                int orderType = MyOrder.ORDER_STATUS_ID_ZERO;
                switch(position){
                    case 0:
                        orderType = MyOrder.ORDER_STATUS_ID_ZERO;
                        break;
                    case 1:
                        orderType = MyOrder.ORDER_STATUS_ID_SEVENTEEN;
                        break;
                    case 2:
                        orderType = MyOrder.ORDER_STATUS_ID_EIGHTEEN;
                        break;
                    case 3:
                        orderType = MyOrder.ORDER_STATUS_ID_NINETEEN;
                        break;
                    case 4:
                        orderType = MyOrder.ORDER_STATUS_ID_TWENTY_ONE;
                        break;
                }
                return OrderListWaitPayFragment.newInstance(orderType);
            }

            @Override
            public int getCount() {
                // The tab count follows the string array, not the cases in getItem.
                return OrderTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Pager positions run from 0 to getCount() - 1, so the modulo returns the position
                // unchanged: with 5 titles, position 3 gives title 3.
                return OrderTitles[position % OrderTitles.length];
            }
        }

    /**
     * Adds a custom layout to the toolbar whose back image finishes the activity. The title keeps
     * the layout's text; only its colour is set here.
     */
    private void initActionbar() {
        View customActionbar = View.inflate(this,
                R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                        ActionBar.LayoutParams.FILL_PARENT));

        TextView title = (TextView) customActionbar
                .findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));

        ImageView back = (ImageView)customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
	    
	    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
			boolean result;
			// android.R.id.home is the toolbar's up button, and it closes the screen the same way
			// the back images do.
			if (item.getItemId() == android.R.id.home) {
				finish();
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
			return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
