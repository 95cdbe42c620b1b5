/*
 * Shows a dialog anchored to the bottom of the screen with three linked wheels for picking
 * province, city and region, and hands the picked trio to the host activity. onCreateView wires
 * the wheels and starts GetProvincesTask. Each load task stores its list in a fragment field and
 * picks an index: the preselected item if the new list contains it, else the first. It then starts
 * the next level's task, so loads cascade from province to city to region. Wheel listeners restart
 * that cascade from the changed level, and scroll flags hold back reloads while a wheel is still
 * moving. The three adapters read the fragment's list fields directly, and each newly stored list
 * is followed by setting an adapter on its wheel again.
 */
package com.ralnetix.mall.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.City;
import com.ralnetix.mall.model.Province;
import com.ralnetix.mall.model.Region;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ralnetix.com.spinnerwheel.AbstractWheel;
import ralnetix.com.spinnerwheel.OnWheelChangedListener;
import ralnetix.com.spinnerwheel.OnWheelScrollListener;
import ralnetix.com.spinnerwheel.adapters.AbstractWheelTextAdapter;

public class ChoiceAreaFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_PROVINCE = "province";
    private static final String ARG_CITY = "city";
    private static final String ARG_REGION = "region";

    /**
     * Current selection per level. These are seeded from the arguments and overwritten by the load
     * tasks and wheel listeners, and each is used as the preselection when the next list arrives.
     */
    private Province mProvince;
    private City mCity;
    private Region mRegion;

    private OnChoiceAreaListener mListener;

    private AbstractWheel mProvinceView;
    private AbstractWheel mCityView;
    private AbstractWheel mRegionView;

    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private RegionAdapter mRegionAdapter;

    /**
     * Lists last loaded from the server. Each is null until its task succeeds, and the adapters
     * report 0 items while it is null.
     */
    private ArrayList<Province> mProvinces;
    private ArrayList<City> mCities;
    private ArrayList<Region> mRegions;

    /**
     * True between a wheel's scroll start and finish. While it is set, change events on that wheel
     * are ignored, so a flick across ten provinces sends one city request when the wheel stops,
     * not ten.
     */
    private boolean mProvinceScrolling = false;
    private boolean mCityScrolling = false;

    /**
     * Any of the three may be null. A null or unmatched preselection falls back to the first item
     * of the loaded list.
     */
    public static ChoiceAreaFragment newInstance(Province province, City city, Region region) {
        ChoiceAreaFragment fragment = new ChoiceAreaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROVINCE, province);
        args.putSerializable(ARG_CITY, city);
        args.putSerializable(ARG_REGION, region);
        fragment.setArguments(args);
        return fragment;
    }

    public ChoiceAreaFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnChoiceAreaListener. Otherwise the cast fails and
            // is rethrown with a message naming the activity.
            mListener = (OnChoiceAreaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChoiceAreaListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProvince = (Province) getArguments().getSerializable(ARG_PROVINCE);
            mCity = (City) getArguments().getSerializable(ARG_CITY);
            mRegion = (Region) getArguments().getSerializable(ARG_REGION);
        }

        // Set here because DialogFragment applies the style when it builds the dialog, which
        // happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Base_Theme_AppCompat_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added to the window, so
        // it is done as soon as the dialog exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // no title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizing is done in onStart, once the dialog's window is in place. The window takes
            // the full screen width and the content's height, and a transparent background leaves
            // only the layout's own drawing visible.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choice_area, container, false);

        View closeView = rootView.findViewById(R.id.btn_close);
        View doneView = rootView.findViewById(R.id.btn_done);
        // Each wheel gets an adapter bound to its still-empty list; items appear once the load
        // tasks fill the lists.
        mProvinceView = (AbstractWheel) rootView.findViewById(R.id.province);
        mProvinceAdapter = new ProvinceAdapter(getActivity());
        mProvinceView.setViewAdapter(mProvinceAdapter);

        mCityView = (AbstractWheel) rootView.findViewById(R.id.city);
        mCityAdapter = new CityAdapter(getActivity());
        mCityView.setViewAdapter(mCityAdapter);

        mRegionView = (AbstractWheel) rootView.findViewById(R.id.region);
        mRegionAdapter = new RegionAdapter(getActivity());
        mRegionView.setViewAdapter(mRegionAdapter);

        /* 添加change事件 */
        mProvinceView.addChangingListener(new OnProvinceChangeListener());
        // The scrolling listeners set and clear the flags that the changing listeners check. The
        // region wheel gets only a changing listener because no level below it needs reloading.
        mProvinceView.addScrollingListener(new OnProvinceScrollListener());

        mCityView.addChangingListener(new OnCityChangeListener());
        mCityView.addScrollingListener(new OnCityScrollListener());

        mRegionView.addChangingListener(new OnRegionChangeListener());

        closeView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        // set data
        new GetProvincesTask().execute();
        // Bottom gravity plus the full-width layout from onStart pins the dialog to the bottom
        // edge of the screen.
        setDialogPositionBottom();
        return rootView;
    }

    private void setDialogPositionBottom() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    public interface OnChoiceAreaListener {
        void onChoiceAreaDone(Province province, City city, Region region);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onCloseClick(v);
                break;
            case R.id.btn_done:
                onDoneClick(v);
                break;
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onDoneClick(View v) {
        // The result comes from the wheels' current positions, not from the mProvince, mCity and
        // mRegion fields. With an empty or unloaded list getItem returns null, so the listener can
        // receive null for any level.
        Province province = mProvinceAdapter.getItem(mProvinceView.getCurrentItem());
        City city = mCityAdapter.getItem(mCityView.getCurrentItem());
        Region region = mRegionAdapter.getItem(mRegionView.getCurrentItem());

        mListener.onChoiceAreaDone(province, city, region);

        dismiss();
    }

    private void setWheelTextStyle(int currenIndex, AbstractWheel wheel, TextView numberView) {
    }

    /**
     * Swaps in a fresh adapter over the newly stored province list and moves the wheel to the
     * given province. It then loads that province's cities.
     */
    private void changeProvince(Province province) {
        mProvinceAdapter = new ProvinceAdapter(getActivity());
        mProvinceView.setViewAdapter(mProvinceAdapter);
        refreshProvinceView(province);

        new GetCitiesTask(province).execute();
    }

    /**
     * The region request pairs this city with the fragment's mProvince, so mProvince must already
     * be set; the load cascade sets it before reaching here.
     */
    private void changeCity(City city) {
        mCityAdapter = new CityAdapter(getActivity());
        mCityView.setViewAdapter(mCityAdapter);
        refreshCityView(city);

        new GetRegionsTask(mProvince, city).execute();
    }

    /**
     * Region is the last level, so nothing further is loaded.
     */
    private void changeRegion(Region region) {
        mRegionAdapter = new RegionAdapter(getActivity());
        mRegionView.setViewAdapter(mRegionAdapter);
        refreshRegionView(region);
    }

    /**
     * Callers pass an item taken from the freshly loaded list or already matched in it, so a
     * position is found.
     */
    private void refreshProvinceView(Province province) {
        int pos = mProvinceAdapter.getItemPosition(province);
        mProvinceView.setCurrentItem(pos);
    }

    private void refreshCityView(City city) {
        int pos = mCityAdapter.getItemPosition(city);
        mCityView.setCurrentItem(pos);
    }

    private void refreshRegionView(Region region) {
        int pos = mRegionAdapter.getItemPosition(region);
        mRegionView.setCurrentItem(pos);
    }

    private class OnProvinceChangeListener implements OnWheelChangedListener {

        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // A change that arrives mid-scroll is skipped; OnProvinceScrollListener loads the
            // cities once the wheel stops.
            if (!mProvinceScrolling) {
                mProvince = mProvinceAdapter.getItem(newValue);
                new GetCitiesTask(mProvince).execute();
            }
        }
    }

    private class OnProvinceScrollListener implements OnWheelScrollListener {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            mProvinceScrolling = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mProvinceScrolling = false;
            // Read from the wheel's resting position, since the change events during the drag were
            // ignored.
            mProvince = mProvinceAdapter.getItem(mProvinceView.getCurrentItem());
            new GetCitiesTask(mProvince).execute();
        }
    }

    private class OnCityChangeListener implements OnWheelChangedListener {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (!mCityScrolling) {
                mCity = mCityAdapter.getItem(newValue);
                // The region request pairs the new city with whatever province mProvince currently
                // holds.
                new GetRegionsTask(mProvince, mCity).execute();
            }
        }
    }

    private class OnCityScrollListener implements OnWheelScrollListener {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            mCityScrolling = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mCityScrolling = false;
            mCity = mCityAdapter.getItem(mCityView.getCurrentItem());
            new GetRegionsTask(mProvince, mCity).execute();
        }
    }

    private class OnRegionChangeListener implements OnWheelChangedListener {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (!mCityScrolling) {
                // Only records the region; no further load depends on it.
                mRegion = mRegionAdapter.getItem(newValue);
            }
        }
    }

    /**
     * All three adapters share one item layout and write each item's name into the inflated
     * TextView in getItem(int, View, ViewGroup).
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        protected ProvinceAdapter(Context context) {
            super(context, R.layout.layout_city_picker_wheel_item, NO_RESOURCE);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public int getItemsCount() {
            return mProvinces == null ? 0 : mProvinces.size();
        }


        /**
         * Linear scan matching by id that returns the first match's index, or -1. It iterates
         * mProvinces, so it needs the list loaded; every caller runs after the list has been
         * stored and checked non-empty.
         */
        public int getItemPosition(Province province) {
            int index = 0;
            for (Province p : mProvinces) {
                if (p.getId() == province.getId()) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        public Province getItem(int index) {
            // Returns null for a null or empty list. An index outside the list throws from
            // ArrayList.get.
            return CollectionUtils.isEmpty(mProvinces) ? null : mProvinces.get(index);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            TextView view = (TextView) super.getItem(index, cachedView, parent);
            view.setText(getItem(index).getName());
            setWheelTextStyle(index, mProvinceView, view);
            return view;
        }
    }

    private class CityAdapter extends AbstractWheelTextAdapter {

        protected CityAdapter(Context context) {
            super(context, R.layout.layout_city_picker_wheel_item, NO_RESOURCE);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public int getItemsCount() {
            return mCities == null ? 0 : mCities.size();
        }

        public int getItemPosition(City city) {
            int index = 0;
            for (City c : mCities) {
                // Cities match on their cid text through TextUtils.equals, which also treats two
                // null cids as equal.
                if (TextUtils.equals(c.getCid(), city.getCid())) {
                    return index;
                }
                index++;
            }

            return -1;
        }

        public City getItem(int index) {
            return CollectionUtils.isEmpty(mCities) ? null : mCities.get(index);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            TextView view = (TextView) super.getItem(index, cachedView, parent);
            view.setText(getItem(index).getName());
            setWheelTextStyle(index, mCityView, view);
            return view;
        }
    }

    private class RegionAdapter extends AbstractWheelTextAdapter {

        protected RegionAdapter(Context context) {
            super(context, R.layout.layout_city_picker_wheel_item, NO_RESOURCE);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        @Override
        public int getItemsCount() {
            return mRegions == null ? 0 : mRegions.size();
        }

        public int getItemPosition(Region region) {
            int index = 0;
            for (Region r : mRegions) {
                // Regions match on rid.
                if (r.getRid() == region.getRid()) {
                    return index;
                }
                index++;
            }

            return -1;
        }

        public Region getItem(int index) {
            return CollectionUtils.isEmpty(mRegions) ? null : mRegions.get(index);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            TextView view = (TextView) super.getItem(index, cachedView, parent);
            view.setText(getItem(index).getName());
            setWheelTextStyle(index, mRegionView, view);
            return view;
        }
    }

    private class GetProvincesTask extends BaseHttpTask {

        public GetProvincesTask() {
            super(getActivity());
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object... params) {
            return TrtApp.api().getProvinces();
        }

        @Override
        protected void onSuccess(JsonObject jsonObject) {
            // The province array sits under the "zones" key, and a TypeToken carries the generic
            // list type through to the deserializer.
            JsonArray provincesJson = JsonUtils.getJsonArray(jsonObject, "zones");
            Type listType = new TypeToken<ArrayList<Province>>(){}.getType();
            mProvinces = TrtApp.json().deserialize(provincesJson, listType);
            // Example: a preselected province found at position 3 keeps index 3. A province
            // missing from the list, or no preselection, gives index 0 and mProvince becomes the
            // first province. An empty list leaves mProvince null and loads no cities.
            if (CollectionUtils.isNotEmpty(mProvinces)) {
                int index = 0;
                if (mProvince != null) {
                    index = mProvinceAdapter.getItemPosition(mProvince);
                    if (index == -1) {
                        index = 0;
                        mProvince = mProvinces.get(index);
                    }
                } else {
                    mProvince = mProvinces.get(index);
                }

                mProvinceView.setCurrentItem(index);
                // changeProvince starts the city load, which continues the cascade.
                changeProvince(mProvince);
            } else {
                mProvince = null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    private class GetCitiesTask extends BaseHttpTask {
        /**
         * Shadows the fragment's mProvince, so the request uses the province captured at
         * construction even if the selection changes before it runs.
         */
        private Province mProvince;

        public GetCitiesTask(Province province) {
            super(getActivity());
            this.mProvince = province;
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object... params) {
            return TrtApp.api().getCities(mProvince.getId());
        }

        @Override
        protected void onSuccess(JsonObject jsonObject) {
            // Cities arrive under "citys". The preselection is the fragment's mCity, since this
            // task keeps only a province of its own.
            JsonArray citiesJson = JsonUtils.getJsonArray(jsonObject, "citys");
            Type listType = new TypeToken<ArrayList<City>>(){}.getType();
            mCities = TrtApp.json().deserialize(citiesJson, listType);
            if (CollectionUtils.isNotEmpty(mCities)) {
                int index = 0;
                if (mCity != null) {
                    // If mCity is not in this province's list, the scan gives -1, so the first
                    // city is taken instead.
                    index = mCityAdapter.getItemPosition(mCity);
                    if (index == -1) {
                        index = 0;
                        mCity = mCities.get(index);
                    }
                } else {
                    mCity = mCities.get(index);
                }

                mCityView.setCurrentItem(index);
                // changeCity then loads the regions of the chosen city.
                changeCity(mCity);
            } else {
                mCity = null;
                // The previous city's regions go with it.
                mRegions = null;
                // Rebinding the adapter after mRegions is cleared leaves the region wheel on an
                // adapter whose getItemsCount is now 0.
                mRegionView.setViewAdapter(mRegionAdapter);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    private class GetRegionsTask extends BaseHttpTask {
        /**
         * Both fields shadow the fragment's, so the request uses the pair captured at
         * construction; the chosen region is still stored in the fragment's mRegion.
         */
        private Province mProvince;
        private City mCity;

        public GetRegionsTask(Province province, City city) {
            super(getActivity());
            this.mProvince = province;
            this.mCity = city;
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object... params) {
            // The city's cid is held as text and parsed to a long for the request. A non-numeric
            // cid throws NumberFormatException.
            return TrtApp.api().getRegions(mProvince.getId(), Long.parseLong(mCity.getCid()));
        }

        @Override
        protected void onSuccess(JsonObject jsonObject) {
            JsonArray regionsJson = JsonUtils.getJsonArray(jsonObject, "regions");
            Type listType = new TypeToken<ArrayList<Region>>(){}.getType();
            mRegions = TrtApp.json().deserialize(regionsJson, listType);
            // Same pick rule as the other levels: a preselected region found in the new list keeps
            // its position, otherwise the first region is taken. An empty list leaves mRegion
            // null.
            if (CollectionUtils.isNotEmpty(mRegions)) {
                int index = 0;
                if (mRegion != null) {
                    index = mRegionAdapter.getItemPosition(mRegion);
                    if (index == -1) {
                        index = 0;
                        mRegion = mRegions.get(index);
                    }
                } else {
                    mRegion = mRegions.get(index);
                }

                mRegionView.setCurrentItem(index);
                changeRegion(mRegion);
            } else {
                mRegion = null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end go to MobclickAgent in onResume and onPause under the same page name,
        // so the two reports pair up.
        MobclickAgent.onPageStart("ChoiceAreaFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChoiceAreaFragment");
    }
}
