/*
 * A search bar made of an AutoCompleteTextView, a delete button and a search button. init inflates
 * the layout, binds the views, installs an empty suggestion adapter and then wires the listeners,
 * which need the views already found. A search reaches the OnSearchListener by three paths: the
 * search button, the keyboard search action, and picking a suggestion. After each edit, non-empty
 * text is passed to queryFilterWordsFromServer. The delete button defers to its own listener when
 * one is set.
 */
package com.ralnetix.mall.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchLayout extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;

	private AutoCompleteTextView mSearchInputView;
	private ImageView mSearchDeleteBtnView;
	private TextView mSearchBtnView;
	private SearchFilterWordsAdapter mAdapter;
	private OnSearchDeleteClickListener mSearchDeleteClickListener;
	private OnSearchListener mSearchListener;

	public SearchLayout(Context context) {
		super(context);
		init(context, null);
	}

	public SearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(21)
	public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_search, this);
		initView();
		initViewContent();
		initListener();
	}

	private void initView() {
		mSearchInputView = (AutoCompleteTextView) findViewById(R.id.search_input);
		// Suggestions can appear after a single typed character.
		mSearchInputView.setThreshold(1);
		mSearchDeleteBtnView = (ImageView) findViewById(R.id.btn_search_delete);
		mSearchBtnView = (TextView) findViewById(R.id.btn_search);
	}

	private void initViewContent() {
		// If the view already has an adapter, it is emptied before the filter-word adapter
		// replaces it.
		if(mSearchInputView.getAdapter() != null) {
			((ArrayAdapter)mSearchInputView.getAdapter()).clear();
		}
		// Passing null makes the adapter start on its own empty list, while mFilterWords stays
		// null until refreshDataSource runs.
		mAdapter = new SearchFilterWordsAdapter(mContext, R.layout.layout_search_filter_words_item, null);
		mSearchInputView.setAdapter(mAdapter);
	}

	private void initListener() {
		mSearchInputView.addTextChangedListener(new SearchInputTextChangedListener());
		mSearchInputView.setOnItemClickListener(new SearchItemClickListener());
		mSearchBtnView.setOnClickListener(new SearchClickListener());
		mSearchDeleteBtnView.setOnClickListener(new SearchDeleteClickListener());
		mSearchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(v.getText().toString());
				}
				// Returning false lets the editor run its default handling after onSearch.
				return false;
			}
		});
	}

	private void onSearch(String searchKey) {
		// With no listener set, a search is silently dropped.
		if(mSearchListener != null) {
			mSearchListener.onSearch(searchKey);
		}
	}

	private void queryFilterWordsFromServer(final String word) {
		
	}

	private class SearchInputTextChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (StringUtils.isNotEmpty(s)) {
				queryFilterWordsFromServer(s.toString());
			}
		}
	}

	private class SearchItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The suggestion text at the clicked position becomes the search key.
			onSearch(mAdapter.getItem(position));
		}
	}

	private class SearchClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only this button path logs the analytics event; the keyboard action and suggestion
			// clicks do not.
			MobclickAgent.onEvent(mContext, "product_search");
			onSearch(mSearchInputView.getText().toString());
		}
	}

	private class SearchDeleteClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A registered delete listener takes over clearing; only without one is the input set
			// to null, which empties it.
			if (mSearchDeleteClickListener != null) {
				mSearchDeleteClickListener.onDeleteClick(mSearchInputView);
			} else {
				mSearchInputView.setText(null);
			}
		}
	}

	private class SearchFilterWordsAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private int mLayoutResId;
		private ArrayList<String> mFilterWords = null;

		public SearchFilterWordsAdapter(Context context, int resource, ArrayList<String> objects) {
			// super gets a fresh list when objects is null, so the ArrayAdapter always receives a
			// list.
			super(context, resource, objects == null ? new ArrayList<String>() : objects);
			this.mContext = context;
			this.mLayoutResId = resource;
			this.mFilterWords = objects;
		}

		public void refreshDataSource(ArrayList<String> objects) {
			// Merges instead of replacing: each word not already tracked is added once, so
			// duplicates within objects or from earlier calls are skipped; a null objects throws
			// on iteration.
			if (mFilterWords == null) {
				mFilterWords = new ArrayList<String>();
			}
			for (String item : objects) {
				if (!mFilterWords.contains(item)) {
					mFilterWords.add(item);
					add(item);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			// Recycled rows are reused; new ones are inflated without a parent, so the item
			// layout's root layout attributes are not applied.
			if (convertView == null) {
				view = (TextView) mInflater.inflate(mLayoutResId, null);
			} else {
				view = (TextView) convertView;
			}
			view.setText(getItem(position));
			return view;
		}
	}

	public static interface OnSearchDeleteClickListener {
		public void onDeleteClick(EditText editText);
	}

	public void setOnSearchDeleteClickListener(OnSearchDeleteClickListener listener) {
		this.mSearchDeleteClickListener = listener;
	}
	
	public static interface OnSearchListener {
		public void onSearch(String searchKey);
	}
	
	public void setOnSearchClickListener(OnSearchListener listener) {
		this.mSearchListener = listener;
	}
	
	public void setSearchKey(String searchKey) {
		// Setting text in code also fires the text watcher, so a non-empty key reaches
		// queryFilterWordsFromServer.
		mSearchInputView.setText(searchKey);
	}
}
