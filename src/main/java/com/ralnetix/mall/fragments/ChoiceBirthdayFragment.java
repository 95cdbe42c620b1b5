/*
 * Shows a bottom-anchored dialog with three linked wheels for choosing a province, then a city,
 * then a region, and reports the chosen three to the host activity. Provinces are loaded when the
 * view is created. Each load's success handler picks the preselected entry, or the first one, and
 * then starts the load for the next level, so a province load leads to a city load and then a
 * region load. A finished scroll on the province or city wheel restarts that chain from the wheel
 * that moved. The three adapters hold no data of their own and read the fragment's shared lists,
 * so those lists must be assigned before an adapter is counted or queried.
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import ralnetix.com.spinnerwheel.AbstractWheel;
import ralnetix.com.spinnerwheel.OnWheelChangedListener;
import ralnetix.com.spinnerwheel.OnWheelScrollListener;
import ralnetix.com.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * Dialog for picking a province, city and region.
 *
 */
public class ChoiceBirthdayFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys for the preselected province, city and region passed to newInstance.
     */
    private static final String ARG_PROVINCE = "province";
    private static final String ARG_CITY = "city";
    private static final String ARG_REGION = "region";

    /**
     * The current choice at each level: first taken from the arguments, then replaced by load
     * results and wheel movement.
     */
    private Province mProvince;
    private City mCity;
    private Region mRegion;

    /**
     * Province list from the last successful load. It stays null until GetProvincesTask succeeds,
     * and ProvinceAdapter reports zero items while it is null.
     */
    private ArrayList<Province> mProvinces;

    private ArrayList<String> mYears;
    private ArrayList<String> mMonths;
    private ArrayList<String> mDays;
    /**
     * City and region lists for the current parent. The city and region adapters read them
     * directly, and each success handler reassigns them before it resets the matching wheel.
     */
    private ArrayList<City> mCities;
    private ArrayList<Region> mRegions;

    /**
     * Set while the user drags a wheel, so that change events fired mid-scroll do not overwrite
     * the selection. The final position is read once in onScrollingFinished instead.
     */
    private boolean mProvinceScrolling = false;
    private boolean mCityScrolling = false;

    private AbstractWheel mProvinceView;
    private AbstractWheel mCityView;
    private AbstractWheel mRegionView;
    /**
     * The changeX methods replace these adapters after each load, so each wheel rebuilds its items
     * from the newly assigned list.
     */
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private RegionAdapter mRegionAdapter;

    /**
     * @return A new instance of fragment ChoiceBirthdayFragment.
     */
    public static ChoiceBirthdayFragment newInstance(Province province, City city, Region region) {
        // Each value may be null. onCreate then leaves that level unset, and the first loaded
        // entry is chosen.
        ChoiceBirthdayFragment fragment = new ChoiceBirthdayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROVINCE, province);
        args.putSerializable(ARG_CITY, city);
        args.putSerializable(ARG_REGION, region);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach and cleared in onDetach. onDoneClick calls it, so it is only valid while the
     * fragment is attached.
     */
    private OnChoiceAreaListener mListener;

    /**
     * Interface for the activity which needs to be notified of the chosen area.
     *
     */
    public interface OnChoiceAreaListener {
        /**
         * Called when the area choice is finished.
         *
         * @param province chosen province.
         * @param city     chosen city.
         * @param region   chosen region.
         */
        void onChoiceAreaDone(Province province, City city, Region region);
    }

    public ChoiceBirthdayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnChoiceAreaListener. Otherwise attaching fails
            // with a ClassCastException that names the activity.
            mListener = (OnChoiceAreaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChoiceAreaListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored Serializable objects are matched against loaded data by id, so they do not
        // need to be the same instances as the loaded ones.
        if (getArguments() != null) {
            mProvince = (Province) getArguments().getSerializable(ARG_PROVINCE);
            mCity = (City) getArguments().getSerializable(ARG_CITY);
            mRegion = (Region) getArguments().getSerializable(ARG_REGION);
        }
        // No frame plus the light dialog theme. onStart then makes the window full width with a
        // transparent background.
        setStyle(DialogFragment.STYLE_NO_FRAME, com.ralnetix.mall.R.style.Base_Theme_AppCompat_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog's content is set, which is why it
        // happens here, before onCreateView supplies the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied in onStart rather than onCreateDialog because the layout size takes effect
            // on the window once the dialog is showing: full width, height wrapped to the wheels.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_choice_area, container, false);

        View closeView = rootView.findViewById(R.id.btn_close);
        View doneView = rootView.findViewById(R.id.btn_done);
        mProvinceView = (AbstractWheel) rootView.findViewById(R.id.province);
        mProvinceAdapter = new ProvinceAdapter(getActivity());
        mProvinceView.setViewAdapter(mProvinceAdapter);
        mCityView = (AbstractWheel) rootView.findViewById(R.id.city);
        mCityAdapter = new CityAdapter(getActivity());
        mCityView.setViewAdapter(mCityAdapter);
        mRegionView = (AbstractWheel) rootView.findViewById(R.id.region);
        mRegionAdapter = new RegionAdapter(getActivity());
        mRegionView.setViewAdapter(mRegionAdapter);
        mProvinceView.addChangingListener(new OnProvinceChangeListener());
        mProvinceView.addScrollingListener(new OnProvinceScrollListener());
        mCityView.addChangingListener(new OnCityChangeListener());
        mCityView.addScrollingListener(new OnCityScrollListener());
        mRegionView.addChangingListener(new OnRegionChangeListener());

        closeView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        // Starts the load chain: provinces, then cities for the chosen province, then regions for
        // the chosen city.
        new GetProvincesTask().execute();
        // Uses getDialog(), so this relies on the fragment being shown as a dialog and not
        // embedded as a plain fragment.
        setDialogPositionBottom();
        return rootView;
    }

    private void setDialogPositionBottom() {
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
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
        // Reads each wheel's current position through its adapter. A level whose list is empty
        // yields null, and that null is passed to the listener as it is.
        Province province = mProvinceAdapter.getItem(mProvinceView.getCurrentItem());
        City city = mCityAdapter.getItem(mCityView.getCurrentItem());
        Region region = mRegionAdapter.getItem(mRegionView.getCurrentItem());
        mListener.onChoiceAreaDone(province,city, region);
        dismiss();
    }

    /**
     * Hook for styling a wheel item's text; currently does nothing.
     *
     * @param index  -
     * @param wheel  -
     * @param textView -
     */
    private void setWheelTextStyle(int index, AbstractWheel wheel, TextView textView) {
    }

    private void changeProvince(Province province) {
        // A fresh adapter makes the wheel re-read the item count from mProvinces. The province is
        // then selected, and its cities are requested.
        mProvinceAdapter = new ProvinceAdapter(getActivity());
        mProvinceView.setViewAdapter(mProvinceAdapter);
        refreshProvinceView(province);
        new GetCitiesTask(province).execute();
    }

    private void changeCity(City city) {
        mCityAdapter = new CityAdapter(getActivity());
        mCityView.setViewAdapter(mCityAdapter);
        refreshCityView(city);
        // The region request pairs the given city with the fragment-level mProvince, not with a
        // province passed in, so mProvince must already be updated.
        new GetRegionsTask(mProvince, city).execute();
    }

    private void changeRegion(Region region) {
        mRegionAdapter = new RegionAdapter(getActivity());
        mRegionView.setViewAdapter(mRegionAdapter);
        refreshRegionView(region);
    }

    /**
     * Selects the given province in the province wheel.
     */
    private void refreshProvinceView(Province province) {
        // Position lookup is done against the newly installed adapter, which reads the shared
        // mProvinces list.
        int pos = mProvinceAdapter.getItemPosition(province);
        mProvinceView.setCurrentItem(pos);
    }

    /**
     * Selects the given city in the city wheel.
     */
    private void refreshCityView(City city) {
        int pos = mCityAdapter.getItemPosition(city);
        mCityView.setCurrentItem(pos);
    }

    /**
     * Selects the given region in the region wheel.
     */
    private void refreshRegionView(Region region) {
        int pos = mRegionAdapter.getItemPosition(region);
        mRegionView.setCurrentItem(pos);
    }


    private class OnProvinceScrollListener implements OnWheelScrollListener {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            // Raising the flag here stops OnProvinceChangeListener from updating mProvince for
            // every intermediate item during the drag.
            mProvinceScrolling = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mProvinceScrolling = false;
            // The settled position becomes the chosen province, and its cities are reloaded. That
            // load in turn reloads the regions.
            mProvince = mProvinceAdapter.getItem(mProvinceView.getCurrentItem());
            new GetCitiesTask(mProvince).execute();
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

    private class OnProvinceChangeListener implements OnWheelChangedListener {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Only changes made programmatically, or not made by dragging, are taken here.
            // Scroll-driven changes are handled in onScrollingFinished.
            if (!mProvinceScrolling) {
                mProvince = mProvinceAdapter.getItem(newValue);
            }
        }
    }

    private class OnCityChangeListener implements OnWheelChangedListener {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (!mCityScrolling) {
                mCity = mCityAdapter.getItem(newValue);
            }
        }
    }

    private class OnRegionChangeListener implements OnWheelChangedListener {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Gated on the city wheel's scrolling flag: the region wheel registers no scroll
            // listener, so the region is updated on every change while the city wheel is not being
            // dragged.
            if (!mCityScrolling) {
                mRegion = mRegionAdapter.getItem(newValue);
            }
        }
    }

    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context The context
         */
        protected ProvinceAdapter(Context context) {
            // NO_RESOURCE as the text view id means the item layout itself is the text view.
            // getItem relies on this when it casts the inflated view to TextView.
            super(context, R.layout.layout_city_picker_wheel_item, NO_RESOURCE);
        }

        @Override
        public int getItemsCount() {
            // A null list counts as empty, so the wheel can be given this adapter before provinces
            // arrive.
            return mProvinces == null ? 0 : mProvinces.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Text is set directly in getItem(int, View, ViewGroup), so the base class's text hook
            // is not used.
            return null;
        }

        /**
         * Linear search that matches on getId() equality. It returns the index of the first match,
         * or -1 when no loaded province has that id.
         */
        public int getItemPosition(Province province) {
            int position = 0;
            for (Province temp : mProvinces) {
                if (temp.getId() == province.getId()) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        public Province getItem(int position) {
            // Returns null when the list is null or empty. Otherwise the position must be within 0
            // to size minus 1, or get throws.
            return CollectionUtils.isEmpty(mProvinces) ? null : mProvinces.get(position);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // The base class inflates or reuses the row. The typed getItem overload then supplies
            // the name for this index.
            TextView view = (TextView) super.getItem(index, convertView, parent);
            view.setText(getItem(index).getName());
            setWheelTextStyle(index, mProvinceView, view);
            return view;
        }
    }

    private class CityAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context The context
         */
        protected CityAdapter(Context context) {
            super(context, R.layout.layout_city_picker_wheel_item, NO_RESOURCE);
        }

        @Override
        public int getItemsCount() {
            return mCities == null ? 0 : mCities.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        public int getItemPosition(City city) {
            int position = 0;
            for (City temp : mCities) {
                // Cities are matched on their string cid, and TextUtils.equals treats two nulls as
                // equal.
                if (TextUtils.equals(temp.getCid(), city.getCid())) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        public City getItem(int position) {
            return CollectionUtils.isEmpty(mCities) ? null : mCities.get(position);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getItem(index, convertView, parent);
            view.setText(getItem(index).getName());
            setWheelTextStyle(index, mCityView, view);
            return view;
        }
    }

    private class RegionAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context The context
         */
        protected RegionAdapter(Context context) {
            super(context, R.layout.layout_city_picker_wheel_item, NO_RESOURCE);
        }

        @Override
        public int getItemsCount() {
            return mRegions == null ? 0 : mRegions.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

        public int getItemPosition(Region region) {
            int position = 0;
            for (Region temp : mRegions) {
                // Regions are matched on getRid() equality, and the first match wins.
                if (temp.getRid() == region.getRid()) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        public Region getItem(int position) {
            return CollectionUtils.isEmpty(mRegions) ? null : mRegions.get(position);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getItem(index, convertView, parent);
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
            // Runs off the main thread. onSuccess receives the parsed JSON root and handles the
            // result on the caller side.
            return TrtApp.api().getProvinces();
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // The province array is read from the "zones" field and deserialized into a list of
            // Province through Gson type information.
            JsonArray provincesJson = JsonUtils.getJsonArray(root, "zones");
            Type listType = new TypeToken<ArrayList<Province>>() {
            }.getType();
            mProvinces = TrtApp.json().deserialize(provincesJson, listType);
            // Keeps the preselected province if it is present in the list. Otherwise it falls back
            // to the first entry.
            if (CollectionUtils.isNotEmpty(mProvinces)) {
                int position = 0;
                if (mProvince != null) {
                    // Example: with loaded ids 1, 2 and 3 and a preselected id of 2, the position
                    // is 1. A preselected id of 5 gives -1, so the position resets to 0 and
                    // province 1 is chosen.
                    position = mProvinceAdapter.getItemPosition(mProvince);
                    if (position == -1) {
                        position = 0;
                        mProvince = mProvinces.get(position);
                    }
                } else {
                    mProvince = mProvinces.get(position);
                }
                mProvinceView.setCurrentItem(position);
                // Rebuilds the province wheel and starts GetCitiesTask for the chosen province.
                changeProvince(mProvince);
            } else {
                // With no provinces there is no choice, and no city or region load is started.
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
         * Snapshot of the province this request belongs to. It shadows the fragment field, so a
         * later wheel change does not alter an in-flight request.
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
            // The request is keyed by the snapshot province's id.
            return TrtApp.api().getCities(mProvince.getId());
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // The city array is read from the "citys" field.
            JsonArray citiesJson = JsonUtils.getJsonArray(root, "citys");
            Type listType = new TypeToken<ArrayList<City>>() {
            }.getType();
            mCities = TrtApp.json().deserialize(citiesJson, listType);
            if (CollectionUtils.isNotEmpty(mCities)) {
                int position = 0;
                if (mCity != null) {
                    position = mCityAdapter.getItemPosition(mCity);
                    if (position == -1) {
                        position = 0;
                        mCity = mCities.get(position);
                    }
                } else {
                    mCity = mCities.get(position);
                }
                mCityView.setCurrentItem(position);
                changeCity(mCity);
            } else {
                // No cities means no city choice. The region list is cleared as well, and the
                // adapter is reinstalled so the region wheel shows zero items.
                mCity = null;
                // The previous city's regions go with it.
                mRegions = null;
                mRegionView.setViewAdapter(mRegionAdapter);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    private class GetRegionsTask extends BaseHttpTask {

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
            // The city's cid is a string and is converted with Long.parseLong for the request, so
            // a non-numeric cid throws NumberFormatException.
            return TrtApp.api().getRegions(mProvince.getId(), Long.parseLong(mCity.getCid()));
        }

        @Override
        protected void onSuccess(JsonObject root) {
            JsonArray regionsJson = JsonUtils.getJsonArray(root, "regions");
            Type listType = new TypeToken<ArrayList<Region>>() {
            }.getType();
            // Regions replace the previous list. The preselected region is kept only if its rid is
            // found, otherwise the first region is chosen.
            mRegions = TrtApp.json().deserialize(regionsJson, listType);
            if (CollectionUtils.isNotEmpty(mRegions)) {
                int position = 0;
                if (mRegion != null) {
                    position = mRegionAdapter.getItemPosition(mRegion);
                    if (position == -1) {
                        position = 0;
                        mRegion = mRegions.get(position);
                    }
                } else {
                    mRegion = mRegions.get(position);
                }
                mRegionView.setCurrentItem(position);
                changeRegion(mRegion);
            } else {
                // An empty region list leaves no region, and onDoneClick will then report null for
                // it.
                mRegion = null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
