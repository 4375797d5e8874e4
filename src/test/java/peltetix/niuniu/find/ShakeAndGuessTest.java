/*
 * Exercises the Find tab's shake-to-pick and index-guessing screens under Robolectric with the
 * stub server. shortcut opens the Find tab in MainActivity, taps one of the gallery shortcuts
 * under middle_layout and returns the intent it started, so a test can build that activity itself.
 * shake feeds one fake accelerometer reading, then advances both the main looper and the wall
 * clock. The shake test checks three distinct stocks, the detail they open and a watchlist round
 * trip. The guess tests seed or place bets and check the countdown, chart, bet list, coin balance
 * and coin history.
 */
package peltetix.niuniu.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.ChooseLogActivity;
import peltetix.niuniu.activity.find.GuessGrailActivity;
import peltetix.niuniu.activity.find.GuessGrailDialogActivity;
import peltetix.niuniu.activity.find.IntelligChooseActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.view.stock.TrendView4;
import stubs.server.FindApi;
import stubs.server.QuoteData;
import stubs.server.RestServer;

/** Find tab: shake for stocks, guess the index, place a bet. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndGuessTest {

	/** Taps the Find tab's shortcut i and returns the intent it started. */
	static Intent shortcut(MainActivity main, int i) {
		// The Find tab must be selected first so that its fragment is in the container.
		AppDriver.click(main, R.id.rd_find);
		Fragment find = main.getSupportFragmentManager().findFragmentById(R.id.container);
		ViewGroup group = (ViewGroup) find.getView().findViewById(R.id.middle_layout);
		// i indexes the children of middle_layout; these tests use 0 for the shake screen and 1
		// for the guess screen.
		group.getChildAt(i).findViewById(R.id.id_index_gallery_item_image).performClick();
		AppDriver.idle();
		// The started intent comes back unlaunched, since Robolectric only records it.
		return shadowOf(main).getNextStartedActivity();
	}

	static void shake(ShadowSensorManager sensors, Sensor accel, float v) {
		// x and y both take v while z stays at 9.8, roughly gravity; the tests send 0 and then 60,
		// which makes the change between two readings large.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { v, v, 9.8f }).build());
		// Advances the main looper's clock by 100 ms so delayed work runs; the sleep below does
		// the same for the wall clock.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(100); // the listener times readings by the wall clock
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than letting it go on early.
			throw new AssertionError(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aShakePicksThreeStocksWhichOpenTheirDetailAndGoOnAndOffTheWatchlist() throws Exception {
		RestServer.Customer c = AppDriver.customer("13910000001", "secret1");
		MainActivity main = AppDriver.startLoggedIn("13910000001", "secret1");
		// Only create() runs at first, so the accelerometer is added to the shadow sensor manager
		// before the remaining lifecycle steps.
		ActivityController<IntelligChooseActivity> ctl = Robolectric.buildActivity(IntelligChooseActivity.class, shortcut(main, 0)).create();
		final Activity shake = ctl.get();
		// the phone's accelerometer
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accel);
		ctl.start().postCreate(null).resume().visible();
		AppDriver.idle();
		// the guide comes over the first opens and closes by its button
		Activity guide = AppDriver.next(shake);
		assertTrue(guide instanceof ChooseLogActivity);
		AppDriver.click(guide, R.id.iv_esc);
		assertTrue(guide.isFinishing());

		// A still reading and then a strong one, 100 ms apart on both clocks.
		shake(sensors, accel, 0);
		shake(sensors, accel, 60);
		// Each tv_stock view reads name, newline, code; a newline in the third means all three are
		// filled.
		AppDriver.waitUntil("three picks", () -> text(shake, R.id.tv_stock3).contains("\n"));
		Set<String> codes = new HashSet<String>();
		for (int id : new int[] { R.id.tv_stock1, R.id.tv_stock2, R.id.tv_stock3 }) {
			String[] nameCode = text(shake, id).split("\n");
			// Codes starting with 6 are looked up with 1 and all others with 0; the name must
			// match and the security must be a stock.
			QuoteData.Sec sec = QuoteData.get().find(nameCode[1], nameCode[1].startsWith("6") ? 1 : 0);
			assertEquals(sec.name, nameCode[0]);
			assertTrue(sec.isStock());
			codes.add(nameCode[1]);
		}
		// The set drops duplicates, so a size of 3 means three distinct codes.
		assertEquals(3, codes.size());

		AppDriver.click(shake, R.id.tv_stock2);
		// The detail screen is checked through the StockBean under "stock" in the recorded intent.
		StockBean picked = (StockBean) shadowOf(shake).getNextStartedActivity().getSerializableExtra("stock");
		assertEquals(text(shake, R.id.tv_stock2).split("\n")[1], picked.stockcode);

		final String code = text(shake, R.id.tv_stock1).split("\n")[1];
		AppDriver.click(shake, R.id.iv_addstock);
		AppDriver.waitUntil("the watchlist add", () -> c.watchlist.contains(code));
		final android.widget.ImageView add = (android.widget.ImageView) shake.findViewById(R.id.iv_addstock);
		// the icon turns at the tap; the reply marks the local record, so the next tap removes
		AppDriver.waitUntil("the local record marked", () -> "1".equals(StockUtil.getStockBySearch(code).get(0).isfavor));
		// getCreatedFromResId confirms that the icon was set from ico_check.
		assertEquals(R.drawable.ico_check, shadowOf(add.getDrawable()).getCreatedFromResId());
		// With the local record marked, the second tap removes the stock from the server's
		// watchlist.
		AppDriver.click(shake, R.id.iv_addstock);
		AppDriver.waitUntil("the watchlist removal", () -> !c.watchlist.contains(code));
	}

	@Test
	public void guessTheIndexShowsTheNextBetTimeItsCountdownTheIndexChartAndTheBets() throws Exception {
		RestServer.Customer c = AppDriver.customer("13910000002", "secret2");
		// a bet on up that lost, a bet on down that won, one still open
		FindApi.bets(c).add(RestServer.obj("bet_time", "20200102100000", "bet_content", "1", "bet_amount", "10", "bet_result", "0", "target", "20200102150000"));
		FindApi.bets(c).add(RestServer.obj("bet_time", "20200103100000", "bet_content", "0", "bet_amount", "5", "bet_result", "1", "target", "20200103150000"));
		// The open bet has no result and a target far in the future, so it stays unsettled.
		FindApi.bets(c).add(RestServer.obj("bet_time", "20200106100000", "bet_content", "1", "bet_amount", "7", "bet_result", null, "target", "29990101150000"));
		MainActivity main = AppDriver.startLoggedIn("13910000002", "secret2");
		final Activity guess = AppDriver.open(shortcut(main, 1));
		assertTrue(guess instanceof GuessGrailActivity);

		// The next bet time is a yyyyMMddHHmmss string, so characters 8 to 10 and 10 to 12 are
		// hour and minute: a value ending in 143000 shows 14:30.
		String next = FindApi.nextBetTime();
		AppDriver.waitUntil("the next bet time", () -> text(guess, R.id.tv_begain_time).length() > 0);
		assertEquals(next.substring(8, 10) + ":" + next.substring(10, 12), text(guess, R.id.tv_begain_time));
		// the countdown shows the time left to the bet time (it moves on once a second)
		final LocalDateTime bet = LocalDateTime.parse(next, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		// Hours, minutes and seconds are summed into seconds, for example 1, 2 and 3 give 3723,
		// and must lie within 3 s of the time from now to the bet, leaving room for the
		// once-a-second ticks.
		AppDriver.waitUntil("the countdown", () -> Math.abs(Integer.parseInt(text(guess, R.id.tv_hour)) * 3600
				+ Integer.parseInt(text(guess, R.id.tv_minute)) * 60 + Integer.parseInt(text(guess, R.id.tv_second))
				- Duration.between(LocalDateTime.now(), bet).getSeconds()) <= 3);
		final TrendView4 chart = (TrendView4) guess.findViewById(R.id.trendView);
		// A non-null, non-empty tickData shows that the index chart got its data.
		AppDriver.waitUntil("the index chart", () -> chart.tickData != null && chart.tickData.size() > 0);

		final ListView bets = (ListView) guess.findViewById(R.id.lv_down_record);
		// Three rows and the open bet's text must both be present before the page text is read.
		AppDriver.waitUntil("the bets", () -> bets.getAdapter().getCount() == 3 && AppDriver.text(guess).contains("未出结果"));
		String rows = AppDriver.text(guess);
		assertTrue(rows, rows.contains("未出结果"));
		// The lost up bet of 10 shows as -10 and the won down bet of 5 as +5, each with its
		// direction on the next line.
		assertTrue(rows, rows.contains("-10\n(猜涨)"));
		assertTrue(rows, rows.contains("+5\n(猜跌)"));
	}

	@Test
	public void betsTakeCoinsAndShowInTheHistory() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13910000003", "secret3");
		MainActivity main = AppDriver.startLoggedIn("13910000003", "secret3");
		// Built through a controller so the test can pause and resume the guess screen around each
		// dialog.
		ActivityController<GuessGrailActivity> ctl = Robolectric.buildActivity(GuessGrailActivity.class, shortcut(main, 1)).setup();
		GuessGrailActivity guess = ctl.get();
		final ListView bets = (ListView) guess.findViewById(R.id.lv_down_record);

		for (String dir : new String[] { "up", "down" }) {
			AppDriver.click(guess, "up".equals(dir) ? R.id.tv_up : R.id.tv_down);
			// Pausing before the dialog is taken mimics the guess screen going under it, and the
			// resume below brings it back.
			ctl.pause();
			final Activity dialog = AppDriver.next(guess);
			// The balance is cast to long, so with 1000 coins the prefix ends in 1000, which
			// matches both 1000 and 1000.0.
			AppDriver.waitUntil("the coin balance", () -> text(dialog, R.id.tv_niubi).startsWith("可用牛币：" + (long) c.coins));
			if ("up".equals(dir)) {
				((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(20);
				assertEquals("可用牛币：980.0", text(dialog, R.id.tv_niubi));
			}
			AppDriver.click(dialog, R.id.btn_sure);
			AppDriver.waitUntil("the bet", dialog::isFinishing);
			assertEquals("下注成功", ShadowToast.getTextOfLatestToast());
			ctl.resume();
		}
		// 983 left: 20 on up and 3 on down.
		assertEquals(1000 - 20 - 3, c.coins, 0.001);
		AppDriver.waitUntil("two bets listed", () -> bets.getAdapter().getCount() == 2);
		// The second bet, at index 1, was the down one, stored with bet_content 0; the seeded bets
		// in the other test use 1 for up.
		assertEquals("0", FindApi.bets(c).get(1).get("bet_content"));
		AppDriver.waitUntil("the open bets", () -> AppDriver.text(guess).contains("未出结果"));

		// the coin history lists the bets
		AppDriver.click(main, R.id.rd_my);
		// ll_niubi is in the My tab's fragment, so it is reached through that fragment's view
		// after switching tabs.
		main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.ll_niubi).performClick();
		final Activity coins = AppDriver.next(main);
		AppDriver.waitUntil("the coin history", () -> ((ListView) coins.findViewById(R.id.lv_niubi)).getAdapter().getCount() == 3);
		AppDriver.idle();
		String rows = AppDriver.text(coins);
		// The amounts are matched with newlines on both sides so that -20 or -3 is not found
		// inside a longer number.
		assertTrue(rows, rows.contains("竞猜下注") && rows.contains("\n-20\n") && rows.contains("\n-3\n"));
	}

	@Test
	public void theBetBarMovedBeforeTheBalanceIsInBetsItsAmount() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13910000004", "secret4");
		MainActivity main = AppDriver.startLoggedIn("13910000004", "secret4");
		Activity guess = AppDriver.open(shortcut(main, 1));
		AppDriver.click(guess, R.id.tv_up);
		// the bar is moved at once, before the balance has come back
		final Activity dialog = Robolectric.buildActivity(GuessGrailDialogActivity.class, shadowOf(guess).getNextStartedActivity()).setup().get();
		((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(10);
		// Once the balance arrives the label reads the full 1000 without the 10 the bar already
		// held, yet the bet below still spends 10.
		AppDriver.waitUntil("the coin balance", () -> text(dialog, R.id.tv_niubi).equals("可用牛币：1000"));
		AppDriver.click(dialog, R.id.btn_sure);
		AppDriver.waitUntil("the bet", dialog::isFinishing);
		// 990 left shows that the early bar position was the amount bet.
		assertEquals(1000 - 10, c.coins, 0.001);
	}
}
