/*
 * Shows the user's shipping addresses in a list and lets them pick, edit, add or delete one.
 * Addresses load on a background task into the list adapter. A tap does different things depending
 * on the "origin" extra: with "confirmOrder" it returns the tapped address as the result and
 * closes, with "mine" it opens AddAddressActivity in edit mode, and with any other value it does
 * nothing. A long press stores the row position and opens a context menu whose delete item removes
 * that address and then reloads the list. The two task fields are cleared when their task ends or
 * is cancelled, so at most one load and one delete run at a time.
 */
package com.ralnetix.mall.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.tasks.DeleteAddressTask;
import com.ralnetix.mall.tasks.GetAddressesTask;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * 收货人地址列表: 点击选择或编辑地址, 长按删除地址.
 */
public class AddressesActivity extends BaseAppCompatActivity {

  /**
   * The two request codes let onActivityResult tell an add screen's return from an edit screen's
   * return; both reload the list on RESULT_OK.
   */
  private static final int REQUEST_ADD_ADDRESS_CODE = 1;
  private static final int REQUEST_EDIT_ADDRESS_CODE = 2;

  private AddressesAdapter mAdapter;
  private ListView mListView;
  /**
   * -1 means no row; the long-click listener sets it before the context menu opens, deleteAddress
   * reads it, and the delete task resets it when it ends or is cancelled.
   */
  private int mLongClickPosition = -1;
  /**
   * Non-null while a load runs; loadAddresses starts nothing in that case, so a reload asked for
   * during a running load is dropped.
   */
  private ListGetAddressesTask mGetAddressesTask;
  private ListDeleteAddressTask mDeleteAddressTask;
  /**
   * Null when the starting intent has no "origin" extra, and then taps on rows do nothing.
   */
  private String mOrigin;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_addresses);
    init();
  }

  /**
   * initView must run first, because it creates the list and adapter that the load task fills and
   * the listeners use.
   */
  private void init() {
    initView();
    initData();
    initListener();
  }

  private void initView() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mListView = (ListView) findViewById(R.id.listview);
    mAdapter = new AddressesAdapter();
    mListView.setAdapter(mAdapter);
    // Registering the list makes a long press open the menu built in onCreateContextMenu.
    registerForContextMenu(mListView);
  }

  private void initData() {
    mOrigin = getIntent().getStringExtra("origin");
    loadAddresses();
  }

  private void loadAddresses() {
    if (mGetAddressesTask == null) {
      mGetAddressesTask = new ListGetAddressesTask();
      mGetAddressesTask.execute();
    }
  }

  private void initListener() {
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Putting the constant first keeps this comparison from failing when mOrigin is null.
        if ("confirmOrder".equals(mOrigin)) {
          Intent intent = new Intent();
          intent.putExtra("address", mAdapter.getItem(position));
          setResult(RESULT_OK, intent);
          finish();
        } else if ("mine".equals(mOrigin)) {
          Intent intent = new Intent(AddressesActivity.this, AddAddressActivity.class);
          intent.putExtra("address", mAdapter.getItem(position));
          intent.putExtra("edit", true);
          startActivityForResult(intent, REQUEST_EDIT_ADDRESS_CODE);
        }
      }
    });
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so the list goes on to show the
        // context menu, and the position is already stored when delete is chosen.
        mLongClickPosition = position;
        return false;
      }
    });
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  /**
   * Home closes the screen and action_add opens the add screen; any other item goes to the
   * superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
    } else if (id == R.id.action_add) {
      onAddClick();
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    // Only the address list gets the delete menu.
    if(v.getId() == R.id.listview){
      inflater.inflate(R.menu.menu_addresses_item_longclick, menu);
    }

  }

  @Override public boolean onContextItemSelected(MenuItem item) {
    boolean handled;
    if (item.getItemId() == R.id.action_delete) {
      onDeleteAddressClick();
      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  private void onAddClick() {
    Intent intent = new Intent(this, AddAddressActivity.class);
    startActivityForResult(intent, REQUEST_ADD_ADDRESS_CODE);
  }

  public void onAddAddressClick(View v) {
    Intent intent = new Intent(this, AddAddressActivity.class);
    startActivityForResult(intent, REQUEST_ADD_ADDRESS_CODE);
  }

  private void onDeleteAddressClick() {
    deleteAddress();
  }

  /**
   * Sends the id of the long-pressed row's address, so a long press on the third row (position 2)
   * deletes mAdapter.getItem(2). A second delete is ignored while one is still running.
   */
  private void deleteAddress() {
    if (mDeleteAddressTask == null) {
      long id = mAdapter.getItem(mLongClickPosition).getId();
      mDeleteAddressTask = new ListDeleteAddressTask(id);
      mDeleteAddressTask.execute();
    }
  }

  /**
   * Cancelled tasks go through onCancelled, which clears their fields.
   */
  @Override protected void onDestroy() {
    if (mGetAddressesTask != null) mGetAddressesTask.cancel(true);
    if (mDeleteAddressTask != null) mDeleteAddressTask.cancel(true);
    super.onDestroy();
  }

  /**
   * Add and edit both reload only on RESULT_OK, so backing out of either screen leaves the list as
   * it was.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == REQUEST_ADD_ADDRESS_CODE) {
      if (resultCode == RESULT_OK) {
        loadAddresses();
      }
    } else if (requestCode == REQUEST_EDIT_ADDRESS_CODE) {
      if (resultCode == RESULT_OK) {
        loadAddresses();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private class ListGetAddressesTask extends GetAddressesTask {

    public ListGetAddressesTask() {
      super(AddressesActivity.this);
    }

    /**
     * parseAddresses from the base task turns the JSON root into the list, which replaces the
     * adapter's data in full.
     */
    @Override protected void onSuccess(final JsonObject root) {

      ArrayList<ShippingAddress> addresses = parseAddresses(root);
      mAdapter.setData(addresses);
    }

    /**
     * The field is cleared before the superclass runs, so a later loadAddresses can start a new
     * task.
     */
    @Override protected void onPostExecute(final Object object) {
      mGetAddressesTask = null;
      super.onPostExecute(object);
    }

    @Override protected void onCancelled() {
      mGetAddressesTask = null;
      super.onCancelled();
    }
  }

  private class ListDeleteAddressTask extends DeleteAddressTask {

    public ListDeleteAddressTask(final long id) {
      super(AddressesActivity.this, id);
    }

    /**
     * After a successful delete the list reloads from the server rather than removing the row
     * locally.
     */
    @Override protected void onSuccess(JsonObject root) {
      loadAddresses();
    }

    @Override protected void onPostExecute(final Object object) {
      // Both end paths reset the stored position and the task field, so the next long press and
      // delete start fresh.
      mLongClickPosition = -1;
      mDeleteAddressTask = null;
      super.onPostExecute(object);
    }

    @Override protected void onCancelled() {
      mLongClickPosition = -1;
      mDeleteAddressTask = null;
      super.onCancelled();
    }
  }

  /**
   * {@link AddressesActivity}.ListView的Adapter类.
   */
  private class AddressesAdapter extends BaseAdapter {

    /**
     * Null until the first load finishes; getCount treats null as an empty list.
     */
    private ArrayList<ShippingAddress> mAddresses;

    public void setData(final ArrayList<ShippingAddress> data) {
      mAddresses = data;
      notifyDataSetChanged();
    }

    @Override public int getCount() {
      return mAddresses == null ? 0 : mAddresses.size();
    }

    @Override public ShippingAddress getItem(final int position) {
      // Indexes straight into the list, using positions that the list view hands out.
      return mAddresses.get(position);
    }

    /**
     * Ids are not used here; the address id comes from getItem(position).getId() instead.
     */
    @Override public long getItemId(final int position) {
      return 0;
    }

    /**
     * The row view is its own holder: a recycled convertView is cast back and refilled, and a new
     * one is created only when none is passed in.
     */
    @Override public View getView(final int position, View convertView, final ViewGroup parent) {

      AddressViewHolder holder;

      // The cast holds because this adapter is the only source of rows for the list, and it only
      // creates AddressViewHolder rows.
      if (convertView != null) {
        holder = (AddressViewHolder) convertView;
      } else {
        holder = new AddressViewHolder(AddressesActivity.this);
      }

      holder.setViewContent(position);
      return holder;
    }

    /**
     * ListView中的一个item布局的Holder.
     */
    private class AddressViewHolder extends LinearLayout {

      LinearLayout addressLinearLayout;
      TextView receiverView;
      TextView telephoneView;
      TextView addressView;
      TextView defaultTextView;

      public AddressViewHolder(final Context context) {
        super(context);

        // Inflates the item layout into this LinearLayout and keeps its child views, so rebinding
        // a recycled row needs no further lookups.
        View.inflate(context, R.layout.layout_address_list_item, this);
        addressLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_address);
        receiverView = (TextView) findViewById(R.id.receiver);
        telephoneView = (TextView) findViewById(R.id.phone_number);
        addressView = (TextView) findViewById(R.id.address);
        defaultTextView = (TextView) findViewById(R.id.textview_address_list_item_default_address);
      }

      public void setViewContent(final int position) {
        ShippingAddress address = getItem(position);

        receiverView.setText(ViewUtils.format(R.string.receiver_format, address.getFullname()));
        telephoneView.setText(address.getShippingTelephone());
        // City and street are joined with no separator before going into address_format.
        addressView.setText(ViewUtils.format(R.string.address_format, address.getCity() + address.getAddress()));

        // Both branches set the badge visibility and the background, so a recycled row never keeps
        // the look of the address it showed before.
        if (address.isDefaultAddress()) {
          defaultTextView.setVisibility(VISIBLE);
          addressLinearLayout.setBackgroundResource(R.drawable.bg_order_address);
        } else {
          defaultTextView.setVisibility(GONE);
          addressLinearLayout.setBackgroundResource(android.R.color.white);
        }
      }
    }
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
