/*
 * Walks the account screens from the app's start under Robolectric: registration with an SMS code
 * and interests, phone-and-password login and its persistence across a relaunch, password reset,
 * QQ and WeChat sign-in through test identities, and the bundled user agreement. opened waits
 * until an activity has started another, builds that one and checks its exact class. logIn fills
 * the login fields and taps the button. Each test then checks toasts, the BaseInfo login state and
 * the stub server's customer record.
 */
package peltetix.niuniu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltetix.niuniu.AppDriver.type;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.WeixinLoginActivity;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.ForginPwdActivity;
import peltetix.niuniu.activity.login.GetRegisterCodeActivity;
import peltetix.niuniu.activity.login.GetVerificationCodeActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.login.MyInterestedActivity;
import peltetix.niuniu.activity.login.RegisterActivity;
import peltetix.niuniu.activity.login.ThirdBindPhoneActivity;
import peltetix.niuniu.activity.login.UserAgreementActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.util.PreferencesUtil;
import stubs.server.RestServer;
import stubs.server.StandIns;

/** Registration, login, password reset, QQ/WeChat sign-in and the user agreement, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity has started another, then opens it. */
	private static Activity opened(final Activity from, Class<?> expected) throws Exception {
		// Peeking leaves the intent queued, so AppDriver.next can still take it.
		AppDriver.waitUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Activity next = AppDriver.next(from);
		// An exact class match: a subclass of expected fails.
		assertEquals(expected, next.getClass());
		return next;
	}

	private static void logIn(final Activity login, String phone, String pwd) {
		type(login, R.id.et_mobile, phone);
		type(login, R.id.et_pwd, pwd);
		AppDriver.click(login, R.id.btn_login);
	}

	@Test
	public void aNewUserRegistersWithAnSmsCodeOpensBothAccountsAndSavesInterests() throws Exception {
		final String phone = "13906000001";
		// The login screen is taken as the activity the freshly started main screen opens.
		Activity login = AppDriver.next(AppDriver.start());
		AppDriver.click(login, R.id.tv_reginster);
		Activity getCode = opened(login, GetRegisterCodeActivity.class);
		// A seven-digit number is refused with a toast at once, with no wait.
		type(getCode, R.id.et_mobile, "1390600");
		AppDriver.click(getCode, R.id.btn_get_vericfication_code);
		assertEquals("手机号输入有误", toast());
		type(getCode, R.id.et_mobile, phone);
		AppDriver.click(getCode, R.id.btn_get_vericfication_code);
		final Activity register = opened(getCode, RegisterActivity.class);
		// The stub server's SMS code for the phone is read back so the test can type it.
		String code = StandIns.rest().smsCode(phone);
		// The wrong code is built to differ from the real one: 111111 if the real code is 000000,
		// else 000000.
		type(register, R.id.et_mobile_verification_code, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.et_nickname, "新人六号");
		type(register, R.id.et_pwd, "secret6");
		AppDriver.click(register, R.id.btn_complete_registration);
		// Waited for, since this refusal comes in the server's reply.
		AppDriver.waitUntil("the refusal", () -> "验证码错误".equals(toast()));
		type(register, R.id.et_mobile_verification_code, code);
		AppDriver.click(register, R.id.btn_complete_registration);
		final Activity interests = opened(register, MyInterestedActivity.class);
		// Login state is already set when the interests screen opens; ename and usEname are MN and
		// US plus the phone, e.g. MN13906000001.
		assertTrue(BaseInfo.isLogin);
		assertEquals(phone, BaseInfo.customer_no);
		assertEquals("MN" + phone, BaseInfo.ename);
		assertEquals("US" + phone, BaseInfo.usEname);
		assertEquals("新人六号", StandIns.rest().customer(phone).userName);

		final GridView grid = (GridView) interests.findViewById(R.id.gv_interested);
		// More than two children ensures that children 0 and 2 exist.
		AppDriver.waitUntil("the interests", () -> grid.getChildCount() > 2);
		grid.getChildAt(0).findViewById(R.id.cb_interested).performClick();
		grid.getChildAt(2).findViewById(R.id.cb_interested).performClick();
		AppDriver.click(interests, R.id.btn_confirm);
		AppDriver.waitUntil("the saved interests", interests::isFinishing);
		// Ticking children 0 and 2 saves ids 1 and 3, each one more than its position.
		assertEquals(new HashSet<String>(Arrays.asList("1", "3")), StandIns.rest().customer(phone).interests);
	}

	@Test
	public void aUserLogsInWithPhoneAndPasswordAndARestartStaysLoggedIn() throws Exception {
		final String phone = "13906000002";
		final RestServer.Customer c = AppDriver.customer(phone, "secret6");
		MainActivity main = AppDriver.start();
		final Activity login = AppDriver.next(main);
		// abc12 has five characters and is refused locally with the 6-to-16 length message, so no
		// wait is needed.
		logIn(login, phone, "abc12");
		assertEquals("密码必须在6~16位之间", toast());
		logIn(login, phone, "wrong66");
		// wrong66 passes the length check, so the refusal comes from the server and is waited for.
		AppDriver.waitUntil("the server's message", () -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		logIn(login, phone, "secret6");
		AppDriver.waitUntil("the login", () -> login.isFinishing() && BaseInfo.isLogin);
		// The device token reaches the server after login and must equal the one kept in
		// preferences.
		AppDriver.waitUntil("the device token", () -> c.deviceToken.length() > 0);
		assertEquals(PreferencesUtil.getPref("device_token"), c.deviceToken);

		// a new process: the launcher goes straight past the guide seen before
		AppDriver.next(AppDriver.launch());
		// BaseInfo is read again after the relaunch and must keep the phone and the server's app
		// sign.
		assertTrue(BaseInfo.isLogin);
		assertEquals(phone, BaseInfo.customer_no);
		assertEquals(c.appSign, BaseInfo.app_sign);
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
		final String phone = "13906000003";
		// Only the old password exists; the reset is checked by logging in with both the old and
		// the new one.
		AppDriver.customer(phone, "oldpwd6");
		Activity login = AppDriver.next(AppDriver.start());
		AppDriver.click(login, R.id.tv_forgetpwd);
		Activity forgot = opened(login, ForginPwdActivity.class);
		type(forgot, R.id.et_mobile, phone);
		AppDriver.click(forgot, R.id.btn_get_verification_code);
		Activity reset = opened(forgot, GetVerificationCodeActivity.class);
		type(reset, R.id.et_verification_code, StandIns.rest().smsCode(phone));
		type(reset, R.id.et_new_pwd, "newpwd6");
		type(reset, R.id.et_confirm_pwd, "newpwd7");
		AppDriver.click(reset, R.id.btn_confirm_submit);
		// Mismatched new and confirm fields are refused at once with a toast.
		assertEquals("请确认两次输入密码一致！", toast());
		type(reset, R.id.et_confirm_pwd, "newpwd6");
		AppDriver.click(reset, R.id.btn_confirm_submit);
		// A successful reset leads to a new LoginActivity.
		final Activity again = opened(reset, LoginActivity.class);
		logIn(again, phone, "oldpwd6");
		// The old password is now refused by the server.
		AppDriver.waitUntil("the refusal", () -> "密码错误".equals(toast()));
		logIn(again, phone, "newpwd6");
		AppDriver.waitUntil("the login", () -> again.isFinishing() && BaseInfo.isLogin);
	}

	@Test
	public void aNewQqUserBindsAPhoneWithAnSmsCodeAndIsLoggedIn() throws Exception {
		final String phone = "13906000004";
		// testIdentity makes the QQ sign-in answer with this openid and token in the test run.
		Tencent.testIdentity = Tencent.identity("QQOPENID6000000000000000000004", "TOKEN6", "7776000");
		final Activity login = AppDriver.next(AppDriver.start());
		AppDriver.click(login, R.id.img_qq);
		AppDriver.waitUntil("the bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The request intent is kept before opened consumes it, so the bind screen's result can be
		// handed back to the login screen later.
		Intent request = shadowOf(login).peekNextStartedActivity();
		final Activity bind = opened(login, ThirdBindPhoneActivity.class);
		// Ten digits are refused with a length toast.
		type(bind, R.id.ed_phone, "1390600000");
		AppDriver.click(bind, R.id.tx_get_valid);
		assertEquals("手机号位数有误", toast());
		type(bind, R.id.ed_phone, phone);
		AppDriver.click(bind, R.id.tx_get_valid);
		// The code is sent through the server, so the test waits until the stub holds one for this
		// phone.
		AppDriver.waitUntil("the SMS code", () -> StandIns.rest().smsCode(phone) != null);
		type(bind, R.id.ed_valid, StandIns.rest().smsCode(phone));
		AppDriver.click(bind, R.id.btn_right);
		AppDriver.waitUntil("the binding", bind::isFinishing);
		// Robolectric does not deliver activity results by itself, so the bind screen's result
		// code is passed to login by hand, with no data.
		shadowOf(login).receiveResult(request, shadowOf(bind).getResultCode(), null);
		AppDriver.waitUntil("the login", () -> login.isFinishing() && BaseInfo.isLogin && ("US" + phone).equals(BaseInfo.usEname));
		assertEquals(phone, BaseInfo.customer_no);
		assertEquals("MN" + phone, BaseInfo.ename);
		assertEquals("QQ用户", StandIns.rest().customer(phone).userName);
	}

	/** A WeChat tap on the login screen: WeChat's screen answers and closes, and the login screen resumes. */
	private static LoginActivity wechat(MainActivity main) throws Exception {
		// Built from the intent the main screen started, through a controller so it can be paused
		// while WeChat's screen is on top.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AppDriver.click(controller.get(), R.id.img_weixin);
		controller.pause();
		// The screen the WeChat tap opened must already be finishing once it has answered.
		assertTrue(AppDriver.next(controller.get()).isFinishing());
		// Resuming lets the login screen act on that answer.
		controller.resume();
		return controller.get();
	}

	@Test
	public void aNewWechatUserGoesOnToBindAPhone() throws Exception {
		// No customer is bound to this openid, so the sign-in leads to the bind screen with the
		// openid in its intent.
		WeixinLoginActivity.testIdentity = WeixinLoginActivity.identity("WXOPENID600000000000000000006", "微信七号", "1", "");
		Activity bind = opened(wechat(AppDriver.start()), ThirdBindPhoneActivity.class);
		assertEquals("WXOPENID600000000000000000006", bind.getIntent().getStringExtra("openid"));
	}

	@Test
	public void aKnownWechatUserLogsStraightIn() throws Exception {
		final String phone = "13906000005";
		RestServer.Customer c = AppDriver.customer(phone, "secret6");
		// login.third binds weixin plus the openid to this customer, so the same openid in the
		// identity below finds them.
		c.data.put("login.third", new HashSet<String>(Arrays.asList("weixin:WXOPENID600000000000000000005")));
		WeixinLoginActivity.testIdentity = WeixinLoginActivity.identity("WXOPENID600000000000000000005", "微信六号", "0", "");
		MainActivity main = AppDriver.start();
		final LoginActivity login = wechat(main);
		AppDriver.waitUntil("the login", () -> login.isFinishing() && BaseInfo.isLogin);
		assertEquals(phone, BaseInfo.customer_no);
		assertEquals(c.appSign, BaseInfo.app_sign);
		// The phone is also stored under user_mobile in preferences.
		assertEquals(phone, PreferencesUtil.get(main, "user_mobile", ""));
	}

	@Test
	public void theUserAgreementShowsTheBundledText() throws Exception {
		Activity login = AppDriver.next(AppDriver.start());
		AppDriver.click(login, R.id.tv_reginster);
		Activity getCode = opened(login, GetRegisterCodeActivity.class);
		AppDriver.click(getCode, R.id.tv_user_protocol);
		Activity agreement = opened(getCode, UserAgreementActivity.class);
		WebView page = (WebView) agreement.findViewById(R.id.wv_userprotol);
		// The agreement is loaded from the app assets as b.html, and that asset is then read
		// directly to check its text.
		assertEquals("file:///android_asset/b.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = agreement.getAssets().open("b.html")) {
			// The \A delimiter makes the Scanner return the whole stream as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
		}
		// The registration screen stays open under the agreement.
		assertFalse(getCode.isFinishing());
	}
}
