/*
 * Lists the user's gift cards in two stacks, those with a balance and those without. When opened
 * from order confirmation, it also lets the user tick cards to pay part of the order. Every resume
 * re-reads the intent extras and fetches the cards through GetVouchersTask, whose result initData
 * turns into pooled item views. Tapping done runs countPrice, and ticked cards then pass through
 * ConfirmVoucherDialog, ConfirmPayPasswordTask and PostCartVoucherTask, which hands the deduction
 * and password back to the caller. Each task field doubles as a busy flag: it is non-null only
 * while its task runs and is cleared in both onPostExecute and onCancelled.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ConfirmVoucherDialog;
import com.ralnetix.mall.components.EmptyView;
import com.ralnetix.mall.components.VoucherItemView;
import com.ralnetix.mall.listeners.OnSelectVoucherDialogClickListener;
import com.ralnetix.mall.model.Voucher;
import com.ralnetix.mall.model.Vouchers;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *礼品卡界面
 */
public class MyGiftCardActivity extends AppCompatActivity{
    private Context mContext = this;
    private EmptyView mEmptyView;
    /**
     * Set by countPrice when the minimum cash payment caps the deduction, and passed to the
     * dialog.
     */
    private boolean isShowPrompt;
    /**
     * Order amount from the "price" extra, 0 when absent.
     */
    private float mTotalPrice;
    /**
     * Smallest amount that must still be paid in cash, from "min_pay_amount", 0 when absent.
     */
    private float mMinPay;
    /**
     * Amount the ticked cards deduct after countPrice caps it; PostCartVoucherTask returns it as
     * vouchers_used.
     */
    private float mCardUse;
    /**
     * Amount left to pay after the deduction; it is never below mMinPay once countPrice has run.
     */
    private float mRemainToPay;
    /**
     * Number of ticked cards with balance, recounted by each countPrice call; zero makes the done
     * button skip the dialog.
     */
    private int selectNum;
    private LinearLayout mLinearLayoutSelectCard;
    private LinearLayout mLinearLayoutBindingCard;
    /**
     * Item views for the balance list, kept across reloads and reused by position so a refresh
     * does not rebuild views it already has.
     */
    public List<View> views = new ArrayList<View>(1);
    /**
     * Same reuse pool, for the no-balance list.
     */
    public List<View> viewsExpired = new ArrayList<View>(1);

