// Stand-in for the back end's market paths: the US overview, China-concept list, search, detail and K-lines (made-up
// US quotes below, dated QuoteData's trade date), the watchlist and a stock's holding.
// State: Customer.watchlist (codes, in the order added) and data "market.stocks" (Map code -> {stock_code, stock_name,
// stock_type, trade_market}). Reads data "trade.holds" when another area keeps it: Map symbol -> Map {hold_num,
// price, hold_cost, able_num, prolost, prolost_rate, hold_price, per}.
package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketApi implements RestServer.Api {

	/** symbol, name, previous close, price, China concept (1), earnings per share, shares (亿) */
	public static final Object[][] US = {
			{ "DJI", "道琼斯", 38500.20, 38712.45, 0, 0.0, 0.0 }, { "INX", "标普500", 5020.10, 5005.33, 0, 0.0, 0.0 },
			{ "IXIC", "纳斯达克", 15800.50, 15900.12, 0, 0.0, 0.0 }, { "AAPL", "苹果", 182.10, 184.50, 0, 6.12, 155.3 },
			{ "MSFT", "微软", 410.30, 408.10, 0, 11.20, 74.3 }, { "BABA", "阿里巴巴", 72.40, 74.10, 1, 6.85, 25.2 },
			{ "JD", "京东", 23.50, 23.10, 1, 2.41, 15.6 }, { "BIDU", "百度", 105.20, 107.80, 1, 7.93, 3.5 },
			{ "NTES", "网易", 98.60, 99.20, 1, 6.10, 6.4 }, { "PDD", "拼多多", 128.30, 131.90, 1, 5.74, 13.9 } };
	static final int INDICES = 3, MINUTES = 391; // 09:30 .. 16:00

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static Object[] us(String symbol) {
		for (Object[] u : US) if (u[0].equals(symbol)) return u;
		return null;
	}

	static double prev(Object[] u) {
		return (Double) u[2];
	}

	static double price(Object[] u) {
		return (Double) u[3];
	}

	/** Price at minute m of the day (0 = 09:30). */
	static double minute(Object[] u, int m) {
		return r2(prev(u) + (price(u) - prev(u)) * m / (MINUTES - 1) + prev(u) * 0.004 * Math.sin(3 * Math.PI * m / (MINUTES - 1)));
	}

	/** Shares (万) traded in minute m of the day: 0.4% of the shares a day, more at the open and the close. */
	static double minuteVolume(Object[] u, int m) {
		return r2((Double) u[6] * 10000 * 0.004 / MINUTES * (1 + 0.5 * Math.cos(2 * Math.PI * m / (MINUTES - 1))));
	}

	static Map<String, Object> row(Object[] u) {
		return RestServer.obj("name", u[1], "symbol", u[0], "price", price(u), "per", r2((price(u) - prev(u)) / prev(u) * 100),
				"amount", r2(price(u) - prev(u)));
	}

	static LocalDate tradeDate() {
		return LocalDate.parse(QuoteData.get().getTradeDate(), DateTimeFormatter.ofPattern("yyyyMMdd"));
	}

	/** The intraday list, or daily closes for "1m" (22) and "3m" (66), oldest first. */
	static Map<String, Object> kline(Object[] u, String type) {
		String day = tradeDate().toString();
		List<Object> list = new ArrayList<Object>();
		int n = "1m".equals(type) ? 22 : "3m".equals(type) ? 66 : 0;
		if (n == 0) {
			for (int m = 0; m < MINUTES; m++) {
				int t = 9 * 60 + 30 + m;
				double y = minute(u, m);
				list.add(RestServer.obj("x", String.format("%s %02d:%02d", day, t / 60, t % 60), "y", y,
						"per", r2((y - prev(u)) / prev(u) * 100), "amount", r2(y - prev(u))));
			}
		} else {
			LocalDate d = tradeDate();
			for (int k = 0; k < n; k++) {
				double y = k == 0 ? price(u) : k == 1 ? prev(u) : r2(prev(u) * (1 + 0.05 * Math.sin(0.4 * k)));
				list.add(0, RestServer.obj("x", d + " 16:00", "y", y, "per", 0.5, "amount", 0.1));
				do d = d.minusDays(1); while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
			}
		}
		return RestServer.obj("symbol", u[0], "close", prev(u), "tradeStartTime", day + " 09:30:00", "list", list);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> hold(RestServer.Customer c, String symbol) {
		Object holds = c == null ? null : c.data.get("trade.holds");
		return holds == null ? null : ((Map<String, Map<String, Object>>) holds).get(symbol);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> stocks(RestServer.Customer c) {
		c.data.putIfAbsent("market.stocks", new LinkedHashMap<String, Map<String, Object>>());
		return (Map<String, Map<String, Object>>) c.data.get("market.stocks");
	}

	@Override
	public void register(RestServer s) {
		s.on("/rest/function/USTop", req -> {
			List<Object> index = new ArrayList<Object>(), stock = new ArrayList<Object>();
			for (int i = 0; i < US.length; i++) {
				Map<String, Object> r = row(US[i]);
				if (i < INDICES) {
					r.put("close", prev(US[i]));
					index.add(r);
				} else {
					stock.add(r);
				}
			}
			stock.sort(Comparator.comparingDouble(r -> -(Double) ((Map<String, Object>) r).get("per")));
			return RestServer.ok(RestServer.obj("index", index, "stock", stock));
		});
		s.on("/rest/function/USList", req -> {
			List<Object> list = new ArrayList<Object>();
			for (Object[] u : US) if ((Integer) u[4] == 1) list.add(row(u));
			return RestServer.ok(list);
		});
		s.on("/rest/usstock/simulation/kline", req -> {
			Object[] u = us(req.s("symbol"));
			return u == null ? RestServer.fail("1004", "没有该股票") : RestServer.ok(kline(u, req.s("type")));
		});
		s.on("/rest/usstock/simulation/search", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			String key = req.s("key").toUpperCase();
			List<Object> list = new ArrayList<Object>();
			for (int i = INDICES; i < US.length; i++) {
				Object[] u = US[i];
				if (((String) u[0]).startsWith(key) || ((String) u[1]).contains(req.s("key"))) {
					boolean fav = c != null && c.watchlist.contains(u[0]);
					list.add(RestServer.obj("name", u[1], "symbol", u[0], "market", "9", "type", "6", "isfree", fav ? "1" : "0"));
				}
			}
			return RestServer.ok(list);
		});
		s.on("/rest/usstock/simulation/stockDetail", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			Object[] u = us(req.s("symbol"));
			if (u == null) return RestServer.fail("1004", "没有该股票");
			double lo = price(u), hi = price(u), vol = 0;
			for (int m = 0; m < MINUTES; m++) {
				lo = Math.min(lo, minute(u, m));
				hi = Math.max(hi, minute(u, m));
				vol += minuteVolume(u, m);
			}
			return RestServer.ok(RestServer.obj("yesterdayClose", prev(u), "openPrice", minute(u, 0), "lowPrice", lo, "highPrice", hi,
					"cumulativeVolume", r2(vol), "earningsPerShare", u[5], "peRatio", r2(price(u) / (Double) u[5]),
					"marketCap", r2(price(u) * (Double) u[6]),
					"urlInvestor", null, "isfree", c != null && c.watchlist.contains(u[0]), "hold", hold(c, (String) u[0])));
		});
		s.on("/rest/customer/stock/add", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("1001", "请先登录");
			String code = req.s("stock_code");
			if (c.watchlist.contains(code)) return RestServer.fail("1002", "已在自选中");
			c.watchlist.add(code);
			stocks(c).put(code, RestServer.obj("stock_code", code, "stock_name", req.s("stock_name"), "stock_type", req.s("stock_type"),
					"trade_market", req.s("trade_market")));
			return RestServer.ok("添加成功", "");
		});
		s.on("/rest/customer/stock/delete", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("1001", "请先登录");
			if (!c.watchlist.remove(req.s("stock_code"))) return RestServer.fail("1003", "不在自选中");
			stocks(c).remove(req.s("stock_code"));
			return RestServer.ok("删除成功", "");
		});
		s.on("/rest/customer/stock/isFreeStock", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			return RestServer.ok(RestServer.obj("isfree", String.valueOf(c != null && c.watchlist.contains(req.s("symbol")))));
		});
		// the A-share tab's watched stocks (the US tabs get theirs from accountDetail)
		s.on("/rest/customer/stock/excludeHold", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return RestServer.fail("1001", "请先登录");
			List<Object> list = new ArrayList<Object>();
			for (String code : new ArrayList<String>(c.watchlist)) {
				Map<String, Object> r = stocks(c).get(code);
				if (r != null && !"9".equals(r.get("trade_market")) && hold(c, code) == null) list.add(r);
			}
			return RestServer.ok(list);
		});
		s.on("/rest/customer/mimic/hold/symbol", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			return c == null ? RestServer.fail("1001", "请先登录") : RestServer.ok(hold(c, req.s("symbol")));
		});
	}
}
