/*
 * Robolectric tests of the app's start path and its bottom tab bar. A first launch goes through
 * the guide into the main window, and then each tab is clicked and the fragment in the container
 * is checked. The shown helper reads whichever fragment fills the container now, so each check
 * reflects the click just before it. When logged out, the app opens the login screen, and the
 * business tab stays closed until a user is logged in, which the second test sets up before it
 * starts.
 */
package peltetix.niuniu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.main.GuideActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.fragment.FindFragment;
import peltetix.niuniu.fragment.MarketFragment;
import peltetix.niuniu.fragment.MyFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Finds the fragment by the container id, so it returns whatever the last tab switch put
	 * there, or null if no fragment is attached yet.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void launcherLeadsThroughTheGuideToTheMarketTabAndTheFourTabsOpen() throws Exception {
		// On a fresh start, launch returns the first screen, and that screen must be the guide.
		Activity guide = AppDriver.launch();
		assertTrue(guide instanceof GuideActivity);
		// throughGuide leaves the guide and returns the activity it opened. The cast fails the
		// test if that activity is not the main window.
		final MainActivity main = (MainActivity) AppDriver.throughGuide(guide);
		assertTrue(shown(main) instanceof MarketFragment);
		// Polls until the main window's text holds the expected index value, which shows that the
		// market tab has received and shown its quote reply.
		AppDriver.waitUntil("the index quotes", () -> AppDriver.text(main).contains("3072.45"));
		// the first start opens the login screen over the main window
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		AppDriver.click(main, R.id.rd_find);
		assertTrue(shown(main) instanceof FindFragment);
		// the checked tab's text stands out from the others
		assertNotEquals(((TextView) main.findViewById(R.id.rd_find)).getCurrentTextColor(),
				((TextView) main.findViewById(R.id.rd_my)).getCurrentTextColor());
		AppDriver.click(main, R.id.rd_my);
		assertTrue(shown(main) instanceof MyFragment);

		// the Business tab asks a logged-out user to log in and stays where it was
		AppDriver.click(main, R.id.rd_business);
		// getNextStartedActivity removes each start from the queue as it reads it, so this reads
		// the start caused by the business click and not the first login screen read earlier.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The click started login without switching fragments, so the My tab still fills the
		// container.
		assertTrue(shown(main) instanceof MyFragment);
	}

	@Test
	public void aLoggedInUserOpensTheBusinessTab() throws Exception {
		// The customer must exist on the server before startLoggedIn signs in with the same phone
		// and password.
		AppDriver.customer("13800000001", "secret1");
		MainActivity main = AppDriver.startLoggedIn("13800000001", "secret1");
		AppDriver.click(main, R.id.rd_business);
		assertTrue(shown(main) instanceof BusinesFragment);
		// The choice tab brings back the market fragment, so MarketFragment is the one behind that
		// tab.
		AppDriver.click(main, R.id.rd_choice);
		assertTrue(shown(main) instanceof MarketFragment);
	}
}
