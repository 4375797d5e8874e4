/*
 * Robolectric tests of the market screens: the A-share and US overviews, search with the favourite
 * toggle, stock and index detail, the full top lists and the version check. Each test starts the
 * app through AppDriver and uses waitUntil to poll for asynchronous replies. It then inspects
 * views, or reads private chart data in fragments and views through the reflective field helper.
 * Started activities are taken from the Robolectric shadow's queue with started and opened with
 * AppDriver.open, so a test moves from screen to screen in the order the app starts them. Two
 * tests change shared quote or version data and put it back before they end.
 */
package peltetix.niuniu.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.QuotationListActivity2;
import peltetix.niuniu.activity.choice.StockDetailActivity;
import peltetix.niuniu.activity.choice.UsStockDetailActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.fragment.stock.DayKFragment;
import peltetix.niuniu.fragment.stock.TrendFragment;
import peltetix.niuniu.fragment.stock.UsaMonthKFragment;
import peltetix.niuniu.fragment.stock.UsaTrendFragment;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.Utils;
import stubs.server.MarketApi;
import stubs.server.QuoteData;
import stubs.server.RestServer;
import stubs.server.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/**
	 * Walks from the object's own class up through every superclass, so a private field declared
	 * in a parent is found too. The first class that declares the name wins, so a subclass field
	 * hides a parent field of the same name. setAccessible lets the test read private state.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// superclass
			}
		}
		// Reached only when no class in the chain declares the name, so a renamed field fails the
		// test with that name in the message.
		throw new NoSuchFieldException(name);
	}

	/**
	 * Returns the first attached fragment of the class whose "peroid" argument equals peroid, or
	 * the first of that class when peroid is null. Returns null when none matches, so callers that
	 * wait on a fragment must allow for null.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls, String peroid) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && (peroid == null || peroid.equals(f.getArguments().getString("peroid")))) return (T) f;
		}
		return null;
	}

	/**
	 * The market fragment's root view. It is valid only while the market tab fills the container.
	 */
	static View market(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
	}

	/**
	 * Takes the next queued start off the queue, so two calls return two different intents. Fails
	 * with the activity's name when nothing was started.
	 */
	static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(a.getClass().getSimpleName() + " started nothing", i);
		return i;
	}

	/** The A-share overview's first child row of a group, tapped. */
	static void tapRow(MainActivity main, int group) {
		// getPackedPositionForChild(group, 0) names the group's first child, and
		// getFlatListPosition turns that into its index among the list rows, group headers
		// included. For example, with group 0 expanded its first child is at flat position 1,
		// right after the header. getChildAt uses the same index, so this holds only while the
		// list shows its first row at the top.
		ExpandableListView lv = (ExpandableListView) market(main).findViewById(R.id.lv_quotation);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		lv.performItemClick(lv.getChildAt(flat), flat, 0);
	}

	/** The local table's favourite flag of the row. */
	static String favour(int id) {
		// Matches by the table row id among the search results, so it reports the flag of that
		// exact row. Returns null when the row is not found.
		for (StockBean b : StockUtil.getStockBySearch("600519")) if (b._id == id) return b.isfavor;
		return null;
	}

	/**
	 * Registers a customer with a usename built from its phone, logs in, and switches the market
	 * tab to the US page.
	 */
	static MainActivity usPage(String phone) throws Exception {
		RestServer.Customer c = AppDriver.customer(phone, "secret5");
		c.usename = "US" + phone;
		MainActivity main = AppDriver.startLoggedIn(phone, "secret5");
		market(main).findViewById(R.id.rd_us_st).performClick();
		// Runs pending work so the US page is in place before the caller reads it.
		AppDriver.idle();
		return main;
	}

	@Test
	public void startUpFillsTheCodeTableTheFinanceTableAndRunsTheCodeListSync() throws Exception {
		AppDriver.start();
		// Each md5 preference is written once its code list has synced. 32 is the length of a hex
		// MD5 digest, so an empty or partial value keeps the wait going.
		AppDriver.waitUntil("the code lists", () -> PreferencesUtil.getPref("szmd5").length() == 32);
		assertEquals(32, PreferencesUtil.getPref("shmd5").length());
		assertEquals("贵州茅台", StockUtil.getStockByCode("600519").stockname);
		AppDriver.waitUntil("the finance table", () -> StockUtil.getFinance("600519") != null);
		assertEquals(3, StockUtil.getFinance("600519").syjd);
	}

	@Test
	public void aShareOverviewShowsIndicesAndTopListsAndOpensDetailAndFullList() throws Exception {
		final MainActivity main = AppDriver.start();
		// Three groups in the expandable list and the index value in the text together show that
		// both the top lists and the quotes have arrived.
		AppDriver.waitUntil("the lists", () -> ((ExpandableListView) market(main).findViewById(R.id.lv_quotation))
				.getExpandableListAdapter().getGroupCount() == 3 && AppDriver.text(main).contains("3072.45"));
		assertTrue(AppDriver.text(main).contains("东方财富"));
		assertTrue(AppDriver.text(main).contains("9755.33"));
		// Discards the login screen that the first start queues, so the next call to started reads
		// the intent from the click.
		shadowOf(main).getNextStartedActivity(); // the first start's login screen
		market(main).findViewById(R.id.ll_sy_index).performClick();
		// The index block opens a detail screen for the index whose bean is carried in the "stock"
		// extra.
		assertEquals("399006", ((StockBean) started(main).getSerializableExtra("stock")).stockcode);
		tapRow(main, 0);
		assertEquals("300059", ((StockBean) started(main).getSerializableExtra("stock")).stockcode);
		ExpandableListView lv = (ExpandableListView) market(main).findViewById(R.id.lv_quotation);
		// Builds group 1's header view with the list as parent and clicks its arrow image. The
		// start asserted below shows that the click handler is bound inside getGroupView, so the
		// header does not have to be found on screen.
		View group = lv.getExpandableListAdapter().getGroupView(1, true, null, lv);
		group.findViewById(R.id.nav_image).performClick();
		final Activity list = AppDriver.open(started(main));
		assertTrue(list instanceof QuotationListActivity2);
		// the losers, lowest first: 比亚迪 -2.06%, then 隆基绿能 -2.70%
		AppDriver.waitUntil("the losers", () -> AppDriver.text(list).contains("隆基绿能"));
		String t = AppDriver.text(list);
		// indexOf compares positions in the screen text, so the stock with the lower change must
		// come earlier in the list.
		assertTrue(t.indexOf("隆基绿能") < t.indexOf("比亚迪"));
		// The full list page is expected to hold exactly 20 rows.
		assertEquals(20, ((ListView) list.findViewById(R.id.lst_stocks)).getAdapter().getCount());
	}

	@Test
	public void searchFindsByInitialsAndTheFavouriteToggleReachesServerAndTable() throws Exception {
		RestServer.Customer c = AppDriver.customer("13950000001", "secret5");
		MainActivity main = AppDriver.startLoggedIn("13950000001", "secret5");
		AppDriver.waitUntil("the code table", () -> StockUtil.getStockByCode("600519") != null);
		market(main).findViewById(R.id.btn_left).performClick();
		final Activity search = AppDriver.open(started(main));
		((EditText) search.findViewById(R.id.ed_condition)).setText("gzm");
		final ListView lst = (ListView) search.findViewById(R.id.lst_search);
		// Waits for at least one row view and for the code in the screen text, because the search
		// reply arrives asynchronously.
		AppDriver.waitUntil("the result", () -> lst.getChildCount() >= 1 && AppDriver.text(search).contains("600519"));
		final StockBean row = (StockBean) lst.getItemAtPosition(0);
		assertEquals("600519", row.stockcode);
		// The first tap on the row's operate icon adds the favourite. The test waits for the local
		// table flag to become "1" and then checks the server watchlist. The second tap on the
		// same row removes the favourite, so the flag becomes "0" and the list is empty.
		lst.getChildAt(0).findViewById(R.id.img_operate).performClick();
		AppDriver.waitUntil("the favourite", () -> "1".equals(favour(row._id)));
		assertEquals("[600519]", c.watchlist.toString());
		lst.getChildAt(0).findViewById(R.id.img_operate).performClick();
		AppDriver.waitUntil("the removal", () -> "0".equals(favour(row._id)));
		assertTrue(c.watchlist.isEmpty());
	}

	@Test
	public void stockDetailShowsQuoteTrendFinanceKlinesHoldingAndFavourite() throws Exception {
		RestServer.Customer c = AppDriver.customer("13950000002", "secret5");
		// Puts a holding under the stock's code into the customer's trade data, so the detail
		// screen has a holding to show. Once it loads, hs_layout turns visible.
		Map<String, Map<String, Object>> holds = new HashMap<String, Map<String, Object>>();
		holds.put("300059", RestServer.obj("hold_num", 200, "price", 2790.0, "hold_cost", 13.1, "able_num", 200, "prolost", 170.0,
				"prolost_rate", 6.49, "hold_price", 110.0, "per", 12.5));
		c.data.put("trade.holds", holds);
		// quotes of a Friday, so that the week's bar spans five days
		String today = QuoteData.get().getTradeDate();
		QuoteData.get().setTradeDate(java.time.LocalDate.now().with(java.time.temporal.TemporalAdjusters.previousOrSame(
				java.time.DayOfWeek.FRIDAY)).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
		final MainActivity main = AppDriver.startLoggedIn("13950000002", "secret5");
		AppDriver.waitUntil("the lists", () -> AppDriver.text(main).contains("东方财富"));
		// The detail screen is opened only after the finance table holds the stock.
		AppDriver.waitUntil("the finance table", () -> StockUtil.getFinance("300059") != null);
		tapRow(main, 0);
		final StockDetailActivity d = (StockDetailActivity) AppDriver.open(started(main));
		AppDriver.waitUntil("the holding", () -> d.findViewById(R.id.hs_layout).getVisibility() == View.VISIBLE);
		AppDriver.waitUntil("the quote", () -> AppDriver.text(d).contains("4.10%"));
		assertFalse(((TextView) d.findViewById(R.id.tx_ltsz)).getText().toString().isEmpty());
		// the intraday chart holds the trend reply's 241 ticks, not flat slots made from the quote
		final TrendFragment trend = fragment(d, TrendFragment.class, null);
		// Reads trendView.tickData by reflection. Any reflection error is rethrown as an
		// AssertionError, so it ends the wait at once instead of being polled again.
		AppDriver.waitUntil("the trend", () -> {
			try {
				List<?> ticks = (List<?>) field(field(trend, "trendView"), "tickData");
				return ticks != null && ticks.size() == QuoteData.MINUTES && ((StockIndicator) ticks.get(60)).getNowprice() != 13.95f;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// week bars are a week apart, and the indicator pane gets the calculated data
		AppDriver.click(d, R.id.rd_week);
		// The "week" argument picks the DayKFragment built for the week period from the attached
		// fragments.
		final DayKFragment week = fragment(d, DayKFragment.class, "week");
		AppDriver.waitUntil("the week K-line", () -> {
			try {
				Map<?, ?> m = (Map<?, ?>) field(field(week, "indicatorView"), "klineData");
				// The indicator view's data counts as ready when it has a macd series and more
				// than 20 K bars.
				return m.containsKey("macd") && ((List<?>) m.get("K")).size() > 20;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		@SuppressWarnings("unchecked")
		List<StockIndicator> k = ((Map<String, List<StockIndicator>>) field(week, "klineData")).get("K");
		// the last week bar, merged with the polled quote, keeps the open of the week's Monday
		List<double[]> days = QuoteData.get().bars(QuoteData.get().find("300059", 0));
		assertEquals((float) days.get(days.size() - 5)[1], k.get(k.size() - 1).getOpen(), 0.001f);
		// The first eight characters of each datetime are its yyyyMMdd day. The first two week
		// bars must be exactly 7 days apart.
		String a = String.valueOf(k.get(0).getDatetime()), b = String.valueOf(k.get(1).getDatetime());
		java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd");
		assertEquals(7, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(a.substring(0, 8), f),
				java.time.LocalDate.parse(b.substring(0, 8), f)));
		QuoteData.get().setTradeDate(today);
		AppDriver.click(d, R.id.btn_right);
		AppDriver.waitUntil("the favourite", () -> c.watchlist.contains("300059"));
		AppDriver.click(d, R.id.btn_buy);
		Intent buy = started(d);
		assertEquals("300059", buy.getStringExtra("symbol"));
		// A type of "1" is what the buy button passes along with the symbol.
		assertEquals("1", buy.getStringExtra("type"));
		// a pull to refresh shows the holding's eight cells once
		final ViewGroup cells = (ViewGroup) d.findViewById(R.id.middle_layout);
		// The current last cell is kept so the wait can tell when the cells have been rebuilt. The
		// count of 8 then rules out new cells being added on top of the old ones.
		final View last = cells.getChildAt(cells.getChildCount() - 1);
		d.onRefresh();
		// idleFor moves the main looper clock on by one second, so delayed refresh work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppDriver.waitUntil("the holding again", () -> cells.getChildAt(cells.getChildCount() - 1) != last);
		assertEquals(8, cells.getChildCount());
	}

	@Test
	public void aTapOnTheWeekKlineBeforeItsDataArrivesCrashesNothing() throws Exception {
		final MainActivity main = AppDriver.start();
		AppDriver.waitUntil("the lists", () -> AppDriver.text(main).contains("东方财富"));
		shadowOf(main).getNextStartedActivity(); // the first start's login screen
		tapRow(main, 0);
		final StockDetailActivity d = (StockDetailActivity) AppDriver.open(started(main));
		d.findViewById(R.id.rd_week).performClick();
		View kv = (View) field(fragment(d, DayKFragment.class, "week"), "klineView");
		// The down and up events are 50 ms apart at the same point (50, 50), which makes a plain
		// tap.
		kv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		kv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
		AppDriver.idle();
	}

	@Test
	public void indexDetailShowsUpFlatAndDownCountsInTheirPlaces() throws Exception {
		final MainActivity main = AppDriver.start();
		// The index row has to be in the code table before the index block can be opened.
		AppDriver.waitUntil("the code table", () -> StockUtil.getStockByCode("000001") != null);
		shadowOf(main).getNextStartedActivity();
		market(main).findViewById(R.id.ll_sh_index).performClick();
		final Activity d = AppDriver.open(started(main));
		// SH stocks of the stand-in: 3 up, none flat, 2 down
		AppDriver.waitUntil("the counts", () -> ((TextView) d.findViewById(R.id.tx_rising_index)).getText().toString()
				.equals(Utils.getAmountFormat(3, true)));
		assertEquals(Utils.getAmountFormat(2, true), ((TextView) d.findViewById(R.id.tx_down_index)).getText().toString());
		assertEquals(Utils.getAmountFormat(0, true), ((TextView) d.findViewById(R.id.tx_flat_index)).getText().toString());
	}

	@Test
	public void usOverviewAndChinaConceptListShowQuotesAndCharts() throws Exception {
		final MainActivity main = usPage("13950000003");
		AppDriver.waitUntil("the US indices", () -> AppDriver.text(main).contains("38712.45") && AppDriver.text(main).contains("拼多多"));
		assertTrue(AppDriver.text(main).contains("标普500\n5005.33"));
		assertTrue(AppDriver.text(main).contains("纳斯达克\n15900.12"));
		final ListView lv = (ListView) market(main).findViewById(R.id.lv_usastock);
		// Every row's bean must carry tickData before the test taps. A null in any row keeps the
		// wait going.
		AppDriver.waitUntil("the mini charts", () -> {
			for (int i = 0; i < lv.getCount(); i++) if (((StockBean) lv.getItemAtPosition(i)).tickData == null) return false;
			return true;
		});
		// a tap on the price button binds every row anew, and each keeps its chart
		lv.getChildAt(0).findViewById(R.id.btn_price).performClick();
		// Once the price button has switched mode, its label no longer ends in %. Then each
		// visible row's chart view, trd3_quotation, must still hold ticks, read by reflection.
		AppDriver.waitUntil("the next price mode", () -> !((TextView) lv.getChildAt(0).findViewById(R.id.btn_price)).getText().toString().endsWith("%"));
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertFalse(((List<?>) field(lv.getChildAt(i).findViewById(R.id.trd3_quotation), "tickData")).isEmpty());
		}
		// back on the main window after another screen, the overview loads anew
		final int asked = AppDriver.posts("/rest/function/USTop");
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		AppDriver.waitUntil("the reload", () -> AppDriver.posts("/rest/function/USTop") > asked);
		market(main).findViewById(R.id.img_usa_more).performClick();
		final Activity list = AppDriver.open(started(main));
		AppDriver.waitUntil("the China-concept list", () -> AppDriver.text(list).contains("阿里巴巴"));
		// The concept list must show one expected name and leave out another.
		assertFalse(AppDriver.text(list).contains("苹果"));
	}

	@Test
	public void usSearchAndDetailShowQuoteIntradayAndMonthKlinesAndFavourite() throws Exception {
		final MainActivity main = usPage("13950000004");
		RestServer.Customer c = StandIns.rest().customer("13950000004");
		market(main).findViewById(R.id.btn_left).performClick();
		final Activity search = AppDriver.open(started(main));
		((EditText) search.findViewById(R.id.ed_condition)).setText("BA");
		final ListView lst = (ListView) search.findViewById(R.id.lst_search);
		// The wait needs exactly one row, so the search must return only this symbol for the
		// input.
		AppDriver.waitUntil("the US result", () -> lst.getChildCount() == 1 && AppDriver.text(search).contains("BABA"));
		lst.performItemClick(lst.getChildAt(0), 0, 0);
		// The detail screen is started by the search screen, so its intent is read from search and
		// not from main.
		final UsStockDetailActivity d = (UsStockDetailActivity) AppDriver.open(started(search));
		AppDriver.waitUntil("the detail", () -> ((TextView) d.findViewById(R.id.tv_us_qsp)).getText().toString().contains("72.4"));
		// PE and market cap follow the price and the stand-in's EPS and shares of the stock
		Object[] baba = null;
		// Finds the symbol's row in MarketApi.US. The price 74.10 is divided by its element 5 to
		// get the expected PE and multiplied by its element 6 to get the market cap. Both go
		// through the same DecimalUtil helper the screen uses, with 亿 appended to the cap.
		for (Object[] u : MarketApi.US) if ("BABA".equals(u[0])) baba = u;
		assertEquals(DecimalUtil.trans2CurrencyFormat(74.10 / (Double) baba[5]), ((TextView) d.findViewById(R.id.tv_us_syl)).getText().toString());
		assertEquals(DecimalUtil.trans2CurrencyFormat(74.10 * (Double) baba[6]) + "亿", ((TextView) d.findViewById(R.id.tv_us_sz)).getText().toString());
		// 12:00 is minute 150 of the intraday list and carries the server's price there
		final UsaTrendFragment trend = fragment(d, UsaTrendFragment.class, null);
		AppDriver.waitUntil("the intraday chart", () -> {
			try {
				// The intraday list must reach 391 entries, and entry 150 must carry a positive
				// price.
				List<?> l = (List<?>) field(trend, "mIndicatorList");
				return l != null && l.size() == 391 && ((StockIndicator) l.get(150)).getNowprice() > 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		AppDriver.click(d, R.id.rd_day);
		// The "1m" argument picks the one-month K-line fragment.
		final UsaMonthKFragment month = fragment(d, UsaMonthKFragment.class, "1m");
		AppDriver.waitUntil("the 1-month K-line", () -> {
			try {
				Map<?, ?> m = (Map<?, ?>) field(month, "klineData");
				return m != null && m.containsKey("K") && ((List<?>) m.get("K")).size() == 22;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// on the screen, from the next 5-second refresh on, the price axis spans the stock's prices (about 69 to 76)
		View kv = (View) field(month, "klineView");
		// Draws the view once onto an offscreen bitmap of its own size, so its draw pass runs
		// before the clock is moved on.
		kv.draw(new Canvas(Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888)));
		// Moves the main looper on by five seconds, so the next timed refresh runs and the price
		// bounds are computed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppDriver.waitUntil("the price axis", () -> {
			try {
				double lo = (Double) field(kv, "lowPrice"), hi = (Double) field(kv, "highPrice");
				return lo > 60 && lo < 72 && hi > 75 && hi < 85;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		AppDriver.click(d, R.id.btn_right);
		AppDriver.waitUntil("the favourite", () -> c.watchlist.contains("BABA"));
		AppDriver.click(d, R.id.btn_buy);
		assertEquals("BABA", started(d).getStringExtra("symbol"));
	}



	@Test
	public void versionCheckShowsNothingWhenCurrentAndAForcedDialogWhenTheServerSaysSo() throws Exception {
		AppDriver.servers();
		try {
			// The post count is read first, so a higher count later shows that this start ran the
			// check.
			final int asked = AppDriver.posts("/rest/app/version/getLast");
			MainActivity main = AppDriver.start();
			AppDriver.waitUntil("the check", () -> AppDriver.posts("/rest/app/version/getLast") > asked);
			// Half a second of wall clock is allowed for the reply. If no dialog appears after
			// that, a current version shows nothing.
			long end = System.currentTimeMillis() + 500;
			AppDriver.waitUntil("the reply", () -> System.currentTimeMillis() > end);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// With a newer version now on the server, opening a second MainActivity runs the check
			// again.
			StandIns.rest().setNewVersion("9.9", 99, "新版本说明", true, 1234);
			final Activity again = AppDriver.open(new Intent(main, MainActivity.class));
			AppDriver.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
			// For a forced update the negative button is hidden and the dialog cannot be
			// cancelled.
			assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
			assertFalse(shadowOf(dialog).isCancelable());
			// 立即更新 downloads the file the reply names and starts its install
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Polls the queued starts until one carries the package-archive MIME type, which marks
			// the install intent.
			AppDriver.waitUntil("the install", () -> {
				Intent i = shadowOf(again).getNextStartedActivity();
				return i != null && "application/vnd.android.package-archive".equals(i.getType());
			});
		} finally {
			// Runs in finally, so later tests see no newer version even if a check above fails.
			StandIns.rest().clearNewVersion();
		}
	}
}
