/*
 * Checks the order, deal, history and delivery screens against orders booked straight into
 * TradeApi accounts, with each test seeding its own customer. The A-share tests share
 * aShareOrders: two filled buys and one open order. Lists that show all three are entrust lists,
 * and lists that show only the two fills are deal lists. Screens open either from the Business
 * tab's top-right menu through Trade.menu or from the My tab, and each is read with Trade.listText
 * after waiting for its reply. Cancels are checked through the order status and the cash on the
 * server account.
 */
package peltetix.niuniu.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.BusinessEntrustActivity;
import peltetix.niuniu.activity.del.DayOfDayActivity;
import peltetix.niuniu.activity.del.DayTurnoverActivity;
import peltetix.niuniu.activity.del.EntrusDetailActivity;
import peltetix.niuniu.activity.del.HistoricalCommissionActivity;
import peltetix.niuniu.activity.del.HistoricalTurnoverActivity;
import peltetix.niuniu.activity.del.HistoryDetailActivity;
import peltetix.niuniu.activity.del.UsHistoryTradeActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.activity.me.DeliveryDetailActivity;
import peltetix.niuniu.activity.me.MyDeliveryActivity;
import peltetix.niuniu.base.BaseInfo;
import stubs.server.TradeApi;

/** The order and deal lists, cancelling, US orders and the delivery slips, over orders the stand-in recorded. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/** Two filled A-share buys and one open limit buy below the quote. */
	private static TradeApi.Account aShareOrders(String phone) {
		AppDriver.customer(phone, "pw" + phone);
		TradeApi.Account a = Trade.account(phone, "A");
		// Filled at the 7.92 quote, taking 7920 of cash.
		TradeApi.place(a, "600000", "1", 1, 1, 0, 1000);
		// Filled at 8.30, taking 4150 of cash.
		TradeApi.place(a, "000002", "0", 1, 1, 0, 500);
		// Placed last, so any list ordered newest first shows it on top.
		TradeApi.place(a, "000858", "0", 1, 2, 100.00, 100);
		return a;
	}

	private static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void todaysEntrustsListAllOrdersAndTheOpenOneIsCancelledBySwipe() throws Exception {
		String phone = "13908000001";
		TradeApi.Account a = aShareOrders(phone);
		MainActivity main = Trade.business(phone, 0);
		Trade.menu(main, R.id.tv_day_turnover);
		DayOfDayActivity day = (DayOfDayActivity) AppDriver.next(main);
		final ListView rows = list(day, R.id.lv_dayofday_listview);
		AppDriver.waitUntil("today's entrusts", () -> Trade.listText(rows).contains("浦发银行"));
		// The open order, placed third, is listed above the fill of 000002, placed second. The
		// list is newest first, so row 0 below is the open order.
		assertTrue(Trade.listText(rows).indexOf("五粮液") < Trade.listText(rows).indexOf("万科A"));
		Trade.swipeMenu(rows, 0, 0);
		// Status 4 is what the cancel leaves on the third order.
		AppDriver.waitUntil("the cancel", () -> a.orders.get(2).status == 4);
		// Cash keeps only the two fills: 1000000 − 7920 − 4150 = 987930. Nothing stays frozen.
		assertEquals(1000000 - 1000 * 7.92 - 500 * 8.30, a.cash, 0.001);
		assertEquals(0, a.freez, 0.001);
	}

	@Test
	public void todaysDealsListTheFilledOrdersOnly() throws Exception {
		String phone = "13908000002";
		aShareOrders(phone);
		MainActivity main = Trade.business(phone, 0);
		Trade.menu(main, R.id.tv_day_del);
		DayTurnoverActivity deals = (DayTurnoverActivity) AppDriver.next(main);
		final ListView rows = list(deals, R.id.lv_day_turnover);
		AppDriver.waitUntil("today's deals", () -> Trade.listText(rows).contains("浦发银行"));
		// The open limit order has no deal, so it must be missing here.
		assertTrue(Trade.listText(rows).contains("万科A") && !Trade.listText(rows).contains("五粮液"));
	}

	@Test
	public void historiesOfDealsAndOfEntrustsOpenFromTheMenu() throws Exception {
		String phone = "13908000003";
		aShareOrders(phone);
		MainActivity main = Trade.business(phone, 0);
		// As the casts show, tv_history_del opens past deals and tv_history_turnover opens past
		// entrusts.
		Trade.menu(main, R.id.tv_history_del);
		HistoricalTurnoverActivity deals = (HistoricalTurnoverActivity) AppDriver.next(main);
		final ListView dealRows = list(deals, R.id.lv_historyturnover);
		AppDriver.waitUntil("past deals", () -> Trade.listText(dealRows).contains("万科A"));
		assertTrue(Trade.listText(dealRows).contains("浦发银行") && !Trade.listText(dealRows).contains("五粮液"));
		Trade.menu(main, R.id.tv_history_turnover);
		HistoricalCommissionActivity entrusts = (HistoricalCommissionActivity) AppDriver.next(main);
		final ListView rows = list(entrusts, R.id.lv_history_commission);
		AppDriver.waitUntil("past entrusts", () -> Trade.listText(rows).contains("五粮液"));
		// Past entrusts include the open order, which shows the unfilled status 未成交.
		assertTrue(Trade.listText(rows).contains("浦发银行") && Trade.listText(rows).contains("未成交"));
	}

	@Test
	public void usOpenOrdersOpenTheirDetailByStatusAndTheOpenOneIsCancelled() throws Exception {
		String phone = "13908000004";
		AppDriver.customer(phone, "pw" + phone);
		TradeApi.Account p = Trade.account(phone, "P");
		TradeApi.place(p, "AAPL", "9", 1, 1, 0, 10);
		// A market buy of 10 that fills, then a limit buy of 20 at 50.00 that stays open.
		TradeApi.place(p, "BABA", "9", 1, 2, 50.00, 20);
		MainActivity main = Trade.business(phone, 1);
		Trade.menu(main, R.id.tv_ustrue_commission);
		BusinessEntrustActivity orders = (BusinessEntrustActivity) AppDriver.next(main);
		final ListView rows = list(orders, R.id.lv_entrust);
		AppDriver.waitUntil("the US orders", () -> Trade.listText(rows).contains("苹果"));
		// newest first: the open BABA order, then the filled AAPL one
		rows.getChildAt(1).findViewById(R.id.rl_entrust).performClick();
		// The filled order's detail hides the revoke button; only the open order offers it.
		EntrusDetailActivity filled = (EntrusDetailActivity) AppDriver.next(orders);
		assertEquals("全部成交", ((TextView) filled.findViewById(R.id.tv_detail_status)).getText().toString());
		assertEquals(View.GONE, filled.findViewById(R.id.btn_detail_revoke).getVisibility());
		rows.getChildAt(0).findViewById(R.id.rl_entrust).performClick();
		EntrusDetailActivity open = (EntrusDetailActivity) AppDriver.next(orders);
		assertEquals("未成交", ((TextView) open.findViewById(R.id.tv_detail_status)).getText().toString());
		AppDriver.click(open, R.id.btn_detail_revoke);
		// 100000 − 10 × 184.50 = 98155, so the cancelled order leaves no charge.
		AppDriver.waitUntil("the cancel", () -> p.orders.get(1).status == 4);
		assertEquals(100000 - 10 * 184.50, p.cash, 0.001);
	}

	@Test
	public void usOrderHistoryFromTheMyTabShowsTheSimulatedOrderDetailForALiveAccountHolder() throws Exception {
		String phone = "13908000005";
		AppDriver.customer(phone, "pw" + phone);
		TradeApi.place(Trade.account(phone, "P"), "MSFT", "9", 1, 1, 0, 7);
		TradeApi.place(Trade.account(phone, "P"), "JD", "9", 1, 1, 0, 40);
		// P gets 7 and then 40 of two stocks, while L gets 3 of the first. Only P's first order
		// can give 7股, so the detail must come from P even though a live name is set.
		TradeApi.place(Trade.account(phone, "L"), "MSFT", "9", 1, 1, 0, 3);
		MainActivity main = Trade.business(phone, 2);
		BaseInfo.usTrueEname = "LV" + phone; // as the US account binding leaves it
		AppDriver.click(main, R.id.rd_my);
		AppDriver.click(main, R.id.rl_usamydelivery);
		UsHistoryTradeActivity history = (UsHistoryTradeActivity) AppDriver.next(main);
		final ListView rows = list(history, R.id.lv_historytrade_listview);
		AppDriver.waitUntil("the simulated orders", () -> Trade.listText(rows).contains("京东"));
		// Newest first, row 1 is P's 7-share order.
		rows.getChildAt(1).findViewById(R.id.rl_historytrade).performClick();
		final HistoryDetailActivity detail = (HistoryDetailActivity) AppDriver.next(history);
		AppDriver.waitUntil("the order detail", () -> ((TextView) detail.findViewById(R.id.tv_detail_amount)).getText().length() > 0);
		assertEquals("7股", ((TextView) detail.findViewById(R.id.tv_detail_amount)).getText().toString());
	}

	@Test
	public void deliverySlipsListTheMonthAndItsDeals() throws Exception {
		String phone = "13908000006";
		aShareOrders(phone);
		MainActivity main = Trade.business(phone, 0);
		AppDriver.click(main, R.id.rd_my);
		AppDriver.click(main, R.id.rl_mydelivery);
		MyDeliveryActivity months = (MyDeliveryActivity) AppDriver.next(main);
		final ListView rows = list(months, R.id.lv_delivery);
		// All the deals fall in one month, so exactly one slip row is expected.
		AppDriver.waitUntil("the month", () -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.ll_delivery_item).performClick();
		DeliveryDetailActivity detail = (DeliveryDetailActivity) AppDriver.next(months);
		final ListView deals = list(detail, R.id.lv_delivery);
		AppDriver.waitUntil("the month's deals", () -> Trade.listText(deals).contains("万科A"));
		assertTrue(Trade.listText(deals).contains("浦发银行") && !Trade.listText(deals).contains("五粮液"));
		// The date column shows the quote data's trade date from index 6 on, followed by 日.
		assertEquals(stubs.server.QuoteData.get().getTradeDate().substring(6) + "日",
				((TextView) deals.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
	}
}
