/*
 * RecyclerView adapter over a list of T that picks row layouts from the runtime type of the sample
 * item given to the constructor, not from the list contents. For Product, it shows an optional
 * header, then list or grid rows depending on the layout manager. For Order, it shows order rows,
 * and for anything else a placeholder row. Each bind stores the adapter position as the row's tag.
 * The adapter is the rows' click listener and parses that tag to report the position to
 * OnItemClickListener, while add-to-cart icons use their tag to look up the item through getItem.
 * setHeaderView and setLayoutManager call notifyDataSetChanged so that view types are recomputed.
 */
package com.ralnetix.mall.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.components.ProductItemView;
import com.ralnetix.mall.listeners.OnAddToCartClickListenerT;
import com.ralnetix.mall.model.Order;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Receives the tapped item from AddToCartClickListener. When null, add-to-cart taps do
     * nothing.
     */
    OnAddToCartClickListenerT<T> mAddToCartClickListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<T> mProducts;

    private View mHeaderView;
    OnItemClickListener mItemClickListener;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Only the type of this item is used, to choose layouts and binding. A null sample fails every
     * instanceof check and gets the fallback row.
     */
    T mSampleItem;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private class VIEW_TYPE {
        private static final int HEADER = 0;
        private static final int LIST_ITEM = 1;
        private static final int GRID_ITEM = 2;
    }

    public BaseAdapter(Context mContext, ArrayList<T> mProducts,T sampleItem) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mProducts = mProducts;
        mSampleItem = sampleItem;
    }

    public void setOnAddToCartClickListener(OnAddToCartClickListenerT listener) {
        this.mAddToCartClickListener = listener;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /**
     * True only for position 0 when a header is set; the sample type is not checked.
     */
    public boolean isHeader(int position) {
        return (mHeaderView != null && position == 0);
    }

    /**
     * A GridLayoutManager switches Product rows to the grid layout. Any other manager, or none,
     * gives list rows.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType is consulted only for Product adapters. Order and fallback adapters build the
        // same holder for every type.
        if(mSampleItem instanceof Product) {
            if(viewType == VIEW_TYPE.HEADER) {
                // HEADER is only returned when mHeaderView is non-null, so the holder always wraps
                // a real view.
                holder = new HeaderViewHolder(mHeaderView);
            } else if (viewType == VIEW_TYPE.LIST_ITEM) {
                holder = new ListItemViewHolder(mInflater.inflate(R.layout.layout_product_list_item, parent, false));
            } else {
                holder = new GridItemViewHolder(mInflater.inflate(R.layout.layout_product_grid_item, parent, false));
            }
        }else if(mSampleItem instanceof Order){
            holder = new ListItemViewHolderForOrder(mInflater.inflate(R.layout.layout_order_list_item, parent, false));
        }else{
            holder = new NoChaheViewHolder(mInflater.inflate(R.layout.layout_product_list_item, parent, false));
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder matches neither branch and is left unbound.
        if(mSampleItem instanceof Product) {
            if(holder instanceof ListItemViewHolder) {
                ListItemViewHolder lvh = (ListItemViewHolder) holder;
                lvh.setItemViewContent(holder, position);
            } else if(holder instanceof GridItemViewHolder) {
                GridItemViewHolder gvh = (GridItemViewHolder) holder;
                gvh.setItemViewContent(holder, position);
            }
        }else if(mSampleItem instanceof Order){
            if(holder instanceof ListItemViewHolderForOrder) {
                ListItemViewHolderForOrder lvh = (ListItemViewHolderForOrder) holder;
                lvh.setItemViewContent(holder, position);
            }
        }else{
            NoChaheViewHolder lvh = (NoChaheViewHolder) holder;
            lvh.setItemViewContent(holder, position);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items. A Product adapter's header adds one row at position 0.
        return (mProducts == null ? 0 : mProducts.size() + (mHeaderView != null && mSampleItem instanceof Product ? 1 : 0));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a header and a grid manager, position 0 gives HEADER (0) and position 1
        // gives GRID_ITEM (2).
        return (mHeaderView != null && position == 0) ? VIEW_TYPE.HEADER : (mLayoutManager instanceof GridLayoutManager ? VIEW_TYPE.GRID_ITEM : VIEW_TYPE.LIST_ITEM);
    }

    private T getItem(int position) {
        // The header offset applies only to Product adapters. Example: with a header, position 3
        // maps to list index 2.
        return mProducts.get(mHeaderView != null && mSampleItem instanceof Product ? position - 1 : position);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag is the adapter position set at bind time. With a Product header it includes
            // the header, so the first product reports 1.
            int position = Integer.parseInt(v.getTag()
                    .toString());

            mItemClickListener.onClick(v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ListItemViewHolder<T> extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView priceView;
        public ImageView addToCartView;

        public ListItemViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            nameView = (TextView) view.findViewById(R.id.name);
            priceView = (TextView) view.findViewById(R.id.product_price);
            addToCartView = (ImageView) view.findViewById(R.id.product_add_to_cart);
            initListener();
            // A tap anywhere on the row goes to the adapter's onClick.
            view.setOnClickListener(BaseAdapter.this);
        }

        private void initListener() {
            addToCartView.setOnClickListener(new AddToCartClickListener());
        }

        public void setItemViewContent(RecyclerView.ViewHolder holder, int position) {
            Product product = (Product) getItem(position);
            ImageLoaderUtils.getInstance().displayImageView(mContext,product.getImage(),imageView);

            nameView.setText(product.getName());
            priceView.setText(product.getDisplayPriceFormat());
            // Tags are reset on every bind so a recycled holder reports its current position.
            holder.itemView.setTag(position);
            addToCartView.setTag(position);
        }
    }

    private class GridItemViewHolder<T> extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public TextView priceView;
        public ImageView addToCartView;

        public GridItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.name);
            imageView = (ImageView) view.findViewById(R.id.image);
            priceView = (TextView) view.findViewById(R.id.price);
            addToCartView = (ImageView) view.findViewById(R.id.add_to_cart);
            initListener();
            view.setOnClickListener(BaseAdapter.this);
        }

        private void initListener() {
            addToCartView.setOnClickListener(new AddToCartClickListener());
        }

        public void setItemViewContent(RecyclerView.ViewHolder holder, int position) {
            Product product = (Product) getItem(position);
            titleView.setText(product.getName());
            ImageLoaderUtils.getInstance().displayImageView(mContext, product.getImage(), imageView);
            priceView.setText(product.getDisplayPriceFormat());
            holder.itemView.setTag(position);
            addToCartView.setTag(position);
        }
    }

    private class NoChaheViewHolder<T> extends RecyclerView.ViewHolder {
        public TextView nameView;
        View view ;
        public NoChaheViewHolder(View view) {
            super(view);
            this.view = view;
            nameView = (TextView) view.findViewById(R.id.name);
            initListener();
            view.setOnClickListener(BaseAdapter.this);
        }

        private void initListener() {

        }

        public void setItemViewContent(RecyclerView.ViewHolder holder, int position) {
            // Items of unsupported types show a fixed label instead of item data.
            nameView.setText("开发，未知");
            holder.itemView.setTag(position);
        }
    }

    private class ListItemViewHolderForOrder<T> extends RecyclerView.ViewHolder {
        public View view ;
        public LinearLayout mLinearLayoutForAddViews;
        public Button right_button;
        public Button left_button;

        public TextView order_id;
        public TextView order_status;
        public TextView order_all_price;
        /**
         * Cache of ProductItemViews reused across binds. It grows to the largest product count
         * seen by this holder.
         */
        public List<View> views = new ArrayList<View>(1);
        public ListItemViewHolderForOrder(View view) {
            super(view);
            this.view = view ;
            mLinearLayoutForAddViews = (LinearLayout)view.findViewById(R.id.products_lin);

            order_id = (TextView) view.findViewById(R.id.order_id);
            order_status = (TextView) view.findViewById(R.id.order_status);
            order_all_price = (TextView) view.findViewById(R.id.order_all_price);

            right_button = (Button) view.findViewById(R.id.right_button);
            left_button = (Button) view.findViewById(R.id.left_button);

            view.setOnClickListener(BaseAdapter.this);
        }



        private void initListener() {

        }
        void setCancellation(){
            left_button.setVisibility(View.VISIBLE);
            left_button.setText(ViewUtils.getText(R.string.cancellation_order));
        }
        void showLoc(){
            left_button.setVisibility(View.VISIBLE);
            left_button.setText(ViewUtils.getText(R.string.logistics_order));
        }
        void setPay(){
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(ViewUtils.getText(R.string.pay_order));
        }

        void setGet(){
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(ViewUtils.getText(R.string.confirm_receipt));
        }

        void setEvaluate(){
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(ViewUtils.getText(R.string.evaluate_order));
        }
        void setReBuy(){
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(ViewUtils.getText(R.string.buy_again));
        }
        void waitSend(){
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(ViewUtils.getText(R.string.wait_for_delivery));
        }

        void leftGone(){
            left_button.setVisibility(View.GONE);
        }

        public void setItemViewContent(RecyclerView.ViewHolder holder, int position) {
            Order order = (Order) getItem(position);
            // Compares the row's tag with the order by reference before rebuilding the product
            // rows.
            if (view.getTag() != order) {
                // The cached views are detached first; adding a view that still has a parent would
                // throw.
                mLinearLayoutForAddViews.removeAllViews();
                int i = 0 ;
                // Reuse previously created product views where possible
                for (Product product : order.getProducts()) {
                    View productView ;
                    if(views.size()>i){
                        productView = views.get(i);
                    }else{
                        productView = new ProductItemView(view.getContext());
                        views.add(productView);
                    }
                    ((ProductItemView)productView).setProduct(product);
                    mLinearLayoutForAddViews.addView(productView);
                    i++;
                }

                order_id.setText("订单号：23456789");
                order_status.setText("正在发货");
                order_all_price.setText("一共" + order.getProducts().size() + "件，共计？元");
                // Positions other than 2 to 5 hide both buttons, so a recycled holder offers no
                // action of a previous order.
                switch (order.getPosition()){
                    case 2:
                        setCancellation();
                        setPay();
                        break;
                    case 3:
                        waitSend();
                        leftGone();
                        break;
                    case 4:
                        showLoc();
                        setGet();
                        break;
                    case 5:
                        showLoc();
                        setEvaluate();
                        break;
                    default:
                        leftGone();
                        right_button.setVisibility(View.GONE);
                }

                view.setTag(order);
                // The adapter's onClick reads this position tag.
                holder.itemView.setTag(position);
                left_button.setTag(position);
                right_button.setTag(position);
            }
        }
    }

    /**
     * Receives the clicked view and the adapter position parsed from its tag.
     */
    public static interface OnItemClickListener {
        void onClick(View view, int postion);
    }

    private class AddToCartClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getItem applies the header offset, so the listener gets the list element, not the
            // header.
            int position = Integer.parseInt(v.getTag().toString());
            T product = getItem(position);
            if(mAddToCartClickListener != null) {
                mAddToCartClickListener.onAddToCart(product);
            }
        }
    }
}
