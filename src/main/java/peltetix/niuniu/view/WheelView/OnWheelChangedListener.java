/*
 * Callback for a WheelView whose value moved from oldValue to newValue.
 */
package peltetix.niuniu.view.WheelView;

// 滚轮改变点击事件处理类
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
