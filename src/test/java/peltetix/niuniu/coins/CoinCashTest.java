package peltetix.niuniu.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltetix.niuniu.AppDriver.click;
import static peltetix.niuniu.AppDriver.idle;
import static peltetix.niuniu.AppDriver.text;
import static peltetix.niuniu.AppDriver.waitUntil;
import static peltetix.niuniu.AppDriver.type;
import static peltetix.niuniu.AppDriver.posts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.cash.CashGuide_itemActivity;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.login.OpeningQuotationSucessfulActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.activity.me.*;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.util.ShareSNSUtil;
import stubs.server.RestServer;

/** The My tab's coin, account, cash, bank-card, invite and feedback jobs against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoinCashTest {

	private RestServer.Customer customer;

	/** A new customer logged in from the start, on the My tab. */
	private MainActivity loggedIn(String phone) throws Exception {
		customer = AppDriver.customer(phone, "pw1234");
		MainActivity main = AppDriver.startLoggedIn(phone, "pw1234");
		click(main, R.id.rd_my);
		return main;
	}

	/** Leaves the My tab and comes back, so that it asks the server again. */
	private static void reopenMy(MainActivity main) {
		click(main, R.id.rd_choice);
		click(main, R.id.rd_my);
	}

	private static View my(MainActivity main, int id) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
	}

	private static void tap(MainActivity main, int id) {
		my(main, id).performClick();
		idle();
	}

	/** Waits until from starts an activity, then opens it. */
	private static Activity opened(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(from.getClass().getSimpleName() + " to start an activity",
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return AppDriver.open(started[0]);
	}

	/** Runs the action and returns the content of the CustomDialogView it leads to. */
	private static String dialogAfter(Runnable action) {
		final Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cusdialog_content)).getText().toString();
	}

	private static int rows(Activity a, int listId) {
		return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
	}

	private static List<Object> list(RestServer.Customer c, String key) {
		Object o = c.data.get(key);
		return o == null ? new ArrayList<Object>() : new ArrayList<Object>((List<?>) o);
	}

	@Test
	public void signInGivesCoinsOnceADay() throws Exception {
		MainActivity main = loggedIn("13912000001");
		tap(main, R.id.btn_sign);
		Activity sign = opened(main);
		assertTrue(sign instanceof SignActivity);
		assertTrue(text(sign), text(sign).contains("签到成功"));
		assertEquals(1010, customer.coins, 0);

		tap(main, R.id.btn_sign);
		assertTrue(text(opened(main)).contains("已经签到"));
		assertEquals(1010, customer.coins, 0);
	}

	@Test
	public void coinsShowTheBalanceAndHistoryAndLeadToTheLotteryAndPrizes() throws Exception {
		final MainActivity main = loggedIn("13912000002");
		tap(main, R.id.btn_sign);
		opened(main);
		reopenMy(main);
		waitUntil("the balance", () -> "1,010".equals(((TextView) my(main, R.id.tv_niubi)).getText().toString()));
		tap(main, R.id.ll_niubi);
		final Activity coins = opened(main);
		waitUntil("the history", () -> rows(coins, R.id.lv_niubi) == 2);
		idle();
		assertTrue(text(coins), text(coins).contains("1010") && text(coins).contains("签到") && text(coins).contains("注册赠送"));

		click(coins, R.id.itbn_lottery);
		Activity lottery = opened(coins);
		assertEquals("1010", ((TextView) lottery.findViewById(R.id.tv_money)).getText().toString());
		((AdapterView<?>) lottery.findViewById(R.id.gv_prize)).getChildAt(0).performClick();
		Activity prize = opened(lottery);
		assertTrue(prize instanceof PrizeDetailActivity);
		click(prize, R.id.btn_draw);
		Activity win = opened(prize);
		click(win, R.id.tv_ok);
		Activity lose = opened(win);
		assertTrue(win.isFinishing() && lose instanceof LosePrizeActivity);
	}

	@Test
	public void simulatedAccountsAreAppliedForAndTheirDetailsShownAndRefreshed() throws Exception {
		final MainActivity main = loggedIn("13912000003");
		waitUntil("the overview", () -> my(main, R.id.tv_account).getVisibility() == View.VISIBLE);
		tap(main, R.id.ll_myaccount);
		Activity imitate = opened(main);
		assertTrue(imitate instanceof ImitateActivity);
		click(imitate, R.id.btn_ok);
		assertTrue(opened(imitate) instanceof OpeningQuotationSucessfulActivity);
		tap(main, R.id.ll_usamyaccount);
		final Activity usImitate = opened(main);
		click(usImitate, R.id.btn_ok);
		waitUntil("the US account", usImitate::isFinishing);
		assertEquals("US13912000003", BaseInfo.usEname);

		reopenMy(main);
		waitUntil("the overview", () -> my(main, R.id.tv_account).getVisibility() == View.GONE);
		for (int id : new int[] { R.id.ll_myaccount, R.id.ll_usamyaccount }) {
			tap(main, id);
			final AccountActivity account = (AccountActivity) opened(main);
			final SwipeRefreshLayout swipe = (SwipeRefreshLayout) account.findViewById(R.id.swipe_zhxq_container);
			waitUntil("the account figures", () -> !swipe.isRefreshing());
			String total = ((TextView) account.findViewById(R.id.tx_totoal_account)).getText().toString();
			assertFalse(total, total.matches("[￥$]0\\.00"));
			// a pull asks again
			java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			assertSame(account, f.get(swipe));
			String path = id == R.id.ll_myaccount ? "/rest/customer/stock/account/last" : "/rest/usstock/simulation/accountDetail";
			int before = posts(path);
			swipe.setRefreshing(true);
			account.onRefresh();
			waitUntil("the refresh", () -> !swipe.isRefreshing() && posts(path) > before);
		}
	}

	@Test
	public void theLiveAccountIsUnbound() throws Exception {
		MainActivity main = loggedIn("13912000004");
		// as the broker bind leaves it
		BaseInfo.usTrueEname = "DW13912000004";
		BaseInfo.accoType = "L";
		tap(main, R.id.rl_usamydelivery_true);
		Activity account = opened(main);
		click(account, R.id.btn_jiebang);
		assertEquals("", BaseInfo.usTrueEname);
		Intent back = shadowOf(account).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(R.id.rd_business, back.getIntExtra("main_activity_init_fragment", 0));
	}

	@Test
	public void aWithdrawalAndRechargesAreRecordedPendingAndListed() throws Exception {
		MainActivity main = loggedIn("13912000005");
		customer.data.put("bank.cards", new ArrayList<Object>(List.of(RestServer.obj("card_no", "6222000000005678", "openbank", "建设银行"))));
		tap(main, R.id.ll_my_recharge);
		final Activity charge = opened(main);
		assertEquals("提现", ((TextView) charge.findViewById(R.id.btn_rechorwith)).getText().toString());
		type(charge, R.id.ed_money, "100");
		assertTrue(dialogAfter(() -> click(charge, R.id.btn_rechorwith)).contains("尾号5678"));
		click(charge, R.id.btn_charge);
		for (String cash : new String[] { "200", "300.5" }) {
			type(charge, R.id.ed_money, cash);
			assertTrue(dialogAfter(() -> click(charge, R.id.btn_rechorwith)).contains("充值申请已提交"));
		}

		click(charge, R.id.tv_detail);
		final Activity ins = opened(charge);
		waitUntil("the recharges", () -> rows(ins, R.id.lv_recharge) == 2);
		idle();
		assertTrue(text(ins), text(ins).contains("300.5") && text(ins).contains("200") && text(ins).contains("充值中"));
		click(charge, R.id.btn_withdraw);
		click(charge, R.id.tv_detail);
		final Activity outs = opened(charge);
		waitUntil("the withdrawal", () -> rows(outs, R.id.lv_recharge) == 1);
		idle();
		assertTrue(text(outs), text(outs).contains("100"));
	}

	@Test
	public void anEmptyAmountIsRefusedAndNothingRecorded() throws Exception {
		MainActivity main = loggedIn("13912000006");
		customer.data.put("bank.cards", new ArrayList<Object>(List.of(RestServer.obj("card_no", "6222000000005678", "openbank", "建设银行"))));
		tap(main, R.id.ll_my_recharge);
		final Activity charge = opened(main);
		assertEquals("请输入正确的金额", dialogAfter(() -> click(charge, R.id.btn_rechorwith)));
		assertTrue(list(customer, "cash.out").isEmpty());
	}

	@Test
	public void typedBankCardsAreBoundAndListed() throws Exception {
		MainActivity main = loggedIn("13912000007");
		String[][] cards = { { "6222020000001234", "工商银行" }, { "6217000000004321", "建设银行" } };
		for (String[] card : cards) {
			tap(main, R.id.ll_mybankcard);
			Activity list = opened(main);
			click(list, R.id.btn_right);
			Activity add = opened(list);
			type(add, R.id.et_card_no, card[0]);
			type(add, R.id.et_openbank, card[1]);
			click(add, R.id.btn_next);
			final Activity confirm = opened(add);
			assertEquals("绑定成功", dialogAfter(() -> click(confirm, R.id.bn_confirmation_opening)));
		}
		tap(main, R.id.ll_mybankcard);
		final Activity list = opened(main);
		waitUntil("the cards", () -> rows(list, R.id.lv_bankinfor) == 2);
		idle();
		assertTrue(text(list), text(list).contains("工商银行 尾号1234") && text(list).contains("建设银行 尾号4321"));
	}

	@Test
	public void theInviteCodeIsShownAndShared() throws Exception {
		MainActivity main = loggedIn("13912000008");
		tap(main, R.id.ll_invite);
		final Activity invite = opened(main);
		waitUntil("the invite code", () -> "13912000008".equals(((TextView) invite.findViewById(R.id.tv_invate_yqm)).getText().toString()));
		click(invite, R.id.tv_invate_invate);
		Activity share = opened(invite);
		ShareSNSUtil.lastShare = null;
		click(share, R.id.iv_wx);
		assertTrue(ShareSNSUtil.lastShare.startsWith("wx|"));
		click(invite, R.id.tv_invate_rule);
		Activity rule = opened(invite);
		assertTrue(rule instanceof CashGuide_itemActivity);
		assertEquals(220, rule.getIntent().getIntExtra("url_no", 0));

		Activity friends = AppDriver.open(new Intent(invite, ShareFriendsActivity.class).putExtra("invate_number", "3"));
		assertEquals("3", ((TextView) friends.findViewById(R.id.tv_invate_number)).getText().toString());
		click(friends, R.id.rl_invite);
		assertTrue(opened(friends) instanceof ShareActivity);
		assertFalse(AppDriver.open(new Intent(invite, AddFriendActivity.class)).isFinishing());
	}

	@Test
	public void feedbackWithTwoPicturesIsSent() throws Exception {
		MainActivity main = loggedIn("13912000009");
		new File(BaseInfo.sdPath).mkdirs();
		tap(main, R.id.ll_advice);
		final Activity feedback = opened(main);
		for (int i = 0; i < 2; i++) {
			click(feedback, R.id.iv_addpic);
			Intent chooser = shadowOf(feedback).getNextStartedActivityForResult().intent;
			Activity choose = AppDriver.open(chooser);
			click(choose, R.id.btn_photograph);
			shadowOf(feedback).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
			Intent camera = shadowOf(feedback).getNextStartedActivityForResult().intent;
			Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.BLUE);
			shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		}
		while (shadowOf(feedback).getNextStartedActivity() != null) ;
		type(feedback, R.id.et_content, "行情刷新太慢");
		click(feedback, R.id.btn_ok);
		assertTrue(opened(feedback) instanceof MyFeedback2Activity);
		Map<?, ?> sent = (Map<?, ?>) list(customer, "feedback").get(0);
		assertEquals("行情刷新太慢", sent.get("content"));
		assertEquals(2, sent.get("images"));
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		MainActivity main = loggedIn("13912000010");
		tap(main, R.id.ll_advice);
		Activity feedback = opened(main);
		int before = posts("/rest/customer/tickling");
		click(feedback, R.id.btn_ok);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertEquals(before, posts("/rest/customer/tickling"));
	}
}
