/*
 * Carries its category as a Serializable argument set in newInstance, so the system can recreate
 * the fragment from its arguments alone. onCreate reads the category back, and onCreateView writes
 * its name into the inflated layout.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Category;

/**
 * One page of the level-1 category pager: the category's name.
 */
public class CategoryLevel1ItemFragment extends Fragment {
    private static final String ARG_CATEGORY = "category";

    private Category mCategory;

    public static CategoryLevel1ItemFragment newInstance(Category category) {
        CategoryLevel1ItemFragment fragment = new CategoryLevel1ItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance. mCategory then
        // stays null, and the name view keeps the layout's own text.
        if (getArguments() != null) {
            mCategory = (Category) getArguments().getSerializable(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_level1_item, container, false);
        TextView nameView = (TextView) v.findViewById(R.id.name);
        if (mCategory != null) {
            nameView.setText(mCategory.getName());
        }
        return v;
    }
}
