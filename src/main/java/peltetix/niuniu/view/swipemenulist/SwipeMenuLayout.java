package peltetix.niuniu.view.swipemenulist;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表的一行：内容在左，菜单排在内容右侧，左滑(scrollX)露出菜单。
 * getTag返回内容的tag，所以getChildAt取到的行可以当作adapter的行来用。
 */
public class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private LinearLayout mMenuView;
	private int mMenuWidth;
	int position;

	SwipeMenuLayout(Context context, View contentView, final SwipeMenu menu, final SwipeMenuListView listView) {
		super(context);
		mContentView = contentView;
		addView(contentView);
		mMenuView = new LinearLayout(context);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundDrawable(item.background);
			tv.setText(item.title);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			tv.setTextColor(item.titleColor);
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(position, menu, index);
					close();
				}
			});
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			mMenuWidth += item.width;
		}
		addView(mMenuView);
	}

	public View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		removeView(mContentView);
		mContentView = contentView;
		addView(contentView, 0);
	}

	@Override
	public Object getTag() {
		return mContentView.getTag();
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	void swipe(int x) {
		scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
	}

	void open() {
		ObjectAnimator.ofInt(this, "scrollX", mMenuWidth).setDuration(200).start();
	}

	void close() {
		ObjectAnimator.ofInt(this, "scrollX", 0).setDuration(200).start();
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = mContentView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuWidth, height);
	}
}
