package peltetix.niuniu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubs.server.StandIns;

/** Drives the app under Robolectric as its start does: the stand-in servers, the launcher, the screens it opens. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the stand-in servers and points the app's setting at them (before BaseInfo is loaded). */
	public static void servers() {
		StandIns.start();
	}

	/** The launcher activity of the manifest, created, started and resumed. */
	public static Activity launch() throws Exception {
		servers();
		Intent intent = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("peltetix.niuniu");
		return open(intent);
	}

	/** Pages through the guide to its last page, taps its button and opens what it starts. */
	public static Activity throughGuide(Activity guide) throws Exception {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idle();
		click(guide, R.id.btn_go);
		return next(guide);
	}

	/** Builds and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the activity that the given one started last; fails when it started none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return open(intent);
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, while background work (HTTP, sockets) goes on. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of every shown TextView of the activity's window, one a line. */
	public static String text(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Clicks the view with the given id in the activity. */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		v.performClick();
		idle();
	}
}
