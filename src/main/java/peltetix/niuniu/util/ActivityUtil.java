package peltetix.niuniu.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of live activities; BaseActivity adds each one in onCreate and removes it in onDestroy.
 */
public class ActivityUtil {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ActivityUtil instance = new ActivityUtil();

	private ActivityUtil() {
	}

	public static ActivityUtil getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every activity on the stack except those of class cls.
	 */
	public void LeaveActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}
}
