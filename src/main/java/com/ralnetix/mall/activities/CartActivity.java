package com.ralnetix.mall.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralnetix.mall.R;
import com.ralnetix.mall.fragments.CartFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The cart as a screen of its own, opened with no extras from the product, order and
 * submit-result screens. It hosts the same CartFragment as the home tab, with the back arrow shown.
 */
public class CartActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // After a recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_cart_container, CartFragment.newInstance(true))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's toolbar back arrow arrives here as the home item.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
