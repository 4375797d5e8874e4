package peltetix.niuniu.view.swipemenulist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView中的SwipeMenuListView，高度为全部行的高度，所以getChildAt(position)即第position行
 */
public class CustomSwipeMenuListView extends SwipeMenuListView {

	public CustomSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
