/*
 * Vertical wheel picker built as a LinearLayout. It holds five child views: the current item, two
 * neighbours on each side, and empty items where the index is out of range. The adapter supplies
 * the views, and a DataSetObserver rebuilds them whenever the data changes. onTouchEvent turns
 * drag distance into whole item steps and moves the current index through setCurrentItem, which
 * rebuilds the views and notifies the changing listeners. The scrolling listeners hear when a drag
 * passes the touch slop and when the finger lifts.
 */
package ralnetix.com.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import ralnetix.com.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Vertical wheel: shows the current item in the middle with its neighbours above and below.
 * Dragging up or down moves the current item one step per item height.
 */
public class AbstractWheel extends LinearLayout {

    /** Items shown on each side of the current one. */
    private static final int VISIBLE_NEIGHBOURS = 2;

    /**
     * Swapped through setViewAdapter, which moves the data observer from the old adapter to the
     * new one.
     */
    private WheelViewAdapter mViewAdapter;
    /**
     * The index is not reset when a new adapter or new data arrives, so it can point past a
     * shorter list until setCurrentItem is called.
     */
    private int mCurrentItemIdx = 0;

    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

    private float mLastTouchY;
    /**
     * Drag distance not yet turned into steps. It keeps the remainder smaller than one item height
     * between moves.
     */
    private float mDragOffset;
    private boolean mIsScrolling;
    /**
     * Minimum drag in pixels before a touch counts as scrolling, taken from the platform's
     * ViewConfiguration.
     */
    private final int mTouchSlop;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // Without unregistering, the old adapter would keep rebuilding this wheel on its own
            // data changes.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    /**
     * An index outside the adapter's items (such as -1) is ignored. A new index notifies the
     * changing listeners.
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || index < 0 || index >= mViewAdapter.getItemsCount()) {
            return;
        }
        if (index != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            // The children are rebuilt before the listeners run, so a listener already sees the
            // new middle item.
            rebuildItems();
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, mCurrentItemIdx);
            }
        }
    }

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    /**
     * Because removeAllViews runs first, the wheel holds only the five fresh views. With current 0
     * and 10 items, slots -2 and -1 are empty items and 0, 1, 2 are real ones.
     */
    private void rebuildItems() {
        removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        for (int i = mCurrentItemIdx - VISIBLE_NEIGHBOURS; i <= mCurrentItemIdx + VISIBLE_NEIGHBOURS; i++) {
            View item = (i >= 0 && i < count)
                    ? mViewAdapter.getItem(i, null, this)
                    : mViewAdapter.getEmptyItem(null, this);
            // A null view from the adapter just leaves its slot out, so the wheel then holds fewer
            // than five children.
            if (item == null) {
                continue;
            }
            // The current item is drawn fully, its neighbours faded.
            item.setAlpha(i == mCurrentItemIdx ? 1f : 0.4f);
            addView(item);
        }
    }

    private int getItemHeight() {
        // Before the first layout, child heights are 0, so the item height is estimated as the
        // wheel height split into five. The Math.max keeps it at least 1 so the step division
        // cannot divide by zero.
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        return Math.max(1, getHeight() / (2 * VISIBLE_NEIGHBOURS + 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel or one without an adapter passes the touch to LinearLayout.
        if (!isEnabled() || mViewAdapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getY();
                mDragOffset = 0;
                mIsScrolling = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on DOWN is what makes the later MOVE and UP events come to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragOffset += event.getY() - mLastTouchY;
                mLastTouchY = event.getY();
                if (!mIsScrolling && Math.abs(mDragOffset) > mTouchSlop) {
                    mIsScrolling = true;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mIsScrolling) {
                    // Dragging down brings the items above into the middle.
                    int itemHeight = getItemHeight();
                    // The cast truncates toward zero. With 40px items, a drag of 95px gives 2
                    // steps and leaves 15px for the next move, and -95px gives -2.
                    int steps = (int) (mDragOffset / itemHeight);
                    if (steps != 0) {
                        mDragOffset -= steps * itemHeight;
                        // The target is clamped to the list. At either end setCurrentItem then
                        // sees the same index and changes nothing, while the offset is still
                        // reduced.
                        int target = Math.max(0, Math.min(mViewAdapter.getItemsCount() - 1, mCurrentItemIdx - steps));
                        setCurrentItem(target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never passed the slop ends without any scrolling callback.
                if (mIsScrolling) {
                    mIsScrolling = false;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
