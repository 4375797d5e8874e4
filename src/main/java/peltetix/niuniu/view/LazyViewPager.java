package peltetix.niuniu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager，setNoScroll(true)时不能左右滑动
 */
public class LazyViewPager extends NoScrollViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
