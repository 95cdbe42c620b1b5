/*
 * A LinearLayout that inflates a key/value row layout and shows the two strings passed to
 * setKeyValue in its key and value labels.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.StringUtils;

public class KeyValueView extends LinearLayout {
	TextView key_text_1234456, value_text_1234456;

	public KeyValueView(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.key_value_item_layout, this);
		key_text_1234456 = (TextView) findViewById(R.id.key_text_1234456);
		value_text_1234456 = (TextView) findViewById(R.id.value_text_1234456);
	}

	/**
	 * An argument that fails StringUtils.isNotEmpty is skipped, so its label keeps its previous
	 * text instead of being cleared.
	 */
	public void setKeyValue(String key, String value) {
		if (StringUtils.isNotEmpty(key)) {
			this.key_text_1234456.setText(key);
		}
		if (StringUtils.isNotEmpty(value)) {
			this.value_text_1234456.setText(value);
		}
	}
}
