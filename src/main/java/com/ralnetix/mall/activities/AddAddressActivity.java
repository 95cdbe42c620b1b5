/*
 * Lets the user create a shipping address, or edit or delete one when the launching intent carries
 * edit=true and the address as a serializable extra. The province, city and region come back from
 * ChoiceAreaFragment through onChoiceAreaDone. Text watchers enable or disable the save button,
 * and focus listeners show hint views under invalid fields. Saving or deleting runs one of three
 * BaseHttpTask subclasses, each held in a field while it runs so repeat clicks start no second
 * request. Each task clears its field when it ends or is cancelled, and on a successful response
 * sets RESULT_OK and closes the screen.
 */
package com.ralnetix.mall.activities;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.fragments.ChoiceAreaFragment;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.City;
import com.ralnetix.mall.model.Province;
import com.ralnetix.mall.model.Region;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.Constants;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class AddAddressActivity extends BaseAppCompatActivity
        implements ChoiceAreaFragment.OnChoiceAreaListener, View.OnFocusChangeListener {

    private Context mContext = this;
    /**
     * Non-null only while an edit request runs; the task clears it itself.
     */
    private PutAddressTask mPutAddressTask;
    /**
     * Set once from the intent in initView, and read by the action bar setup, the layout setup and
     * the save path.
     */
    private boolean isEdit;
    private DeleteAddressTask mDeleteAddressTask;

    /**
     * Save button handler. Nothing happens while an add request runs or while the form fails
     * checkSaveBtnEnable. In edit mode the chosen area and the trimmed field text are written into
     * editAddress itself and sent as an update. Otherwise a new address is built with the fixed
     * country, marked default only if the box is ticked, and sent as an add.
     */
    public void onSaveClick(View v) {
        if (mAddAddressTask == null && checkSaveBtnEnable()) {
            if (isEdit) {
                editAddress.setZoneId(mProvince.getId());
                editAddress.setZone(mProvince.getName());
                editAddress.setCityId(mCity.getCid());
                editAddress.setCity(mCity.getName());
                editAddress.setRegionId(mRegion.getRid());
                editAddress.setRegion(mRegion.getName());
                editAddress.setFullname(mReceiverView.getText().toString().trim());
                editAddress.setAddress(mAddressView.getText().toString().trim());
                editAddress.setShippingTelephone(mTelephoneView.getText().toString().trim());
                editAddress.setPostcode(mPostcodeView.getText().toString().trim());
                // Stops a second update request from starting while one is still running.
                if (mPutAddressTask == null) {
                    mPutAddressTask = new PutAddressTask(editAddress);
                    mPutAddressTask.execute();
                }
            } else {
                final ShippingAddress address = new ShippingAddress();
                // New addresses always get the fixed country id and the matching name literal
                // below; only the parts below country level come from the user.
                address.setCountryId(Constants.COUNTRY_ID_CHINA);
                address.setCountry("\u4e2d\u56fd");
                address.setZoneId(mProvince.getId());
                address.setZone(mProvince.getName());
                address.setCityId(mCity.getCid());
                address.setCity(mCity.getName());
                address.setRegionId(mRegion.getRid());
                address.setRegion(mRegion.getName());
                address.setFullname(mReceiverView.getText().toString().trim());
                address.setAddress(mAddressView.getText().toString().trim());
                address.setShippingTelephone(mTelephoneView.getText().toString().trim());
                address.setPostcode(mPostcodeView.getText().toString().trim());
                // An unticked box leaves the new address's default flag at whatever a fresh
                // ShippingAddress holds.
                if (mCheckBoxSetDefault.isChecked()) {
                    address.setDefaultAddress(true);
                }
                mAddAddressTask = new AddAddressTask(address);
                mAddAddressTask.execute();

            }

        }
    }


    /**
     * 添加地址
     */
    private AddAddressTask mAddAddressTask;

    /**
     * These stay null until the user picks an area or edit mode fills them from the address, and
     * checkSaveBtnEnable refuses to save while any of them is null.
     */
    private Province mProvince; // 省市
    private City mCity; // 城市
    private Region mRegion; // 地区

    private TextView mAreaView; // 地区
    private EditText mAddressView; // 地址
    private EditText mReceiverView; // 收件人
    private EditText mPostcodeView; // 邮编
    private EditText mTelephoneView; // 手机


    private CheckBox mCheckBoxSetDefault;

    /**
     * Hint views that onFocusChange shows under a field when the user leaves it with content that
     * fails its length or format rule.
     */
    private TextView mTextViewTipAddress;
    private TextView mTextViewTipReceiver;
    private TextView mTextViewTipTelephone;
    private TextView mTextViewTipPostcode;
    private ProgressDialog progressDialog;
    private RelativeLayout mRelativeLayoutEdit;
    private TextView mTextViewDelete;
    /**
     * 是编辑 要删除的地址
     */
    private ShippingAddress editAddress;
    /**
     * Its enabled state changes only through enableSaveBtn, driven by the text watchers and by
     * edit mode.
     */
    private Button mSaveBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        init();
    }

    private void init() {
        initView();
        initListener();


    }

    private void initView() {
        final Intent intent = getIntent();
        // Read before initActionbar, which picks the title from this flag.
        isEdit = intent.getBooleanExtra("edit", false);
        initActionbar();
        mAreaView = (TextView) findViewById(R.id.area);
        mAddressView = (EditText) findViewById(R.id.address);
        mReceiverView = (EditText) findViewById(R.id.receiver);
        mTelephoneView = (EditText) findViewById(R.id.telephone);
        mPostcodeView = (EditText) findViewById(R.id.postcode);

        mTextViewTipAddress = (TextView) findViewById(R.id.tip_address);
        mTextViewTipReceiver = (TextView) findViewById(R.id.tip_receiver);
        mTextViewTipTelephone = (TextView) findViewById(R.id.tip_telephone);
        mTextViewTipPostcode = (TextView) findViewById(R.id.tip_postcode);


        mRelativeLayoutEdit = (RelativeLayout) findViewById(R.id.relative_layout_edit_address);
        mTextViewDelete = (TextView) findViewById(R.id.text_view_delete_address);
        mCheckBoxSetDefault = (CheckBox) findViewById(R.id.checkbox_set_default_address);


        mSaveBtn = (Button) findViewById(R.id.save_btn);

        if (isEdit) {
            // Edit mode expects this extra to hold the address being edited. Province, city and
            // region objects are rebuilt from its ids and names, so checkSaveBtnEnable and
            // onSaveClick treat them like an area picked in the dialog.
            editAddress = (ShippingAddress) intent.getSerializableExtra("address");

            mProvince = new Province();
            mProvince.setId(editAddress.getZoneId());
            mProvince.setName(editAddress.getZone());
            mProvince.setCountryId(editAddress.getCountryId());

            mCity = new City();
            mCity.setName(editAddress.getCity());
            mCity.setCid(editAddress.getCityId());

            mRegion = new Region();
            mRegion.setName(editAddress.getRegion());
            mRegion.setRid(editAddress.getRegionId());

            // The names are joined with no separator, the same way onChoiceAreaDone builds this
            // text; for example, province A, city B and region C show as ABC.
            mAreaView.setText(editAddress.getZone() + editAddress.getCity() + editAddress.getRegion());
            mAddressView.setText(editAddress.getAddress());
            mReceiverView.setText(editAddress.getFullname());
            mTelephoneView.setText(editAddress.getShippingTelephone());
            mPostcodeView.setText(editAddress.getPostcode());

            mTextViewDelete.setVisibility(View.VISIBLE);
            // Deleting asks for confirmation first. Only the dialog's right button starts the
            // request, and only if no delete request is already running.
            mTextViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnCustomDialogClickListener listener = new OnCustomDialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog, View v) {
                            switch (v.getId()) {
                                case R.id.btn_dialog_left:
                                    dialog.dismiss();
                                    break;
                                case R.id.btn_dialog_right:
                                    dialog.dismiss();
                                    if(mDeleteAddressTask==null){
                                        mDeleteAddressTask=new DeleteAddressTask(editAddress);
                                        mDeleteAddressTask.execute();
                                    }

                                    break;
                            }
                        }
                    };
                    CustomDialog customDialog = new CustomDialog(mContext,
                            "",
                            ViewUtils.getText(R.string.cancle),
                            ViewUtils.getText(R.string.delete),
                            ViewUtils.getText(R.string.are_you_sure_to_delete_this_address),
                            "",
                            listener);
                    customDialog.show();

                }
            });
            // The box shows the stored flag. It is set here, before its listener is attached, so
            // no change callback fires for it.
            if (editAddress.isDefaultAddress()) {
                mCheckBoxSetDefault.setChecked(true);
            }
            // Only ticking changes the address, by setting its default flag to true; unticking
            // leaves the flag as it is.
            mCheckBoxSetDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        editAddress.setDefaultAddress(true);
                    }
                }
            });

            // Prefilled fields start with saving enabled without running the checks. The checks
            // run again on the first text change, and onSaveClick still runs checkSaveBtnEnable
            // before it sends anything.
            enableSaveBtn(true);
        } else {
            // A new address has nothing to delete, so the delete option is hidden.
            mTextViewDelete.setVisibility(View.GONE);

        }

        // 各个信息项的监听
        mAddressView.setOnFocusChangeListener(this);
        mReceiverView.setOnFocusChangeListener(this);
        mTelephoneView.setOnFocusChangeListener(this);
        mPostcodeView.setOnFocusChangeListener(this);
    }

    private void initActionbar() {
        // Only the edit title is set here, so add mode keeps the activity's default title. The up
        // arrow is handled in onOptionsItemSelected.
        final ActionBar actionBar = getSupportActionBar();
        if (isEdit) {
            actionBar.setTitle(R.string.edit_address);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds one watcher per field, and each reacts after every change. If that field fails its own
     * check, the button turns off at once; otherwise the whole form is rechecked. So fixing one
     * field enables saving only when every other field also passes.
     */
    public void initListener() {
        // 监听地区信息项的改变
        mAreaView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty area text disables saving. Because onChoiceAreaDone sets this text,
                // picking an area triggers the recheck.
                if (StringUtils.isEmpty(s)) {
                    enableSaveBtn(false);
                } else {
                    enableSaveBtn(checkSaveBtnEnable());
                }
            }
        });
        mAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isAddressValid()) {
                    enableSaveBtn(false);
                } else {
                    enableSaveBtn(checkSaveBtnEnable());
                }
            }
        });
        mReceiverView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isReceiverValid()) {
                    enableSaveBtn(false);
                } else {
                    enableSaveBtn(checkSaveBtnEnable());
                }
            }
        });
        mTelephoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The telephone only has to be non-empty here; its format is checked with
                // StringUtils.checkPhone only when the field loses focus.
                if (!isTelephoneValid()) {
                    enableSaveBtn(false);
                } else {
                    enableSaveBtn(checkSaveBtnEnable());
                }
            }
        });
        mPostcodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPostcodeValid()) {
                    enableSaveBtn(false);
                } else {
                    enableSaveBtn(checkSaveBtnEnable());
                }
            }
        });
    }

    /**
     * 检查保存是否可用
     */
    private boolean checkSaveBtnEnable() {
        // Returns false when any area part is null, any of the four fields is empty, or the
        // address, receiver or postcode is shorter than its minimum. The telephone only has to be
        // non-empty here.
        if ((mProvince == null)
                || (mRegion == null)
                || (mCity == null)
                || (StringUtils.isEmpty(mReceiverView.getText()))
                || (StringUtils.isEmpty(mAddressView.getText()))
                || (StringUtils.isEmpty(mTelephoneView.getText()))
                || (StringUtils.isEmpty(mPostcodeView.getText()))
                || !(isAddressValid())
                || !(isReceiverValid())
                || !isPostcodeValid()) {
            return false;
        }
        return true;
    }

    /**
     * 判断地址是否有效
     */
    private boolean isAddressValid() {
        // The minimum comes from an integer resource and is compared with the trimmed text, so
        // surrounding spaces never count. If the minimum were 5, "  abcd  " trims to 4 characters
        // and fails.
        int addressMinLength = ViewUtils.getInteger(R.integer.address_min_length);
        int addressLength = mAddressView.getText().toString().trim().length();
        return addressLength >= addressMinLength;
    }

    //手机号码检查
    private boolean isTelephoneValid() {
        // Only emptiness is tested, so any non-empty text passes.
        if (StringUtils.isEmpty(mTelephoneView.getText().toString()))
            return false;
        else
            return true;
    }

    /**
     * 判断收件人是否有效
     */
    private boolean isReceiverValid() {
        // Same rule as isAddressValid: the trimmed length must reach the receiver's own minimum
        // from resources.
        int receiverMinLength = ViewUtils.getInteger(R.integer.receiver_min_length);
        int receiverLength = mReceiverView.getText().toString().trim().length();
        return receiverLength >= receiverMinLength;
    }

    // 邮编长度判断
    private boolean isPostcodeValid() {
        // Passes once the trimmed length reaches the resource value, so longer codes pass too.
        // With a value of 6, "12345" fails while "123456" and "1234567" both pass.
        int postcodeMinLength = ViewUtils.getInteger(R.integer.postcode_length);
        int postcodeLength = mPostcodeView.getText().toString().trim().length();
        return postcodeLength >= postcodeMinLength;
    }


    /**
     * 设置保存是否可用
     *
     * @param isEnabled 是否可用
     */
    private void enableSaveBtn(boolean isEnabled) {
        // The one place the save button's state is changed.
        mSaveBtn.setEnabled(isEnabled);
    }


    /**
     * 选择地区
     *
     * @param v 显示地区的view
     */
    public void onChoiceCityClick(View v) {
        // Passes the current selection, which may be all nulls in add mode. The fragment reports
        // the pick back through onChoiceAreaDone, since this activity implements its listener.
        FragmentManager fm = getFragmentManager();
        ChoiceAreaFragment.newInstance(mProvince, mCity, mRegion).show(fm, "fragment_choice_city");
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Tips change only when a field loses focus, using the same minimum lengths as the
        // validity checks; gaining focus changes nothing.
        switch (v.getId()) {
            case R.id.address:
                if (!hasFocus) {
                    int addressMinLength = ViewUtils.getInteger(R.integer.address_min_length);
                    int addressLength = mAddressView.getText().toString().trim().length();
                    if (addressLength < addressMinLength) {
                        mTextViewTipAddress.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewTipAddress.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.receiver:
                if (!hasFocus) {
                    int receiverMinLength = ViewUtils.getInteger(R.integer.receiver_min_length);
                    int receiverLength = mReceiverView.getText().toString().trim().length();
                    if (receiverLength < receiverMinLength) {
                        mTextViewTipReceiver.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewTipReceiver.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.telephone:
                if (!hasFocus) {
                    // An empty telephone leaves its tip as it was; only non-empty text is checked
                    // with StringUtils.checkPhone.
                    if (!StringUtils.isEmpty(mTelephoneView.getText().toString())) {
                        if (!StringUtils.checkPhone(mTelephoneView.getText().toString())) {
                            mTextViewTipTelephone.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewTipTelephone.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            case R.id.postcode:
                if (!hasFocus) {
                    int postcodeMinLength = ViewUtils.getInteger(R.integer.postcode_length);
                    int postcodeLength = mPostcodeView.getText().toString().trim().length();
                    if (postcodeLength < postcodeMinLength) {
                        mTextViewTipPostcode.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewTipPostcode.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }


    @Override
    public void onChoiceAreaDone(Province province, City city, Region region) {
        // Stores the pick so checkSaveBtnEnable and onSaveClick use it. Null parts add nothing to
        // the text shown.
        mProvince = province;
        mCity = city;
        mRegion = region;
        String area = "";
        if (mProvince != null) {
            area += mProvince.getName();
        }
        if (mCity != null) {
            area += mCity.getName();
        }
        if (mRegion != null) {
            area += mRegion.getName();
        }
        // Setting the text fires the area watcher, which rechecks whether saving is allowed.
        mAreaView.setText(area);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initActionbar closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Any request still running is cancelled, with interruption allowed, before the screen is
        // destroyed.
        if (mAddAddressTask != null) {
            mAddAddressTask.cancel(true);
        }
        if (mDeleteAddressTask != null) {
            mDeleteAddressTask.cancel(true);
        }
        if (mPutAddressTask != null) {
            mPutAddressTask.cancel(true);
        }
        super.onDestroy();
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

    /**
     * 添加地址
     */
    private class AddAddressTask extends BaseHttpTask {

        /**
         * The address to create, built by onSaveClick.
         */
        private ShippingAddress mAddress;

        public AddAddressTask(ShippingAddress address) {
            super(AddAddressActivity.this);
            this.mAddress = address;
        }

        @Override
        protected Response doInBackground(Object... params) {
            // Sends the add request through the app's shared API client and returns its response
            // to BaseHttpTask for handling.
            return TrtApp.api().addAccountAddress(mAddress);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Only a response that isResponseSuccess accepts closes the screen with RESULT_OK and
            // a toast. Any other response leaves the form open for another try.
            if (isResponseSuccess(root)) {
                AddAddressActivity.this.setResult(RESULT_OK);
                DialogUtil.showShortToast(mContext,ViewUtils.getText(R.string.tip_add_address_success));
                AddAddressActivity.this.finish();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before the base handling so a new save can start once this one ends.
            // onCancelled clears it too, so the guard in onSaveClick does not stay blocked.
            AddAddressActivity.this.mAddAddressTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            AddAddressActivity.this.mAddAddressTask = null;
            super.onCancelled();
        }
    }

    /**
     * 修改地址
     */
    private class PutAddressTask extends BaseHttpTask {

        private ShippingAddress mAddress;

        public PutAddressTask(ShippingAddress address) {
            super(AddAddressActivity.this);
            this.mAddress = address;
        }

        @Override
        protected Response doInBackground(Object... params) {
            // Sends the editedAddress object that onSaveClick has already updated in place.
            return TrtApp.api().putAccountAddress(mAddress);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Success closes the screen with RESULT_OK and the edit toast; any other response
            // keeps the form open.
            if (isResponseSuccess(root)) {
                AddAddressActivity.this.setResult(RESULT_OK);
                DialogUtil.showShortToast(mContext,  ViewUtils.getText(R.string.tip_edit_address_success));
                AddAddressActivity.this.finish();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets onSaveClick start a new update once this one has ended.
            AddAddressActivity.this.mPutAddressTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            AddAddressActivity.this.mPutAddressTask = null;
            super.onCancelled();
        }
    }

    /**
     * 删除地址
     */
    private class DeleteAddressTask extends BaseHttpTask {

        private ShippingAddress mAddress;

        public DeleteAddressTask(ShippingAddress address) {
            super(AddAddressActivity.this);
            this.mAddress = address;
        }

        @Override
        protected Response doInBackground(Object... params) {
            // Only the address id is sent; the rest of the address plays no part in deletion.
            return TrtApp.api().deleteAccountAddress(mAddress.getId());
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Deletion also ends with RESULT_OK, so the caller gets the same result code for add,
            // edit and delete.
            if (isResponseSuccess(root)) {
                AddAddressActivity.this.setResult(RESULT_OK);
                DialogUtil.showShortToast(mContext, ViewUtils.getText(R.string.tip_delete_address_success));
                AddAddressActivity.this.finish();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets the delete dialog start another request if this one did not
            // succeed.
            AddAddressActivity.this.mDeleteAddressTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            AddAddressActivity.this.mDeleteAddressTask = null;
            super.onCancelled();
        }
    }

}
