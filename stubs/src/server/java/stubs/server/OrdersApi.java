// Stand-in for the back end's order and deal lists: today's and past A-share entrusts and deals, cancelling, the
// monthly delivery slips, and the US orders of an account (open orders, log, detail, cancel). Reads and changes the
// accounts that TradeApi keeps in Customer.data "trade.accounts".
// /rest/customer/mimic/entrust/history is named here (the app names no path for the history of entrusts).
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.TradeApi.Account;
import stubs.server.TradeApi.Order;

public class OrdersApi implements RestServer.Api {

	interface Row {
		Object row(Order o);
	}

	/** Orders of the account, newest first; today's only or all, filled ones only or all. */
	static List<Object> list(Account a, boolean todayOnly, boolean dealsOnly, Row r) {
		List<Object> l = new ArrayList<Object>();
		synchronized (TradeApi.class) {
			for (int i = a.orders.size() - 1; i >= 0; i--) {
				Order o = a.orders.get(i);
				if ((!todayOnly || o.date.equals(TradeApi.today())) && (!dealsOnly || o.tradevol > 0)) l.add(r.row(o));
			}
		}
		return l;
	}

	static String date(Order o) {
		return o.date.substring(0, 4) + "-" + o.date.substring(4, 6) + "-" + o.date.substring(6) + " " + o.time;
	}

	static Map<String, Object> entrust(Order o) {
		return obj("name", o.name, "symbol", o.code, "ordervol", String.valueOf(o.vol), "orderp", TradeApi.f2(o.price), "tradevol",
				String.valueOf(o.tradevol), "tradep", TradeApi.f2(o.tradep), "create_date", date(o), "direct", o.direct, "status",
				o.status, "reqnum", o.id);
	}

	static Map<String, Object> us(Order o) {
		return obj("orderID", o.id, "name", o.name, "symbol", o.code, "side", o.direct == 1 ? "B" : "S", "ordStatus",
				String.valueOf(o.status), "ordType", o.orderType, "orderQty", String.valueOf(o.vol), "limitPrice", TradeApi.f2(o.price),
				"orderTime", date(o), "tran_time", date(o), "cumQty", o.tradevol, "lastPx", o.tradep);
	}

	@Override
	public void register(final RestServer s) {
		s.on("/rest/customer/mimic/entrust/today", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? TradeApi.noUser() : ok(list(TradeApi.account(c, "A"), true, false, OrdersApi::entrust));
		});
		s.on("/rest/customer/mimic/entrust/history", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? TradeApi.noUser() : ok(list(TradeApi.account(c, "A"), false, false, OrdersApi::entrust));
		});
		s.on("/rest/mimic/trade/revoke", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null || !c.ename.equals(req.s("ename"))) return fail("0005", "账户不符");
			return TradeApi.revoke(TradeApi.account(c, "A"), req.s("reqnum")) ? ok("撤单成功", "") : fail("0007", "该委托不能撤单");
		});
		s.on("/rest/customer/mimic/confirm/today", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? TradeApi.noUser() : ok(list(TradeApi.account(c, "A"), true, true, o -> obj("name", o.name, "symbol", o.code,
					"trademoney", TradeApi.f2(o.tradep * o.tradevol), "tradep", TradeApi.f2(o.tradep), "tradevol", String.valueOf(o.tradevol),
					"create_date", date(o), "direct", o.direct)));
		});
		s.on("/rest/customer/mimic/confirm/history", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? TradeApi.noUser() : ok(list(TradeApi.account(c, "A"), false, true, o -> obj("name", o.name, "code", o.code,
					"market", o.market, "tradep", TradeApi.f2(o.tradep), "tradevol", String.valueOf(o.tradevol), "tradedate", date(o),
					"direct", o.direct)));
		});
		s.on("/rest/customer/mimic/delivery", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return TradeApi.noUser();
			Map<String, Object> months = new java.util.TreeMap<String, Object>(java.util.Collections.reverseOrder());
			for (Object d : list(TradeApi.account(c, "A"), false, true, o -> o.date.substring(0, 6))) {
				Integer n = (Integer) months.get(d);
				months.put((String) d, n == null ? 1 : n + 1);
			}
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, Object> e : months.entrySet()) {
				l.add(obj("year", e.getKey().substring(0, 4), "month", e.getKey().substring(4), "num", String.valueOf(e.getValue())));
			}
			return ok(l);
		});
		s.on("/rest/customer/mimic/delivery/detail", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return TradeApi.noUser();
			String ym = req.s("year") + req.s("month");
			List<Object> l = new ArrayList<Object>();
			for (Object r : list(TradeApi.account(c, "A"), false, true, o -> o.date.startsWith(ym) ? obj("tradedate", date(o).substring(0, 10), "name",
					o.name, "tradep", TradeApi.f2(o.tradep), "tradevol", String.valueOf(o.tradevol), "direct", String.valueOf(o.direct)) : null)) {
				if (r != null) l.add(r);
			}
			return ok(l);
		});
		s.on("/rest/usstock/live/openOrder", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? TradeApi.noUser() : ok(list(TradeApi.account(c, req.s("accoType")), true, false, OrdersApi::us));
		});
		s.on("/rest/usstock/live/orderLog", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? TradeApi.noUser() : ok(list(TradeApi.account(c, req.s("accoType")), false, false, OrdersApi::us));
		});
		s.on("/rest/usstock/simulation/revoke", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return TradeApi.noUser();
			return TradeApi.revoke(TradeApi.account(c, req.s("accoType")), req.s("orderId")) ? ok("撤单成功", "") : fail("0007", "该委托不能撤单");
		});
		s.on("/rest/usstock/simulation/orderDetail", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return TradeApi.noUser();
			for (Object r : list(TradeApi.account(c, req.s("accoType")), false, false, o -> o.id.equals(req.s("orderId")) ? o : null)) {
				if (r == null) continue;
				Order o = (Order) r;
				Map<String, Object> d = us(o);
				d.putAll(obj("createdWhen", date(o), "executedWhen", o.tradevol > 0 ? date(o) : "", "ordRejReason", "", "lastQty",
						String.valueOf(o.tradevol), "dealPrice", TradeApi.f2(o.tradep * o.tradevol), "grossTradeAmt", TradeApi.f2(o.tradep * o.tradevol)));
				return ok(d);
			}
			return fail("0008", "无此委托");
		});
	}
}
