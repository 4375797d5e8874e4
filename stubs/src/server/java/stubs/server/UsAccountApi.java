// Stand-in for the US live account paths: the application (steps 1-5, complete, status), the broker binding, the
// cash log and the statements (list per kind, download by fileKey). customer_no is the phone.
// Customer.data keys (other areas may read them):
//   "usacc.status"    Integer application state: -1 none (absent), 0 unfinished, 1 submitted, 2 in review,
//                     3 approved, 4 rejected (2, 3 and 4 are set by the broker's side: tests put them)
//   "usacc.reject"    String reason shown with state 4
//   "usacc.form"      Map<String,Object> the application as kept, under the keys applyStatus serves back
//   "usacc.trueEname" String the bound live account (set by bind); "usacc.accoType" its type
//   "usacc.cashLog"   List<Map> {busi_type, amount (Double), tran_time, tran_status}, newest first (broker's side)
//   "usacc.statements" List<Map> {type "01"/"02"/"03", displayName, fileKey} (broker's side)
package stubs.server;

import static stubs.server.RestServer.fail;
import static stubs.server.RestServer.obj;
import static stubs.server.RestServer.ok;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UsAccountApi implements RestServer.Api {

	/** The funding account the broker gives an approved application. */
	static String usename(RestServer.Customer c) {
		return "DW" + c.phone;
	}

	static int status(RestServer.Customer c) {
		Object v = c.data.get("usacc.status");
		return v == null ? -1 : (Integer) v;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> form(RestServer.Customer c) {
		Map<String, Object> f = (Map<String, Object>) c.data.get("usacc.form");
		if (f == null) {
			f = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "emailAddress1", "username", "password", "cn_first_name", "cn_last_name",
					"firstName", "lastName", "idNo", "addressLine1", "addressLine2", "nation", "id_front", "id_back",
					"employmentStatus", "employerBusiness", "employerCompany", "investmentObjectives",
					"investmentExperience", "annualIncome", "networthLiquid", "networthTotal", "riskTolerance",
					"ackSignedBy" }) f.put(k, "");
			for (String k : new String[] { "gender", "employerIsBroker", "director", "politicallyExposed", "usCitizen",
					"ackCustomerAgreement", "disclosureAck", "ackSweep", "ackMarketData", "disclosureRule14b" }) f.put(k, 0);
			c.data.put("usacc.form", f);
		}
		return f;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(RestServer.Customer c, String key) {
		Object v = c.data.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	static int flag(RestServer.Req r, String key) {
		return "1".equals(r.s(key)) ? 1 : 0;
	}

	/** Keeps one step's values (request key, form key pairs) while the application is open. */
	static Object step(RestServer s, RestServer.Req r, String... pairs) {
		RestServer.Customer c = s.customer(r.s("customer_no"));
		if (c == null) return fail("0001", "用户不存在");
		int st = status(c);
		if (st != -1 && st != 0 && st != 4) return fail("1001", "申请已提交，不能修改");
		Map<String, Object> f = form(c);
		for (int i = 0; i < pairs.length; i += 2) f.put(pairs[i + 1], r.s(pairs[i]));
		if (st == -1) c.data.put("usacc.status", 0);
		return ok("保存成功", null);
	}

	/** The bound customer, or null. */
	static RestServer.Customer bound(RestServer s, RestServer.Req r) {
		RestServer.Customer c = s.customer(r.s("customer_no"));
		return c != null && c.data.containsKey("usacc.trueEname") ? c : null;
	}

	@Override
	public void register(RestServer s) {
		s.on("/rest/usstock/live/applyStatus", r -> {
			RestServer.Customer c = s.customer(r.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			int st = status(c);
			Map<String, Object> d = obj("applyStatus", st, "usename", st == 3 ? usename(c) : "", "rejectContent",
					st == 4 ? c.data.get("usacc.reject") : "");
			if (st != -1) d.put("data", form(c));
			return ok(d);
		});
		s.on("/rest/usstock/live/applyStep1", r -> step(s, r, "email", "emailAddress1", "account", "username",
				"password", "password"));
		s.on("/rest/usstock/live/applyStep2", r -> {
			Object o = step(s, r, "surname", "cn_last_name", "name", "cn_first_name", "spell_surname", "lastName",
					"spell_name", "firstName", "id_no", "idNo", "address", "addressLine1", "nation", "nation");
			RestServer.Customer c = s.customer(r.s("customer_no"));
			if (c != null && "0000".equals(((Map<?, ?>) o).get("code"))) form(c).put("gender", flag(r, "sex"));
			return o;
		});
		s.on("/rest/usstock/live/applyStep3", r -> {
			Object o = step(s, r, "employee_status", "employmentStatus", "industry", "employerBusiness",
					"company_name", "employerCompany");
			RestServer.Customer c = s.customer(r.s("customer_no"));
			if (c != null && "0000".equals(((Map<?, ?>) o).get("code"))) {
				Map<String, Object> f = form(c);
				f.put("employerIsBroker", flag(r, "finra"));
				f.put("director", flag(r, "shareholder"));
				f.put("politicallyExposed", flag(r, "governor"));
				f.put("usCitizen", flag(r, "us_citizen"));
			}
			return o;
		});
		s.on("/rest/usstock/live/applyStep4", r -> step(s, r, "invest_target", "investmentObjectives", "invest_exp",
				"investmentExperience", "annual_income", "annualIncome", "net_assets", "networthLiquid", "total_assets",
				"networthTotal", "risk", "riskTolerance"));
		s.on("/rest/usstock/live/applyStep5", r -> {
			Object o = step(s, r, "sign_name", "ackSignedBy");
			RestServer.Customer c = s.customer(r.s("customer_no"));
			if (c != null && "0000".equals(((Map<?, ?>) o).get("code"))) {
				Map<String, Object> f = form(c);
				f.put("ackCustomerAgreement", flag(r, "info_flag"));
				f.put("ackSweep", flag(r, "reject_flag"));
				f.put("disclosureAck", flag(r, "agent_flag"));
				f.put("ackMarketData", flag(r, "market_flag"));
				f.put("disclosureRule14b", flag(r, "rule14_flag"));
			}
			return o;
		});
		s.on("/rest/usstock/live/applyComplete", r -> {
			RestServer.Customer c = s.customer(r.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			int st = status(c);
			if (st != 0 && st != 4) return fail("1001", "没有待提交的申请");
			Map<String, Object> f = form(c);
			for (String k : new String[] { "emailAddress1", "username", "cn_last_name", "idNo", "employmentStatus",
					"riskTolerance", "ackSignedBy" }) {
				if (f.get(k) == null || "".equals(f.get(k))) return fail("1002", "申请资料不完整");
			}
			c.data.put("usacc.status", 1);
			c.data.remove("usacc.reject");
			return ok("提交成功", null);
		});
		s.on("/rest/usstock/live/bind", r -> {
			RestServer.Customer c = s.customer(r.s("customer_no"));
			if (c == null) return fail("0001", "用户不存在");
			if (status(c) != 3) return fail("1003", "账户尚未开通");
			Map<String, Object> f = form(c);
			if (!r.s("account").equals(f.get("username")) || !r.s("password").equals(f.get("password"))) {
				return fail("1004", "账号或密码错误");
			}
			c.data.put("usacc.trueEname", usename(c));
			c.data.put("usacc.accoType", "L");
			return ok("绑定成功", obj("usliveacco", usename(c), "accoType", "L"));
		});
		s.on("/rest/usstock/live/cashLog", r -> {
			RestServer.Customer c = bound(s, r);
			if (c == null) return fail("2001", "未绑定实盘账户");
			return ok(list(c, "usacc.cashLog"));
		});
		s.on("/rest/usstock/live/genStatements", r -> {
			RestServer.Customer c = bound(s, r);
			if (c == null) return fail("2001", "未绑定实盘账户");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list(c, "usacc.statements")) {
				if (r.s("type").equals(m.get("type"))) out.add(obj("displayName", m.get("displayName"), "fileKey", m.get("fileKey")));
			}
			return ok(out);
		});
		// the statement's file: a small PDF made from its record, as base64
		s.on("/rest/usstock/live/downloadStatement", r -> {
			RestServer.Customer c = bound(s, r);
			if (c == null) return fail("2001", "未绑定实盘账户");
			for (Map<String, Object> m : list(c, "usacc.statements")) {
				if (r.s("fileKey").equals(m.get("fileKey"))) {
					String pdf = "%PDF-1.4\n% " + m.get("displayName") + " " + usename(c) + "\n%%EOF\n";
					return ok(obj("fileName", m.get("fileKey") + ".pdf", "content",
							Base64.getEncoder().encodeToString(pdf.getBytes(StandardCharsets.UTF_8))));
				}
			}
			return fail("2002", "报表不存在");
		});
	}
}
