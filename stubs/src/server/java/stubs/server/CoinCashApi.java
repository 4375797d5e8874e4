// Stand-in for the back end's coin, cash, bank-card, invite and feedback paths: daily sign-in for coins
// (Customer.coins) and the coin history, recharge and withdrawal requests (no payment service: a request stays
// pending, nothing is ever paid), bound bank cards, the invite code and feedback with pictures (multipart).
// Customer.data keys of this area: "coin.signDate" (String yyyy-MM-dd of the last sign-in), "coin.history"
// (List<Map> of {niubi_type, niubi_number, niubi_date}, oldest first; others may add coin moves with
// CoinCashApi.coinMove), "cash.in" and "cash.out" (List<Map> of {in_money, create_date, status "2" pending}),
// "bank.cards" (List<Map> of {card_no, openbank}), "feedback" (List<Map> of {contact_way, content, images}).
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CoinCashApi implements RestServer.Api {

	static final int SIGN_COINS = 10;

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(RestServer.Customer c, String key) {
		return (List<Map<String, Object>>) c.data.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The coin history, opened with the balance the customer started with. */
	static List<Map<String, Object>> coinHistory(RestServer.Customer c) {
		List<Map<String, Object>> h = list(c, "coin.history");
		if (h.isEmpty()) h.add(obj("niubi_type", "注册赠送", "niubi_number", "1000", "niubi_date", now()));
		return h;
	}

	/** Adds amount (negative to take) to the customer's coins and records it in the history. */
	public static void coinMove(RestServer.Customer c, String type, double amount) {
		coinHistory(c).add(obj("niubi_type", type, "niubi_number", String.valueOf((long) amount), "niubi_date", now()));
		c.coins += amount;
	}

	static boolean amount(String cash) {
		return cash.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(cash) > 0;
	}

	@Override
	public void register(final RestServer s) {
		s.on("/rest/vgold/sign", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0004", "请先登录");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(c.data.get("coin.signDate"))) return fail("9999", "今天已经签到过了，明天再来吧");
			c.data.put("coin.signDate", today);
			coinMove(c, "签到", SIGN_COINS);
			return ok("签到成功，获得" + SIGN_COINS + "牛币", "");
		});
		s.on("/rest/vgold/history", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0004", "请先登录");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : coinHistory(c)) out.add(0, m);
			return ok(out);
		});
		for (final String dir : new String[] { "in", "out" }) {
			s.on(dir.equals("in") ? "/rest/money/moneyIn" : "/rest/money/moneyOut", req -> {
				RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
				if (c == null) return fail("0004", "请先登录");
				if (!amount(req.s("cash"))) return fail("0005", "请输入正确的金额");
				List<Map<String, Object>> cards = list(c, "bank.cards");
				if (cards.isEmpty()) return fail("0006", "请先绑定银行卡");
				list(c, "cash." + dir).add(obj("in_money", req.s("cash"), "create_date", now(), "status", "2"));
				String card = (String) cards.get(cards.size() - 1).get("card_no");
				return ok(dir.equals("in") ? "充值申请已提交，等待支付" : "提现申请已提交，将转入尾号" + card.substring(card.length() - 4) + "的银行卡");
			});
			s.on("/rest/money" + dir + "/viewlist", req -> {
				RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
				if (c == null) return fail("0004", "请先登录");
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : list(c, "cash." + dir)) out.add(0, m);
				return ok(out);
			});
		}
		s.on("/rest/bank/setBind", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			if (!req.s("card_no").matches("\\d{16,19}")) return fail("0007", "银行卡号不正确");
			if (req.s("openbank").trim().isEmpty()) return fail("0007", "请输入开户行");
			for (Map<String, Object> m : list(c, "bank.cards")) {
				if (req.s("card_no").equals(m.get("card_no"))) return fail("0008", "该银行卡已绑定");
			}
			list(c, "bank.cards").add(obj("card_no", req.s("card_no"), "openbank", req.s("openbank")));
			return ok("绑定成功");
		});
		s.on("/rest/bank/getBind", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list(c, "bank.cards")) {
				String no = (String) m.get("card_no");
				out.add(obj("name", m.get("openbank") + " 尾号" + no.substring(no.length() - 4), "card_no", no));
			}
			return ok(out);
		});
		// the invite code is the customer's phone: a friend registers with it (MeApi counts invite_friends so)
		s.on("/rest/customer/inviteCode", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0004", "请先登录");
			return ok(obj("invite_code", c.phone));
		});
		s.on("/rest/customer/tickling", req -> {
			if (req.type == null || !req.type.startsWith("multipart/form-data")) return fail("0009", "请求格式不正确");
			Map<String, byte[]> parts = MeApi.parts(req);
			RestServer.Customer c = s.signed(text(parts, "customer_no"), text(parts, "app_sign"));
			if (c == null) return fail("0004", "请先登录");
			if (text(parts, "content").trim().isEmpty()) return fail("0009", "请输入您的意见");
			int images = 0;
			for (String k : new String[] { "img1", "img2", "img3" }) {
				if (parts.get(k) != null && parts.get(k).length > 0) images++;
			}
			list(c, "feedback").add(obj("contact_way", text(parts, "contact_way"), "content", text(parts, "content"), "images", images));
			return ok("提交成功", "");
		});
	}

	static String text(Map<String, byte[]> parts, String name) {
		return new String(parts.getOrDefault(name, new byte[0]), StandardCharsets.UTF_8);
	}
}
