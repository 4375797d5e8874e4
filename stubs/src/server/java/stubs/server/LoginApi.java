// Stand-in for the back end's registration and login paths (SMS codes, customers, password reset, third-party
// login, simulated-account opening, interests, device token). Passwords arrive as MD5 hex; compared ignoring case.
// Customer.data "login.third": Set<String> of the "source:openid" identities bound to the customer.
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginApi implements RestServer.Api {

	static final String[] INTERESTS = { "价值投资", "短线交易", "科技", "金融", "消费", "医药", "新能源", "美股", "港股" };

	/** The phone of the customer the "source:openid" identity is bound to, or null. */
	static String boundPhone(RestServer s, String identity) {
		synchronized (s) {
			for (RestServer.Customer c : s.customers.values()) {
				Object ids = c.data.get("login.third");
				if (ids != null && ((Set<?>) ids).contains(identity)) return c.phone;
			}
		}
		return null;
	}

	static Map<String, Object> profile(RestServer.Customer c) {
		return obj("customer_no", c.phone, "phone", c.phone, "user_name", c.userName, "id_card", c.idCard, "image", c.image,
				"sex", c.sex, "email", c.email, "app_sign", c.appSign, "ename", c.ename, "usename", c.usename);
	}

	static Map<String, Object> noUser() {
		return fail("0001", "用户不存在");
	}

	static Map<String, Object> badCode() {
		return fail("0003", "验证码错误");
	}

	@Override
	public void register(final RestServer s) {
		s.on("/rest/sendsms/register", req -> {
			if (req.s("phone").length() != 11) return fail("0006", "手机号格式不正确");
			s.sendSms(req.s("phone"));
			return ok("验证码已发送", "");
		});
		s.on("/rest/sendsms/findpwd", req -> {
			if (s.customer(req.s("phone")) == null) return fail("0001", "该手机号尚未注册");
			s.sendSms(req.s("phone"));
			return ok("验证码已发送", "");
		});
		s.on("/rest/customer/register", req -> {
			String phone = req.s("phone");
			if (s.customer(phone) != null) return fail("0002", "该手机号已注册");
			if (req.s("login_password").isEmpty()) return fail("0007", "密码不能为空");
			if (!s.useSms(phone, req.s("message_code"))) return badCode();
			RestServer.Customer c = new RestServer.Customer();
			c.phone = phone;
			c.pwd = req.s("login_password");
			c.userName = req.s("user_name");
			c.inviteCode = req.s("invite_code");
			c.appSign = s.newToken();
			s.customers.put(phone, c);
			return ok("注册成功", "");
		});
		s.on("/rest/customer/login", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			if (c.pwd.isEmpty() || !c.pwd.equalsIgnoreCase(req.s("login_password"))) return fail("0002", "密码错误");
			return ok("登录成功", profile(c));
		});
		s.on("/rest/device/save", req -> {
			RestServer.Customer c = s.signed(req.s("customer_no"), req.s("app_sign"));
			if (c == null) return fail("0004", "请先登录");
			c.deviceToken = req.s("device_token");
			return ok("");
		});
		s.on("/rest/customer/loginpwd/reset", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			if (req.s("login_pwd").isEmpty()) return fail("0007", "密码不能为空");
			if (!s.useSms(c.phone, req.s("message_code"))) return badCode();
			c.pwd = req.s("login_pwd");
			return ok("密码重置成功", "");
		});
		s.on("/rest/customer/third/exits", req -> {
			String phone = boundPhone(s, req.s("source") + ":" + req.s("id"));
			return phone == null ? fail("0005", "未绑定手机号") : ok(phone);
		});
		s.on("/rest/customer/third/login", req -> {
			String phone = boundPhone(s, req.s("source") + ":" + req.s("id"));
			if (phone == null || !phone.equals(req.s("phone"))) return fail("0005", "未绑定手机号");
			return ok("登录成功", profile(s.customer(phone)));
		});
		s.on("/rest/customer/third/binding", req -> {
			String phone = req.s("phone");
			if (phone.length() != 11) return fail("0006", "手机号格式不正确");
			if (!s.useSms(phone, req.s("sms_code"))) return badCode();
			RestServer.Customer c = s.customer(phone);
			if (c == null) {
				c = new RestServer.Customer();
				c.phone = phone;
				c.userName = req.s("nick_name");
				c.sex = req.s("sex");
				// the head image is kept as a copy on this host (the app would otherwise load it from afar)
				c.image = s.imageUrl("head" + phone);
				c.inviteCode = req.s("invite_code");
				c.appSign = s.newToken();
				s.customers.put(phone, c);
			}
			@SuppressWarnings("unchecked")
			Set<String> ids = (Set<String>) c.data.computeIfAbsent("login.third", k -> Collections.synchronizedSet(new HashSet<String>()));
			ids.add(req.s("source") + ":" + req.s("id"));
			return ok("绑定成功", profile(c));
		});
		s.on("/rest/mimic/stock/apply", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			if (c.ename.isEmpty()) c.ename = "MN" + c.phone;
			return ok("开户成功", obj("ename", c.ename));
		});
		s.on("/rest/usstock/simulation/apply", req -> {
			RestServer.Customer c = s.customer(req.s("customer_no"));
			if (c == null) return noUser();
			if (c.usename.isEmpty()) c.usename = "US" + c.phone;
			return ok("开户成功", obj("ename", c.usename));
		});
		s.on("/rest/customer/interest", req -> {
			RestServer.Customer c = s.customer(req.s("phone"));
			if (c == null) return noUser();
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < INTERESTS.length; i++) {
				String id = String.valueOf(i + 1);
				list.add(obj("interest_id", id, "interest_name", INTERESTS[i], "status", c.interests.contains(id) ? "1" : "0"));
			}
			return ok(list);
		});
		s.on("/rest/customer/interest/update", req -> {
			RestServer.Customer c = s.customer(req.s("phone"));
			if (c == null) return noUser();
			c.interests.clear();
			for (String id : req.s("interest_ids").split(",")) {
				if (id.matches("\\d+") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= INTERESTS.length) c.interests.add(id);
			}
			return ok("保存成功", "");
		});
	}
}
