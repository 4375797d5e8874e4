package peltetix.niuniu.view;

import android.view.View;

/**
 * 防止重复点击：间隔不足1秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime > MIN_CLICK_DELAY) {
			lastClickTime = now;
			noDoubleClick(v);
		}
	}

	public abstract void noDoubleClick(View v);
}
