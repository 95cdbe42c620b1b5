/*
 * Lets the user write a star rating and a text review for each product of an order that has not
 * been reviewed yet, then posts each review separately. initView reads the products, the order and
 * the order id from the launching intent. It builds one row per unreviewed product and keeps each
 * row and its product at the same index in two lists. onSaveEvaluate checks each row's text and
 * starts one PostReviewTask per row. Each successful response adds one to a shared counter, and
 * when that counter reaches the number of rows, the page closes and opens EvaluateResultActivity
 * with the order. A separate photo path shows a camera or gallery picker, saves the chosen bitmap
 * on a worker thread and adds the file to the image strip.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.comm.CommonCallBack;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.components.ImageViewForSecletShow;
import com.ralnetix.mall.components.ProductItemInEvaluateView;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.ProgressUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluateActivity extends BaseAppCompatActivity
{
  private Context mContext = this;
  private MyOrder mOrder;

  private TextView name;
  private ImageView image;
  private EditText evaluate_edit;
  private RatingBar mRatingBar;
  private boolean mRatingBarChange;
  private static final float DEFAULT_RATING = 5; // 默认星级
  CommonCallBack mCommonCallBack;
  private ProgressDialog progressDialog;
  private Handler mHanler;
  private LinearLayout mLinearLayoutEvaluate;
  private List<View> views = new ArrayList<View>(1);// 初始化默认size
  private ArrayList<Product> mProducts;
  private static final int LIMIT_EVALUATE_WRODS = 15;// 评价最小字段限制
  private String mOrderId; // 对应订单号
  /**
   * Holds only the most recently started post; its own onPostExecute and onCancelled clear it, and
   * onDestroy cancels whatever it still points to.
   */
  private PostReviewTask mPostReviewTask;
  // Reviews posted successfully, counted across the posts of all rows
  private int mCount = 0;
  /**
   * Products that got a row, in row order, so index i here matches index i in views;
   * onSaveEvaluate and the success count depend on that match.
   */
  private ArrayList<Product> mFilteredProducts = new ArrayList<Product>();
  private ImageViewForSecletShow mImageViewForSecletShow;
  private LinearLayout select_image_lin;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getIntent() == null)
    {
      this.finish();
    }
    setContentView(R.layout.activity_evaluate);
    init();
  }

  private void init()
  {
    initView();
  }

  /**
   * 设置各种监听器
   */
  private void setListeners()
  {
    // This listener only records that the rating moved; the value itself is not read here.
    mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
    {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating,
          boolean fromUser)
      {
        mRatingBarChange = true;
      }
    });
    // One listener serves the picker overlay and its three buttons, chosen by view id, and every
    // branch hides the overlay first.
    View.OnClickListener mViewOnClickListener = new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        switch (v.getId())
        {
        case R.id.select_image_lin:
          // 屏蔽掉
          select_image_lin.setVisibility(View.GONE);
          break;
        case R.id.photograph:
          select_image_lin.setVisibility(View.GONE);
          // startActivityForResult throws when no installed app handles the intent, so the failure
          // becomes a toast instead of a crash.
          try
          {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 1 is the camera and 2 is the gallery, but onActivityResult does not
            // check the code; it tries the URI first and then the extras.
            startActivityForResult(intent, 1);
          } catch (Exception e)
          {
            e.printStackTrace();
            DialogUtil.showLongToast(EvaluateActivity.this,
                R.string.get_photo_err);
          }
          break;
        case R.id.photoselect:
          select_image_lin.setVisibility(View.GONE);
          try
          {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
          } catch (Exception e)
          {
            e.printStackTrace();
            DialogUtil.showLongToast(EvaluateActivity.this,
                R.string.get_photo_err);
          }
          break;
        case R.id.cancel:
          select_image_lin.setVisibility(View.GONE);
          break;

        default:
          break;
        }

      }
    };
    select_image_lin.setOnClickListener(mViewOnClickListener);
    findViewById(R.id.photograph).setOnClickListener(mViewOnClickListener);
    findViewById(R.id.photoselect).setOnClickListener(mViewOnClickListener);
    findViewById(R.id.cancel).setOnClickListener(mViewOnClickListener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A cancelled or failed pick is ignored without a message.
    if (resultCode == RESULT_OK)
    {
      Bitmap image = null;
      if (data != null)
      {
        // A gallery pick usually arrives as a content URI, while a camera capture started without
        // an output URI returns a small thumbnail bitmap under the "data" extra instead.
        Uri mImageCaptureUri = data.getData();
        if (mImageCaptureUri != null)
        {
          try
          {
            image = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                mImageCaptureUri);
          } catch (Exception e)
          {
            e.printStackTrace();
          }
        } else
        {
          Bundle extras = data.getExtras();
          if (extras != null)
          {
            try
            {
              image = extras.getParcelable("data");
            } catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      // Reached when neither the URI nor the extra gave a bitmap.
      if (image == null)
      {
        DialogUtil.showLongToast(EvaluateActivity.this, R.string.get_photo_err);
        return;
      } else
      {
        saveIamgeBitmap(image);
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    showLeaveDialog();
  }

  private void saveIamgeBitmap(final Bitmap image)
  {
    // The callback is built once and reused for later picks.
    if (mCommonCallBack == null)
    {
      mCommonCallBack = new CommonCallBack()
      {

        @Override
        public boolean CallBack(final Object[] objects)
        {
          if (objects == null)
          {
            // The callback runs on the worker thread below, so the dialog and view changes are
            // posted through the handler to run on the main thread.
            mHanler.post(new Runnable()
            {
              @Override
              public void run()
              {
                dismissProgress();
                DialogUtil.showLongToast(EvaluateActivity.this,
                    R.string.get_photo_err);
              }
            });
          } else
          {
            mHanler.post(new Runnable()
            {
              @Override
              public void run()
              {
                dismissProgress();
                File file = (File) objects[0];
                mImageViewForSecletShow.addOne(file);
              }
            });
          }
          return false;
        }
      };
    }
    // Any earlier dialog is closed before the field is replaced; otherwise it would stay on screen
    // with no reference left to dismiss it.
    dismissProgress();
    progressDialog = ProgressUtils.createAsyncProgress(this);
    progressDialog.show();
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Writing the bitmap to disk happens off the main thread; the file name is the current
        // time in milliseconds, inside the app's "imageCache" file path.
        File file = ViewUtils.savePicToSdcard(image, getApplication()
            .getFileStreamPath("imageCache").getPath(), new Date().getTime()
            + "");
        mCommonCallBack.CallBack(file);
      }
    }).start();
  }

  private void initView()
  {
    initActionbar();
    mLinearLayoutEvaluate = (LinearLayout) findViewById(R.id.linear_layout_product_container_in_evaluate);
    // The intent must carry a bundle under "bundle" holding "products", "order" and "order_id";
    // without the bundle the next line throws.
    Bundle bundle = getIntent().getBundleExtra("bundle");
    mProducts = (ArrayList<Product>) bundle.getSerializable("products");
    mOrder = (MyOrder) bundle.getSerializable("order");
    mOrderId = bundle.getString("order_id");
    // The container and both lists are emptied first so that building again does not add duplicate
    // rows.
    mLinearLayoutEvaluate.removeAllViews();
    if (mFilteredProducts != null)
    {
      mFilteredProducts.clear();
    }
    int i = 0;
    views.clear();
    if (mProducts != null)
    {
      for (final Product product : mProducts)
      {
        View viewforp = null;
        if (views.size() > i)
        {
          viewforp = views.get(i);
        } else
        {

          if (product.getReview() == 0)// 0 为未评价
          {
            viewforp = new ProductItemInEvaluateView(mContext);
            RatingBar ratingBar = (RatingBar) viewforp
                .findViewById(R.id.rating_bar_in_evaluate);
            // The star default is written to the product as well, so a row whose stars are never
            // touched still posts a rating of 5.
            ratingBar.setRating(DEFAULT_RATING);
            product.setRating(Math.round(DEFAULT_RATING));
            // 设置监听器
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
              @Override
              public void onRatingChanged(RatingBar ratingBar, float rating,
                  boolean fromUser)
              {
                // Ratings are stored as whole numbers: for example 3.5 stars becomes 4.
                product.setRating(Math.round(ratingBar.getRating()));
              }
            });
            final EditText mEditTextEvaluate = (EditText) viewforp
                .findViewById(R.id.edit_text_evaluate);
            // 失去焦点时，设置评价内容
            mEditTextEvaluate
                .setOnFocusChangeListener(new View.OnFocusChangeListener()
                {

                  @Override
                  public void onFocusChange(View v, boolean hasFocus)
                  {
                    if (!hasFocus)
                    {
                      // The text is stored when the field loses focus; onSaveEvaluate sets it
                      // again from the field before posting.
                      product.setText(mEditTextEvaluate.getEditableText()
                          .toString());
                    }
                  }
                });
            mEditTextEvaluate.addTextChangedListener(new TextWatcher()
            {
              private int mNumber = 50;
              private int selectionStart;
              private int selectionEnd;

              @Override
              public void onTextChanged(CharSequence s, int start, int before,
                  int count)
              {
                temp = s;
              }

              @Override
              public void beforeTextChanged(CharSequence s, int start,
                  int count, int after)
              {

              }

              private CharSequence temp;

              @Override
              public void afterTextChanged(Editable s)
              {
                // Caps the review at 50 characters: pasting 60 characters keeps the first 50 and
                // puts the cursor at the end. The setText call runs this watcher again, but at
                // length 50 it does nothing, so there is no loop.
                if (s.length() > mNumber)
                {
                  CharSequence cotnentString = s.subSequence(0, mNumber);
                  mEditTextEvaluate.setText(cotnentString);
                  mEditTextEvaluate.setSelection(50);
                }
              }
            });
            // Both lists grow in the same step, which keeps their indexes matched.
            views.add(viewforp);
            mFilteredProducts.add(product);
            ((ProductItemInEvaluateView) viewforp).setProduct(product);
          }
        }
        // A product reviewed before has no row.
        if (viewforp != null)
        {
          mLinearLayoutEvaluate.addView(viewforp);
        }
        // i counts every product, including ones that got no row.
        i++;
      }
    }
  }

  private void setValues()
  {
    ImageLoaderUtils.getInstance().displayImageView(this,
        StringUtils.getTestImageURL(), image);
    name.setText("test name");
  }

  private void initActionbar()
  {
    // 设置ActionBar
    View customActionbar = View.inflate(this,
        R.layout.layout_my_orders_actionbar, null);
    // The inflated title bar is placed inside the layout's Toolbar after that Toolbar becomes the
    // support action bar; its back arrow asks before leaving, as the system back key does.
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
        showLeaveDialog();
      }
    });

  }

  private void showLeaveDialog()
  {
    OnCustomDialogClickListener listener = new OnCustomDialogClickListener()
    {
      @Override
      public void onClick(CustomDialog dialog, View v)
      {
        // Left button (cancel) keeps the user on the page; right button (confirm) closes it,
        // dropping any text not yet posted.
        switch (v.getId())
        {
        case R.id.btn_dialog_left:
          dialog.dismiss();
          break;
        case R.id.btn_dialog_right:
          finish();
          break;

        default:
          break;
        }
      }
    };
    CustomDialog customDialog = new CustomDialog(mContext, "",
        ViewUtils.getText(R.string.cancle),
        ViewUtils.getText(R.string.sure),
        ViewUtils.getText(R.string.tip_dialog_give_up_evaluate), "", listener);
    // Not cancelable, so only the two buttons close the dialog.
    customDialog.setCancelable(false);
    customDialog.show();
  }

  public void onSaveEvaluate(View v)
  {
    // Each row posts its own product with its own text. Checking stops at the first row under the
    // length limit, and posts already started for earlier rows are not cancelled.
    for (int i = 0; i < views.size(); i++)
    {
      // The cast holds because initView adds only ProductItemInEvaluateView rows.
      ProductItemInEvaluateView view = (ProductItemInEvaluateView) views.get(i);
      String evluateString = view.mEditTextEvaluate.getEditableText()
          .toString();
      // 字段少于15
      if (evluateString.length() < LIMIT_EVALUATE_WRODS)
      {
        DialogUtil.showShortToast(mContext, R.string.toast_please_input_complete);
        break;
      }
      // Same index as the row, since both lists were filled together.
      Product product = mFilteredProducts.get(i);
      product.setText(evluateString);
      mPostReviewTask = new PostReviewTask(product);
      // Each row runs its own task; only the shared counter in onSuccess decides when all rows are
      // done.
      mPostReviewTask.execute();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;

    // The home item closes the page without the leave dialog.
    if (item.getItemId() == android.R.id.home)
    {
      finish();
    } else
    {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  private class ToServerAsyncTask extends AsyncTask<Void, Void, Boolean>
  {
    @Override
    protected void onPreExecute()
    {
      dismissProgress();
      progressDialog = ProgressUtils.createAsyncProgress(EvaluateActivity.this);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
      return null;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
      // The null check avoids unboxing null; only a TRUE result sets RESULT_OK and closes the
      // page.
      if (result != null && result)
      {
        setResult(RESULT_OK);
        finish();
      }
      dismissProgress();
    }

    @Override
    protected void onCancelled()
    {
      dismissProgress();
      super.onCancelled();
    }

  }

  /**
   * Posts one product's review with the order id; the base task shows a progress dialog with the
   * waiting text.
   */
  private class PostReviewTask extends BaseHttpTask
  {
    private Product postProduct;

    public PostReviewTask(Product product)
    {
      super(EvaluateActivity.this);
      postProduct = product;
      setProgressText(R.string.waiting);
    }

    @Override
    protected boolean showProgress()
    {
      return true;
    }

    @Override
    protected Response doInBackground(Object[] params)
    {
      // Runs on the background thread.
      return TrtApp.api().postReview(postProduct, mOrderId);
    }

    @Override
    protected void onPostExecute(Object result)
    {
      // Cleared before the base handling so that onDestroy does not cancel a task that has already
      // finished.
      mPostReviewTask = null;
      super.onPostExecute(result);
    }

    @Override
    protected void onSuccess(JsonObject root)
    {
      // Only a response the server marks as successful is counted; a failed post leaves the count
      // short, and the page stays open.
      if (isResponseSuccess(root))
      {
        mCount++;
        // For example, with three rows the third successful response shows the toast, closes this
        // page and opens the result page.
        if (mCount == mFilteredProducts.size())
        {
          DialogUtil.showShortToast(mContext, R.string.toast_summit_success);

          finish();
          goToResult();
        }
      }

    }

    @Override
    protected void onCancelled()
    {
      mPostReviewTask = null;
      super.onCancelled();
    }

  }

  private void goToResult()
  {
    // The order travels on so that the result page can open its details.
    Intent intent = new Intent(this, EvaluateResultActivity.class);
    intent.putExtra("order", mOrder);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onDestroy()
  {
    // With several rows, only the last task started is cancelled here.
    if (mPostReviewTask != null)
    {
      mPostReviewTask.cancel(true);
    }
    super.onDestroy();
  }

  private void dismissProgress()
  {
    // Safe to call whether or not a dialog was ever created.
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Umeng analytics page timing is started here and stopped in onPause.
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
