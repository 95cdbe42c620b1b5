package ralnetix.com.spinnerwheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel has started scrolling
 * <p>
 * The onScrollingFinished() method is called after the wheel finishes scrolling
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(AbstractWheel wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(AbstractWheel wheel);
}
