/*
 * Shows product reviews through a BaseAdapter in which each row view is its own holder: a
 * LinearLayout subclass that inflates the review layout into itself and fills rating, author, date
 * and text from one ProductReviewItem. Recycled rows are reused by casting convertView back to
 * that class, and addData grows the list in place.
 */
package com.ralnetix.mall.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.ProductReviewItem;
import com.ralnetix.mall.utils.CollectionUtils;

import java.util.ArrayList;

public class ReviewsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProductReviewItem> mReviews;

    public ReviewsAdapter(Context context) {
        this.mContext = context;
    }

    public ReviewsAdapter(Context context, ArrayList<ProductReviewItem> reviews) {
        this.mContext = context;
        this.mReviews = reviews;
    }

    /**
     * Creates the list on first use and appends to it; if the list came from the constructor, the
     * caller's own list grows as well.
     */
    public void addData(ArrayList<ProductReviewItem> reviews){
        if (mReviews==null){
            mReviews = new ArrayList<ProductReviewItem>();
        }
        mReviews.addAll(reviews);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(mReviews) ? 0 : mReviews.size();
    }

    @Override
    public ProductReviewItem getItem(int position) {
        return mReviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell reviews apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter returns is a ViewHolder and there is only
        // one view type.
        ViewHolder viewHolder = null;
        if (convertView != null)
            viewHolder = (ViewHolder) convertView;
        else
            viewHolder = new ViewHolder(mContext);

        viewHolder.setViewContent(getItem(position));

        return viewHolder;
    }


    private class ViewHolder extends LinearLayout {

        private RatingBar mRatingBarView;
        private TextView mAutherView;
        private TextView mReplyDateAddView;
        private TextView mTextView;

        public ViewHolder(Context context) {
            super(context);

            // Inflating with this as root makes the layout's views children of the holder, so the
            // findViewById calls below find them.
            View.inflate(mContext, R.layout.layout_reviews_item, this);

            mRatingBarView = (RatingBar) findViewById(R.id.rating);
            mAutherView = (TextView) findViewById(R.id.auther);
            mReplyDateAddView = (TextView) findViewById(R.id.reply_date_add);
            mTextView = (TextView) findViewById(R.id.text);
        }

        public void setViewContent(ProductReviewItem reviewItem) {
            mRatingBarView.setRating(reviewItem.getRating());
            mAutherView.setText(reviewItem.getAuthor());
            mReplyDateAddView.setText(reviewItem.getDateAdded());
            mTextView.setText(reviewItem.getText());

        }
    }
}
