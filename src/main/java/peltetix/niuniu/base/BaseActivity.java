package peltetix.niuniu.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ActivityUtil;

/**
 * Base of every screen: the common title bar (after initTitle), the application, web tasks on the
 * shared pool, and hiding the soft keyboard on a touch outside the focused EditText.
 */
public class BaseActivity extends FragmentActivity {
	protected Button btn_left, btn_right;
	protected TextView tx_title;
	protected RelativeLayout rl_headbackground;
	protected ApplicationContext mApp;
	/**
	 * When true, a touch outside the focused EditText hides the soft keyboard.
	 */
	protected boolean isCatchTouch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (ApplicationContext) getApplication();
		ActivityUtil.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityUtil.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Binds the title bar views; btn_left finishes the screen until a screen sets its own listener.
	 */
	protected void initTitle() {
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		tx_title = (TextView) findViewById(R.id.tx_title);
		rl_headbackground = (RelativeLayout) findViewById(R.id.rl_headbackground);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void executWebTask(WebServiceTask task, WebServiceParams params) {
		task.executeProxy(mApp.getThreadPool(), params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isCatchTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect rect = new Rect();
				v.getGlobalVisibleRect(rect);
				if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
