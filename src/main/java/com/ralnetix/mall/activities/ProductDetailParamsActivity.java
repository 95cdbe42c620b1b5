/*
 * Displays the parameters of a product passed as the Serializable "product" extra, filling six
 * labelled fields (brand, country, components, suitable people, model, dosage form) once in
 * onCreate; the up arrow closes the screen.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralnetix.mall.R;
import com.ralnetix.mall.components.LabelTextView;
import com.ralnetix.mall.model.Product;
import com.umeng.analytics.MobclickAgent;

public class ProductDetailParamsActivity extends BaseAppCompatActivity {

    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_params);
        // The extra must be present, because each getter call below dereferences mProduct without
        // a null check.
        mProduct = (Product) getIntent().getSerializableExtra("product");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LabelTextView brand = (LabelTextView) findViewById(R.id.brand);
        brand.setText(mProduct.getManufacturer());

        LabelTextView country = (LabelTextView) findViewById(R.id.country);
        country.setText(mProduct.getCountry());

        LabelTextView components = (LabelTextView) findViewById(R.id.components);
        components.setText(mProduct.getComponents());

        LabelTextView suitPeople = (LabelTextView) findViewById(R.id.suit_people);
        suitPeople.setText(mProduct.getSuitPeople());

        LabelTextView model = (LabelTextView) findViewById(R.id.model);
        model.setText(mProduct.getModel());

        LabelTextView dosageForm = (LabelTextView) findViewById(R.id.dosage_form);
        dosageForm.setText(mProduct.getDosageForm());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent is told about each resume here and each pause in onPause, so the two
        // calls stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
