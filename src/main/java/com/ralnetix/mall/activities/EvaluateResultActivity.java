/*
 * Shows the success screen after reviews are posted, with two ways on. initData reads the order
 * passed as "order". The order-details button uses that order's id to open its detail page. The
 * continue button goes back to the order list on the awaiting-review tab. Both close this screen.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class EvaluateResultActivity extends AppCompatActivity
{

	private TextView mTransactionResultView;
	private MyOrder mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_result);
		init();
	}

	private void init()
	{
		initView();
		initData();
		initViewContent();
	}

	private void initView()
	{
		initActionBar();
		mTransactionResultView = (TextView) findViewById(R.id.evaluate_result);
	}

	private void initActionBar()
	{
		// 设置ActionBar
		View customActionbar = View.inflate(this,
				R.layout.layout_my_orders_actionbar, null);
		Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbarView);
		mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		TextView title = (TextView) customActionbar
				.findViewById(R.id.text_view_title);
		title.setTextColor(getResources().getColor(R.color.normal_title_color));
		title.setText(ViewUtils.getText(R.string.evaluate));

		ImageView back = (ImageView) customActionbar
				.findViewById(R.id.image_view_back_my_order);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initData()
	{
		// The extra must be present: onOrderDetailClick reads the order id from this value.
		mOrder = (MyOrder) getIntent().getSerializableExtra("order");
	}

	private void initViewContent()
	{
		// Draws the success icon to the left of the result text.
		ViewUtils.drawLeftIcon(mTransactionResultView, R.mipmap.ic_pay_success);
		mTransactionResultView.setText(R.string.transaction_sucess);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		if (item.getItemId() == android.R.id.home)
		{
			finish();
		} else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void onOrderDetailClick(View v)
	{
		Intent detailIntent = new Intent(this, OrderDetailsActivity.class);
		detailIntent.putExtra("order_id", mOrder.getOrderId());
		startActivity(detailIntent);
		finish();
	}

	public void onContinueEvaluateClick(View v)
	{
		Intent intent = new Intent();
		// The tab is chosen by its displayed label text, so the label string must match the tab
		// title in MyOrdersActivity.
		intent.putExtra("showTab", getResources().getString(R.string.wait_evaluate));
		intent.setClass(this, MyOrdersActivity.class);
		// CLEAR_TOP brings back an existing MyOrdersActivity and closes the screens above it
		// instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
