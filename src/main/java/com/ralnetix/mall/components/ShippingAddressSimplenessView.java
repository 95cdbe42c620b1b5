/*
 * A compact logistics row that inflates its layout into itself, finds its child views and fills
 * them with fixed time and place text. The isStart value picks how the row's edges are drawn: -1
 * gives a double-stroke status icon and hides the top connector line, 1000 hides the bottom
 * connector line.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.ShippingAddress;

public class ShippingAddressSimplenessView  extends LinearLayout{
	private ShippingAddress mShippingAddress;
	private TextView logistics_info;
	private TextView logistics_info_time;
	private View line_top;
	private View line_buttom;
	private ImageView logistics_image_view;
	private int isStart = 0;

	public ShippingAddressSimplenessView(Context context,ShippingAddress mShippingAddress,int isStart) {
		super(context);
		this.mShippingAddress = mShippingAddress;
		this.isStart = isStart;
		
		// init must run before setValues, because setValues uses the views that init looks up; in
		// the other order they are still null and the first call throws.
		init();
		setValues();
	}
	private void setValues() {
		if (isStart == -1) {
			logistics_image_view.setBackgroundResource(R.drawable.bg_stroke_double);
			line_top.setBackgroundColor(Color.TRANSPARENT);
			
		}
		// Any isStart other than -1 or 1000 leaves the icon and both lines as the layout defines
		// them.
		if (isStart == 1000) {
			
			line_buttom.setBackgroundColor(Color.TRANSPARENT);
		}
		logistics_info_time.setText("2015-02-23  11:29");
		logistics_info.setText("北京转运中心");
	}

	private void init() {
		// Passing this as the root attaches the layout's children directly to this LinearLayout,
		// which is why the findViewById calls below can find them.
		inflate(getContext(), R.layout.layout_logistics_address_info_simp_item,this);
		logistics_info = (TextView) findViewById(R.id.text_view_logistics_info_context);
		logistics_info_time = (TextView) findViewById(R.id.text_view_logistics_info_time);
		line_top = findViewById(R.id.view_line_top);
		line_buttom = findViewById(R.id.view_line_buttom);
		logistics_image_view = (ImageView) findViewById(R.id.image_view_logistics_detail_status);
		
	}

}
