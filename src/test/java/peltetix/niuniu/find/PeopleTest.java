/*
 * Drives the app's people screens under Robolectric against the stub server. Each test seeds
 * follows, trades, account values or cash through FindApi and TradeApi, logs a customer in through
 * AppDriver, then walks the screens with clicks and touch events and waits for the lists to fill.
 * The helpers row, waitRow and profile find a laid-out row by its tv_nickname text and open the
 * profile it starts. pullUp fakes the upward drag that asks a swipe container for its next page.
 * Tests check both what the screens show and the stub server's state afterwards, such as the
 * follow lists or the requests sent.
 */
package peltetix.niuniu.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.BusinessBuyActivity;
import peltetix.niuniu.activity.find.CattlePeopleListActivity;
import peltetix.niuniu.activity.find.InterestNewsActivity;
import peltetix.niuniu.activity.find.PersonDetailActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.activity.me.SetInterestedActivity;
import peltetix.niuniu.view.CustomProgressBar;
import stubs.server.FindApi;
import stubs.server.QuoteData;
import stubs.server.RestServer;
import stubs.server.StandIns;
import stubs.server.TradeApi;

/** Find's people: following and fans, profiles, copying a trade, the expert ranking; and the interest news. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/** The laid-out row of the list whose tv_nickname reads name, or null. */
	static View row(ListView list, String name) {
		// Only laid-out children are searched, not every adapter item, so a row scrolled off
		// screen reads as absent; callers set the selection first to bring it into view.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a tv_nickname view give null here and are skipped.
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_nickname);
			if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * The row is looked up again after the wait rather than captured inside the lambda, so the
	 * result is the child laid out when the method returns.
	 */
	static View waitRow(final ListView list, final String name) {
		AppDriver.waitUntil(name + "'s row", () -> row(list, name) != null);
		return row(list, name);
	}

	static String text(View v, int id) {
		// The view under id must be a TextView; if the id is not found, findViewById gives null
		// and the call throws a NullPointerException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a person's row and opens the profile it starts. */
	static Activity profile(Activity from, ListView list, String name) throws Exception {
		View r = waitRow(list, name);
		// performItemClick takes the adapter position, which differs from the child index once the
		// list has a header or has scrolled, so the position is asked of the list; the same value
		// doubles as the id.
		int pos = list.getPositionForView(r);
		list.performItemClick(r, pos, pos);
		return AppDriver.next(from);
	}

	/** A drag upwards over the view, as a finger pulls a list on past its end. */
	static void pullUp(View v) {
		// All three events share one downTime t, as one gesture needs, and their event times step
		// by 50 ms.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=400 and moves to y=100, a 300-pixel drag upwards with x held
		// at 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		// Lets the work the gesture posted, such as a page request, run before the caller checks
		// anything.
		AppDriver.idle();
	}

	@Test
	public void fansAndFollowingListsFollowAndUnfollowFromARow() throws Exception {
		RestServer.Customer me = AppDriver.customer("13910000011", "secret11");
		// a first page of fans as full as the screen asks for (20), so that b and c come on the next
		for (int i = 0; i < 20; i++) FindApi.follows(AppDriver.customer("139100002" + (10 + i), "secret")).add(me.phone);
		RestServer.Customer b = AppDriver.customer("13910000012", "secret");
		RestServer.Customer c = AppDriver.customer("13910000013", "secret");
		RestServer.Customer d = AppDriver.customer("13910000014", "secret");
		FindApi.follows(b).add(me.phone);
		FindApi.follows(c).add(me.phone);
		FindApi.follows(me).add(d.phone);
		MainActivity main = AppDriver.startLoggedIn(me.phone, "secret11");
		AppDriver.click(main, R.id.rd_my);

		AppDriver.click(main, R.id.ll_fans);
		Activity fans = AppDriver.next(main);
		final ListView fanList = (ListView) fans.findViewById(R.id.lv_fouse_on);
		// The adapter counts 21 items for 20 fans because the header strip, tapped next at
		// position 0, is an item too.
		AppDriver.waitUntil("the first page", () -> fanList.getAdapter().getCount() == 1 + 20);
		// a tap on the header strip opens nothing
		fanList.performItemClick(null, 0, 0);
		assertNull(shadowOf(fans).getNextStartedActivity());
		// Position 20 is the last fan after the header, and the two idles let the list lay out at
		// its end before the drag.
		fanList.setSelection(20);
		AppDriver.idle();
		AppDriver.idle();
		pullUp(fans.findViewById(R.id.swipe_container));
		// 22 is the 20 fans already shown plus b and c from page two; the header keeps the extra
		// 1.
		AppDriver.waitUntil("the next page", () -> fanList.getAdapter().getCount() == 1 + 22);
		// Scrolling to the new end lays out b's and c's rows, which row only finds among laid-out
		// children.
		fanList.setSelection(22);
		ListView list = fanList;
		waitRow(list, c.userName);
		final TextView follow = (TextView) waitRow(list, b.userName).findViewById(R.id.tv_focus_on);
		// b follows me but me does not follow b, so b's button starts at the follow text.
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// b's row as laid out now (a late page reply may rebind the rows to other views)
		final ListView fansShown = list;
		// The row is searched again on every poll instead of reusing the button captured above,
		// because a rebinding may leave that TextView on another fan.
		AppDriver.waitUntil("the follow", () -> row(fansShown, b.userName) != null
				&& "取消关注".equals(text(row(fansShown, b.userName), R.id.tv_focus_on)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		AppDriver.click(main, R.id.ll_concern);
		Activity following = AppDriver.next(main);
		list = (ListView) following.findViewById(R.id.lv_fouse_on);
		// The following list holds d and b, so b's row also shows the follow made on the fans
		// screen.
		waitRow(list, b.userName);
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(following).getNextStartedActivity());
		final TextView unfollow = (TextView) waitRow(list, d.userName).findViewById(R.id.tv_focus_on);
		unfollow.performClick();
		final ListView followingShown = list;
		AppDriver.waitUntil("the unfollow", () -> row(followingShown, d.userName) != null
				&& "关注".equals(text(row(followingShown, d.userName), R.id.tv_focus_on)));
		// d's removal and b's addition leave me following exactly b, compared as the printed list.
		assertEquals("[" + b.phone + "]", FindApi.follows(me).toString());
	}

	/** me's fans list holds b; b follows me and x, x follows b; b bought two stocks, and x bought both after b. */
	static Activity profileOfB(RestServer.Customer me, String pwd, RestServer.Customer b, RestServer.Customer x) throws Exception {
		FindApi.follows(b).add(me.phone);
		FindApi.follows(b).add(x.phone);
		FindApi.follows(x).add(b.phone);
		// A null from TradeApi.place is asserted as success; x's two orders are placed after b's,
		// which makes them the copies the survey counts.
		assertNull(TradeApi.place(TradeApi.account(b, "A"), "600000", "1", 1, 1, 0, 200));
		assertNull(TradeApi.place(TradeApi.account(b, "A"), "000002", "0", 1, 1, 0, 300));
		assertNull(TradeApi.place(TradeApi.account(x, "A"), "600000", "1", 1, 1, 0, 100));
		assertNull(TradeApi.place(TradeApi.account(x, "A"), "000002", "0", 1, 1, 0, 100));
		MainActivity main = AppDriver.startLoggedIn(me.phone, pwd);
		AppDriver.click(main, R.id.rd_my);
		AppDriver.click(main, R.id.ll_fans);
		Activity fans = AppDriver.next(main);
		// b's row is in me's fans list because b follows me.
		Activity person = profile(fans, (ListView) fans.findViewById(R.id.lv_fouse_on), b.userName);
		assertTrue(person instanceof PersonDetailActivity);
		return person;
	}

	@Test
	public void aProfileShowsCountsSurveyPositionsAndTradesAndFollowsFromItsBottomBar() throws Exception {
		RestServer.Customer me = AppDriver.customer("13910000021", "secret21");
		RestServer.Customer b = AppDriver.customer("13910000022", "secret");
		RestServer.Customer x = AppDriver.customer("13910000023", "secret");
		// b's made-up daily values: +10% eight months ago, -40% seven, -20% four, -5% two; its start value today
		LocalDate today = LocalDate.parse(QuoteData.get().getTradeDate(), DateTimeFormatter.BASIC_ISO_DATE);
		for (double[] p : new double[][] { { 8, 1100000 }, { 7, 600000 }, { 4, 800000 }, { 2, 950000 } }) {
			// Each pair is months back and value, keyed by the date in the same basic format.
			TradeApi.account(b, "A").values.put(today.minusMonths((long) p[0]).format(DateTimeFormatter.BASIC_ISO_DATE), p[1]);
		}
		final Activity person = profileOfB(me, "secret21", b, x);

		// The decor view is passed because text takes a View; b has 1 fan, x, and follows 2, me
		// and x.
		AppDriver.waitUntil("the counts", () -> "1".equals(text(person.getWindow().getDecorView(), R.id.tv_fans)));
		assertEquals("2", ((TextView) person.findViewById(R.id.tv_fouse_on_number)).getText().toString());
		// A filled tv_ranking is taken as the sign the survey reply has arrived, so the other
		// survey fields are read at once after it.
		AppDriver.waitUntil("the survey", () -> ((TextView) person.findViewById(R.id.tv_ranking)).getText().length() > 0);
		View survey = person.getWindow().getDecorView();
		// x's two buys after b's are the copies; the figures come from b's values
		assertEquals("2", text(survey, R.id.tv_free));
		assertEquals("10%", text(survey, R.id.tv_biggest_profit));
		assertEquals("-40%", text(survey, R.id.tv_biggest_loss));
		// bars and rates are paired by index, so the first bar must hold 5, the second 25 and the
		// third 67.
		int[] bars = { R.id.text_rect_one, R.id.text_rect_two, R.id.text_rect_three }, rates = { 5, 25, 67 };
		for (int i = 0; i < 3; i++) assertEquals(rates[i], ((CustomProgressBar) survey.findViewById(bars[i])).getmProgress());
		final ListView holds = (ListView) person.findViewById(R.id.lv_current_position);
		final ListView trades = (ListView) person.findViewById(R.id.lv_transcation_records);
		// Two positions and two records, one for each of b's buys.
		AppDriver.waitUntil("two positions", () -> holds.getAdapter().getCount() == 2);
		AppDriver.waitUntil("two trade records", () -> trades.getAdapter().getCount() == 2);

		// after a visit to b's fan x and back, 关注 follows b
		AppDriver.click(person, R.id.ll_fans);
		Activity fansOfB = AppDriver.next(person);
		// x's profile and then b's fans list are finished, which returns to b's profile; the
		// follow below must still reach b, as the server check shows.
		profile(fansOfB, (ListView) fansOfB.findViewById(R.id.lv_fouse_on), x.userName).finish();
		fansOfB.finish();
		AppDriver.click(person, R.id.ll_bottom_fouse);
		AppDriver.waitUntil("the follow", () -> "取消关注".equals(((TextView) person.findViewById(R.id.tv_fouse_on)).getText().toString()));
		// tv_fans moves from 1 to 2 as me joins x among b's fans.
		assertEquals("2", ((TextView) person.findViewById(R.id.tv_fans)).getText().toString());
		// me followed nobody before, so the list holds b alone.
		assertEquals("[" + b.phone + "]", FindApi.follows(me).toString());
	}

	@Test
	public void aTradeRecordsBuyButtonBuysWhatTheRecordBought() throws Exception {
		RestServer.Customer me = AppDriver.customer("13910000031", "secret31");
		me.ename = "MN" + me.phone;
		RestServer.Customer b = AppDriver.customer("13910000032", "secret");
		RestServer.Customer x = AppDriver.customer("13910000033", "secret");
		Activity person = profileOfB(me, "secret31", b, x);
		final ListView trades = (ListView) person.findViewById(R.id.lv_transcation_records);
		// Waits on laid-out children rather than the adapter count, since the loop below reads the
		// rows' views.
		AppDriver.waitUntil("the trade records", () -> trades.getChildCount() == 2);
		View buyRecord = null;
		// The 600000 buy is found by the code in tv_data's text, so the order of the two records
		// doesn't matter; if neither matches, buyRecord stays null and the click below throws.
		for (int i = 0; i < 2; i++) if (text(trades.getChildAt(i), R.id.tv_data).contains("(600000)")) buyRecord = trades.getChildAt(i);
		buyRecord.findViewById(R.id.tv_to_buy).performClick();
		Intent intent = shadowOf(person).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("type"));

		// Robolectric only records started intents, so AppDriver.open builds the buy screen from
		// the caught one.
		final BusinessBuyActivity buy = (BusinessBuyActivity) AppDriver.open(intent);
		// buying, the screen tells the cash to spend
		AppDriver.waitUntil("the cash", () -> ((TextView) buy.findViewById(R.id.tv_buysell_info)).getText().toString().contains("可用资金"));
		((EditText) buy.findViewById(R.id.et_stock_number)).setText("200");
		AppDriver.click(buy, R.id.btn_buy);
		long t = SystemClock.uptimeMillis();
		// A down at y=500 and an up at y=200, 100 ms apart, go straight to the activity's
		// onTouchEvent rather than to a view; the wait below then looks for the order on me's
		// account.
		buy.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		buy.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		AppDriver.waitUntil("the copied buy", () -> TradeApi.account(me, "A").holds.containsKey("600000"));
		// 200 matches the quantity typed into et_stock_number.
		assertEquals(200, TradeApi.account(me, "A").holds.get("600000").num);
	}

	@Test
	public void theExpertRankingPagesOpensProfilesAndShowsItsFirstPageAgainOnReturn() throws Exception {
		RestServer.Customer me = AppDriver.customer("13910000041", "secret41");
		// 22 customers, phones 13910000110 to 13910000131, each get 9,000,000 less i*10,000 added
		// to the cash of account A; the first page holds 20, as the later check for 21 items with
		// the header shows, so 2 spill onto page 2.
		for (int i = 0; i < 22; i++) {
			// yields of 900%, 899%, ... on the simulated account
			TradeApi.account(AppDriver.customer("139100001" + (10 + i), "secret"), "A").cash += 9000000 - i * 10000;
		}
		// i=0 got the most cash, so this customer is expected at rank 1 with 900.00%.
		String first = StandIns.rest().customer("13910000110").userName;
		AppDriver.startLoggedIn(me.phone, "secret41");
		// Built through an ActivityController, not AppDriver.open, so the test can pause, stop,
		// restart and resume it later.
		ActivityController<CattlePeopleListActivity> ctl = Robolectric.buildActivity(CattlePeopleListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CattlePeopleListActivity.class)).setup();
		final CattlePeopleListActivity ranking = ctl.get();
		final ListView list = (ListView) ranking.findViewById(R.id.lv_cattle_people);
		waitRow(list, first);
		assertEquals("1", text(row(list, first), R.id.bv_ranking));
		assertEquals("900.00%", text(row(list, first), R.id.tv_total_yield));

		// Selecting the last item and idling twice puts the list at its end before the drag, as in
		// the fans test.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.idle();
		AppDriver.idle();
		pullUp(ranking.findViewById(R.id.swipe_container));
		// More than 21 means page 2 added rows beyond the header and the first 20.
		AppDriver.waitUntil("page 2", () -> list.getAdapter().getCount() > 21);

		// Back to the top so the first person's row is laid out for profile.
		list.setSelection(0);
		Activity person = profile(ranking, list, first);
		assertTrue(person instanceof PersonDetailActivity);
		// Stopping and then restarting the controller mimics leaving for the profile and coming
		// back.
		ctl.pause().stop();
		ctl.restart().resume();
		AppDriver.waitUntil("the first page again", () -> {
			// The selection is reset inside the poll because the reload may rebuild the list; the
			// wait passes once the count is back to 21, header plus first page, and the top row is
			// laid out.
			list.setSelection(0);
			return list.getAdapter().getCount() == 21 && row(list, first) != null;
		});
	}

	@Test
	public void interestNewsListsAndLoadsMorePagesOfTheSameSizeAndLeadsToItsSetting() throws Exception {
		RestServer.Customer me = AppDriver.customer("13910000051", "secret51");
		AppDriver.startLoggedIn(me.phone, "secret51");
		ActivityController<InterestNewsActivity> ctl = Robolectric.buildActivity(InterestNewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InterestNewsActivity.class)).setup();
		final InterestNewsActivity news = ctl.get();
		final ListView list = (ListView) news.findViewById(R.id.lv_interestnews);
		// At least two items only shows that the news arrived; the page size is checked through
		// the requests below.
		AppDriver.waitUntil("the interest news", () -> list.getAdapter().getCount() >= 2);

		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.idle();
		AppDriver.idle();
		pullUp(news.findViewById(R.id.swipe_container));
		// Page 2 is detected in the stub server's request log, whose entries start with the path
		// and a space and carry the body, where the page number is a quoted string.
		AppDriver.waitUntil("page 2", () -> StandIns.rest().requests().stream().anyMatch(
				r -> r.startsWith("/rest/app/article/listFav ") && r.contains("\"page\":\"2\"")));
		// Every listFav request, the first and the load-more alike, must ask for 10 rows.
		for (String r : StandIns.rest().requests()) {
			if (r.startsWith("/rest/app/article/listFav ")) assertTrue(r, r.contains("\"rows\":\"10\""));
		}

		AppDriver.click(news, R.id.btn_right);
		// The setting screen is only checked by class in the recorded intent; Robolectric does not
		// start it.
		assertEquals(SetInterestedActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		// back from the setting, the list loads page 1 again
		final int asked = AppDriver.posts("/rest/app/article/listFav");
		ctl.pause().stop();
		ctl.restart().resume();
		AppDriver.waitUntil("the reload", () -> AppDriver.posts("/rest/app/article/listFav") > asked);
		String last = "";
		// The last matching request in the log is the reload, and it must ask for page 1 rather
		// than go on from page 2.
		for (String r : StandIns.rest().requests()) if (r.startsWith("/rest/app/article/listFav ")) last = r;
		assertTrue(last, last.contains("\"page\":\"1\""));
	}
}
