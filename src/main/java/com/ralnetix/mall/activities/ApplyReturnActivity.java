/*
 * Return-request help screen with a custom toolbar that holds a title and a back arrow, plus two
 * ways to get help. Tapping the hotline opens a confirm dialog whose listener can open the dialer
 * with the hotline number, and tapping online service opens WebViewActivity with a chat page URL.
 * The class extends AppCompatActivity directly rather than BaseAppCompatActivity, and it reports
 * to analytics itself in onResume and onPause.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 申请退货页
 */
public class ApplyReturnActivity extends AppCompatActivity {
  private TextView mTextViewOnlineService;
  private TextView mTextViewHotline;
  /**
   * The anonymous listeners below use this field as the Context, since inside them "this" is the
   * listener.
   */
  private Context mContext = this;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_return);
    initView();
  }



  private void initView() {
    initActionBar();

    mTextViewOnlineService = (TextView) findViewById(R.id.text_view_apply_return_online_service);
    mTextViewHotline = (TextView) findViewById(R.id.text_view_apply_return_hot_line);
    mTextViewHotline.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        // Shows a dialog built from the call, sure and cancel strings, where the listener decides
        // by source what the tap does.
        DialogUtil.dialogCustom(
            mContext,
            ViewUtils.getText(R.string.call),
            null,
            ViewUtils.getText(R.string.sure),
            null,
            ViewUtils.getText(R.string.cancel),
            new DialogUtil.DialogOnClickListener() {
              @Override public void onDialogClick(final DialogInterface dialog, final int whichButton, final int source) {
                // Source -5 opens the dialer with ACTION_DIAL, which needs no permission.
                // Every other source only closes the dialog.
                switch (source) {
                  case -5: {
                    // The tel: URI is built from the hotline_tel string resource.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ViewUtils.getText(R.string.hotline_tel)));
                    startActivity(intent);
                    break;
                  }

                  case -7: {
                    dialog.dismiss();
                    break;
                  }

                  default:
                    dialog.dismiss();
                }

              }
            }).show();
      }
    });
    mTextViewOnlineService.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        Intent webIntent = new Intent();
        webIntent.setClass(mContext, WebViewActivity.class);
        // The chat page address goes to WebViewActivity under the key "url".
        webIntent.putExtra("url", "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID&jid=JID");
        ApplyReturnActivity.this.startActivity(webIntent);
      }
    });
  }

  /**
   * The custom bar is inflated with no parent, the layout's toolbar becomes the support action
   * bar, and the custom view is added to fill it.
   */
  private void initActionBar() {
    // 自定义 toolbar
    View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
    Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbarView);
    mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

    TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
    // The title color and the apply_return text are set in code on the inflated bar.
    title.setTextColor(getResources().getColor(R.color.normal_title_color));
    title.setText(ViewUtils.getText(R.string.apply_return));

    ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
    // The back image closes the screen, in place of the action bar's up button.
    back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Pairs with MobclickAgent.onPause to mark the page session for analytics.
   */
  @Override public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);

  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);

  }
}
