/*
 * Base wheel adapter that inflates itemResourceId for every item. It writes the subclass's text
 * into the TextView found by itemTextResourceId, or into the root view itself when that id is
 * NO_RESOURCE. Empty items use the same layout with blank text, so they take up the same height as
 * real ones. Data-set observers are kept in a list that is created on the first registration.
 */
package ralnetix.com.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items are inflated from a layout resource and show a text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** No resource: the item layout's root view is the TextView. */
    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Layout inflated for both real and empty items.
     */
    protected int itemResourceId;
    /**
     * Either NO_RESOURCE or the id of the TextView inside the item layout.
     */
    protected int itemTextResourceId;

    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * Returns the text of the item at the index, or null when the subclass sets the text itself.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null, which AbstractWheel skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A given convertView is reused and only its text is rewritten. AbstractWheel passes null,
        // so each of its rebuilds inflates new views.
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView);
        CharSequence text = getItemText(index);
        // A null text leaves whatever text the layout or a reused view already had.
        if (textView != null && text != null) {
            textView.setText(text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            // The text is blanked so that a reused view does not keep the text of an earlier item.
            textView.setText("");
        }
        return convertView;
    }

    private TextView getTextView(View view) {
        // When there is no id and the root is not a TextView, this returns null and the callers
        // leave the text alone.
        if (itemTextResourceId == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        } else if (itemTextResourceId != NO_RESOURCE) {
            return (TextView) view.findViewById(itemTextResourceId);
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on first use; unregistering before any registration does nothing.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
