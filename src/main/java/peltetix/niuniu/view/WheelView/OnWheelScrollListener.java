/*
 * Callbacks marking the start and end of a WheelView scroll.
 */
package peltetix.niuniu.view.WheelView;

// 滚轮滚动事件处理类
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
