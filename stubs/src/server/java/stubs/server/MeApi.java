// Stand-in for the back end's "My" tab paths: the overview, profile details and edits, head image upload (multipart,
// kept and served by RestServer under the URL it answers), system messages and trade notices (each also pushed to the
// device tokens that /rest/device/save registered, through the push SDK stand-in), password change and device removal.
// Customer.data keys of this area: "me.remarks" (String), "me.read" (Set<String> of read system message ids),
// "me.notices" (List<Map> of trade notices; other areas add one with MeApi.tradeNotice), "me.heads" (Integer).
// Read from other areas: "coin.signDate" (CoinCashApi), "find.following" (FindApi), the A-share simulated account
// (TradeApi.account(c, "A")) for the balance and yield.
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.umeng.message.PushAgent;

public class MeApi implements RestServer.Api {

	/** System messages for every customer, oldest first: maps of id, title, content, publish_time. */
	private static final List<Map<String, Object>> MESSAGES = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	static {
		publish("欢迎使用", "<p>欢迎开通模拟账户，祝您投资顺利。</p>");
		publish("系统维护通知", "<p>本周六凌晨系统维护两小时。</p>");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The running server, whose customers' devices get the pushes (none for the messages above, made before it). */
	private static RestServer server;

	/** Publishes a system message to every customer and pushes it to every registered device; returns its id. */
	public static String publish(String title, String content) {
		String id;
		synchronized (MESSAGES) {
			id = String.valueOf(MESSAGES.size() + 1);
			MESSAGES.add(obj("id", id, "title", title, "content", content, "publish_time", now()));
		}
		Set<String> tokens = new TreeSet<String>();
		if (server != null) synchronized (server) {
			for (RestServer.Customer c : server.customers.values()) tokens.add(c.deviceToken);
		}
		push(tokens, title, content.replaceAll("<[^>]*>", ""), obj("type", "1", "column_id", "1", "arctile_id", id));
		return id;
	}

	/** Hands the push message to the push SDK stand-in for each device token, as the push service would. */
	static void push(Collection<String> tokens, String title, String text, Map<String, Object> extra) {
		String body = RestServer.GSON.toJson(obj("body", obj("title", title, "text", text), "extra", extra));
		for (String t : tokens) if (!t.isEmpty()) PushAgent.deliver(t, body);
	}

	/** Adds an unread trade notice for the customer (direct "1" buy, "2" sell). */
	@SuppressWarnings("unchecked")
	public static synchronized void tradeNotice(RestServer.Customer c, String title, String content, String direct) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) c.data.computeIfAbsent("me.notices",
				k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
		list.add(0, obj("id", String.valueOf(list.size() + 1), "title", title, "content", content, "direct", direct,
				"create_date", now(), "read_status", "0"));
		push(Collections.singleton(c.deviceToken), title, content, obj("type", "0"));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> notices(RestServer.Customer c) {
		Object l = c.data.get("me.notices");
		return l == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) l;
	}

	@SuppressWarnings("unchecked")
	static Set<String> read(RestServer.Customer c) {
		return (Set<String>) c.data.computeIfAbsent("me.read", k -> Collections.synchronizedSet(new TreeSet<String>()));
	}

