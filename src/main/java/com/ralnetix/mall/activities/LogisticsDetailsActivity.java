/*
 * Shows tracking details for one shipment. The "bundle" extra supplies the data. If
 * "fromOrderList" is true, it holds a mail number and type that GetLogisticsInfoTask fetches;
 * otherwise it holds a serialized Logistics that is rendered at once. setExpressInfo fills in the
 * company name, status and express number, sets an icon for two known companies, and adds one
 * ExpressInfoView per tracking entry. Each row gets a position code marking the first and last
 * rows. The fetch task is cancelled in onDestroy, and a failed fetch shows a toast and closes the
 * screen.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ExpressInfoView;
import com.ralnetix.mall.model.ExpressInfo;
import com.ralnetix.mall.model.Logistics;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LogisticsDetailsActivity extends BaseAppCompatActivity {

    private TextView mTextViewCompanyName;
    private TextView mTextViewExpressStatus;
    private ImageView mImageViewCompanyIcon;
    private TextView mTextViewExpressNo;
    private LinearLayout mLinearLayoutLogisticsInfo;


    /**
     * Non-null only while a fetch is pending. It is cleared when the task completes or is
     * cancelled.
     */
    private GetLogisticsInfoTask mGetLogisticsInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            finish();
        }
        setContentView(R.layout.activity_logistics_details_lin);
        init();
    }

    private void init() {
        initView();
        setValues();
    }

    private void initView() {
        initActionbar();
        mTextViewCompanyName = (TextView) findViewById(R.id.text_view_logistics_detail_company_name);
        mTextViewExpressNo = (TextView) findViewById(R.id.text_view_logistics_detail_express_no_value);
        mTextViewExpressStatus = (TextView) findViewById(R.id.text_view_logistics_detail_express_status);
        mImageViewCompanyIcon = (ImageView) findViewById(R.id.image_view_logistics_detail_company_icon);
        mLinearLayoutLogisticsInfo = (LinearLayout) findViewById(R.id.linear_layout_logistics_detail_info);
    }

    private void setValues() {

        Intent intent = getIntent();
        // Both branches below read from this bundle, so callers must supply it under the key
        // "bundle".
        Bundle bundle = intent.getBundleExtra("bundle");

        // A missing flag defaults to false, which takes the serialized Logistics path.
        boolean fromListFlag = intent.getBooleanExtra("fromOrderList",false);

        if (fromListFlag) {
            String mMailNo = bundle.getString("mailNo");
            String mMailNoType = bundle.getString("mailNoType");
            mGetLogisticsInfoTask = new GetLogisticsInfoTask(mMailNo,mMailNoType);
            mGetLogisticsInfoTask.execute();
        } else {
            Logistics logistics = (Logistics)bundle.getSerializable("logistics");
            setExpressInfo(logistics);
        }





    }

    private void setExpressInfo(Logistics logistics) {
        if (logistics != null) {
            String companyName =  logistics.getCompanyName();

            mTextViewCompanyName.setText(companyName);
            mTextViewExpressStatus.setText(logistics.getExpressStateName());
            mTextViewExpressNo.setText(logistics.getExpressNo());

            // The company name must be non-null. Any company other than these two keeps the
            // layout's default icon.
            if (companyName.equals(ViewUtils.getText(R.string.ems))) {
                mImageViewCompanyIcon.setImageResource(R.mipmap.pic_logistics_ems);
            } else if (companyName.equals(ViewUtils.getText(R.string.sf))) {
                mImageViewCompanyIcon.setImageResource(R.mipmap.pic_logistics_sf);
            }

            // Old rows are removed first, so calling this again does not duplicate entries.
            mLinearLayoutLogisticsInfo.removeAllViews();
            //计数
            int i = 0;
            ArrayList<ExpressInfo> expressInfos = logistics.getExpressInfos();
            if (expressInfos != null) {
                int size = expressInfos.size();
                // An empty list adds no rows.
                if (size != 0){
                    for (ExpressInfo expressInfo : expressInfos) {
                        int position;
                        // The first row gets -1, the last gets 1000, and the others get their
                        // index. Four entries give -1, 1, 2, 1000 and two give -1, 1000. A single
                        // entry gets -1 only, because the first check wins.
                        if (i == 0) {
                            position = -1;
                        } else if (i == size - 1) {
                            position = 1000;
                        } else  {
                            position = i;
                        }
                        mLinearLayoutLogisticsInfo.addView(new ExpressInfoView(this,expressInfo,position));
                        i++;
                    }
                }
            }
        }
    }

    private void initActionbar() {
        // The custom bar fills the Toolbar, and its title and back image come from this inflated
        // layout.
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        ));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.logistics_infos));

        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {

        if (mGetLogisticsInfoTask != null) {
            mGetLogisticsInfoTask.cancel(true);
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

    private class GetLogisticsInfoTask extends BaseTask {
        private String mMailNo;
        private String mMailNoType;
        private Logistics mLogistics;

        public GetLogisticsInfoTask(String mailNo,String mailNoType) {
            // Unlike the other tasks, showProgress returns true here, and the "waiting" text is
            // set for that progress display.
            super(LogisticsDetailsActivity.this);
            mMailNo = mailNo;
            mMailNoType = mailNoType;
            setProgressText(R.string.waiting);
        }

        @Override
        protected Logistics doInBackground(Object[] params) {
            // 获取物流信息方法
            return TrtApp.api().getExpressInfo(mMailNo,mMailNoType);
        }

        @Override
        protected void onPostExecute(Object result) {
            mLogistics = (Logistics) result;

            if (mLogistics != null) {
                // A status of 1 is the only success. Any other status shows the server's message
                // and closes the screen.
                switch (mLogistics.getStatus()) {

                    case 1:
                        //设置UI
                        setExpressInfo(mLogistics);

                        break;

                    default:
                        // 内部错误
                        DialogUtil.showShortToast(mContext,mLogistics.getMessage());

                        finish();
                        break;

                }
            } else {
                // http 错误
                finish();
                DialogUtil.showShortToast(mContext,"暂无物流信息");
            }

            // Cleared after handling, so onDestroy has no finished task to cancel.
            mGetLogisticsInfoTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mGetLogisticsInfoTask = null;
            super.onCancelled();
        }

        @Override
        protected boolean showProgress() {
            return true;
        }
    }
}
