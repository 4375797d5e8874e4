package peltetix.niuniu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.util.Md5Encrypt;
import stubs.server.RestServer;
import stubs.server.StandIns;

/** Drives the app under Robolectric as its start does: the stand-in servers, the launcher, the screens it opens. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the stand-in servers and points the app's setting at them (before BaseInfo is loaded). */
	public static void servers() {
		StandIns.start();
	}

	/** The launcher activity of the manifest, created, started and resumed, as on a new install. */
	public static Activity launch() throws Exception {
		servers();
		resetSession();
		// frames (layout, drawing, endless spinners) come only as the clock moves on, one for each idle()
		ShadowChoreographer.setPaused(true);
		Intent intent = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("peltetix.niuniu");
		return open(intent);
	}

	/** From the launcher through the guide to the main window (which opens LoginActivity over it on a first start). */
	public static MainActivity start() throws Exception {
		Activity activity = launch();
		// after the first start the guide goes straight on to the main window
		return (MainActivity) (activity.isFinishing() ? next(activity) : throughGuide(activity));
	}

	/** A customer of the REST stand-in with this phone and password, made by the test itself. */
	public static RestServer.Customer customer(String phone, String password) {
		RestServer.Customer c = new RestServer.Customer();
		c.phone = phone;
		c.pwd = Md5Encrypt.md5(password);
		c.userName = "user" + phone.substring(phone.length() - 4);
		c.appSign = StandIns.rest().newToken();
		StandIns.rest().customers.put(phone, c);
		return c;
	}

	/** The start of a new install, logged in on the LoginActivity that the first start opens. */
	public static MainActivity startLoggedIn(String phone, String password) throws Exception {
		MainActivity main = start();
		final Activity login = next(main);
		((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		click(login, R.id.btn_login);
		waitUntil("the login", () -> login.isFinishing() && BaseInfo.isLogin);
		return main;
	}

	/** The process's static session, as a new process has it (Robolectric keeps statics between tests). */
	public static void resetSession() {
		BaseInfo.isLogin = false;
		BaseInfo.isSign = false;
		BaseInfo.customer_no = BaseInfo.app_sign = BaseInfo.ename = BaseInfo.usEname = BaseInfo.usTrueEname = "";
		BaseInfo.userName = BaseInfo.image = BaseInfo.email = BaseInfo.userSex = BaseInfo.id_card = "";
		BaseInfo.third = null;
		BaseInfo.stockInfo = null;
		BaseInfo.accoType = "L";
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

	/** Moves the clock on by one frame and runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Idles the main thread until the condition holds, while background work (HTTP, sockets) goes on. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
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

	/** Types the text into the EditText with the given id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** How many requests to the path the REST stand-in has had. */
	public static int posts(String path) {
		int n = 0;
		for (String r : StandIns.rest().requests()) {
			if (r.startsWith(path + " ")) n++;
		}
		return n;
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
