/*
 * Tests the US live-account application from the Business tab: the button text for each server
 * state, the five-step form, resuming an unfinished form, and binding an approved account. The
 * server's view of a customer lives in RestServer.Customer.data, where usacc.status drives the
 * state and usacc.form holds the kept answers. Tests either set these directly and then pull to
 * refresh, or read them after the app has posted. The @Before reset of BusinesFragment statics
 * starts each test like a new process. UsAccountDriver.state waits for the spinner to stop and the
 * button text to match before anything is checked.
 */
package peltetix.niuniu.usacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltetix.niuniu.AppDriver.posts;
import static peltetix.niuniu.AppDriver.type;
import static peltetix.niuniu.usacc.UsAccountDriver.business;
import static peltetix.niuniu.usacc.UsAccountDriver.field;
import static peltetix.niuniu.usacc.UsAccountDriver.go;
import static peltetix.niuniu.usacc.UsAccountDriver.last;
import static peltetix.niuniu.usacc.UsAccountDriver.state;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.applyusaccount.AccountApplyActivity;
import peltetix.niuniu.activity.applyusaccount.ApplyUsAccountActivity;
import peltetix.niuniu.activity.applyusaccount.LoginBrokerActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.util.PreferencesUtil;
import stubs.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class UsApplyTest {

	@Before
	public void newProcess() {
		UsAccountDriver.newProcess();
	}

	private static Map<String, Object> form(RestServer.Customer c) {
		@SuppressWarnings("unchecked")
		Map<String, Object> f = (Map<String, Object>) c.data.get("usacc.form");
		return f;
	}

	/** Steps 1 to 5 from the first one, each with what the user typed; step 3 first without the company. */
	private static Activity fillSteps(Activity step1) throws Exception {
		// Fills steps 1 to 3, passes step 4 unchanged and signs on step 5 without submitting it.
		type(step1, R.id.et_email, "li@example.com");
		type(step1, R.id.et_nickname, "lisi");
		type(step1, R.id.et_pwd, "Pass1301");
		type(step1, R.id.et_pwd_again, "Pass1301");
		Activity step2 = go(step1, R.id.btn_next);
		type(step2, R.id.et_china_surname, "李");
		type(step2, R.id.et_china_name, "四");
		type(step2, R.id.et_spell_surname, "LI");
		type(step2, R.id.et_spell_name, "SI");
		((RadioGroup) step2.findViewById(R.id.rg_sex)).check(R.id.rb_sex_female);
		type(step2, R.id.et_id_num, "110101199001011234");
		type(step2, R.id.et_address, "北京市东城区一号");
		Activity step3 = go(step2, R.id.btn_next);
		// posts counts requests to the path, so an unchanged count after a refused click shows the
		// check stopped it before sending.
		long sent3 = posts("/rest/usstock/live/applyStep3");
		AppDriver.click(step3, R.id.btn_ok);
		assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
		assertEquals(sent3, posts("/rest/usstock/live/applyStep3"));
		type(step3, R.id.et_compnay_address, "四方公司");
		Activity step4 = go(step3, R.id.btn_ok);
		Activity step5 = go(step4, R.id.btn_ok);
		type(step5, R.id.et_sign, "LI SI");
		return step5;
	}

	/** The colour of the application button's background. */
	private static int background(BusinesFragment f) {
		// Reads the top-left pixel of the bitmap background, so the cast needs a bitmap drawable.
		return ((BitmapDrawable) f.getView().findViewById(R.id.btn_openaccount).getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void eachApplicationStateShowsItsTextAndLeadsOn() throws Exception {
		RestServer.Customer c = AppDriver.customer("13913000001", "pw1301");
		MainActivity main = AppDriver.startLoggedIn("13913000001", "pw1301");
		BusinesFragment f = business(main);
		// With no status in data, the button shows the not-yet-applied state.
		state(f, "立即开户");
		int clickable = background(f);
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		Intent apply = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountApplyActivity.class.getName(), apply.getComponent().getClassName());
		// The extra key is spelled stauts, as the app reads it; -1 marks a fresh application.
		assertEquals(-1, apply.getIntExtra("stauts", 0));

		Map<String, Object> form = new HashMap<String, Object>();
		form.put("username", "lisi");
		c.data.put("usacc.form", form);
		// Status 1 with a kept form is the submitted state, and the pull queries the server again.
		c.data.put("usacc.status", 1);
		UsAccountDriver.pull(f);
		state(f, "已提交，等待审核");
		// The not-yet-applied pixel must have a lower red channel than the submitted one.
		assertTrue("立即开户 in the strong colour", Color.red(clickable) < Color.red(background(f)));
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		// In the waiting state, the button starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		c.data.put("usacc.status", 3);
		UsAccountDriver.pull(f);
		state(f, "审核已通过，立即绑定。");
		// The deposit account is DW followed by the customer's phone number.
		assertEquals("您的入金帐号为DW13913000001", UsAccountDriver.text(f, R.id.tv_statecontent_txt));
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		Intent bind = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginBrokerActivity.class.getName(), bind.getComponent().getClassName());
		// The bind screen receives the username from the kept form.
		assertEquals("lisi", bind.getStringExtra("username"));

		c.data.put("usacc.status", 4);
		// usacc.reject carries the reason, which must appear in the state text.
		c.data.put("usacc.reject", "身份证照片不清晰");
		UsAccountDriver.pull(f);
		state(f, "立即修改申请信息");
		assertTrue(UsAccountDriver.text(f, R.id.tv_statecontent_txt).contains("身份证照片不清晰"));
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		assertEquals(ApplyUsAccountActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anApplicationGoesStepByStepAndIsThenSubmitted() throws Exception {
		RestServer.Customer c = AppDriver.customer("13913000002", "pw1302");
		MainActivity main = AppDriver.startLoggedIn("13913000002", "pw1302");
		// as after a registration or a third-party login, which never write it
		PreferencesUtil.put(main, "user_mobile", "");
		// The telephone still shows with user_mobile blank, so the screen does not depend on that
		// preference.
		BusinesFragment f = business(main);
		state(f, "立即开户");
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		Activity apply = AppDriver.next(main);
		assertEquals("13913000002", field(apply, R.id.tv_telephone));

		// each step stops a harmless mistake before sending anything
		Activity step1 = go(apply, R.id.btn_next);
		type(step1, R.id.et_email, "li@example.com");
		type(step1, R.id.et_nickname, "lisi");
		type(step1, R.id.et_pwd, "Pass1301");
		type(step1, R.id.et_pwd_again, "Pass1310");
		long sent1 = posts("/rest/usstock/live/applyStep1");
		AppDriver.click(step1, R.id.btn_next);
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		// Mismatched passwords are refused with a toast, and nothing is posted for step 1.
		assertEquals(sent1, posts("/rest/usstock/live/applyStep1"));
		Activity step5 = fillSteps(step1);
		// Clears the signature, because step 5 must refuse an empty one.
		type(step5, R.id.et_sign, "");
		long sent5 = posts("/rest/usstock/live/applyStep5");
		AppDriver.click(step5, R.id.btn_ok);
		assertEquals("请签署与个人资料相同的姓名", ShadowToast.getTextOfLatestToast());
		assertEquals(sent5, posts("/rest/usstock/live/applyStep5"));
		type(step5, R.id.et_sign, "LI SI");

		Activity done = go(step5, R.id.btn_ok);
		Map<String, Object> kept = form(c);
		assertEquals("li@example.com", kept.get("emailAddress1"));
		assertEquals("李", kept.get("cn_last_name"));
		assertEquals("LI", kept.get("lastName"));
		// 0 is what the female radio button saves.
		assertEquals(0, kept.get("gender"));
		assertEquals("四方公司", kept.get("employerCompany"));
		// annualIncome was never touched, so this is the value the form sends by default.
		assertEquals("$0 - $99,999", kept.get("annualIncome"));
		assertEquals("LI SI", kept.get("ackSignedBy"));
		// Step 5 leaves status 0, and it becomes 1 only when the done screen is confirmed.
		assertEquals(0, c.data.get("usacc.status"));
		assertTrue(last("/rest/usstock/live/applyStep5").contains("\"customer_no\":\"13913000002\""));

		AppDriver.click(done, R.id.btn_ok);
		AppDriver.waitUntil("the way back", () -> shadowOf(done).peekNextStartedActivity() != null);
		Intent back = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, c.data.get("usacc.status"));
		// marketType is 2, the live market the Business tab opens on.
		assertEquals(2, BusinesFragment.marketType);
		// Another tab is shown first, so that delivering the intent as singleTask would must
		// itself bring the Business tab back.
		AppDriver.click(main, R.id.rd_choice);
		UsAccountDriver.deliver(main, back);
		state((BusinesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container), "已提交，等待审核");
	}

	@Test
	public void aReturnToAnUnfinishedApplicationFillsEachStepFromWhatWasKept() throws Exception {
		AppDriver.customer("13913000004", "pw1304");
		MainActivity main = AppDriver.startLoggedIn("13913000004", "pw1304");
		BusinesFragment f = business(main);
		state(f, "立即开户");
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		// Submits step 5 but never confirms the done screen, so the status stays at 0.
		go(fillSteps(go(AppDriver.next(main), R.id.btn_next)), R.id.btn_ok);

		// later, in a new process: the Business tab knows only what the stand-in kept
		UsAccountDriver.newProcess();
		// newProcess dropped mPersonInfo, so this pull must rebuild the state from the server
		// alone.
		UsAccountDriver.pull(f);
		state(f, "未完成，继续开户");
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		Activity step1 = go(AppDriver.next(main), R.id.btn_next);
		assertEquals("li@example.com", field(step1, R.id.et_email));
		assertEquals("lisi", field(step1, R.id.et_nickname));
		// Passwords are not refilled and must be typed again, while the other fields come back
		// from usacc.form.
		type(step1, R.id.et_pwd, "Pass1301");
		type(step1, R.id.et_pwd_again, "Pass1301");
		Activity step2 = go(step1, R.id.btn_next);
		assertEquals("李", field(step2, R.id.et_china_surname));
		assertEquals("四", field(step2, R.id.et_china_name));
		assertEquals("LI", field(step2, R.id.et_spell_surname));
		assertEquals("SI", field(step2, R.id.et_spell_name));
		assertEquals(R.id.rb_sex_female, ((RadioGroup) step2.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		Activity step3 = go(step2, R.id.btn_next);
		assertEquals("四方公司", field(step3, R.id.et_compnay_address));
		// Step 4 is passed unchanged, and step 5 gets the kept signature back.
		Activity step5 = go(go(step3, R.id.btn_ok), R.id.btn_ok);
		assertEquals("LI SI", field(step5, R.id.et_sign));
	}

	@Test
	public void theApprovedAccountIsBoundAndTheBusinessTabOpensOnTheLiveMarket() throws Exception {
		RestServer.Customer c = AppDriver.customer("13913000005", "pw1305");
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("username", "zhaoliu");
		form.put("password", "Dw130505");
		c.data.put("usacc.form", form);
		// Status 3 with a kept username and password is the approved state, waiting to be bound.
		c.data.put("usacc.status", 3);
		MainActivity main = AppDriver.startLoggedIn("13913000005", "pw1305");
		BusinesFragment f = business(main);
		state(f, "审核已通过，立即绑定。");
		f.getView().findViewById(R.id.btn_openaccount).performClick();
		Activity login = AppDriver.next(main);
		// The username is prefilled from the form, while the password must be typed.
		assertEquals("zhaoliu", field(login, R.id.et_delname));
		type(login, R.id.ed_delpwd, "Dw130505");
		((CheckBox) login.findViewById(R.id.ckb_statement)).setChecked(true);
		// The login leads back to MainActivity, which the next line checks is on the Business tab.
		MainActivity back = (MainActivity) go(login, R.id.btn_login);

		assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BusinesFragment);
		// Binding stores the live name DW plus the phone in memory, on the server and in
		// preferences, and records account type L on the server.
		assertEquals("DW13913000005", BaseInfo.usTrueEname);
		assertEquals("DW13913000005", c.data.get("usacc.trueEname"));
		assertEquals("L", c.data.get("usacc.accoType"));
		assertEquals("DW13913000005", PreferencesUtil.get(login, "usTrueEname", ""));
		assertEquals(2, BusinesFragment.marketType);
	}
}
