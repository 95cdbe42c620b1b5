/*
 * Shows a fixed transaction-success message and lets the user open the order's details or go on to
 * evaluate its products. onCreate runs init, which binds the result view, reads the order from the
 * "order" extra and sets the content. The screen never branches on the outcome: it always shows
 * the success icon and text. Both click handlers call mOrder methods without a null check, so the
 * extra is required. Umeng analytics session calls run in onResume and onPause.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TransactionResultActivity extends BaseAppCompatActivity {
    private TextView mTransactionResultView;

    private MyOrder mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_result);
        init();
    }

    private void init() {
        initView();
        initData();
        initViewContent();
    }

    private void initView() {
        initActionBar();
        mTransactionResultView = (TextView) findViewById(R.id.transcation_result);
    }

    /**
     * Custom toolbar with a title. Its back icon only finishes this screen.
     */
    private void initActionBar() {
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.transaction));
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionResultActivity.this.finish();
            }
        });
    }

    private void initData() {
        mOrder = (MyOrder) getIntent().getSerializableExtra("order");
    }

    /**
     * Shows the same success icon and text whatever extras were passed.
     */
    private void initViewContent() {
            ViewUtils.drawLeftIcon(mTransactionResultView, R.mipmap.ic_pay_success);
            mTransactionResultView.setText(R.string.transaction_sucess);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the submit-result screen, this does not finish, so back from details returns here.
     */
    public void onViewOrderDetailClick(View view) {
        Intent intent = new Intent(this,OrderDetailsActivity.class);
        intent.putExtra("order_id",mOrder.getOrderId());
        startActivity(intent);
    }

    /**
     * Packs the order, its product list and its id into a nested Bundle stored under the "bundle"
     * extra. The receiving screen must unwrap that bundle rather than read the keys directly.
     */
    public void onEvaluateClick(View view) {
        ArrayList<Product> products = mOrder.getProducts();
        Intent intent = new Intent(this, EvaluateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", mOrder);
        bundle.putSerializable("products", products);
        bundle.putString("order_id",mOrder.getOrderId());
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking pairs with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
