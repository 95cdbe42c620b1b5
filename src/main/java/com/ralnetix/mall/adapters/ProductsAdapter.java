/*
 * Feeds a RecyclerView with products, optionally topped by one header view supplied by the caller,
 * and lays each product out as a list row or a grid cell depending on the layout manager given to
 * setLayoutManager. A header shifts every product down by one adapter position, and getItem undoes
 * that shift, so adapter positions rather than list indexes travel through view tags and click
 * callbacks. Each bound row tags itself and its add-to-cart button with its position. Row clicks
 * go through the adapter's onClick to the OnItemClickListener, and button clicks resolve the
 * product for the OnAddToCartClickListener.
 */
package com.ralnetix.mall.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.listeners.OnAddToCartClickListener;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.StringUtils;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; add-to-cart clicks then do nothing after the product is looked up.
     */
    OnAddToCartClickListener mAddToCartClickListener;
    /**
     * Read only by getItemViewType: a GridLayoutManager selects grid cells, and anything else,
     * including null, selects list rows.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * When non-null it occupies adapter position 0 and is the one view the header holder wraps.
     */
    private View mHeaderView;

    public ProductsAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Stored by reference, not copied, so addData appends into the very list the caller passed to
     * setData.
     */
    private ArrayList<Product> mProducts;


    /**
     * Replaces the whole list; null or empty makes getItemCount return 0.
     */
    public void setData(ArrayList<Product> products) {
        mProducts = products;
        notifyDataSetChanged();
    }


    /**
     * A null argument is ignored; otherwise the list is created on first use and the whole data
     * set is redrawn.
     */
    public void addData(ArrayList<Product> products) {
        if (products != null) {
            if (mProducts == null)
                mProducts = new ArrayList<Product>();
            mProducts.addAll(products);
            notifyDataSetChanged();
        }
    }


    public void setOnAddToCartClickListener(OnAddToCartClickListener clickListener) {
        mAddToCartClickListener = clickListener;
    }

    /**
     * Redraws everything because adding or removing the header shifts every product's position by
     * one.
     */
    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return mHeaderView != null && position == 0;
    }

    /**
     * View types are derived from this manager, so it has to be the one the RecyclerView uses; the
     * full refresh makes rows come back with the new type.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The header type wraps the stored header view instead of inflating one; list and grid
        // layouts are inflated without attaching them to the parent.
        return viewType == VIEW_TYPE.HEADER ?
                new HeaderViewHolder(mHeaderView) : viewType == VIEW_TYPE.LIST_ITEM ?
                new ListItemViewHolder(mInflater.inflate(R.layout.layout_product_list_item, viewGroup, false)) :
                new GridItemViewHolder(mInflater.inflate(R.layout.layout_product_grid_item, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header holders need no binding; item holders get the adapter position and resolve the
        // product through getItem.
        if (viewHolder instanceof ListItemViewHolder) {
            ((ListItemViewHolder) viewHolder).setItemViewContent(viewHolder, position);
        } else if (viewHolder instanceof GridItemViewHolder) {
            ((GridItemViewHolder) viewHolder).setItemViewContent(viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        // With a header and 3 products this gives 4; a null or empty product list gives 0 even
        // when a header is set, so the header is not shown then.
        return CollectionUtils.isEmpty(mProducts) ? 0 : mProducts.size() + (mHeaderView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Apart from the header, all rows share one type at a time, chosen by the current layout
        // manager.
        return mHeaderView != null && position == 0 ? VIEW_TYPE.HEADER :
                mLayoutManager instanceof GridLayoutManager ? VIEW_TYPE.GRID_ITEM : VIEW_TYPE.LIST_ITEM;
    }


    /**
     * Takes an adapter position: with a header, position 1 maps to list index 0.
     */
    public Product getItem(int position) {
        if (mHeaderView != null) {
            position = position - 1;
        }
        return mProducts.get(position);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView countryIconView;
        public TextView nameView;
        public TextView priceView;
        public ImageView addToCartView;

        public ListItemViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            countryIconView = (ImageView) itemView.findViewById(R.id.country_icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            priceView = (TextView) itemView.findViewById(R.id.product_price);
            addToCartView = (ImageView) itemView.findViewById(R.id.product_add_to_cart);

            initListener();

            // Row clicks reach the adapter's onClick, which reads back the position tag set in
            // setItemViewContent.
            itemView.setOnClickListener(ProductsAdapter.this);

        }

        private void initListener() {
            // The listener reads the position from the button's tag at click time, so it stays
            // correct after the holder is rebound to another row.
            addToCartView.setOnClickListener(new AddToCartClickListener());
        }

        /**
         * The country icon is loaded only when the product has one; the position goes on both the
         * row and the button so both click paths can find the product.
         */
        public void setItemViewContent(RecyclerView.ViewHolder viewHolder, int position) {
            Product product = getItem(position);
            ImageLoaderUtils.getInstance().displayImageView(mContext, product.getImage(), imageView);
            if (StringUtils.isNotEmpty(product.getCountryIcon()))
                ImageLoaderUtils.getInstance().displayImageView(mContext, product.getCountryIcon(), countryIconView);

            nameView.setText(product.getName());
            priceView.setText(product.getDisplayPriceFormat());

            viewHolder.itemView.setTag(position);
            addToCartView.setTag(position);
        }

    }

    /**
     * Grid counterpart of the list row, with the same binding steps but different view ids for the
     * price and the button.
     */
    private class GridItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public ImageView countryIconView;
        public TextView priceView;
        public ImageView addToCartView;


        public GridItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.name);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            countryIconView = (ImageView) itemView.findViewById(R.id.country_icon);
            priceView = (TextView) itemView.findViewById(R.id.price);
            addToCartView = (ImageView) itemView.findViewById(R.id.add_to_cart);

            initListener();

            itemView.setOnClickListener(ProductsAdapter.this);
        }

        private void initListener() {
            addToCartView.setOnClickListener(new AddToCartClickListener());
        }

        public void setItemViewContent(RecyclerView.ViewHolder viewHolder, int position) {
            Product product = getItem(position);

            titleView.setText(product.getName());
            ImageLoaderUtils.getInstance().displayImageView(mContext, product.getImage(), imageView);
            if (StringUtils.isNotEmpty(product.getCountryIcon())) {
                ImageLoaderUtils.getInstance().displayImageView(mContext, product.getCountryIcon(), countryIconView);
            }
            priceView.setText(product.getDisplayPriceFormat());

            viewHolder.itemView.setTag(position);
            addToCartView.setTag(position);

        }

    }

    /**
     * The tag is turned back into an int through its string form and passed on unchanged, so with
     * a header set the receiver must call getItem rather than index the list directly.
     */
    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            int position = Integer.parseInt(view.getTag().toString());
            mItemClickListener.onClick(view, position);
        }
    }

    private class AddToCartClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            // getItem removes the header offset, so the tagged adapter position maps to the right
            // product.
            int position = Integer.parseInt(view.getTag().toString());
            Product product = getItem(position);
            if (mAddToCartClickListener != null)
                mAddToCartClickListener.onAddToCart(product);

        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    /**
     * Type ids produced by getItemViewType and matched in onCreateViewHolder; they only need to be
     * distinct.
     */
    private class VIEW_TYPE {
        private static final int HEADER = 0;
        private static final int LIST_ITEM = 1;
        private static final int GRID_ITEM = 2;
    }
}
