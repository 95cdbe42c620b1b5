/*
 * Shows categories as a grid in a RecyclerView, each cell with the category's name and an image
 * loaded through ImageLoaderUtils, and opens CategoryProductListActivity for the tapped category.
 * The list is held by reference in mCategories. setData replaces it and addData extends it, and
 * every change redraws the whole list through notifyDataSetChanged. Every position uses the same
 * grid layout and holder, so binding casts each holder to GridItemViewHolder. Taps on a cell's
 * inner layout are handled in the holder, while the adapter's own onClick turns a view tag back
 * into a position for an optional OnItemClickListener.
 */
package com.ralnetix.mall.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CategoryProductListActivity;
import com.ralnetix.mall.model.Category;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class CategoryLevelThreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;

    private Context mContext;

    private ArrayList<Category> mCategories;

    private View mHeaderView;

    OnItemClickListener mItemClickListener;

    private RecyclerView.LayoutManager mLayoutManager;

    private class VIEW_TYPE {
        private static final int HEADER = 0;
        private static final int LIST_ITEM = 1;
        private static final int GRID_ITEM = 2;
    }


    public CategoryLevelThreeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it appear at the next
     * redraw. Null is allowed and makes getItemCount report 0.
     */
    public void setData(ArrayList<Category> categories) {
        mCategories = categories;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it first if none was set. A null argument changes
     * nothing and triggers no redraw. Because setData stores the caller's list, appending here
     * also grows that list. With three categories held and two added, getItemCount goes from 3 to
     * 5.
     */
    public void addData(ArrayList<Category> categories) {
        if (categories != null) {
            if (mCategories == null) {
                mCategories = new ArrayList<>();
            }
            mCategories.addAll(categories);
            notifyDataSetChanged();
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridItemViewHolder(mInflater.inflate(R.layout.layout_category_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GridItemViewHolder) holder).setItemViewContent(holder, position);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(mCategories) ? 0 : mCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always the grid type, which matches the single holder built in onCreateViewHolder.
        return VIEW_TYPE.GRID_ITEM;
    }

    public Category getItem(int position) {
        return mCategories.get(position);
    }


    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag is the Integer position stored by setItemViewContent, so a tag of 4 prints
            // as "4" and parses back to 4.
            int position = Integer.parseInt(v.getTag().toString());
            mItemClickListener.onClick(v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private class GridItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ImageView imageView;

        public LinearLayout linearLayout;

        public GridItemViewHolder(View view) {
            super(view);
            linearLayout = (LinearLayout)view.findViewById(R.id.linear_layout_category_level_three);
            titleView = (TextView)view.findViewById(R.id.name);
            imageView = (ImageView)view.findViewById(R.id.image);
        }

        public void setItemViewContent(RecyclerView.ViewHolder holder, int position) {
            // Looked up at bind time and captured as final, so the click listener below opens the
            // category that this binding showed. Each rebind of a recycled holder installs a fresh
            // listener.
            final Category category = mCategories.get(position);
            titleView.setText(category.getName());
            ImageLoaderUtils.getInstance().displayImageView(mContext, category.getImage(), imageView);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CategoryProductListActivity.class);
                    // The product list screen receives only the category id, under the key
                    // "category_id".
                    intent.putExtra("category_id", category.getId());
                    mContext.startActivity(intent);
                }
            });

            holder.itemView.setTag(position);
        }
    }

}
