package peltetix.niuniu.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

/**
 * Base of the app's fragments: the host activity and application (set in onAttach), the title
 * bar views (after initTitle) and web tasks on the shared pool.
 */
public class BaseFragment extends Fragment {
	protected Activity mActivity;
	protected ApplicationContext mApp;
	protected Button btn_left, btn_right;
	protected TextView tx_title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mApp = (ApplicationContext) activity.getApplication();
	}

	protected void initTitle(View root) {
		btn_left = (Button) root.findViewById(R.id.btn_left);
		btn_right = (Button) root.findViewById(R.id.btn_right);
		tx_title = (TextView) root.findViewById(R.id.tx_title);
	}

	public void executWebTask(WebServiceTask task, WebServiceParams params) {
		task.executeProxy(mApp.getThreadPool(), params);
	}

	protected void onVisible() {
	}

	public void getData() {
	}
}
