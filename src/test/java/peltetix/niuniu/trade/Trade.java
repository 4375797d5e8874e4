package peltetix.niuniu.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.view.swipemenulist.CustomSwipeMenuListView;
import stubs.server.RestServer;
import stubs.server.StandIns;
import stubs.server.TradeApi;

/** Steps shared by the trading tests: a customer with simulated accounts, the Business tab, its menus and rows. */
final class Trade {

	private Trade() {
	}

	/** A customer with an A-share and a US simulated account, logged in, on the Business tab of the given market. */
	static MainActivity business(String phone, int market) throws Exception {
		RestServer.Customer c = customer(phone) != null ? customer(phone) : AppDriver.customer(phone, "pw" + phone);
		c.ename = "MN" + phone;
		c.usename = "US" + phone;
		BusinesFragment.marketType = 2; // a new process starts on the US live market
		final MainActivity main = AppDriver.startLoggedIn(phone, "pw" + phone);
		AppDriver.click(main, R.id.rd_business);
		// the live market's application state comes first (no live account yet): its reply hides the list, so wait for it
		// (the list gone, the spinner stopped) before picking another market
		final View tab = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		AppDriver.waitUntil("the live account state", () -> tab.findViewById(R.id.ll_scrollheight).getVisibility() == View.GONE
				&& !((android.support.v4.widget.SwipeRefreshLayout) tab.findViewById(R.id.swipe_container)).isRefreshing());
		if (market != 2) pick(main, market == 0 ? R.id.ll_pop_chinastock : R.id.ll_pop_usastock);
		return main;
	}

	static RestServer.Customer customer(String phone) {
		return StandIns.rest().customer(phone);
	}

	static TradeApi.Account account(String phone, String type) {
		return TradeApi.account(customer(phone), type);
	}

	/** Watches a stock through the stand-in's own path, as the app's favourite button does. */
	static void watch(String phone, String code, String name, String type, String market) throws Exception {
		java.net.HttpURLConnection h = (java.net.HttpURLConnection) new java.net.URL(StandIns.rest().getUrl()
				+ "/rest/customer/stock/add").openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(new com.google.gson.Gson().toJson(RestServer.obj("customer_no", phone, "stock_code", code,
				"stock_name", name, "stock_type", type, "trade_market", market)).getBytes("UTF-8"));
		if (h.getResponseCode() != 200 || !new String(h.getInputStream().readAllBytes(), "UTF-8").contains("0000")) {
			throw new AssertionError("watch " + code);
		}
	}

	/** Taps the title and picks a market in its popup. */
	static void pick(MainActivity main, int id) {
		AppDriver.click(main, R.id.v_bus_head);
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
		AppDriver.idle();
	}

	/** The main window (singleTask) brought back by the intent after another screen covered it: new intent, restart, resume. */
	static void back(MainActivity main, Intent intent) {
		android.app.Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(main);
		i.callActivityOnStop(main);
		i.callActivityOnNewIntent(main, intent);
		i.callActivityOnRestart(main);
		i.callActivityOnStart(main);
		i.callActivityOnResume(main);
		AppDriver.idle();
	}

	/** Opens the top-right menu and taps one of its items. */
	static void menu(MainActivity main, int id) {
		AppDriver.click(main, R.id.btn_bus_right);
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
		AppDriver.idle();
	}

	static CustomSwipeMenuListView rows(MainActivity main) {
		return (CustomSwipeMenuListView) main.findViewById(R.id.lv_swipemenu);
	}

	/** Taps the index-th button of the swipe menu of row pos. */
	static void swipeMenu(ListView list, int pos, int index) {
		ViewGroup row = (ViewGroup) list.getChildAt(pos - list.getFirstVisiblePosition());
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
		AppDriver.idle();
	}

	/** An upward swipe over the activity, as the order confirmation asks for. */
	static void swipeUp(Activity a) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 900, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0);
		a.onTouchEvent(down);
		a.onTouchEvent(up);
		AppDriver.idle();
	}

	static String rowText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The text of all rows the list shows. */
	static String listText(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) sb.append(rowText(list.getChildAt(i)));
		return sb.toString();
	}
}
