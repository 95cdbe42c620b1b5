/*
 * Builds the account screen: the user's name and icon, order-status count badges and rows that
 * lead to other screens. onCreateView only inflates the layout. Each onResume first binds the
 * views and click listeners (initView), then fills them according to login state (initData). When
 * the user is logged in, initData shows the phone number and icon, starts GetCountOrderStatusTask
 * to fill the badges and shows the logout row. Otherwise it resets the screen to a login prompt
 * and hides the badges. A single onClick switch routes taps to other activities, a dial dialog or
 * LogoutTask. Each task sets its field back to null when it finishes or is cancelled, and
 * onDestroy cancels any task still running.
 */
package com.ralnetix.mall.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.AboutUsActivity;
import com.ralnetix.mall.activities.AddressesActivity;
import com.ralnetix.mall.activities.LoginActivity;
import com.ralnetix.mall.activities.MyCouponsActivity;
import com.ralnetix.mall.activities.MyOrdersActivity;
import com.ralnetix.mall.activities.SettingActivity;
import com.ralnetix.mall.activities.WebViewActivity;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.CountOrderStatus;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Layout inflated in onCreateView; initView looks up every view from it, so initView must run
     * after inflation.
     */
    private View root;
    private ImageView mImageViewSetting;

    private ImageView mImageViewUserIcon;
    private TextView mTextViewUserName;

    private RelativeLayout mRelativeLayoutMyOrder;
    private RelativeLayout mRelativeLayoutMyDiscount;
    private RelativeLayout mRelativeLayoutShippingAddressManagement;
    private RelativeLayout mRelativeLayoutMessageCenter;
    private RelativeLayout mRelativeLayoutShare;
    private RelativeLayout mRelativeLayoutLogOut;
    private RelativeLayout mRelativeLayoutAboutUs;
    private RelativeLayout mRelativeLayoutOnlineService;
    private RelativeLayout mRelativeLayoutHotLine;
    private RelativeLayout mRelativeLayoutWaitPay;
    private RelativeLayout mRelativeLayoutWaitSend;
    private RelativeLayout mRelativeLayoutWaitGet;
    private RelativeLayout mRelativeLayoutWaitEvaluate;
    private RelativeLayout mRelativeLayoutSendBack;


    private TextView mTextViewWaitPayCount;
    private TextView mTextViewWaitSendCount;
    private TextView mTextViewWaitGetCount;
    private TextView mTextViewWaitEvaluateCount;
    private TextView mTextViewSendBackCount;

    /**
     * Holds the running logout task so onDestroy can cancel it; null when none is running.
     */
    private LogoutTask mLogoutTask;
    /**
     * Non-null only while a count request is in flight; initData checks it to avoid starting a
     * second request, and onDestroy uses it to cancel.
     */
    private GetCountOrderStatusTask mGetCountOrderStatusTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_mine, container, false);
        return root;
    }

    private void initData() {
        // Login state is checked again on every resume, so the screen reflects a login or logout
        // done in another activity, such as after returning from LoginActivity.
        if (TrtApp.isLogin()) {
            String phoneNum = AccountPrefsUtils.getTelephone();
            mTextViewUserName.setText(phoneNum);
            // The resource is set as the background; a downloaded icon, if any, is displayed as
            // the image on top of it.
            mImageViewUserIcon.setBackgroundResource(R.mipmap.ic_logged);

            String url = AccountPrefsUtils.getIconUrl();
            if (StringUtils.isNotEmpty(url)) {
                ImageLoaderUtils.getInstance().displayImageView(getActivity(), url, mImageViewUserIcon);
            }

            // If a request from an earlier resume is still running, no new one starts; the field
            // clears on completion, so the next resume fetches fresh counts.
            if (mGetCountOrderStatusTask == null) {
                mGetCountOrderStatusTask = new GetCountOrderStatusTask();
                mGetCountOrderStatusTask.execute();
            }

            mRelativeLayoutLogOut.setVisibility(View.VISIBLE);
        } else {
            mTextViewUserName.setText(R.string.login_or_register);
            mImageViewUserIcon.setBackgroundResource(R.mipmap.ic_not_logged);
            // Drops the user's own icon drawn over the background, and the order count badges.
            mImageViewUserIcon.setImageDrawable(null);
            mTextViewWaitPayCount.setVisibility(View.GONE);
            mTextViewWaitSendCount.setVisibility(View.GONE);
            mTextViewWaitGetCount.setVisibility(View.GONE);
            mTextViewWaitEvaluateCount.setVisibility(View.GONE);
            mRelativeLayoutLogOut.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // initView must come before initData, because initData writes into the view fields that
        // initView assigns; repeating it each resume re-finds the same views and sets the same
        // listeners again.
        initView();
        initData();
        // Paired with onPageEnd in onPause for analytics page timing.
        MobclickAgent.onPageStart("MineFragment");
        super.onResume();
    }

    private void initView() {
        mImageViewSetting = (ImageView) root.findViewById(R.id.image_view_mine_setting);

        mImageViewUserIcon = (ImageView) root.findViewById(R.id.image_view_mine_user_icon);
        mTextViewUserName = (TextView) root.findViewById(R.id.mine_text_view_user_name);
        mRelativeLayoutMyOrder = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_my_order);
        mRelativeLayoutMyDiscount = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_my_discount);
        mRelativeLayoutShippingAddressManagement = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_shipping_address_management);
        mRelativeLayoutMessageCenter = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_message_center);
        mRelativeLayoutShare = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_share);
        mRelativeLayoutLogOut = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_logout);
        mRelativeLayoutAboutUs = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_about_us);
        mRelativeLayoutOnlineService = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_online_service);
        mRelativeLayoutHotLine = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_hotline);
        mRelativeLayoutWaitPay = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_wait_pay);
        mRelativeLayoutWaitSend = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_wait_send);
        mRelativeLayoutWaitGet = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_wait_get);
        mRelativeLayoutWaitEvaluate = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_wait_evaluate);
        mRelativeLayoutSendBack = (RelativeLayout) root.findViewById(R.id.relative_layout_mine_send_back);

        mTextViewWaitPayCount = (TextView) root.findViewById(R.id.text_view_mine_count_wait_pay);
        mTextViewWaitSendCount = (TextView) root.findViewById(R.id.text_view_mine_count_wait_send);
        mTextViewWaitGetCount = (TextView) root.findViewById(R.id.text_view_mine_count_wait_get);
        mTextViewWaitEvaluateCount = (TextView) root.findViewById(R.id.text_view_mine_count_wait_evaluate);
        mTextViewSendBackCount = (TextView) root.findViewById(R.id.text_view_mine_count_send_back);

        // setListener
        mImageViewSetting.setOnClickListener(this);
        mImageViewUserIcon.setOnClickListener(this);
        mRelativeLayoutMyOrder.setOnClickListener(this);
        mRelativeLayoutMyDiscount.setOnClickListener(this);
        mRelativeLayoutShippingAddressManagement.setOnClickListener(this);
        mRelativeLayoutMessageCenter.setOnClickListener(this);
        mRelativeLayoutShare.setOnClickListener(this);
        mRelativeLayoutLogOut.setOnClickListener(this);
        mRelativeLayoutAboutUs.setOnClickListener(this);
        mRelativeLayoutOnlineService.setOnClickListener(this);
        mRelativeLayoutHotLine.setOnClickListener(this);
        mRelativeLayoutWaitPay.setOnClickListener(this);
        mRelativeLayoutWaitSend.setOnClickListener(this);
        mRelativeLayoutWaitGet.setOnClickListener(this);
        mRelativeLayoutWaitEvaluate.setOnClickListener(this);
        mRelativeLayoutSendBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Rows with a listener but no case here, such as
        // message center and share, fall to default and do nothing.
        switch (v.getId()) {
            case R.id.image_view_mine_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.image_view_mine_user_icon:
                // A tap on the icon opens LoginActivity only when logged out; when logged in it
                // does nothing.
                if (!TrtApp.isLogin()) {
                    Intent in = new Intent();
                    in.setClass(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.relative_layout_mine_my_order:
                Intent intent1 = new Intent();
                // The order rows differ only in the showTab string they send, taken from the
                // all_order, wait_pay, wait_send, wait_get or wait_evaluate resource.
                intent1.putExtra("showTab", getResources().getString(R.string.all_order));
                intent1.setClass(getActivity(), MyOrdersActivity.class);
                startActivity(intent1);
                break;
            case R.id.relative_layout_mine_wait_pay:
                Intent intent2 = new Intent();
                intent2.putExtra("showTab", getResources().getString(R.string.wait_pay));
                intent2.setClass(getActivity(), MyOrdersActivity.class);
                startActivity(intent2);
                break;
            case R.id.relative_layout_mine_wait_send:
                Intent intent3 = new Intent();
                intent3.putExtra("showTab", getResources().getString(R.string.wait_send));
                intent3.setClass(getActivity(), MyOrdersActivity.class);
                startActivity(intent3);
                break;
            case R.id.relative_layout_mine_wait_get:
                Intent intent4 = new Intent();
                intent4.putExtra("showTab", getResources().getString(R.string.wait_get));
                intent4.setClass(getActivity(), MyOrdersActivity.class);
                startActivity(intent4);
                break;
            case R.id.relative_layout_mine_wait_evaluate:
                Intent intent5 = new Intent();
                intent5.putExtra("showTab", getResources().getString(R.string.wait_evaluate));
                intent5.setClass(getActivity(), MyOrdersActivity.class);
                startActivity(intent5);
                break;
            case R.id.relative_layout_mine_my_discount:
                Intent intent6 = new Intent();
                intent6.setClass(getActivity(), MyCouponsActivity.class);
                // The origin extra tells the coupons screen it was opened from this screen; the
                // address row sends the same value.
                intent6.putExtra("origin", "mine");
                startActivity(intent6);
                break;
            case R.id.relative_layout_mine_shipping_address_management:
                Intent intent7 = new Intent();
                intent7.putExtra("origin", "mine");
                intent7.setClass(getActivity(), AddressesActivity.class);
                startActivity(intent7);
                break;
            case R.id.relative_layout_mine_about_us:
                Intent intent8 = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(intent8);
                break;
            case R.id.relative_layout_mine_online_service:
                Intent intent10 = new Intent();
                intent10.setClass(getActivity(), WebViewActivity.class);
                // Opens a fixed chat page in the in-app WebView; unlike the banner, it passes no
                // actionbar_title extra.
                intent10.putExtra("url", "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID");
                getActivity().startActivity(intent10);
                break;
            case R.id.relative_layout_mine_hotline:
                // The left button only dismisses the dialog; the right button dismisses it and
                // then opens the dialer.
                OnCustomDialogClickListener listener = new OnCustomDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_left:
                                dialog.dismiss();
                                break;
                            case R.id.btn_dialog_right:
                                dialog.dismiss();
                                // ACTION_DIAL opens the dialer on the number, which needs no
                                // permission. The number comes from the hotline_tel string
                                // resource.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ViewUtils.getText(R.string.hotline_tel)));
                                startActivity(intent);
                                break;
                        }
                    }
                };
                // All dialog texts come from string resources through ViewUtils.getText; the empty
                // strings fill the other text arguments.
                CustomDialog customDialog = new CustomDialog(getActivity(), "", ViewUtils.getText(R.string.cancle),
                        ViewUtils.getText(R.string.sure), ViewUtils.getText(R.string.call), "", listener);
                customDialog.show();
                break;
            case R.id.relative_layout_mine_logout:
                // Started directly on each tap; progress and the result are handled by LogoutTask.
                mLogoutTask = new LogoutTask();
                mLogoutTask.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Only status ids 17, 18, 19 and 21 update a badge, and any other id is ignored. A count of
     * "0" hides that badge. A null or empty list changes nothing.
     * A non-numeric status id throws NumberFormatException.
     */
    private void setOrderStatusCount(ArrayList<CountOrderStatus> counts) {
        if (counts != null && counts.size() > 0) {
            for (CountOrderStatus count : counts) {
                String orderCount = count.getCount();
                String orderStatusId = count.getOrderStatusId();
                // Example: status id "18" with count "3" sets the wait-send badge to 3 and shows
                // it; the same id with count "0" hides that badge.
                int id = Integer.parseInt(orderStatusId);
                int visibility = orderCount.equals("0") ? View.GONE : View.VISIBLE;
                switch (id) {
                    case MyOrder.ORDER_STATUS_ID_SEVENTEEN:
                        mTextViewWaitPayCount.setText(orderCount);
                        mTextViewWaitPayCount.setVisibility(visibility);
                        break;
                    case MyOrder.ORDER_STATUS_ID_EIGHTEEN:
                        mTextViewWaitSendCount.setText(orderCount);
                        mTextViewWaitSendCount.setVisibility(visibility);
                        break;
                    case MyOrder.ORDER_STATUS_ID_NINETEEN:
                        mTextViewWaitGetCount.setText(orderCount);
                        mTextViewWaitGetCount.setVisibility(visibility);
                        break;
                    case MyOrder.ORDER_STATUS_ID_TWENTY_ONE:
                        mTextViewWaitEvaluateCount.setText(orderCount);
                        mTextViewWaitEvaluateCount.setVisibility(visibility);
                        break;
                }
            }
        }
    }

    /**
     * Fetches per-status order counts while a progress indicator with the "waiting" text is shown,
     * then passes the list to setOrderStatusCount on the UI thread.
     */
    private class GetCountOrderStatusTask extends BaseTask {
        public GetCountOrderStatusTask() {
            super(MineFragment.this.getActivity());
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected ArrayList<CountOrderStatus> doInBackground(Object... params) {
            // Runs off the UI thread; the list is returned as the Object result of onPostExecute.
            return TrtApp.api().getCountOrderStatus();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Unchecked cast that relies on doInBackground returning this list type; a null result
            // passes through, and setOrderStatusCount ignores it.
            ArrayList<CountOrderStatus> counts = (ArrayList<CountOrderStatus>) result;
            setOrderStatusCount(counts);

            // Clearing the field lets the next onResume start a new count request.
            mGetCountOrderStatusTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Also cleared on cancel, so a cancelled request does not block later refreshes.
            mGetCountOrderStatusTask = null;
            super.onCancelled();
        }
    }

    /**
     * Calls the logout API with a progress indicator; the base class passes the parsed body to
     * onSuccess as a JsonObject.
     */
    private class LogoutTask extends BaseHttpTask {
        public LogoutTask() {
            super(MineFragment.this.getActivity());
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Response doInBackground(Object... params) {
            return TrtApp.api().logout();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The field is cleared whatever the outcome, before the base class finishes its own
            // handling.
            mLogoutTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Local account data is cleared, and the login screen opened, only when the response
            // body reports success; otherwise the user stays logged in here.
            if (isResponseSuccess(root)) {
                // After this call, TrtApp.isLogin is what initData checks on the next resume to
                // show the logged-out state.
                TrtApp.clearAccountData();

                Intent intent = new Intent();
                intent.setClass(MineFragment.this.getActivity(), LoginActivity.class);
                MineFragment.this.startActivity(intent);
            }
        }

        @Override
        protected void onCancelled() {
            mLogoutTask = null;
            super.onCancelled();
        }
    }

    @Override
    public void onDestroy() {
        if (mLogoutTask != null) {
            // cancel(true) also requests interruption of a running background call; each task's
            // onCancelled then sets its field to null.
            mLogoutTask.cancel(true);
        }
        if (mGetCountOrderStatusTask != null) {
            mGetCountOrderStatusTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing started in onResume.
        MobclickAgent.onPageEnd("MineFragment");
    }
}
