package peltetix.niuniu.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import peltetix.niuniu.R;

/**
 * 下拉刷新，列表拉到底部再上拉时加载更多（OnLoadListener）。
 * isLoading为true时不再触发加载，调用方在没有更多数据时把它设为true。
 * isAutoSetListScrollListener为false时不给列表设置滚动监听，由调用方自己处理。
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public boolean isLoading = false;
	public boolean isAutoSetListScrollListener = true;

	private OnLoadListener mOnLoadListener;
	private ListView mListView;
	private View mFooterView;
	private int mTouchSlop;
	private float mYDown, mLastY;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFooterView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mListView == null && isAutoSetListScrollListener) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					mListView = (ListView) getChildAt(i);
					mListView.setOnScrollListener(this);
					break;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = ev.getRawY();
			mLastY = mYDown;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (canLoad()) {
				loadData();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoad() {
		return mListView != null && mListView.getAdapter() != null && !isLoading && mOnLoadListener != null
				&& mYDown - mLastY >= mTouchSlop
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
	}

	private void loadData() {
		setLoading(true);
		mOnLoadListener.onLoad();
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		if (mListView != null) {
			if (loading) {
				mListView.addFooterView(mFooterView);
			} else {
				mListView.removeFooterView(mFooterView);
			}
		}
		mYDown = 0;
		mLastY = 0;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoad()) {
			loadData();
		}
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
