/*
 * Shows a two-pane category browser: a side bar of top-level categories and, beside it, a list of
 * their second-level children whose rows can unfold a grid of third-level categories. onCreateView
 * wires the search box and side bar, then starts GetSideBarTask; on success it marks the first
 * category checked, fills SideBarAdapter and starts GetSubCategoriesByLevelParentTask, whose
 * result replaces the adapter of the sub-category list. Tapping a side-bar row records
 * mSelectedPosition, reloads the sub-category list for that category and swaps the banner image
 * and its link. Each request runs in a BaseHttpTask held in one field per kind. Starters either
 * skip while a task is held or cancel and replace it, each task clears its field when it ends, and
 * onDestroy cancels whatever is still held.
 */
package com.ralnetix.mall.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CategoryProductListActivity;
import com.ralnetix.mall.activities.SearchActivity;
import com.ralnetix.mall.activities.WebViewActivity;
import com.ralnetix.mall.adapters.CategoryLevelThreeAdapter;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ExpandFullyGridView;
import com.ralnetix.mall.components.LinearLayoutForListView;
import com.ralnetix.mall.model.Brand;
import com.ralnetix.mall.model.Category;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.Utils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryFragment extends Fragment {
    /**
     * Span count handed to MyLayoutManager, so third-level items are laid out three per row.
     */
    private static final int CATEGORY_GRID_VIEW_NUM = 3;

    /**
     * Level numbers sent to the server: 1 asks for top-level categories (side bar and pager), 2
     * asks for children under a given parent.
     */
    private static final int CATEGORY_LEVEL_1 = 1;
    private static final int CATEGORY_LEVEL_2 = 2;

    /**
     * Built by GetCategoriesTask when its result arrives; building it also starts the first
     * category's sub-category and brand requests.
     */
    private Level1CategoryAdapter mLevel1CategoryAdapter;

    private ViewPager mLevel1ViewPager;
    private LinearLayoutForListView mSubCategoriesView;
    private ListView mSideBarView;
    private ExpandFullyGridView mBrandsView;
    private BrandsAdapter mBrandsAdapter;
    /**
     * Width of one brand cell in pixels, set by onGlobalListViewListener after layout;
     * BrandsAdapter derives cell height from it, so it reads as 0 until that listener has run.
     */
    private float mBrandItemWidth;
    private SideBarAdapter mSideBarAdapter;
    private TextView mSearchView;
    private ImageView mImageViewSubCategoryTop;
    /**
     * 获取所有分类
     */
    private GetCategoriesTask mGetCategoriesTask;
    /**
     * get SideBar
     */
    private GetSideBarTask mGetSideBarTask;
    /**
     * 获取某一目录下的分类
     */
    private GetSubCategoriesTask mGetSubCategoriesTask;
    /**
     * 获取父目录分类
     */
    private GetSubCategoriesByLevelParentTask mGetSubCategoriesLevelTask;
    /**
     * 获取品牌
     */
    private GetBrandsTask mGetBrandsTask;

    /**
     * Index of the side-bar row last tapped; starts at 0 to match GetSideBarTask, which marks the
     * first category as checked.
     */
    private int mSelectedPosition = 0;

    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View root = inflater.inflate(R.layout.fragment_category, container, false);

        mSearchView = (TextView) root.findViewById(R.id.search);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        mImageViewSubCategoryTop = (ImageView) root.findViewById(R.id.image_view_sub_category_top);
        mSubCategoriesView = (LinearLayoutForListView) root.findViewById(R.id.sub_category_list);

        // The side-bar adapter starts with no data (getCount returns 0) and is filled later by
        // GetSideBarTask through setData.
        mSideBarView = (ListView) root.findViewById(R.id.list_view_category_bar);
        mSideBarAdapter = new SideBarAdapter();
        mSideBarView.setAdapter(mSideBarAdapter);

        // All later loading chains from this request: its success starts the sub-category request
        // for the first category.
        getSideBarTask();
        return root;

    }

    /**
     * Starts a request only when none is held; the field is cleared in onPostExecute or
     * onCancelled, so a later call can start a fresh one.
     */
    private void getCategories() {
        if (mGetCategoriesTask == null) {
            mGetCategoriesTask = new GetCategoriesTask();
            mGetCategoriesTask.execute();
        }
    }

    /**
     * Same skip-if-running rule as getCategories, so repeated calls while the side bar loads start
     * only one request.
     */
    private void getSideBarTask() {
        if (mGetSideBarTask == null) {
            mGetSideBarTask = new GetSideBarTask();
            mGetSideBarTask.execute();
        }
    }

    /**
     * Cancels any running request and starts a new one, so the list reflects the most recently
     * chosen category; the cancelled task's onCancelled sees the field no longer points at it and
     * leaves it alone.
     */
    private void getSubCategories(Category category) {
        if (mGetSubCategoriesTask != null) {
            mGetSubCategoriesTask.cancel(true);
        }
        mGetSubCategoriesTask = new GetSubCategoriesTask(category.getId());
        mGetSubCategoriesTask.execute();
    }

    /**
     * Same cancel-then-replace rule as getSubCategories. CATEGORY_LEVEL_2 asks the server for
     * children at level two under the given parent.
     */
    private void getSubCategoriesByLevelParent(Category category) {
        if (mGetSubCategoriesLevelTask != null) {
            mGetSubCategoriesLevelTask.cancel(true);
        }
        mGetSubCategoriesLevelTask = new GetSubCategoriesByLevelParentTask(category.getId(), CATEGORY_LEVEL_2);
        mGetSubCategoriesLevelTask.execute();
    }

    /**
     * Same cancel-then-replace rule as getSubCategories, keyed by the category id.
     */
    private void getBrands(Category category) {
        if (mGetBrandsTask != null) {
            mGetBrandsTask.cancel(true);
        }
        mGetBrandsTask = new GetBrandsTask(category.getId());
        mGetBrandsTask.execute();
    }

    /**
     * Cancels every held task so none of them delivers a result into this fragment's views after
     * it is destroyed; super is called last, once the tasks are dealt with.
     */
    @Override
    public void onDestroy() {
        if (mGetSideBarTask != null) {
            mGetSideBarTask.cancel(true);
        }
        if (mGetCategoriesTask != null) {
            mGetCategoriesTask.cancel(true);
        }
        if (mGetSubCategoriesTask != null) {
            mGetSubCategoriesTask.cancel(true);
        }
        if (mGetSubCategoriesLevelTask != null) {
            mGetSubCategoriesLevelTask.cancel(true);
        }
        if (mGetBrandsTask != null) {
            mGetBrandsTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each spell of this fragment being resumed is
        // counted as one page view under the same name.
        MobclickAgent.onPageStart("CategoryFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("CategoryFragment"); // 结束页面统计
    }

    /**
     * Pager adapter for top-level categories that appears endless; its constructor selects page 0
     * and immediately loads sub-categories and brands for the first category, so mLevel1ViewPager
     * must be set before it is built.
     */
    private class Level1CategoryAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Category> mCategories;

        public Level1CategoryAdapter(FragmentManager fm, ArrayList<Category> categories) {
            super(fm);
            mCategories = categories;
            // With a null or empty list no page is selected and no request starts; getCount then
            // reports 0 pages.
            if (CollectionUtils.isNotEmpty(mCategories)) {
                mLevel1ViewPager.setCurrentItem(0);
                Category category = mCategories.get(0);
                getSubCategories(category);
                getBrands(category);
            }
        }

        /**
         * Reports Integer.MAX_VALUE pages whenever there is data so swiping never reaches an end;
         * getDataItem maps every page index back onto the real list.
         */
        @Override
        public int getCount() {
            // 循环播放
            return CollectionUtils.isEmpty(mCategories) ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Fragment getItem(int position) {
            // A new CategoryLevel1ItemFragment is created per page for the category that the
            // wrapped index lands on.
            Category item = getDataItem(position);
            return CategoryLevel1ItemFragment.newInstance(item);
        }

        /**
         * Wraps the page index with modulo; for example with 4 categories, page 9 gives 9 % 4 = 1,
         * the second category. It needs a non-empty list, which getCount guarantees by reporting 0
         * pages otherwise.
         */
        public Category getDataItem(int position) {
            // 循环播放
            return mCategories.get(position % mCategories.size());
        }

        /**
         * 去除FragmentStatePagerAdapter的好坑缓存
         */
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes the pager drop and rebuild each page
            // after notifyDataSetChanged instead of keeping the state adapter's cached fragments.
            return POSITION_NONE;
        }
    }

    /**
     * Builds the rows of second-level categories; every row view it binds is recorded in holders
     * so that opening one row can close the others.
     */
    private class SubCategoriesAdapter extends BaseAdapter {
        private ArrayList<Category> mCategories;
        /**
         * A holder is appended each time it is bound, so a reused row can appear more than once;
         * the collapse loop only writes state, so repeats do no harm.
         */
        private ArrayList<ViewHolder> holders = new ArrayList<>();

        public SubCategoriesAdapter(ArrayList<Category> categories) {
            mCategories = categories;
        }

        @Override
        public int getCount() {
            // Null and empty lists both give 0 rows.
            return CollectionUtils.isEmpty(mCategories) ? 0 : mCategories.size();
        }

        @Override
        public Category getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view here is always one this adapter created, so the cast to ViewHolder
            // holds; on first use convertView is null and a new row is built.
            ViewHolder holder = (ViewHolder) convertView;
            if (holder == null) {
                holder = new ViewHolder(getActivity());
            }
            holder.setViewContent(position);
            return holder;
        }

        /**
         * A row view that is its own holder: it keeps the bound category and openFlag, which
         * records whether its third-level grid is currently shown.
         */
        private class ViewHolder extends LinearLayout {
            private TextView mNameView;
            private TextView mDescView;
            private Category category;
            private boolean openFlag;
            private ImageView mMoreView;

            private View mSubCategoryView;
            private ExpandFullyGridView mGridView;
            private ThirdCategoryAdapter mGridViewAdapter;
            private RecyclerView mRecyclerView;
            private CategoryLevelThreeAdapter mAdapter;
            protected RecyclerView.LayoutManager mLayoutManager;

            public ViewHolder(Context context) {
                super(context);
                View.inflate(context, R.layout.layout_sub_categories_item, this);

                mNameView = (TextView) findViewById(R.id.name);
                mDescView = (TextView) findViewById(R.id.desc);
                mMoreView = (ImageView) findViewById(R.id.image_view_category_more);

                //拉动视图列表
                mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_category_level_three);
                //网格视图列表
                mGridView = (ExpandFullyGridView) findViewById(R.id.grid_view_category_level_three);
                mGridView.setExpandFully(true);
                // The type is set before the call below, which then installs a MyLayoutManager on
                // the row's RecyclerView.
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;

                setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

                mSubCategoryView = findViewById(R.id.sub_category);
                mSubCategoryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes back from the tag set in setViewContent; the tag
                        // holds an Integer, so toString followed by parseInt returns the same
                        // number.
                        int position = Integer.parseInt(v.getTag().toString());
                        Category category = getItem(position);
                        ArrayList<Category> mThreeLevelCategories = category.getCategories();
                        // The grid's adapter is replaced only when the category has third-level
                        // children; otherwise the grid keeps whatever adapter it already had.
                        if (!CollectionUtils.isEmpty(mThreeLevelCategories)) {
                            mGridViewAdapter = new ThirdCategoryAdapter(mThreeLevelCategories);
                            mGridView.setAdapter(mGridViewAdapter);
                        }
                        // Opening shows the grid, turns the arrow down and then closes every
                        // recorded row whose category name differs; closing only hides this row's
                        // grid and turns its arrow right.
                        if (!openFlag) {
                            mGridView.setVisibility(View.VISIBLE);
                            mMoreView.setImageResource(R.mipmap.ic_arrow_down_coupon);
                            openFlag = true;

                            for (ViewHolder holderCurrent : holders) {
                                // Rows are matched by category name, not id, so other rows that
                                // share the tapped category's name are left as they are.
                                if (!holderCurrent.category.getName().equals(category.getName())) {
                                    holderCurrent.mGridView.setVisibility(View.GONE);
                                    holderCurrent.mMoreView.setImageResource(R.mipmap.ic_arrow_right_coupon);
                                    holderCurrent.openFlag = false;
                                }
                            }
                        } else {
                            mGridView.setVisibility(View.GONE);
                            mMoreView.setImageResource(R.mipmap.ic_arrow_right_coupon);
                            openFlag = false;
                        }

                        // Records the tap as an analytics event carrying the category name, with
                        // the row position as the event value.
                        Map<String, String> map_value = new HashMap<String, String>();
                        map_value.put("category_name", category.getName());
                        //Sdk：友盟 点击二级分类通知友盟进行统计
                        MobclickAgent.onEventValue(getActivity(), "category_level_two", map_value, position);
                    }
                });
            }

            /**
             * Only name, description, category and tag are refreshed here; grid visibility, arrow
             * image and openFlag keep whatever state this view had from its last binding.
             */
            public void setViewContent(int position) {
                holders.add(this);

                category = getItem(position);
                // The click listener reads this tag back to find which category the row shows.
                mSubCategoryView.setTag(position);
                mNameView.setText(category.getName());
                mDescView.setText(category.getDescription());

            }

            protected LayoutManagerType mCurrentLayoutManagerType;

            /**
             * Swaps in a new layout manager while keeping the first fully visible item in view;
             * both switch branches install a three-column MyLayoutManager and record
             * GRID_LAYOUT_MANAGER.
             */
            public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
                int scrollPosition = 0;

                // If a layout manager has already been set, get current scroll position.
                if (mRecyclerView.getLayoutManager() != null) {
                    // The cast to MyLayoutManager holds because this method is the only place that
                    // sets a layout manager on mRecyclerView.
                    scrollPosition = ((MyLayoutManager) mRecyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                }

                switch (layoutManagerType) {
                    case GRID_LAYOUT_MANAGER:
                        mLayoutManager = new MyLayoutManager(getActivity());
                        mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                        break;
                    default:
                        mLayoutManager = new MyLayoutManager(getActivity());
                        mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                }

                // The manager is installed before scrolling so that the saved position is applied
                // to the new manager.
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.scrollToPosition(scrollPosition);
                if (mAdapter != null)
                    mAdapter.setLayoutManager(mLayoutManager);

            }

        }
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * A GridLayoutManager with CATEGORY_GRID_VIEW_NUM spans that measures the RecyclerView as the
     * full offered width and as tall as its first child.
     */
    public class MyLayoutManager extends GridLayoutManager {
        public MyLayoutManager(Context context) {
            super(context, CATEGORY_GRID_VIEW_NUM);
        }

        //以第一个子View的高度作为RecyclerView的高度
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // Asking for the view at position 0 needs an adapter with at least one item. For
            // example, with a width spec of size 1080 and a first child measuring 200 tall, the
            // RecyclerView is measured 1080 by 200.
            View view = recycler.getViewForPosition(0);//通过Recycler获得View
            if (view != null) {
                //度量子View宽高
                measureChild(view, widthSpec, heightSpec);
                //获得系统计算后View宽度值
                int measureWidth = View.MeasureSpec.getSize(widthSpec);
                int measureHeight = view.getMeasuredHeight();
                //保存RecyclerView控件宽、高值
                setMeasuredDimension(measureWidth, measureHeight);
            }
        }
    }

    /**
     * Fetches the children of mParentId at level mLevel; on success the result becomes a fresh
     * SubCategoriesAdapter for the sub-category list.
     */
    private class GetSubCategoriesByLevelParentTask extends BaseHttpTask {
        private long mParentId;
        private int mLevel;

        public GetSubCategoriesByLevelParentTask(long id, int level) {
            super(getActivity());
            mParentId = id;
            mLevel = level;
        }

        @Override
        protected boolean progressCancelable() {
            return true;
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // Sends the parent id and level to the server; the list is parsed in onSuccess.
            return TrtApp.api().getSubCategoriesByLevelParent(mParentId, mLevel);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Reads the "data" array and turns it into ArrayList<Category>; the TypeToken supplies
            // the full generic type, which Java erases at runtime.
            JsonArray data = JsonUtils.getJsonArray(root, "data");
            Type listType = new TypeToken<ArrayList<Category>>() {
            }.getType();
            ArrayList<Category> categories = TrtApp.json().deserialize(data, listType);
            // Removes the old row views without requesting a layout pass, then installs a new
            // adapter, which starts with its own empty holders list.
            mSubCategoriesView.removeAllViewsInLayout();
            mSubCategoriesView.setAdapter(new SubCategoriesAdapter(categories));

        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets the next getSubCategoriesByLevelParent call find no task to
            // cancel.
            mGetSubCategoriesLevelTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task ends after its replacement has started, whose field it must keep.
            if (mGetSubCategoriesLevelTask == this) {
                mGetSubCategoriesLevelTask = null;
            }
            super.onCancelled();
        }
    }

    /**
     * Same flow as GetSubCategoriesByLevelParentTask, but asks for the children of mParentId
     * without a level.
     */
    private class GetSubCategoriesTask extends BaseHttpTask {
        private long mParentId;

        public GetSubCategoriesTask(long id) {
            super(getActivity());
            mParentId = id;
        }

        @Override
        protected boolean progressCancelable() {
            return true;
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().getSubCategoriesByParent(mParentId);
        }

        /**
         * Parses the "data" array as categories and rebuilds the sub-category list from it, as the
         * level-based task does.
         */
        @Override
        protected void onSuccess(JsonObject root) {
            JsonArray data = JsonUtils.getJsonArray(root, "data");
            Type listType = new TypeToken<ArrayList<Category>>() {
            }.getType();
            ArrayList<Category> categories = TrtApp.json().deserialize(data, listType);
            mSubCategoriesView.removeAllViewsInLayout();
            mSubCategoriesView.setAdapter(new SubCategoriesAdapter(categories));

        }

        @Override
        protected void onPostExecute(Object result) {
            mGetSubCategoriesTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task ends after its replacement has started, whose field it must keep.
            if (mGetSubCategoriesTask == this) {
                mGetSubCategoriesTask = null;
            }
            super.onCancelled();
        }
    }

    /**
     * Loads the top-level categories for the pager; its result builds Level1CategoryAdapter, which
     * in turn starts the sub-category and brand requests for the first category.
     */
    private class GetCategoriesTask extends BaseHttpTask {

        public GetCategoriesTask() {
            super(getActivity());
        }

        @Override
        protected boolean progressCancelable() {
            return true;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().getCategoriesByLevel(CATEGORY_LEVEL_1);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonArray data = JsonUtils.getJsonArray(root, "data");
            Type listType = new TypeToken<ArrayList<Category>>() {
            }.getType();
            ArrayList<Category> categories = TrtApp.json().deserialize(data, listType);
            // Building the adapter already starts the sub-category and brand requests for the
            // first category, before the pager is given the adapter on the next line.
            mLevel1CategoryAdapter = new Level1CategoryAdapter(getChildFragmentManager(), categories);
            mLevel1ViewPager.setAdapter(mLevel1CategoryAdapter);
        }

        @Override
        protected void onPostExecute(Object result) {
            mGetCategoriesTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Clearing without an identity check works here because getCategories never replaces a
            // running task, so the field can only point at this one.
            mGetCategoriesTask = null;
            super.onCancelled();
        }
    }


    /**
     * Fills the third-level grid inside a sub-category row; tapping a cell opens the product list
     * for that category.
     */
    private class ThirdCategoryAdapter extends BaseAdapter {
        private ArrayList<Category> mCategories;

        public ThirdCategoryAdapter(ArrayList<Category> categories) {
            mCategories = categories;
        }

        @Override
        public int getCount() {
            return CollectionUtils.isEmpty(mCategories) ? 0 : mCategories.size();
        }

        @Override
        public Category getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is always one this adapter created, so the cast holds; null means a
            // new cell is built.
            ViewHolder holder = (ViewHolder) convertView;
            if (holder == null) {
                holder = new ViewHolder(getActivity());
            }
            holder.setViewContent(position);
            return holder;
        }

        private class ViewHolder extends LinearLayout {
            private Context mContext;
            public TextView titleView;
            public ImageView imageView;
            public LinearLayout linearLayout;

            public ViewHolder(Context context) {
                super(context);
                // The context is kept because the cell later uses it to load the image and to
                // start the product-list activity.
                mContext = context;
                View.inflate(context, R.layout.layout_category_grid_item, this);
                linearLayout = (LinearLayout) findViewById(R.id.linear_layout_category_level_three);
                titleView = (TextView) findViewById(R.id.name);
                imageView = (ImageView) findViewById(R.id.image);
            }

            public void setViewContent(int position) {
                final Category category = getItem(position);
                titleView.setText(category.getName());
                // Only a font color equal to Category.FONT_COLOR_HIGHLIGHT gets the highlight
                // color; any other value gets the normal assist color.
                if (category.getFontColor().equals(Category.FONT_COLOR_HIGHLIGHT))
                {
                    titleView.setTextColor(ViewUtils.getColor(R.color.category_highlight));
                }else
                {
                    titleView.setTextColor(ViewUtils.getColor(R.color.normal_assist_color));
                }
                ImageLoaderUtils.getInstance().displayImageView(mContext, category.getImage(), imageView);

                // The listener is replaced on every bind and captures the final category, so a
                // recycled cell opens the category it currently shows.
                linearLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CategoryProductListActivity.class);
                        // The id is passed as a long extra under "category_id".
                        intent.putExtra("category_id", category.getId());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Left-hand list of top-level categories; which row is selected is stored as a checked flag on
     * the Category objects, not in the row views.
     */
    private class SideBarAdapter extends BaseAdapter {
        private ArrayList<Category> mCategories;

        /**
         * Replaces the list and notifies the ListView so every visible row is bound again.
         */
        public void setData(ArrayList<Category> categories) {
            mCategories = categories;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CollectionUtils.isEmpty(mCategories) ? 0 : mCategories.size();
        }

        @Override
        public Category getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = (ViewHolder) convertView;
            if (holder == null) {
                holder = new ViewHolder(getActivity());
            }
            holder.setViewContent(position);
            return holder;
        }

        /**
         * Implements Checkable only by its signature: isChecked always returns false and the
         * setters do nothing, and the selected look comes from Category.isChecked in
         * setViewContent.
         */
        private class ViewHolder extends LinearLayout implements Checkable {
            private TextView mNameView;
            public View mLeftCategoryView;

            public ViewHolder(Context context) {
                super(context);
                View.inflate(context, R.layout.layout_left_categories_item, this);
                mNameView = (TextView) findViewById(R.id.name);
                mLeftCategoryView = findViewById(R.id.left_category);
                mLeftCategoryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position comes back from the tag set in setViewContent.
                        int position = Integer.parseInt(v.getTag().toString());
                        mSelectedPosition = position;
                        final Category category = getItem(position);
                        Map<String, String> map_value = new HashMap<String, String>();
                        map_value.put("category_name",  category.getName());
                        //Sdk：友盟 点击一级分类通知友盟进行统计
                        MobclickAgent.onEventValue(getActivity(), "category_level_one", map_value, position);
                        // Cancels any pending sub-category request and loads the children of the
                        // tapped category.
                        getSubCategoriesByLevelParent(category);

                        // The banner gets the tapped category's image, and its click listener is
                        // replaced on each tap, so the banner always opens the link of the
                        // category last tapped.
                        ImageLoaderUtils.getInstance().displayImageView(getActivity(), category.getImage(), mImageViewSubCategoryTop);

                        mImageViewSubCategoryTop.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map_value = new HashMap<String, String>();
                                map_value.put("url",  category.getActiveLink());
                                map_value.put("category_name",  category.getName());
                                //Sdk：友盟 点击一级分类顶部广告通知友盟进行统计
                                MobclickAgent.onEventValue(getActivity(), "category_banner", map_value, 1);
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", category.getActiveLink());
                                intent.putExtra("actionbar_title", category.getName());
                                startActivity(intent);
                            }
                        });

                        // Marks only the tapped category as checked, matching by name, so
                        // categories sharing that name would all be checked; notifyDataSetChanged
                        // then repaints every row's background.
                        for (Category categoryflag : mCategories) {
                            if (!categoryflag.getName().equals(category.getName())) {
                                categoryflag.setChecked(false);
                            } else {
                                categoryflag.setChecked(true);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public boolean isChecked() {
                return false;
            }

            @Override
            public void setChecked(boolean checked) {

            }

            @Override
            public void toggle() {

            }

            /**
             * Chooses the selected or normal background from the category's checked flag and tags
             * the clickable area with its position.
             */
            public void setViewContent(int position) {
                final Category item = getItem(position);

                if (item.isChecked()) {
                    mLeftCategoryView.setBackgroundResource(R.drawable.bg_category_level_one_selected);
                } else {
                    mLeftCategoryView.setBackgroundResource(R.drawable.bg_category_level_one_normal);
                }
                mLeftCategoryView.setTag(position);
                mNameView.setText(item.getName());

            }
        }
    }

    /**
     * Loads the top-level categories for the side bar; on success the first one is checked and its
     * sub-categories are requested.
     */
    private class GetSideBarTask extends BaseHttpTask {

        public GetSideBarTask() {
            super(getActivity());
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().getCategoriesByLevel(CATEGORY_LEVEL_1);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonArray data = JsonUtils.getJsonArray(root, "data");
            Type listType = new TypeToken<ArrayList<Category>>() {
            }.getType();
            ArrayList<Category> categories = TrtApp.json().deserialize(data, listType);
            // A null or empty list leaves the side bar empty and starts no sub-category request.
            if (CollectionUtils.isNotEmpty(categories)) {
                Category category = categories.get(0);
                // The flag is set before setData so that the first paint already shows row 0 as
                // selected, matching mSelectedPosition's starting value.
                category.setChecked(true);

                mSideBarAdapter.setData(categories);
                getSubCategoriesByLevelParent(category);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            mGetSideBarTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Cleared without an identity check because getSideBarTask never replaces a running
            // task.
            mGetSideBarTask = null;
            super.onCancelled();
        }
    }

    /**
     * Computes the width of one brand cell from the brand grid once it has been laid out, then
     * removes itself so it runs only once. For example, width 1080 minus 20 padding on each side
     * gives 1040; with 4 columns and spacing 10 that gives 1040 / 4 - 10 = 250.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalListViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onGlobalLayout() {
            float width = mBrandsView.getWidth() - mBrandsView.getPaddingLeft() - mBrandsView.getPaddingRight();
            mBrandItemWidth = width / mBrandsView.getNumColumns() - mBrandsView.getHorizontalSpacing();
            // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older devices use
            // the deprecated removeGlobalOnLayoutListener instead.
            if (Utils.hasJellyBean()) {
                mBrandsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                mBrandsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        }
    };

    /**
     * Loads the brands for one category id and passes them to mBrandsAdapter, which refreshes the
     * brand grid.
     */
    private class GetBrandsTask extends BaseHttpTask {
        private long mCategoryId;

        public GetBrandsTask(long categoryId) {
            super(getActivity());
            mCategoryId = categoryId;
        }

        @Override
        protected boolean progressCancelable() {
            return true;
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return TrtApp.api().getCategoryBrands(mCategoryId);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonArray data = JsonUtils.getJsonArray(root, "data");
            Type listType = new TypeToken<ArrayList<Brand>>() {
            }.getType();
            ArrayList<Brand> brands = TrtApp.json().deserialize(data, listType);
            // setData stores the list and notifies the grid, so the brand images are redrawn.
            mBrandsAdapter.setData(brands);
        }

        @Override
        protected void onPostExecute(Object result) {
            mGetBrandsTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task ends after its replacement has started, whose field it must keep.
            if (mGetBrandsTask == this) {
                mGetBrandsTask = null;
            }
            super.onCancelled();
        }
    }


    /**
     * Brand grid adapter in which each cell is a bare ImageView sized from mBrandItemWidth.
     */
    private class BrandsAdapter extends BaseAdapter {
        private ArrayList<Brand> mBrands;

        public void setData(ArrayList<Brand> brands) {
            mBrands = brands;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CollectionUtils.isEmpty(mBrands) ? 0 : mBrands.size();
        }

        @Override
        public Brand getItem(int position) {
            return mBrands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is always an ImageView from this adapter; only new cells get their
            // size set.
            ImageView holder = (ImageView) convertView;
            if (holder == null) {
                holder = new ImageView(getActivity());
                holder.setScaleType(ImageView.ScaleType.FIT_XY);
                // The height keeps a 70:39 ratio to the cell width; for example mBrandItemWidth
                // 250 gives round(250 * 39 / 70) = round(139.3) = 139 pixels, and that height is
                // fixed when the cell is created.
                float width = 70f;
                float height = 39f;
                int realHeight = Math.round(mBrandItemWidth * (height / width));
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, realHeight);
                holder.setLayoutParams(params);
            }
            // Only the image changes when a cell is reused; it is loaded from the brand's image
            // URL.
            String url = getItem(position).getImage();
            ImageLoaderUtils.getInstance().displaySmallImageView(getActivity(), url, holder);
            return holder;
        }
    }
}
