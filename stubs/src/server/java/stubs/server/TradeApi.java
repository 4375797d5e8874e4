// Stand-in for the back end's trading accounts: A-share simulated, US simulated and US live accounts, their cash,
// holdings and orders, the account-value curve, and order placing (filled at once against the quote when the price
// allows, else left open with its cash or shares set aside).
// State, in Customer.data (other areas may read it):
//   "trade.accounts" -> Map<String, TradeApi.Account> keyed "A" (A-share simulated), "P" (US simulated) or the live
//   accoType (e.g. "L"); Account.holds (code -> Hold), Account.orders (oldest first), Account.values (yyyyMMdd -> total).
//   "trade.holds" -> Map code -> {hold_num, able_num, price, hold_price, hold_cost, prolost, prolost_rate, per, ...}: the
//   holdings of the A-share and US simulated accounts, as MarketApi reads them. US quotes are MarketApi's.
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TradeApi implements RestServer.Api {

	public static class Hold {
		public String code, name, market;
		public int num, able;
		public double cost;
	}

	public static class Order {
		public String id, acct, code, name, market, date, time;
		/** direct 1 buy, 2 sell; orderType 1 market, 2 limit; status A-share 1 open, 3 filled, 4 cancelled;
		 * US 0 open, 2 filled, 4 cancelled. */
		public int direct, orderType, vol, tradevol, status;
		public double price, tradep;
		public String dealTime = "";
	}

	public static class Account {
		public String type;
		RestServer.Customer owner;
		public double cash, freez, start;
		public final Map<String, Hold> holds = new LinkedHashMap<String, Hold>();
		public final List<Order> orders = new ArrayList<Order>();
		public final Map<String, Double> values = new TreeMap<String, Double>();
	}

	private static int nextId = 1000;

	static boolean isUs(String type) {
		return !"A".equals(type);
	}

	static double usPrev(String symbol) {
		return MarketApi.prev(MarketApi.us(symbol));
	}

	static double usPrice(String symbol) {
		return MarketApi.price(MarketApi.us(symbol));
	}

	/** Price of A-share minute slot m (0..240) on the US day's minutes spread over the same slots. */
	static double usMinute(String symbol, int m) {
		return MarketApi.minute(MarketApi.us(symbol), m * (MarketApi.MINUTES - 1) / (QuoteData.MINUTES - 1));
	}

	static QuoteData.Sec sec(String code) {
		for (QuoteData.Sec s : QuoteData.get().secs) if (s.isStock() && s.code.equals(code)) return s;
		return null;
	}

	static double price(Account a, String code) {
		return isUs(a.type) ? usPrice(code) : sec(code).price;
	}

	static String today() {
		return QuoteData.get().getTradeDate();
	}

	@SuppressWarnings("unchecked")
	public static synchronized Account account(RestServer.Customer c, String type) {
		Map<String, Account> m = (Map<String, Account>) c.data.get("trade.accounts");
		if (m == null) c.data.put("trade.accounts", m = new LinkedHashMap<String, Account>());
		Account a = m.get(type);
		if (a == null) {
			a = new Account();
			a.type = type;
			a.owner = c;
			a.cash = a.start = isUs(type) ? 100000 : 1000000;
			a.values.put(today(), a.start);
			m.put(type, a);
		}
		return a;
	}

	static double stock(Account a) {
		double v = 0;
		for (Hold h : a.holds.values()) v += h.num * price(a, h.code);
		return v;
	}

	static double total(Account a) {
		double v = a.cash + a.freez + stock(a);
		a.values.put(today(), v);
		return v;
	}

	/** Places an order; null when done, else the reason it is refused. */
	public static synchronized String place(Account a, String code, String market, int direct, int orderType, double price, int vol) {
		if (vol <= 0) return "委托数量不正确";
		if (!isUs(a.type) && vol % 100 != 0) return "委托数量必须为100的整数倍";
		if (isUs(a.type) ? MarketApi.us(code) == null : sec(code) == null) return "无此股票";
		double quote = price(a, code);
		if (orderType == 1) price = quote;
		if (price <= 0) return "委托价格不正确";
		Hold h = a.holds.get(code);
		if (direct == 1 && a.cash < vol * price) return "可用资金不足";
		if (direct == 2 && (h == null || h.able < vol)) return "可卖数量不足";
		Order o = new Order();
		o.id = String.valueOf(nextId++);
		o.acct = a.type;
		o.code = code;
		o.name = isUs(a.type) ? (String) MarketApi.us(code)[1] : sec(code).name;
		o.market = isUs(a.type) ? "9" : String.valueOf(sec(code).market);
		o.date = today();
		o.time = LocalTime.now().withNano(0).toString();
		o.direct = direct;
		o.orderType = orderType;
		o.price = price;
		o.vol = vol;
		o.status = isUs(a.type) ? 0 : 1;
		a.orders.add(o);
		if (direct == 1 ? price >= quote : price <= quote) {
			fill(a, o, quote);
		} else if (direct == 1) {
			a.cash -= vol * price;
			a.freez += vol * price;
		} else {
			h.able -= vol;
		}
		sync(a.owner);
		return null;
	}

	static void fill(Account a, Order o, double p) {
		Hold h = a.holds.get(o.code);
		if (o.direct == 1) {
			if (h == null) {
				h = new Hold();
				h.code = o.code;
				h.name = o.name;
				h.market = o.market;
				a.holds.put(o.code, h);
			}
			h.cost = (h.cost * h.num + p * o.vol) / (h.num + o.vol);
			h.num += o.vol;
			h.able += o.vol;
			a.cash -= p * o.vol;
		} else {
			h.num -= o.vol;
			h.able -= o.vol;
			a.cash += p * o.vol;
			if (h.num == 0) a.holds.remove(o.code);
		}
		o.tradevol = o.vol;
		o.tradep = p;
		o.dealTime = o.time;
		o.status = isUs(a.type) ? 2 : 3;
		MeApi.tradeNotice(a.owner, o.direct == 1 ? "买入成交" : "卖出成交", o.name + " " + o.vol + "股 成交", String.valueOf(o.direct));
	}

	/** Cancels an open order; false when it is not open. */
	public static synchronized boolean revoke(Account a, String id) {
		for (Order o : a.orders) {
			if (o.id.equals(id) && o.status == (isUs(a.type) ? 0 : 1)) {
				if (o.direct == 1) {
					a.cash += o.vol * o.price;
					a.freez -= o.vol * o.price;
				} else {
					a.holds.get(o.code).able += o.vol;
				}
				o.status = 4;
				sync(a.owner);
				return true;
			}
		}
		return false;
	}

	/** Writes "trade.holds" from the A-share and US simulated accounts. */
	@SuppressWarnings("unchecked")
	static void sync(RestServer.Customer c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String t : new String[] { "A", "P" }) {
			Account a = account(c, t);
			for (Object r : holdList(a)) {
				Map<String, Object> h = (Map<String, Object>) r;
				String code = (String) h.get("code");
				double prev = isUs(t) ? usPrev(code) : sec(code).prev;
				h.put("per", QuoteData.r2((price(a, code) - prev) / prev * 100));
				m.put(code, h);
			}
		}
		c.data.put("trade.holds", m);
	}

	static String f2(double v) {
		return String.format("%.2f", v);
	}

	static List<Object> holdList(Account a) {
		List<Object> l = new ArrayList<Object>();
		for (Hold h : a.holds.values()) {
			double p = price(a, h.code);
			l.add(obj("code", h.code, "name", h.name, "market", h.market, "price", f2(p), "able_num", String.valueOf(h.able),
					"hold_num", String.valueOf(h.num), "prolost", f2(h.num * (p - h.cost)), "prolost_rate",
					String.format("%.5f", (p - h.cost) / h.cost), "hold_price", f2(h.cost), "hold_cost", f2(h.cost)));
		}
		return l;
	}

	/** The customer's watched stocks of the account's market that it does not hold. */
	static List<Object> watchList(RestServer.Customer c, Account a) {
		List<Object> l = new ArrayList<Object>();
		for (String code : new ArrayList<String>(c.watchlist)) {
			if (a.holds.containsKey(code)) continue;
			QuoteData.Sec s = sec(code);
			if (isUs(a.type) && MarketApi.us(code) != null) {
				l.add(obj("stock_name", MarketApi.us(code)[1], "stock_code", code, "trade_market", "9", "stock_type", ""));
			} else if (!isUs(a.type) && s != null) {
				l.add(obj("stock_name", s.name, "stock_code", code, "trade_market", String.valueOf(s.market), "stock_type",
						String.valueOf(s.zqlb)));
			}
		}
		return l;
	}

	static Map<String, Object> figures(Account a) {
		double total = total(a);
		return obj("cur_cash", QuoteData.r2(a.cash), "cur_money", QuoteData.r2(total), "cur_profit", QuoteData.r2(total - a.start),
				"cur_stock", QuoteData.r2(stock(a)), "cur_freez", QuoteData.r2(a.freez));
	}

	/** Total return in percent since the account opened. */
	static String plRate(Account a) {
		return f2((total(a) - a.start) / a.start * 100);
	}

	/** Profit of the last recorded day before today (0 when there is none). */
	static String lastProfit(Account a) {
		total(a);
		List<Double> v = new ArrayList<Double>(a.values.values());
		int n = v.size();
		return f2(n < 2 ? 0 : v.get(n - 2) - (n < 3 ? a.start : v.get(n - 3)));
	}

	/** The account-value curve: type "1d" by minute of today, else by day over 1m/3m/6m/1y. */
	static Map<String, Object> curve(Account a, String type) {
		double now = total(a), base = a.cash + a.freez;
		for (Hold h : a.holds.values()) base += h.num * (isUs(a.type) ? usPrev(h.code) : sec(h.code).prev);
		List<Object> kline = new ArrayList<Object>();
		if ("1d".equals(type)) {
			Map<String, QuoteData.Day> days = new LinkedHashMap<String, QuoteData.Day>();
			if (!isUs(a.type)) for (Hold h : a.holds.values()) days.put(h.code, QuoteData.get().day(sec(h.code)));
			for (int m = 0; m < QuoteData.MINUTES; m++) {
				double v = a.cash + a.freez;
				for (Hold h : a.holds.values()) v += h.num * (isUs(a.type) ? usMinute(h.code, m) : days.get(h.code).price[m]);
				String x = String.valueOf(QuoteData.get().minuteStamp(m)).substring(8, 12);
				kline.add(obj("x", x.substring(0, 2) + ":" + x.substring(2), "y", f2(v), "oneday_rate", QuoteData.r2((v - base) / base * 100),
						"oneday_profit", QuoteData.r2(v - base)));
			}
			return obj("baseline", QuoteData.r2(base), "kline", kline);
		}
		int days = "1m".equals(type) ? 22 : "3m".equals(type) ? 66 : "6m".equals(type) ? 132 : 250;
		List<String> dates = new ArrayList<String>(a.values.keySet());
		dates = dates.subList(Math.max(0, dates.size() - days), dates.size());
		double prev = a.start;
		for (String d : dates) {
			double v = a.values.get(d);
			kline.add(obj("x", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6), "y", f2(v), "oneday_rate",
					QuoteData.r2((v - prev) / prev * 100), "oneday_profit", QuoteData.r2(v - prev)));
			prev = v;
		}
		return obj("baseline", QuoteData.r2(a.start), "kline", kline);
	}

	static Map<String, Object> noUser() {
		return fail("0001", "用户不存在");
	}

	@Override
	public void register(final RestServer s) {
		s.on("/rest/customer/stock/account/last", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? noUser() : ok(figures(account(c, "A")));
		});
		s.on("/rest/customer/stock/account/deatil", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			Account a = account(c, "A");
			return ok(obj("pl_rate", plRate(a), "last_profit", lastProfit(a)));
		});
		s.on("/rest/customer/mimic/hold", req -> {
			// anyone signed in may see a person's positions, as a profile shows them to others
			RestServer.Customer c = s.customer(req.s("customer_no"));
			boolean signed = false;
			synchronized (s) {
				for (RestServer.Customer v : s.customers.values()) signed |= !v.appSign.isEmpty() && v.appSign.equals(req.s("app_sign"));
			}
			return c == null || !signed ? fail("0004", "请先登录") : ok(holdList(account(c, "A")));
		});
		s.on("/rest/usstock/simulation/accountDetail", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			Account a = account(c, req.s("accoType"));
			Map<String, Object> d = figures(a);
			d.put("pl_rate", plRate(a));
			d.put("hold", holdList(a));
			d.put("watchList", watchList(c, a));
			return ok(d);
		});
		s.on("/rest/app/home/trade", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? noUser() : ok(curve(account(c, "A"), req.s("type")));
		});
		s.on("/rest/usstock/simulation/klinePersonal", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return c == null ? noUser() : ok(curve(account(c, req.s("accoType")), req.s("type")));
		});
		s.on("/rest/usstock/simulation/lastUSPirceList", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			Account a = account(c, req.s("accoType"));
			List<String> codes = new ArrayList<String>(a.holds.keySet());
			for (String w : new ArrayList<String>(c.watchlist)) if (MarketApi.us(w) != null && !codes.contains(w)) codes.add(w);
			List<Object> l = new ArrayList<Object>();
			for (String code : codes) {
				double p = usPrice(code), prev = usPrev(code);
				l.add(obj("symbol", code, "price", f2(p), "per", QuoteData.r2((p - prev) / prev * 100), "amount", QuoteData.r2(p - prev)));
			}
			return ok(l);
		});
		s.on("/rest/usstock/simulation/lastUSPrice", req -> MarketApi.us(req.s("symbol")) == null ? fail("0009", "没有该股票")
				: ok(obj("price", f2(usPrice(req.s("symbol"))))));
		s.on("/rest/mimic/trade/allow", req -> ok("允许交易", ""));
		s.on("/rest/mimic/trade/submit", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			if (c.ename.isEmpty() || !c.ename.equals(req.s("ename"))) return fail("0005", "请先开通模拟账户");
			String e = place(account(c, "A"), req.s("symbol"), req.s("market"), num(req.s("direct")), num(req.s("orderType")),
					dbl(req.s("price")), num(req.s("vol")));
			return e == null ? ok("委托已提交", "") : fail("0006", e);
		});
		s.on("/rest/usstock/simulation/submit", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			String t = req.s("accoType");
			if ("P".equals(t) ? c.usename.isEmpty() : t.isEmpty()) return fail("0005", "请先开通美股账户");
			String e = place(account(c, t), req.s("symbol"), "9", num(req.s("direct")), num(req.s("orderType")),
					dbl(req.s("price")), num(req.s("vol")));
			return e == null ? ok("委托已提交", "") : fail("0006", e);
		});
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
