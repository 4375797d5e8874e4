/*
 * Walks a logged-in customer through the app's US-account money screens under Robolectric and
 * checks where each one leads. Each test registers a customer with RestServer through AppDriver,
 * logs in, and moves between screens by clicking views. It then checks the address a page's
 * WebView last loaded, the intent a screen started, or the rows of a list. Lists load
 * asynchronously, so tests wait with AppDriver.waitUntil. To test a refresh, a test adds to the
 * list it already put in the customer's data and pulls the SwipeRefreshLayout to fetch it again.
 */
package peltetix.niuniu.usacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltetix.niuniu.usacc.UsAccountDriver.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.fragment.BusinesFragment;
import stubs.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class UsCashTest {

	@Before
	public void newProcess() {
		UsAccountDriver.newProcess();
	}

	/** A logged-in customer whose live account is bound, as the bind leaves the stand-in and the app. */
	private static MainActivity bound(RestServer.Customer c, String pwd) throws Exception {
		// Sets the bound state on the server side before login and in the BaseInfo statics after
		// it, so the account screens see a bound account either way.
		c.data.put("usacc.trueEname", "DW" + c.phone);
		c.data.put("usacc.accoType", "L");
		MainActivity main = AppDriver.startLoggedIn(c.phone, pwd);
		// Written after startLoggedIn so that anything login stores in these statics is replaced
		// by the bound values.
		BaseInfo.usTrueEname = "DW" + c.phone;
		BaseInfo.accoType = "L";
		return main;
	}

	/**
	 * The page must contain moneyguide_webview; the shadow then reports the URL most recently
	 * passed to the WebView.
	 */
	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.moneyguide_webview)).getLastLoadedUrl();
	}

	/**
	 * The "my" tab must be selected first so that R.id.container holds its fragment and the row
	 * with this id can be found and clicked.
	 */
	private static Activity myRow(MainActivity main, int id) throws Exception {
		AppDriver.click(main, R.id.rd_my);
		Fragment my = main.getSupportFragmentManager().findFragmentById(R.id.container);
		my.getView().findViewById(id).performClick();
		return AppDriver.next(main);
	}

	@Test
	public void fundsLeadToCashInCashOutTheGuidesAndTheHotline() throws Exception {
		AppDriver.customer("13913000011", "pw1311");
		MainActivity main = AppDriver.startLoggedIn("13913000011", "pw1311");
		Activity funds = myRow(main, R.id.rl_usamydeliverydetail_true);

		// clicked returns the same activity, so AppDriver.next can read the screen that the click
		// started.
		Activity in = AppDriver.next(clicked(funds, R.id.InCash));
		assertEquals("https://apps.drivewealth.com/funding?lang=zh_CN&cnty=CHN&f=site",
				shadowOf((WebView) in.findViewById(R.id.inmoney_webview)).getLastLoadedUrl());
		Activity out = AppDriver.next(clicked(funds, R.id.OutCash));
		Activity form = AppDriver.next(clicked(out, R.id.Download_Blank));
		assertEquals(BaseInfo.url + "/article/160", loaded(form));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_save).getVisibility());
		AppDriver.click(form, R.id.btn_save);
		// The save is asynchronous; peekNextStartedActivity waits without consuming the intent, so
		// getNextStartedActivity below still returns it.
		AppDriver.waitUntil("the form's file", () -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		// Reads the file at the intent's path to show the PDF was actually written to disk.
		assertTrue(new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()), StandardCharsets.US_ASCII)
				.contains("Stand-in document yhhc.pdf"));
		assertEquals(BaseInfo.url + "/article/141", loaded(AppDriver.next(clicked(funds, R.id.InjectionAndPolicy))));
		Activity banks = AppDriver.next(clicked(funds, R.id.RemittanceGuide));
		assertEquals("https://apps.drivewealth.com/funding/service/bank_icbc",
				loaded(AppDriver.next(clicked(banks, R.id.GongShang))));
		// Dialing starts its intent directly from the funds screen, so that intent is read from
		// funds rather than through AppDriver.next.
		Intent call = shadowOf(clicked(funds, R.id.tv_telphonea)).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertTrue(call.getData().toString().startsWith("tel:"));
	}

	private static Activity clicked(Activity a, int id) {
		AppDriver.click(a, id);
		return a;
	}

	@Test
	public void theCashLogIsListedFromTheBusinessMenuAndPulledAgain() throws Exception {
		RestServer.Customer c = AppDriver.customer("13913000012", "pw1312");
		List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();
		// A single 1500.0 amount is expected to appear in the list as "$1500.00", with a dollar
		// sign and two decimals.
		log.add(RestServer.obj("busi_type", "入金", "amount", 1500.0, "tran_time", "2024-03-01 10:00", "tran_status", "已完成"));
		c.data.put("usacc.cashLog", log);
		MainActivity main = bound(c, "pw1312");
		BusinesFragment f = business(main);
		// The right-hand button opens a popup menu, and the fund-management entry is clicked
		// inside the latest popup window.
		f.getView().findViewById(R.id.btn_bus_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_fund_manage)
				.performClick();
		Activity cash = AppDriver.next(main);
		ListView list = (ListView) cash.findViewById(R.id.lv_record);
		AppDriver.waitUntil("the cash log", () -> UsAccountDriver.rows(list).contains("$1500.00"));

		// Inserting at index 0 of the same list the customer data holds lets the pull below fetch
		// the new record.
		log.add(0, RestServer.obj("busi_type", "出金", "amount", 200.0, "tran_time", "2024-03-05 09:30", "tran_status", "处理中"));
		UsAccountDriver.pull((SwipeRefreshLayout) cash.findViewById(R.id.swipe_cx_container));
		AppDriver.waitUntil("the new record", () -> UsAccountDriver.rows(list).contains("处理中"));
	}

	@Test
	public void statementsAreListedPulledAgainAndDownloadedByFileKey() throws Exception {
		RestServer.Customer c = AppDriver.customer("13913000013", "pw1313");
		List<Map<String, Object>> st = new ArrayList<Map<String, Object>>();
		st.add(RestServer.obj("type", "01", "displayName", "2024年2月账单", "fileKey", "st202402"));
		// Only the type "01" entry is expected on the bill screen, which is why the wait below
		// looks for one row and not two.
		st.add(RestServer.obj("type", "02", "displayName", "交易确认0301", "fileKey", "tc20240301"));
		c.data.put("usacc.statements", st);
		MainActivity main = bound(c, "pw1313");
		Activity kinds = myRow(main, R.id.DriveWealthstatement);
		Activity bills = AppDriver.next(clicked(kinds, R.id.bill));
		ListView list = (ListView) bills.findViewById(R.id.lv_record1);
		AppDriver.waitUntil("the statements", () -> list.getCount() == 1);
		assertTrue(UsAccountDriver.rows(list).contains("2024年2月账单"));

		// A second type "01" statement should raise the bill list to two rows after the pull.
		st.add(RestServer.obj("type", "01", "displayName", "2024年3月账单", "fileKey", "st202403"));
		UsAccountDriver.pull((SwipeRefreshLayout) bills.findViewById(R.id.swipe_bb_container));
		AppDriver.waitUntil("the new statement", () -> list.getCount() == 2);

		// getView builds a fresh row for position 1, the newly added statement, and its download
		// button is clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.downloadstatement).performClick();
		AppDriver.waitUntil("the statement's file", () -> shadowOf(bills).peekNextStartedActivity() != null);
		Intent view = shadowOf(bills).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		File file = new File(view.getData().getPath());
		// The downloaded file is named after the statement's fileKey plus ".pdf".
		assertEquals("st202403.pdf", file.getName());
		// Decoded as UTF-8 because the expected text is Chinese.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("2024年3月账单"));
	}

	@Test
	public void guideAndLegalPagesLoadTheirAddresses() throws Exception {
		AppDriver.customer("13913000014", "pw1314");
		MainActivity main = AppDriver.startLoggedIn("13913000014", "pw1314");
		BusinesFragment f = business(main);
		f.getView().findViewById(R.id.tv_USStock_strenth).performClick();
		Activity strengths = AppDriver.next(main);
		Activity faq = AppDriver.next(clicked(strengths, R.id.strenth5));
		assertEquals(BaseInfo.url + "/article/192", loaded(faq));
		assertTrue(AppDriver.text(faq).contains("美股相关问题"));

		// Start trade opens a login screen that links to an external terms page and to an article
		// on BaseInfo.url.
		f.getView().findViewById(R.id.btn_starttrade).performClick();
		Activity login = AppDriver.next(main);
		assertEquals("https://drivewealth.com/terms-of-use", loaded(AppDriver.next(clicked(login, R.id.tv_useClause))));
		assertEquals(BaseInfo.url + "/article/143", loaded(AppDriver.next(clicked(login, R.id.tv_etf))));

		Activity invite = myRow(main, R.id.ll_invite);
		assertEquals(BaseInfo.url + "/article/220", loaded(AppDriver.next(clicked(invite, R.id.tv_invate_rule))));
	}
}
