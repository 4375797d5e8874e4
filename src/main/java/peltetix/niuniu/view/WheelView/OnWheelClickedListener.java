/*
 * Callback reporting which item index on a WheelView was tapped.
 */
package peltetix.niuniu.view.WheelView;

// 滚轮上选项被点击事件处理类
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
