// Stand-in for the back end's Find paths: shake picks from the quote data's stocks, the index bet (coins are
// Customer.coins, moved with CoinCashApi.coinMove), follows and fans, and the ranking of people.
// State kept in Customer.data (others may read it):
//   "find.following" Set<String> customer_no of the people this customer follows, in the order followed
//   "find.bets"     List<Map>    bets, oldest first: bet_time, bet_content ("1" up, "0" down), bet_amount,
//                                bet_result (null until settled, then "1" won / "0" lost), target (yyyyMMdd150000:
//                                the close the bet is on; settled at the first query after it, from 000001's bars)
// Read from other areas: TradeApi's A-share simulated account (its yield since the start orders the ranking; its daily
// values give a person's survey figures, and others' buys after its buys count as copies),
// "me.remarks" (profile remarks).
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindApi implements RestServer.Api {

	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** The people c follows, in the order followed. */
	@SuppressWarnings("unchecked")
	public static Set<String> follows(RestServer.Customer c) {
		return (Set<String>) c.data.computeIfAbsent("find.following", k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> bets(RestServer.Customer c) {
		return (List<Map<String, Object>>) c.data.computeIfAbsent("find.bets", k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
	}

	static double rate(RestServer.Customer c) {
		Map<?, ?> m = (Map<?, ?>) c.data.get("trade.accounts");
		TradeApi.Account a = m == null ? null : (TradeApi.Account) m.get("A");
		return a == null ? 0 : (TradeApi.total(a) - a.start) / a.start;
	}

	/** The next weekday 15:00 (the close) after now. */
	public static String nextBetTime() {
		LocalDateTime t = LocalDateTime.now().withHour(15).withMinute(0).withSecond(0).withNano(0);
		while (!t.isAfter(LocalDateTime.now()) || t.getDayOfWeek() == DayOfWeek.SATURDAY || t.getDayOfWeek() == DayOfWeek.SUNDAY) {
			t = t.plusDays(1);
		}
		return t.format(STAMP);
	}

	/** Settles the customer's bets whose close has come: won when the index moved the way guessed; a win pays twice the stake. */
	static void settle(RestServer.Customer c) {
		String now = LocalDateTime.now().format(STAMP);
		QuoteData q = QuoteData.get();
		List<double[]> bars = q.bars(q.find("000001", 1));
		for (Map<String, Object> b : bets(c)) {
			String target = (String) b.get("target");
			if (b.get("bet_result") != null || target.compareTo(now) > 0) continue;
			for (int i = 1; i < bars.size(); i++) {
				if ((long) bars.get(i)[0] == Long.parseLong(target.substring(0, 8))) {
					boolean up = bars.get(i)[4] > bars.get(i - 1)[4];
					boolean won = up == "1".equals(b.get("bet_content"));
					b.put("bet_result", won ? "1" : "0");
					if (won) CoinCashApi.coinMove(c, "竞猜获胜", 2 * Double.parseDouble((String) b.get("bet_amount")));
				}
			}
		}
	}

	/** People as the lists show them (pl_rate a fraction, or percent when pct); is_favorite: the viewer follows them. */
	static List<Map<String, Object>> people(List<RestServer.Customer> list, RestServer.Customer viewer, int page, int rows, boolean pct) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * rows; i < Math.min(list.size(), page * rows); i++) {
			RestServer.Customer p = list.get(i);
			boolean fav = viewer != null && follows(viewer).contains(p.phone);
			out.add(obj("user_name", p.userName, "image", p.image, "pl_rate", String.valueOf(pct ? rate(p) * 100 : rate(p)), "customer_no", p.phone,
					"is_favorite", fav ? "1" : "0"));
		}
		return out;
	}

	static int num(String s, int dflt) {
		return s.isEmpty() ? dflt : Integer.parseInt(s);
	}

	@Override
	public void register(RestServer s) {
		s.on("/rest/stockpool/random", req -> {
			List<Map<String, Object>> picks = new ArrayList<Map<String, Object>>();
			List<QuoteData.Sec> stocks = new ArrayList<QuoteData.Sec>();
			for (QuoteData.Sec x : QuoteData.get().secs) if (x.isStock()) stocks.add(x);
			Collections.shuffle(stocks);
			for (QuoteData.Sec x : stocks.subList(0, 3)) picks.add(obj("name", x.name, "symbol", x.code));
			return ok(picks);
		});

		s.on("/rest/bet/record/getNextBetTime", req -> {
			if (s.signed(req.s("customer_no"), req.s("app_sign")) == null) return fail("1001", "请先登录");
			return ok(obj("nextBetTime", nextBetTime()));
		});
		s.on("/rest/bet/record/bet", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("1001", "请先登录");
			String content = req.s("bet_content");
			int amount = num(req.s("bet_amount"), 0);
			if (!content.equals("1") && !content.equals("0")) return fail("1002", "请选择涨或跌");
			if (amount < 3 || amount > 97) return fail("1003", "下注数量须在3到97之间");
			if (c.coins < amount) return fail("1004", "牛币不足");
			CoinCashApi.coinMove(c, "竞猜下注", -amount);
			bets(c).add(obj("bet_time", LocalDateTime.now().format(STAMP), "bet_content", content, "bet_amount",
					String.valueOf(amount), "bet_result", null, "target", nextBetTime()));
			return ok("下注成功", "");
		});
		s.on("/rest/bet/record/query", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("1001", "请先登录");
			settle(c);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : bets(c)) {
				out.add(0, obj("bet_time", b.get("bet_time"), "bet_content", b.get("bet_content"), "bet_amount",
						b.get("bet_amount"), "bet_result", b.get("bet_result")));
			}
			return ok(out);
		});
		s.on("/rest/vgold/query", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("1001", "请先登录");
			return ok(obj("avail_blc", String.valueOf((long) c.coins)));
		});

		s.on("/rest/customer/relationship/favorite", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			RestServer.Customer p = s.customer(req.s("favorite_customer_no"));
			if (c == null || p == null) return fail("1001", "用户不存在");
			if (c == p) return fail("1005", "不能关注自己");
			follows(c).add(p.phone);
			return ok("关注成功", "");
		});
		s.on("/rest/customer/relationship/unFavorite", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null || !follows(c).remove(req.s("favorite_customer_no"))) return fail("1006", "尚未关注");
			return ok("取消关注成功", "");
		});
		s.on("/rest/customer/relationship/rankingFavorite", req -> {
			RestServer.Customer a = s.customer(req.s("another_no"));
			if (a == null) return fail("1001", "用户不存在");
			List<RestServer.Customer> list = new ArrayList<RestServer.Customer>();
			for (String no : new ArrayList<String>(follows(a))) if (s.customers.containsKey(no)) list.add(s.customers.get(no));
			return ok(people(list, s.customer(req.s("customer_no")), num(req.s("page"), 1), num(req.s("rows"), 20), false));
		});
		s.on("/rest/customer/relationship/rankingFans", req -> {
			RestServer.Customer a = s.customer(req.s("another_no"));
			if (a == null) return fail("1001", "用户不存在");
			return ok(people(fans(s, a), s.customer(req.s("customer_no")), num(req.s("page"), 1), num(req.s("rows"), 20), false));
		});
		s.on("/rest/customer/relationship/rankingList", req -> {
			return ok(people(ranking(s), s.customer(req.s("customer_no")), num(req.s("page"), 1), num(req.s("rows"), 20), true));
		});
		s.on("/rest/customer/relationship/info", req -> {
			RestServer.Customer p = s.customer(req.s("favorite_customer_no"));
			if (p == null) return fail("1001", "用户不存在");
			Object remarks = p.data.get("me.remarks");
			return ok(obj("remarks", remarks == null ? "" : remarks, "v1", String.valueOf(follows(p).size()), "v2",
					String.valueOf(fans(s, p).size())));
		});
		s.on("/rest/customer/relationship/rankingInfo", req -> {
			RestServer.Customer p = s.customer(req.s("favorite_customer_no"));
			if (p == null) return fail("1001", "用户不存在");
			int pct = (int) Math.round(rate(p) * 100);
			TradeApi.Account a = TradeApi.account(p, "A");
			double max = 0, min = 0;
			for (double v : a.values.values()) {
				max = Math.max(max, v / a.start - 1);
				min = Math.min(min, v / a.start - 1);
			}
			return ok(obj("total_rank", String.valueOf(ranking(s).indexOf(p) + 1), "total_assest", pct + "%", "free_cnt",
					String.valueOf(copies(s, a)), "max_rate", Math.round(max * 100) + "%", "min_rate", Math.round(min * 100) + "%",
					"month_rate", rateSince(a, 1), "season_rate", rateSince(a, 3), "halfyear_rate", rateSince(a, 6)));
		});
	}

	static List<RestServer.Customer> fans(RestServer s, RestServer.Customer a) {
		List<RestServer.Customer> list = new ArrayList<RestServer.Customer>();
		for (RestServer.Customer c : s.customers.values()) if (follows(c).contains(a.phone)) list.add(c);
		return list;
	}

	/** Yield in percent of the account over the last months, from its value on the last recorded day before them (else from
	 * its start). */
	static int rateSince(TradeApi.Account a, int months) {
		DateTimeFormatter ymd = DateTimeFormatter.BASIC_ISO_DATE;
		String from = LocalDate.parse(TradeApi.today(), ymd).minusMonths(months).format(ymd);
		double base = a.start;
		for (Map.Entry<String, Double> e : a.values.entrySet()) if (e.getKey().compareTo(from) <= 0) base = e.getValue();
		return (int) Math.round((TradeApi.total(a) - base) / base * 100);
	}

	/** Copies of the account's trades: A-share buys by others of a stock it bought, placed after its filled buy (a copied
	 * order names no record it came from). */
	static int copies(RestServer s, TradeApi.Account a) {
		int n = 0;
		for (RestServer.Customer c : s.customers.values()) {
			Map<?, ?> m = (Map<?, ?>) c.data.get("trade.accounts");
			TradeApi.Account o = m == null ? null : (TradeApi.Account) m.get("A");
			if (o == null || o == a) continue;
			for (TradeApi.Order x : o.orders) {
				for (TradeApi.Order b : a.orders) {
					if (x.direct == 1 && b.direct == 1 && b.tradevol > 0 && x.code.equals(b.code)
							&& Integer.parseInt(x.id) > Integer.parseInt(b.id)) {
						n++;
						break;
					}
				}
			}
		}
		return n;
	}

	/** Every customer, highest yield first. */
	static List<RestServer.Customer> ranking(RestServer s) {
		List<RestServer.Customer> list = new ArrayList<RestServer.Customer>(s.customers.values());
		list.sort((a, b) -> Double.compare(rate(b), rate(a)));
		return list;
	}
}
