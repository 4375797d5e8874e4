/*
 * Drives the Business tab end to end under Robolectric. Each test makes a customer and seeds the
 * trade server through TradeApi and Trade.watch. It then opens MainActivity on one market with
 * Trade.business and acts through list rows, swipe menus, popups and the order screen. Server
 * effects are read back from TradeApi accounts, and screen effects are read from Trade.listText
 * over the visible rows. Lists fill from asynchronous REST and quote replies, so every read of the
 * screen waits on AppDriver.waitUntil first. Each test uses a distinct phone number, and so a
 * distinct customer with its own accounts.
 */
package peltetix.niuniu.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.StockDetailActivity;
import peltetix.niuniu.activity.del.BusinessBuyActivity;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseInfo;
import stubs.server.TradeApi;

/** The Business tab of the three markets, market switch, A-share and US orders, unfollow. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	@Test
	public void aShareHomeShowsAccountHoldingsWatchedStocksPricesAndCurve() throws Exception {
		String phone = "13907000001";
		AppDriver.customer(phone, "pw" + phone);
		// Seeds a 1000-share holding of 600000 at the quote, so the holding row and the cash
		// figure below come from the server and not from the UI.
		TradeApi.place(Trade.account(phone, "A"), "600000", "1", 1, 1, 0, 1000);
		Trade.watch(phone, "000002", "万科A", "11", "0");
		final MainActivity main = Trade.business(phone, 0);
		// Watched stocks are listed after holdings, so waiting for the watched row means both
		// lists have arrived.
		AppDriver.waitUntil("holding and watched stock", () -> Trade.listText(Trade.rows(main)).contains("万科A"));
		String rows = Trade.listText(Trade.rows(main));
		// Holdings must come before watched stocks; 1000股 is the holding quantity and 关注中 marks
		// the watched row. The balance checked next is 1000000 − 1000 × 7.92 = 992080, with spaces
		// stripped before comparing.
		assertTrue(rows, rows.indexOf("浦发银行") < rows.indexOf("万科A") && rows.contains("1000股") && rows.contains("关注中"));
		// cash left after 1000 shares at 7.92; prices from the quote socket; the big number from the day curve
		assertEquals("￥992080.00", ((TextView) main.findViewById(R.id.tv_available_balance)).getText().toString().replace(" ", ""));
		// The change percentage appears only once quote pushes have reached the rows, so it is
		// waited for apart from the list itself.
		AppDriver.waitUntil("row prices", () -> Trade.listText(Trade.rows(main)).contains("0.89%"));
		// BaseInfo.total_trader holds the account value as text, and the regex drops everything
		// from the first dot. The 992080 of cash plus 1000 × 7.92 of stock gives exactly 1000000.
		AppDriver.waitUntil("account value", () -> "1000000".equals(BaseInfo.total_trader.replaceAll("\\..*", "")));
		// the big figure (painted white) sits on the title bar's colour
		assertEquals(((ColorDrawable) main.findViewById(R.id.rl_headbackground).getBackground()).getColor(),
				((ColorDrawable) main.findViewById(R.id.ll_dayline).getBackground()).getColor());
		// the price button cycles change, amount, last price for all rows
		Trade.rows(main).getChildAt(0).findViewById(R.id.btn_price).performClick();
		// Two presses on the first row's button reach the third mode, which the 8.30 last price
		// then shows.
		Trade.rows(main).getChildAt(0).findViewById(R.id.btn_price).performClick();
		AppDriver.waitUntil("last prices", () -> Trade.listText(Trade.rows(main)).contains("8.30"));
		// a pull to refresh shows what changed on the server
		TradeApi.place(Trade.account(phone, "A"), "000002", "0", 1, 1, 0, 300);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
				.findFragmentById(R.id.container)).onRefresh();
		// The refresh listener is the fragment in the container, called directly in place of a
		// pull gesture. 300股 appears only if holdings were reread, here the new 300-share order
		// for 000002.
		AppDriver.waitUntil("the refreshed holdings", () -> Trade.listText(Trade.rows(main)).contains("300股"));
		// Row 1 is now a holding as well. Tapping it starts StockDetailActivity, which is read
		// from the shadow's started-activity queue and never run.
		Trade.rows(main).performItemClick(Trade.rows(main).getChildAt(1), 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void pickingAMissingSimulatedAccountAppliesForItAndTheTabThenShowsIt() throws Exception {
		String phone = "13907000002";
		final MainActivity main = Trade.business(phone, 0);
		// Clearing both the server's US name and the cached BaseInfo.usEname after setup leaves
		// the US simulated pick with no account, which leads to ImitateActivity.
		Trade.customer(phone).usename = "";
		BaseInfo.usEname = "";
		Trade.pick(main, R.id.ll_pop_usastock);
		ImitateActivity imitate = (ImitateActivity) AppDriver.next(main);
		// Confirming sends the application; the activity finishing marks the reply, after which
		// BaseInfo.usEname holds the server's name, US plus the phone.
		AppDriver.click(imitate, R.id.btn_ok);
		AppDriver.waitUntil("the US simulated account", () -> imitate.isFinishing());
		assertEquals("US" + phone, BaseInfo.usEname);
		// back on the main window, the tab resumes
		android.support.v4.app.Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
		// Pausing and resuming the tab replays the return from ImitateActivity, which is when it
		// reloads its market.
		tab.onPause();
		tab.onResume();
		// The header must name the US simulated market, and 100000.00 is that account's opening
		// cash, the same figure the US order tests count from.
		AppDriver.waitUntil("the US simulated tab", () -> "美股模拟".equals(((TextView) main.findViewById(R.id.tx_bus_head)).getText().toString())
				&& ((TextView) main.findViewById(R.id.tv_available_balance)).getText().toString().contains("100000.00"));
	}

	@Test
	public void aShareBuyFromTheWatchedRowIsCheckedConfirmedBySwipeAndRecorded() throws Exception {
		String phone = "13907000003";
		AppDriver.customer(phone, "pw" + phone);
		Trade.watch(phone, "600000", "浦发银行", "1", "1");
		Trade.watch(phone, "000858", "五粮液", "11", "0");
		final MainActivity main = Trade.business(phone, 0);
		AppDriver.waitUntil("the watched stocks", () -> Trade.listText(Trade.rows(main)).contains("五粮液"));
		// The 600000 watch is listed first, so button 1 of row 0's swipe menu opens the buy screen
		// for it.
		Trade.swipeMenu(Trade.rows(main), 0, 1);
		final BusinessBuyActivity buy = (BusinessBuyActivity) AppDriver.next(main);
		// 最多可购入 appears only once both the quote and the cash have come back; the price field is
		// then prefilled with the 7.92 quote.
		AppDriver.waitUntil("quote and cash", () -> AppDriver.text(buy).contains("最多可购入"));
		EditText price = (EditText) buy.findViewById(R.id.et_stock_price);
		assertEquals("7.92", price.getText().toString());
		// the price typed anew, digit by digit, over a cleared field
		price.requestFocus();
		price.setText(".");
		AppDriver.click(buy, R.id.imgbtn_add); // a lone point counts as 0
		assertEquals("0.01", price.getText().toString());
		// The price is cleared and then appended in two pieces, so a partial value ending in a
		// point must survive while typing.
		price.setText("");
		price.append("7.");
		price.append("92");
		assertEquals("7.92", price.getText().toString());
		EditText number = (EditText) buy.findViewById(R.id.et_stock_number);
		// 150 is refused before any order is sent, because quantities must be multiples of 100.
		number.setText("150");
		AppDriver.click(buy, R.id.btn_buy);
		assertEquals("购买数量必须为100的整数倍！", ShadowToast.getTextOfLatestToast());
		// 200000 × 7.92 = 1584000, which is over the 1000000 of cash, so the balance check refuses
		// it.
		number.setText("200000");
		AppDriver.click(buy, R.id.btn_buy);
		assertEquals("可用余额不足!", ShadowToast.getTextOfLatestToast());
		number.setText("200");
		// 200 passes both checks. The button only opens the confirmation, and the swipe that
		// follows sends the order.
		AppDriver.click(buy, R.id.btn_buy);
		Trade.swipeUp(buy);
		// The order is asynchronous. The screen starts MainActivity only after the reply, with
		// KEY_INIT_FRAGMENT naming the Business tab.
		AppDriver.waitUntil("the order", () -> shadowOf(buy).peekNextStartedActivity() != null);
		Intent back = shadowOf(buy).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(R.id.rd_business, back.getIntExtra(MainActivity.KEY_INIT_FRAGMENT, 0));
		TradeApi.Account a = Trade.account(phone, "A");
		assertEquals(200, a.holds.get("600000").num);
		// 1000000 − 200 × 7.92 = 998416.
		assertEquals(1000000 - 200 * 7.92, a.cash, 0.001);
		// the main window comes back to the Business tab, which shows the new holding
		Trade.back(main, back);
		// Trade.back replays the singleTask return, so the tab reloads and lists the 200-share
		// holding.
		AppDriver.waitUntil("the new holding", () -> Trade.listText(Trade.rows(main)).contains("200股"));
	}

	@Test
	public void aShareMarketSellFromTheHoldingRowIsFilledAtTheQuote() throws Exception {
		String phone = "13907000006";
		AppDriver.customer(phone, "pw" + phone);
		TradeApi.place(Trade.account(phone, "A"), "600000", "1", 1, 1, 0, 1000);
		Trade.watch(phone, "000002", "万科A", "11", "0");
		final MainActivity main = Trade.business(phone, 0);
		AppDriver.waitUntil("holding and watched stock", () -> Trade.listText(Trade.rows(main)).contains("万科A"));
		// On a holding row, button 0 of the swipe menu opens the order screen in its sell form,
		// which shows the 1000 shares held.
		Trade.swipeMenu(Trade.rows(main), 0, 0);
		final BusinessBuyActivity sell = (BusinessBuyActivity) AppDriver.next(main);
		assertTrue(AppDriver.text(sell), AppDriver.text(sell).contains("您共持有1000股"));
		// the market order type locks the price and quotes it again
		AppDriver.click(sell, R.id.btn_right);
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tv_market).performClick();
		final EditText price = (EditText) sell.findViewById(R.id.et_stock_price);
		// Choosing the market type fetches the quote again and disables the price field, so the
		// wait covers that fetch.
		AppDriver.waitUntil("the quote", () -> "7.92".equals(price.getText().toString()));
		assertTrue(!price.isEnabled());
		EditText number = (EditText) sell.findViewById(R.id.et_stock_number);
		number.setText("150");
		AppDriver.click(sell, R.id.btn_buy);
		// The multiple-of-100 rule holds for sells too, with the same toast as for buys.
		assertEquals("购买数量必须为100的整数倍！", ShadowToast.getTextOfLatestToast());
		number.setText("300");
		AppDriver.click(sell, R.id.btn_buy);
		Trade.swipeUp(sell);
		AppDriver.waitUntil("the order", () -> shadowOf(sell).peekNextStartedActivity() != null);
		Intent back = shadowOf(sell).getNextStartedActivity();
		assertEquals(R.id.rd_business, back.getIntExtra(MainActivity.KEY_INIT_FRAGMENT, 0));
		TradeApi.Account a = Trade.account(phone, "A");
		TradeApi.Order o = a.orders.get(a.orders.size() - 1);
		// The last recorded order must be the sell (direct 2) at market (orderType 1), in status
		// 3, with all 300 shares traded.
		assertTrue(o.direct == 2 && o.orderType == 1 && o.status == 3 && o.tradevol == 300);
		assertEquals(700, a.holds.get("600000").num);
		// 1000000 − 1000 × 7.92 + 300 × 7.92 = 994456, which equals 1000000 − 700 × 7.92.
		assertEquals(1000000 - 700 * 7.92, a.cash, 0.001);
	}

	@Test
	public void usOrdersFromTheSwipeMenuGoToTheSimulatedAndTheLiveAccount() throws Exception {
		String phone = "13907000004";
		AppDriver.customer(phone, "pw" + phone);
		Trade.watch(phone, "AAPL", "苹果", "", "9");
		Trade.watch(phone, "BABA", "阿里巴巴", "", "9");
		// Market 1 is the US simulated account, which the server books as type P.
		final MainActivity main = Trade.business(phone, 1);
		AppDriver.waitUntil("the watched stocks", () -> Trade.listText(Trade.rows(main)).contains("阿里巴巴"));
		// Button 1 of row 1's swipe menu buys the second watched US stock, whose quote prefills
		// 74.10.
		Trade.swipeMenu(Trade.rows(main), 1, 1);
		final BusinessBuyActivity buy = (BusinessBuyActivity) AppDriver.next(main);
		AppDriver.waitUntil("the US quote", () -> AppDriver.text(buy).contains("最多可购入"));
		assertEquals("74.10", ((EditText) buy.findViewById(R.id.et_stock_price)).getText().toString());
		((EditText) buy.findViewById(R.id.et_stock_number)).setText("30");
		AppDriver.click(buy, R.id.btn_buy);
		Trade.swipeUp(buy);
		Trade.swipeUp(buy); // a second swipe while the order is sent places no second order
		AppDriver.waitUntil("the order", () -> shadowOf(buy).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
		// 30 shares and not 60 shows that the second swipe sent nothing.
		assertEquals(30, Trade.account(phone, "P").holds.get("BABA").num);

		// the live market, once the US account binding has left its account type
		BaseInfo.usTrueEname = "LV" + phone;
		// L is also the account type under which Trade.account finds the live holdings below.
		BaseInfo.accoType = "L";
		Trade.pick(main, R.id.ll_pop_usatruestock);
		// The 30-share holding belongs to the simulated account, so its absence shows the list now
		// comes from the live account, which holds nothing yet.
		AppDriver.waitUntil("the live tab", () -> !Trade.listText(Trade.rows(main)).contains("30股")
				&& Trade.listText(Trade.rows(main)).contains("苹果"));
		Trade.swipeMenu(Trade.rows(main), 0, 1);
		final BusinessBuyActivity live = (BusinessBuyActivity) AppDriver.next(main);
		AppDriver.waitUntil("the US quote", () -> AppDriver.text(live).contains("最多可购入"));
		((EditText) live.findViewById(R.id.et_stock_number)).setText("5");
		AppDriver.click(live, R.id.btn_buy);
		Trade.swipeUp(live);
		AppDriver.waitUntil("the live order", () -> shadowOf(live).peekNextStartedActivity() != null);
		// The 5 shares land only in live account L; simulated account P never got this stock.
		assertEquals(5, Trade.account(phone, "L").holds.get("AAPL").num);
		assertTrue(Trade.account(phone, "P").holds.get("AAPL") == null);
	}

	@Test
	public void unfollowingAWatchedStockDropsTheRowAndTheServedWatchlist() throws Exception {
		String phone = "13907000005";
		AppDriver.customer(phone, "pw" + phone);
		Trade.watch(phone, "600036", "招商银行", "1", "1");
		Trade.watch(phone, "300750", "宁德时代", "34", "0");
		final MainActivity main = Trade.business(phone, 0);
		AppDriver.waitUntil("the watched stocks", () -> Trade.listText(Trade.rows(main)).contains("宁德时代"));
		// On a watched row, button 0 of the swipe menu unfollows. The wait reads the server's
		// watchlist, not the screen.
		Trade.swipeMenu(Trade.rows(main), 0, 0);
		AppDriver.waitUntil("the unfollow", () -> !Trade.customer(phone).watchlist.contains("600036"));
		String rows = Trade.listText(Trade.rows(main));
		// Only the unfollowed row is gone; the other watched stock stays listed.
		assertTrue(rows, !rows.contains("招商银行") && rows.contains("宁德时代"));
	}
}