    /**
     * Payment password that passed ConfirmPayPasswordTask and is returned as pay_password; it may
     * still be null when cards are posted without the dialog.
     */
    private String mPayPassword;
    private String origin;
    /**
     * True when the caller passed a non-empty selectVouchers list, so unticking every card still
     * goes through PostCartVoucherTask instead of just closing.
     */
    private boolean isHaveUsedCard ;//判断是否有使用过代金券
    private ArrayList<Voucher> mHaveBalanceVouchers = new ArrayList<Voucher>();
    private ArrayList<Voucher> mNoBalanceVouchers = new ArrayList<Voucher>();
    private LinearLayout mVouchersHaveBalanceLinearLayout;
    private LinearLayout mVouchersNoBalanceLinearLayout;
    private Vouchers          mVouchers;
    /**
     * Card codes already chosen for this order; initData ticks the cards whose code matches. Only
     * read in order_confirm mode.
     */
    private ArrayList<String> mSelectVouchers;
    /**
     * Sent along with the posted card list; it falls back to WAREHOUSE_HONGKONG when the extra is
     * missing.
     */
    private long mWarehouseId;
    private String mWarehouseName;
    private LinearLayout mLinearLayoutEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift_card);
        init();
    }
    private static final int WAREHOUSE_HONGKONG = 1;
    private static final int WAREHOUSE_HANGZHOU = 3;

    /**
     * origin is read before initView because initView and initActionbar both branch on it.
     */
    private void init(){
        origin = getIntent().getStringExtra("origin");
        initView();
    }

    /**
     * Runs on every onResume, so the list also reloads after returning from the binding or
     * password screens. The null check keeps a second fetch from starting while one is still
     * running.
     */
    private void getVouchers(){
        origin = getIntent().getStringExtra("origin");
        mWarehouseId = getIntent().getLongExtra("warehouse_id", WAREHOUSE_HONGKONG);
        mWarehouseName = getIntent().getStringExtra("warehouse_name");
        mTotalPrice = getIntent().getFloatExtra("price", 0f);
        mMinPay = getIntent().getFloatExtra("min_pay_amount", 0f);
        // Only the order flow passes pre-selected codes.
        if (origin.equals("order_confirm")) {
            Vouchers serializableExtra = (Vouchers) getIntent().getSerializableExtra("vouchers");
            mSelectVouchers = (ArrayList<String>) getIntent().getSerializableExtra("selectVouchers");
            if (mSelectVouchers != null && mSelectVouchers.size() > 0) {
                isHaveUsedCard = true;
            }
        }
        if (mGetVouchersTask == null) {
            mGetVouchersTask = new GetVouchersTask();
            mGetVouchersTask.execute();
        }
    }

    /**
     * order_confirm shows the select-and-confirm bar; any other origin shows the bind-new-card bar
     * instead.
     */
    private void initView() {
        initActionbar();

        mVouchersHaveBalanceLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_voucher_have_balance_container);
        mVouchersNoBalanceLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_voucher_no_balance_container);
        mLinearLayoutEmpty = (LinearLayout) findViewById(R.id.linear_layout_empty);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // The empty-state button opens search with the gift card text as the keyword.
        mEmptyView.setOnEmptyButtonClickListener(new EmptyView.OnEmptyButtonClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyGiftCardActivity.this, SearchResultActivity.class);
                intent.putExtra("search_key", ViewUtils.getText(R.string.gift_card));
                startActivity(intent);
            }
        });

        mLinearLayoutSelectCard = (LinearLayout) findViewById(R.id.linear_layout_select_gift_card);
        mLinearLayoutBindingCard = (LinearLayout) findViewById(R.id.linear_layout_binding_new_card);
        if(origin.equals("order_confirm")){
            mLinearLayoutSelectCard.setVisibility(View.VISIBLE);
            mLinearLayoutBindingCard.setVisibility(View.GONE);
        }else{
            mLinearLayoutSelectCard.setVisibility(View.GONE);
            mLinearLayoutBindingCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定礼品卡
     */
    public void onBindingNowClick(View v){
        Intent intent = new Intent(this, BindingGiftCardActivity.class);
        startActivity(intent);
    }

    /**
     * Example: with nothing ticked and nothing passed in, it just closes; with nothing ticked but
     * a pre-selected list, it posts an empty code list; with ticks, it opens ConfirmVoucherDialog
     * with the count and amounts from countPrice.
     */
    public void onSelectDone(View v) {
        OnSelectVoucherDialogClickListener listener = new OnSelectVoucherDialogClickListener() {
            @Override
            public void onClick(final ConfirmVoucherDialog dialog, View v) {
                // The confirm button carries the typed password in its view tag.
                switch (v.getId()) {
                    case R.id.text_view_forget_password:
                        dialog.dismiss();
                        onForgetPasswordClick();
                        break;
                    case R.id.btn_dialog_left:
                        dialog.dismiss();
                        break;
                    case R.id.btn_dialog_right:
                        dialog.dismiss();
                        String password = (String) v.getTag();
                        confirmPayPassword(password);
                        break;
                }
            }
        };
        // Must run first, because isNotSelect and the dialog read selectNum, mCardUse and
        // mRemainToPay.
        countPrice();
        if (isNotSelect()) {
            if(isHaveUsedCard){
                postCartVoucher();
            }else{
                finish();
            }
        } else {

            ConfirmVoucherDialog customDialog = new ConfirmVoucherDialog(mContext,selectNum+"",mTotalPrice,mCardUse,mRemainToPay,mMinPay,isShowPrompt,mWarehouseName,listener);
            customDialog.show();
        }
    }

    /**
     * 没有选中任何代金券
     */
    private boolean isNotSelect() {
        return selectNum == 0;
    }

    public void onForgetPasswordClick() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("origin", "my_gift_Card");
        startActivity(intent);
    }

    public void confirmPayPassword(String password) {
        // A second confirm is ignored while a check is already running.
        if(mConfirmPayPasswordTask==null){
            mConfirmPayPasswordTask = new ConfirmPayPasswordTask(password);
            mConfirmPayPasswordTask.execute();
        }
    }

    /**
     * 计算价格
     */
    private void countPrice() {
        // Counters restart at zero so that repeated calls do not accumulate.
        selectNum = 0;
        mCardUse = 0.0f;
        for(Voucher voucher : mHaveBalanceVouchers){
            if(voucher.isCheck()){
                mCardUse = mCardUse + voucher.getBalance();
                selectNum ++;
            }
        }
        // Example: total 100, minimum 10, ticked balances 50 and 60 make 110; the remainder of -10
        // is below 10, so it becomes 10, card use becomes 90 and the prompt is shown. A single
        // card of 30 leaves 70, and no cap applies.
        mRemainToPay = mTotalPrice -mCardUse;//抵扣之后的价格
        if(mRemainToPay < mMinPay){
            mRemainToPay = mMinPay;//多少民币是要支付的
            mCardUse = mTotalPrice - mMinPay;//礼品卡可以抵用的金额
            isShowPrompt = true;
        }else{
            isShowPrompt = false;
        }
    }

    /**
     * Posts the codes of every ticked card; the list is empty when none is ticked.
     */
    private void  postCartVoucher(){
        // Recomputes mCardUse so that the value returned on success matches the current ticks.
        countPrice();
        ArrayList<String> voucherlist = new ArrayList<String>();
        for(Voucher voucher : mHaveBalanceVouchers){
            if(voucher.isCheck()){
                voucherlist.add(voucher.getCode());
            }
        }
        try {
            // Gson turns the code list into a JSON string, which is parsed back into the org.json
            // array the API takes. On a parse failure the error is only logged and nothing is
            // posted.
            String json = new Gson().toJson(voucherlist);
            JSONArray voucherJson = new JSONArray(json);
            if (mPostCartVouchersTask == null) {
                mPostCartVouchersTask = new PostCartVoucherTask(voucherJson);
                mPostCartVouchersTask.execute();
            }
        } catch (JSONException e) {
            Log.e("JSONExcption------>", e.toString());
        }
    }

    /**
     * 初始Actionbar
     */
    private void initActionbar(){
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        // Only the "mine" and "register" origins set a title; any other origin keeps the layout's
        // text.
        if (origin.equals("mine")) {
            title.setText(ViewUtils.getText(R.string.my_gift_card));
        } else if (origin.equals("register")) {
            title.setText(ViewUtils.getText(R.string.use_now));
        }
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initData() {
        // Ticked state lives on the Voucher objects, which countPrice and postCartVoucher read
        // later.
        mHaveBalanceVouchers = mVouchers.getHaveBlance();
        int i = 0;
        // The container is emptied before each rebuild because pooled views are added again on
        // every reload.
        mVouchersHaveBalanceLinearLayout.removeAllViews();
        for(Voucher voucher : mHaveBalanceVouchers){
            if(mSelectVouchers !=null){
                for(String s : mSelectVouchers){
                    if(s.equals(voucher.getCode())){
                        voucher.setCheck(true);
                    }
                }
            }
            View viewforp;
            // Reuses the pooled view at this position if there is one; otherwise it creates a view
            // and pools it. In order_confirm mode, new views use the two-argument constructor.
            if(views.size() > i){
                viewforp = views.get(i);
            }else{
                if(origin.equals("order_confirm")){
                    viewforp = new VoucherItemView(mContext,true);
                }else{
                    viewforp = new VoucherItemView(mContext);
                }
                views.add(viewforp);
            }
            ((VoucherItemView)viewforp).setVoucher(voucher,"unused");
            mVouchersHaveBalanceLinearLayout.addView(viewforp);
            i++;
        }

        mNoBalanceVouchers = mVouchers.getNoBlance();
        int j = 0;
        mVouchersNoBalanceLinearLayout.removeAllViews();
        for(Voucher voucher : mNoBalanceVouchers){
            View viewforp;
            if(viewsExpired.size() > j){
                viewforp = viewsExpired.get(j);
            }else{
                viewforp = new VoucherItemView(mContext);
                viewsExpired.add(viewforp);
            }
            ((VoucherItemView)viewforp).setVoucher(voucher,"expired");
            mVouchersNoBalanceLinearLayout.addView(viewforp);
            j++;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so the lists reflect changes made on other screens.
        getVouchers();
        MobclickAgent.onPageStart("MyGiftCardActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyGiftCardActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels any task still running; each one clears its own field in onCancelled.
        if (mGetVouchersTask != null) {
            mGetVouchersTask.cancel(true);
        }
        if (mPostCartVouchersTask != null) {
            mPostCartVouchersTask.cancel(true);
        }
        if(mConfirmPayPasswordTask != null){
            mConfirmPayPasswordTask.cancel(true);
        }
        super.onDestroy();
    }

    private GetVouchersTask mGetVouchersTask = null;
    private PostCartVoucherTask mPostCartVouchersTask = null;
    private ConfirmPayPasswordTask mConfirmPayPasswordTask = null;
    /**
     * Fetches both card lists while showing a progress indicator.
     */
    private class GetVouchersTask extends BaseTask {
        public GetVouchersTask( ) {
            super(MyGiftCardActivity.this);
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Vouchers doInBackground(Object[] params) {
            return TrtApp.api().getVouchers();
        }


        @Override
        protected void onPostExecute(Object result) {
            // A null result shows the empty layout; otherwise the lists are rebuilt and the empty
            // layout is hidden.
            mVouchers = (Vouchers) result;
            if(mVouchers != null){
                initData();
                mLinearLayoutEmpty.setVisibility(View.GONE);
            }else{
                mLinearLayoutEmpty.setVisibility(View.VISIBLE);
            }
            // Clearing the field lets the next onResume start a new fetch.
            mGetVouchersTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mGetVouchersTask = null;
            super.onCancelled();
        }
    }

    /**
     * Posts the ticked card codes for mWarehouseId.
     */
    private class PostCartVoucherTask extends BaseHttpTask {
        private JSONArray mArray;

        public PostCartVoucherTask(JSONArray jsonArray) {
            super(MyGiftCardActivity.this);
            mArray = jsonArray;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().postCartVouchers(mWarehouseId,mArray);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Hands the capped deduction and the confirmed password back to the caller, then
            // closes.
            Intent intent = new Intent();
            intent.putExtra("vouchers_used",mCardUse);
            intent.putExtra("pay_password",mPayPassword);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onError(String errorMessage, Response response) {
            super.onError(errorMessage, response);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets a failed post be retried from the done button.
            mPostCartVouchersTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mPostCartVouchersTask = null;
            super.onCancelled();
        }
    }
    /**
     * Checks the password entered in the dialog with the server.
     */
    private class ConfirmPayPasswordTask extends BaseHttpTask{
        private String mPassword;

        public ConfirmPayPasswordTask(String password) {
            super(MyGiftCardActivity.this);
            mPassword = password;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().confirmPayPasswrod(mPassword);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Only on success is the password kept and the cards posted; a failure leaves the
            // screen open with nothing posted.
            mPayPassword = mPassword;
            postCartVoucher();
        }

        @Override
        protected void onError(String errorMessage, Response response) {
            super.onError(errorMessage, response);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared so the dialog can trigger another check.
            mConfirmPayPasswordTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mConfirmPayPasswordTask = null;
            super.onCancelled();
        }
    }
}
