package peltetix.niuniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import peltetix.niuniu.view.swipemenulist.CustomSwipeMenuListView;

/**
 * 包含侧滑菜单列表的ScrollView：横向滑动交给列表，滚动时回调距离，停止后回调stopScroll
 */
public class CustomScrollView extends ScrollView {

	private static final int STOP_DELAY = 100;

	public StopScrollListener stopScroll;
	private Csvscrolllistener mCsvscrolllistener;
	private CustomSwipeMenuListView mSwipMenu;
	private float mDownX, mDownY;

	private Runnable mStopCheck = new Runnable() {
		@Override
		public void run() {
			if (stopScroll != null) {
				stopScroll.hasStop();
			}
		}
	};

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipMenu(CustomSwipeMenuListView swipMenu) {
		mSwipMenu = swipMenu;
	}

	public void setmCsvscrolllistener(Csvscrolllistener listener) {
		mCsvscrolllistener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向滑动留给侧滑菜单列表
			if (mSwipMenu != null && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCsvscrolllistener != null) {
			mCsvscrolllistener.scrollY(t);
		}
		removeCallbacks(mStopCheck);
		postDelayed(mStopCheck, STOP_DELAY);
	}

	public interface Csvscrolllistener {
		void scrollY(int numY);
	}

	public interface StopScrollListener {
		void hasStop();
	}
}