	static Collection<?> following(RestServer.Customer c) {
		Object f = c.data.get("find.following");
		return f instanceof Collection ? (Collection<?>) f : Collections.emptyList();
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** The parts of a multipart/form-data body: name -> bytes (a file part's content, or a text field in UTF-8). */
	public static Map<String, byte[]> parts(RestServer.Req req) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String boundary = "--" + req.type.substring(req.type.indexOf("boundary=") + 9);
		String body = new String(req.raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) continue;
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	@Override
	public void register(final RestServer s) {
		server = s;
		s.on("/rest/app/home", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			int fans = 0;
			for (RestServer.Customer o : s.customers.values()) {
				if (following(o).contains(c.phone)) fans++;
			}
			int invited = 0;
			for (RestServer.Customer o : s.customers.values()) {
				if (c.phone.equals(o.inviteCode)) invited++;
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			TradeApi.Account a = c.ename.isEmpty() ? null : TradeApi.account(c, "A");
			return ok(obj("user_name", c.userName, "sign_flag", today.equals(c.data.get("coin.signDate")) ? "1" : "0",
					"cur_cash", a == null ? "" : String.format(java.util.Locale.ROOT, "%.2f", a.cash),
					"interest_money", a == null ? "" : String.format(java.util.Locale.ROOT, "%.2f", (TradeApi.total(a) - a.start) / a.start * 100),
					"favorite_count", following(c).size(),
					"fans_count", fans, "invite_friends", String.valueOf(invited), "ename", c.ename, "usename", c.usename));
		});
		s.on("/rest/customer/message/count", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			int sys = 0, trade = 0;
			synchronized (MESSAGES) {
				for (Map<String, Object> m : MESSAGES) if (!read(c).contains(m.get("id"))) sys++;
			}
			for (Map<String, Object> n : notices(c)) if ("0".equals(n.get("read_status"))) trade++;
			return ok(obj("total_msg_sys", sys, "total_msg_trade", trade));
		});
		s.on("/rest/customer/message/list", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			List<Object> list = new ArrayList<Object>();
			synchronized (MESSAGES) {
				for (Map<String, Object> m : MESSAGES) {
					list.add(0, obj("id", m.get("id"), "title", m.get("title"), "publish_time", m.get("publish_time"),
							"status", read(c).contains(m.get("id")) ? "1" : "0"));
				}
			}
			return ok(list);
		});
		s.on("/rest/customer/message/detail", req -> {
			synchronized (MESSAGES) {
				for (Map<String, Object> m : MESSAGES) if (m.get("id").equals(req.s("msg_id"))) return ok(m);
			}
			return fail("0008", "消息不存在");
		});
		s.on("/rest/customer/message/read", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			read(c).add(req.s("msg_id"));
			return ok("");
		});
		s.on("/rest/trademessage/query", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			return ok(new ArrayList<Object>(notices(c)));
		});
		s.on("/rest/trademessage/setRead", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			for (Map<String, Object> n : notices(c)) n.put("read_status", "1");
			return ok("");
		});
		s.on("/rest/customer/detail", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			return ok(obj("remarks", str(c.data.get("me.remarks")), "sex", c.sex, "user_name", c.userName, "email", c.email,
					"image", c.image));
		});
		s.on("/rest/customer/detail/update", req -> {
			RestServer.Customer c = s.customer(req.s("phone"));
			if (c == null) return fail("0001", "用户不存在");
			if (req.containsKey("app_sign") && !c.appSign.equals(req.s("app_sign"))) return fail("0004", "请先登录");
			String v = req.s("value");
			switch (req.s("target")) {
			case "nick_name":
				if (v.trim().isEmpty()) return fail("0009", "昵称不能为空");
				c.userName = v;
				break;
			case "sex":
				if (!v.equals("0") && !v.equals("1")) return fail("0009", "性别不正确");
				c.sex = v;
				break;
			case "remarks":
				c.data.put("me.remarks", v);
				break;
			case "email":
				if (!v.contains("@")) return fail("0009", "Email地址不合法");
				c.email = v;
				break;
			default:
				return fail("0009", "不能修改该项");
			}
			return ok("修改成功", "");
		});
		s.on("/rest/customer/upload/headimg", req -> {
			if (req.type == null || !req.type.startsWith("multipart/form-data")) return fail("0009", "请上传图片");
			Map<String, byte[]> parts = parts(req);
			RestServer.Customer c = s.customer(new String(parts.getOrDefault("customer_no", new byte[0]), StandardCharsets.UTF_8));
			if (c == null) return fail("0001", "用户不存在");
			byte[] img = parts.get("img");
			if (img == null || img.length == 0) return fail("0009", "请上传图片");
			int n = (Integer) c.data.merge("me.heads", 1, (a, b) -> (Integer) a + (Integer) b);
			c.image = s.imageUrl("head" + c.phone + "_" + n);
			s.images.put(c.image.substring(s.getUrl().length()), img);
			return ok("上传成功", obj("image", c.image));
		});
		s.on("/rest/customer/loginpwd/update", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			if (!c.pwd.equalsIgnoreCase(req.s("old_pwd"))) return fail("0010", "原密码错误");
			if (req.s("new_pwd").isEmpty()) return fail("0007", "密码不能为空");
			c.pwd = req.s("new_pwd");
			return ok("密码修改成功", "");
		});
		s.on("/rest/device/remove", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			if (c.deviceToken.equals(req.s("device_token"))) c.deviceToken = "";
			return ok("");
		});
	}
}
