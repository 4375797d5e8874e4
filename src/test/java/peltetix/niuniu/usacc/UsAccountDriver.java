package peltetix.niuniu.usacc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.fragment.BusinesFragment;
import stubs.server.StandIns;

/** Small steps shared by the US account tests. */
final class UsAccountDriver {

	private UsAccountDriver() {
	}

	/** A new process: the Business tab's statics as they start. */
	static void newProcess() {
		BusinesFragment.mPersonInfo = null;
		BusinesFragment.marketType = 2;
	}

	static BusinesFragment business(MainActivity main) {
		AppDriver.click(main, R.id.rd_business);
		return (BusinesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static String text(BusinesFragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Waits until the Business tab's state has come back and its application button reads the text. */
	static void state(BusinesFragment f, String text) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_container);
		try {
			AppDriver.waitUntil("the state " + text,
					() -> !swipe.isRefreshing() && text.equals(text(f, R.id.btn_openaccount)));
		} catch (AssertionError e) {
			List<String> r = StandIns.rest().requests();
			throw new AssertionError(e.getMessage() + "; shown: " + text(f, R.id.btn_openaccount) + "; last requests: "
					+ r.subList(Math.max(0, r.size() - 4), r.size()));
		}
	}

	/** The texts of the list's rows, as its adapter makes them. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			collect(row, sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and opens the screen it starts once its request has come back. */
	static Activity go(Activity a, int id) throws Exception {
		AppDriver.click(a, id);
		AppDriver.waitUntil("the screen after " + a.getClass().getSimpleName(),
				() -> shadowOf(a).peekNextStartedActivity() != null);
		return AppDriver.next(a);
	}

	/** How many posts to the path the stand-in has had. */
	/** The last post to the path. */
	static String last(String path) {
		String found = null;
		for (String r : StandIns.rest().requests()) {
			if (r.startsWith(path + " ")) found = r;
		}
		return found;
	}

	/** What Android does with an intent for the running singleTask MainActivity: pause, new intent, resume. */
	static void deliver(MainActivity main, android.content.Intent intent) throws Exception {
		Field f = Activity.class.getDeclaredField("mInstrumentation");
		f.setAccessible(true);
		android.app.Instrumentation in = (android.app.Instrumentation) f.get(main);
		in.callActivityOnPause(main);
		in.callActivityOnNewIntent(main, intent);
		in.callActivityOnResume(main);
		AppDriver.idle();
	}

	/** A pull on the Business tab. */
	static void pull(BusinesFragment f) throws Exception {
		pull((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_container));
	}

	/** A pull on the layout: what its registered listener does once the spinner has been pulled down. */
	static void pull(SwipeRefreshLayout layout) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener l = (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
		assertNotNull("no pull-to-refresh listener registered", l);
		layout.setRefreshing(true);
		l.onRefresh();
	}
}
