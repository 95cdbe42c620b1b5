/*
 * Builds an AbstractWheel inside a bare Robolectric activity, with a text adapter labelling its
 * items "item n". Every changing and scrolling callback is recorded as text in events, so each
 * test can check the whole order of callbacks with a single string. One test calls setCurrentItem
 * with positions inside and outside the items. The other measures and lays out the wheel, then
 * feeds it raw touch events for a downward drag.
 */
package ralnetix.com.spinnerwheel;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ralnetix.com.spinnerwheel.adapters.AbstractWheelTextAdapter;

import static org.junit.Assert.assertEquals;

public class AbstractWheelTest extends MallTestCase {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    /** Out-of-range and empty-adapter positions are ignored; a new position reports old and new, the same one nothing. */
    @Test
    public void setCurrentItemIgnoresPositionsOutsideTheItemsAndReportsChanges() {
        AbstractWheel wheel = wheel();
        // The calls are, in turn: 0 on an empty adapter, -1, 3 (one past the last of three items),
        // and 0, which is already current. The single expected event shows that none of these may
        // report a change.
        wheel.setViewAdapter(adapter(0));
        wheel.setCurrentItem(0);
        wheel.setViewAdapter(adapter(3));
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(0);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(2);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[changed 0->2]", events.toString());
        // The child at half the child count is taken as the centred item, and it must show the
        // label of the current item.
        assertEquals("item 2", ((android.widget.TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText().toString());
    }

    /** A drag brackets its changes between scrolling started and finished; dragging down brings earlier items up. */
    @Test
    public void dragScrollsBetweenStartedAndFinished() {
        AbstractWheel wheel = wheel();
        wheel.setViewAdapter(adapter(5));
        wheel.setCurrentItem(3);
        // Clearing drops the change that setCurrentItem(3) recorded, so only the drag's events
        // remain.
        events.clear();
        // The width is measured as exactly 300 and the height as unspecified, and then the wheel
        // is laid out, so that its children get a real height to drag by.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        int itemHeight = wheel.getChildAt(0).getHeight();

        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        // The finger moves down 2.5 item heights, from y 100 to 100 + 2.5h. The wheel is expected
        // to land two items earlier, going from 3 to 1, and to report it as one change rather than
        // one per item.
        touch(wheel, MotionEvent.ACTION_MOVE, 100 + itemHeight * 2 + itemHeight / 2);
        touch(wheel, MotionEvent.ACTION_UP, 100 + itemHeight * 2 + itemHeight / 2);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("[started, changed 3->1, finished]", events.toString());
    }

    private AbstractWheel wheel() {
        // A null attribute set means the wheel takes no attributes from XML.
        AbstractWheel wheel = new AbstractWheel(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        wheel.addChangingListener((w, oldValue, newValue) -> events.add("changed " + oldValue + "->" + newValue));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(AbstractWheel w) {
                events.add("finished");
            }
        });
        return wheel;
    }

    private static AbstractWheelTextAdapter adapter(int count) {
        // NO_RESOURCE is passed as the text view id, and the item layout is from the city picker.
        return new AbstractWheelTextAdapter(TrtApp.context(), R.layout.layout_city_picker_wheel_item, AbstractWheelTextAdapter.NO_RESOURCE) {
            @Override
            protected CharSequence getItemText(int index) {
                return "item " + index;
            }

            @Override
            public int getItemsCount() {
                return count;
            }
        };
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // onTouchEvent is called directly, without dispatch through a parent. x stays at 10 and
        // only y changes between events.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
