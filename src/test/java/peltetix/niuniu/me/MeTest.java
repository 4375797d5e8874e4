/*
 * Robolectric tests of the My tab and the screens behind it: login state, personal info edits, the
 * head picture, messages and trade notices, push notifications, and settings with password change
 * and logout. The openNext helper opens started activities and keeps their controllers, so a
 * screen can be paused and resumed later as on a return. giveBack hands a finished screen's result
 * to the one that started it. Most checks compare the views with the server's customer record,
 * such as its name, image, read set or device token, and AppDriver.waitUntil polls for
 * asynchronous replies.
 */
package peltetix.niuniu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltetix.niuniu.AppDriver.type;
import static peltetix.niuniu.AppDriver.posts;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.main.GuideActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.activity.me.BigPhotoActivity;
import peltetix.niuniu.activity.me.BusinessNoticeActivity;
import peltetix.niuniu.activity.me.MessageDetailActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.fragment.MyFragment;
import peltetix.niuniu.service.MyPushIntentService;
import peltetix.niuniu.util.Md5Encrypt;
import stubs.server.MeApi;
import stubs.server.FindApi;
import stubs.server.RestServer;
import stubs.server.TradeApi;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/** The My tab, opened once and resumed again as on a return to the main window. */
	private static MyFragment my(MainActivity main) {
		// If another fragment fills the container, the tab is clicked. If My already shows, the
		// activity is paused and resumed as on a return, so the fragment loads its data again.
		if (!(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyFragment)) {
			AppDriver.click(main, R.id.rd_my);
		} else {
			android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
			i.callActivityOnPause(main);
			i.callActivityOnResume(main);
			AppDriver.idle();
		}
		return (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The text of the view id in row i of the list. */
	private static String row(ListView list, int i, int id) {
		// Builds a fresh row view from the adapter instead of reading a row on screen. Returns an
		// empty string when there is no adapter or fewer than i + 1 rows, so a waitUntil on it
		// keeps polling instead of throwing.
		return list.getAdapter() == null || list.getAdapter().getCount() <= i ? ""
				: ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** A restart of the app: the launcher, which passes the guide already seen, then the main window. */
	private static MainActivity restart() throws Exception {
		// On a restart the launcher may open the main window itself. Otherwise AppDriver.next
		// follows the intent the launcher started.
		Activity launcher = AppDriver.launch();
		return (MainActivity) (launcher instanceof MainActivity ? launcher : AppDriver.next(launcher));
	}

	private static View v(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the shown view whose text is label (a button bound by android:onClick, without an id). */
	private static boolean tapText(View v, String label) {
		// A depth-first search from v. The first TextView whose text equals label is clicked, and
		// the search stops there. Returns false when nothing matches.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			v.performClick();
			AppDriver.idle();
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (tapText(((android.view.ViewGroup) v).getChildAt(i), label)) return true;
			}
		}
		return false;
	}

	/** Opens the activity that from started last, keeping its controller (to pause and resume it on a return). */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> openNext(Activity from) throws Exception {
		// The intent's component class is loaded by name and built with that same intent, so its
		// extras reach the new activity. setup takes the activity through to resumed.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		AppDriver.idle();
		return c;
	}

	/** Hands the finished activity's result back to the one that started it for a result. */
	private static void giveBack(Activity to, Activity finished) {
		// The finished activity's own intent is passed as the request, so Robolectric can match it
		// to the request code it was started with.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppDriver.idle();
	}

	private static void returnTo(ActivityController<Activity> c) {
		// A pause followed by a resume mimics coming back to the screen from another one.
		c.pause().resume();
		AppDriver.idle();
	}

	private static boolean bell(MyFragment my, int drawable) {
		// Compares constant states, which two loads of the same drawable resource share. The
		// result is true when the bell button's left drawable comes from that resource.
		return ((TextView) v(my, R.id.btn_left)).getCompoundDrawables()[0].getConstantState()
				== my.getResources().getDrawable(drawable).getConstantState();
	}

	@Test
	public void myTabShowsTheLoginButtonLoggedOutAndTheOverviewLoggedIn() throws Exception {
		// An ename, one follower and one trade notice are set up, so the logged-in overview has a
		// fan count of 1 and an unread bell to show.
		RestServer.Customer c = AppDriver.customer("13901100001", "secret1");
		c.ename = "MN13901100001";
		RestServer.Customer fan = AppDriver.customer("13901100002", "secret2");
		FindApi.follows(fan).add(c.phone);
		MeApi.tradeNotice(c, "买入成交", "平安银行 100股 成交", "1");
		final MainActivity main = AppDriver.start();
		// Discards the login screen that the first start queues.
		shadowOf(main).getNextStartedActivity();
		MyFragment my = my(main);
		assertEquals(View.VISIBLE, v(my, R.id.rl_unlogin).getVisibility());
		assertEquals(View.GONE, v(my, R.id.rl_login).getVisibility());
		v(my, R.id.btn_login).performClick();
		final Activity login = AppDriver.next(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.et_mobile, c.phone);
		type(login, R.id.et_pwd, "secret1");
		AppDriver.click(login, R.id.btn_login);
		// Waits for both the login screen to finish and BaseInfo.isLogin to be set, since either
		// one alone could come first.
		AppDriver.waitUntil("the login", () -> login.isFinishing() && BaseInfo.isLogin);

		final MyFragment in = my(main);
		AppDriver.waitUntil("the overview", () -> "user0001".equals(((TextView) v(in, R.id.tx_title)).getText().toString())
				&& "1".equals(((TextView) v(in, R.id.tv_fans)).getText().toString()) && bell(in, R.drawable.iv_smallbell1));
		assertEquals("1000000.00", ((TextView) v(in, R.id.tv_acountmoney)).getText().toString());
		assertEquals("0.0%", ((TextView) v(in, R.id.tv_yield_num)).getText().toString());
		assertEquals("0", ((TextView) v(in, R.id.tv_concern)).getText().toString());
		assertEquals("立即签到", ((TextView) v(in, R.id.btn_sign)).getText().toString());
		assertEquals(View.VISIBLE, v(in, R.id.rl_mydelivery).getVisibility());
		assertEquals(View.GONE, v(in, R.id.rl_usamydelivery).getVisibility());

		// pull down: the overview is asked again and shows the new name
		c.userName = "新名";
		// The name is changed on the server only, so it can show on screen only after a new
		// /rest/app/home post.
		int homes = posts("/rest/app/home");
		pull(in);
		AppDriver.waitUntil("the refresh", () -> posts("/rest/app/home") > homes
				&& "新名".equals(((TextView) v(in, R.id.tx_title)).getText().toString()));

		// the coin balance (/rest/vgold/query)
		AppDriver.waitUntil("the coin balance", () -> "1,000".equals(((TextView) v(in, R.id.tv_niubi)).getText().toString()));

		// a quick tab switch: the message count's reply (an unread notice) comes after the My tab is gone
		AppDriver.click(main, R.id.rd_choice);
		// total_msg is cleared, and then My is shown and left straight away. The wait shows the
		// count's reply is still stored in BaseInfo after the fragment has gone.
		BaseInfo.total_msg = "";
		main.findViewById(R.id.rd_my).performClick();
		main.findViewById(R.id.rd_choice).performClick();
		AppDriver.waitUntil("the count's reply", () -> !BaseInfo.total_msg.isEmpty());
	}

	private static void pull(MyFragment my) {
		// Presses at y 10, moves down in 20-pixel steps through y 2990 (150 moves), and releases
		// at 3000. Every event carries the same timestamp.
		View damp = v(my, R.id.dpv_me);
		long t = android.os.SystemClock.uptimeMillis();
		damp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y < 3000; y += 20) {
			damp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		damp.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 3000, 0));
		AppDriver.idle();
	}

	@Test
	public void theDriveWealthRowFollowsTheLiveAccountName() throws Exception {
		AppDriver.customer("13901100011", "secret1");
		MainActivity main = AppDriver.startLoggedIn("13901100011", "secret1");
		// Sets BaseInfo.usTrueEname directly. The my helper then resumes the fragment, which shows
		// the statement row only for a non-empty value.
		BaseInfo.usTrueEname = "";
		assertEquals(View.GONE, v(my(main), R.id.DriveWealthstatement).getVisibility());
		BaseInfo.usTrueEname = "80012345";
		assertEquals(View.VISIBLE, v(my(main), R.id.DriveWealthstatement).getVisibility());
	}

	@Test
	public void personalInfoEditsAreShownAfterAReturnAndAfterARestart() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13901100021", "secret1");
		MainActivity main = AppDriver.startLoggedIn(c.phone, "secret1");
		v(my(main), R.id.cpg_head).performClick();
		// The controller is kept so the info screen can be resumed later, as on a return.
		ActivityController<Activity> info = openNext(main);
		final Activity pi = info.get();

		AppDriver.click(pi, R.id.ll_changename);
		final Activity name = openNext(pi).get();
		// An empty name is refused with a toast, and the screen stays open for a second try.
		type(name, R.id.et_name, "");
		AppDriver.click(name, R.id.btn_right);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(name, R.id.et_name, "小牛");
		AppDriver.click(name, R.id.btn_right);
		AppDriver.waitUntil("the new name", name::isFinishing);

		AppDriver.click(pi, R.id.ll_setsex);
		final Activity sex = openNext(pi).get();
		AppDriver.click(sex, R.id.v_man);
		AppDriver.click(sex, R.id.btn_right);
		AppDriver.waitUntil("the sex", sex::isFinishing);

		AppDriver.click(pi, R.id.ll_intro);
		final Activity intro = openNext(pi).get();
		type(intro, R.id.et_remark, "长线价值投资");
		AppDriver.click(intro, R.id.btn_right);
		AppDriver.waitUntil("the intro", intro::isFinishing);

		AppDriver.click(pi, R.id.ll_interest);
		final Activity interests = openNext(pi).get();
		AppDriver.waitUntil("the interests", () -> ((android.widget.GridView) interests.findViewById(R.id.gv_interested)).getCount() > 2);
		// By the time the interest list has loaded, the server record already holds the new name
		// and sex "1". The info screen shows that sex as 男.
		assertEquals("小牛", c.userName);
		assertEquals("1", c.sex);

		// Resuming the info screen makes it reload, and it shows all three edits.
		returnTo(info);
		AppDriver.waitUntil("the edits", () -> "小牛".equals(text(pi, R.id.tv_name)) && "男".equals(text(pi, R.id.tv_sex))
				&& "长线价值投资".equals(text(pi, R.id.tv_intro)));

		// a restart keeps the name and sex the app stores
		MainActivity again = restart();
		// The login survives the restart.
		assertTrue(BaseInfo.isLogin);
		v(my(again), R.id.cpg_head).performClick();
		final Activity pi2 = openNext(again).get();
		AppDriver.waitUntil("the stored edits", () -> "小牛".equals(text(pi2, R.id.tv_name)) && "男".equals(text(pi2, R.id.tv_sex)));
	}

	/** The colour at the middle of the picture the view shows; 0 for another kind of drawable. */
	private static int centre(ImageView v) {
		// Samples the centre pixel, which rounded corners leave unchanged. A 200 by 200 picture is
		// read at (100, 100).
		if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the head is drawn rounded: real pixels
	public void aPictureFromTheGalleryIsUploadedAsTheHeadAndViewedLarge() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13901100031", "secret1"); // the servers first: BaseInfo reads their setting
		// imgPath points into a fresh temporary directory, so the picture files this test writes
		// go into an empty place.
		BaseInfo.imgPath = Files.createTempDirectory("img").toString() + File.separator;
		MainActivity main = AppDriver.startLoggedIn(c.phone, "secret1");
		v(my(main), R.id.cpg_head).performClick();
		final Activity pi = openNext(main).get();

		AppDriver.click(pi, R.id.ll_headphoto);
		// The choice screen finishes with a result. That result is handed back to the info screen,
		// which then asks for a picture with ACTION_GET_CONTENT.
		Activity choice = openNext(pi).get();
		AppDriver.click(choice, R.id.btn_photo);
		giveBack(pi, choice);
		Intent gallery = shadowOf(pi).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A content uri answers the gallery request, and the screen then starts a crop with it.
		shadowOf(pi).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(pi).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 200 by 200 bitmap filled with one colour under "data". Any
		// head image drawn from it therefore has that colour at its centre.
		Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff3366cc);
		shadowOf(pi).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		// The upload counts as done when the server image is set and BaseInfo.image holds the same
		// value.
		AppDriver.waitUntil("the upload", () -> !c.image.isEmpty() && c.image.equals(BaseInfo.image));
		// The head view's tag holds the uploaded image value.
		assertEquals(c.image, pi.findViewById(R.id.riv_head).getTag());
		final ImageView head = (ImageView) v(my(main), R.id.cpg_head);
		AppDriver.waitUntil("the uploaded picture as head", () -> centre(head) == 0xff3366cc);

		AppDriver.click(pi, R.id.ll_headphoto);
		// On the second pass the photo is viewed instead of picked. The large-photo screen has a
		// drawable, and tapping ll_dialog closes it.
		choice = openNext(pi).get();
		AppDriver.click(choice, R.id.btn_photocheck);
		giveBack(pi, choice);
		Activity big = openNext(pi).get();
		assertTrue(big instanceof BigPhotoActivity);
		assertNotNull(((ImageView) big.findViewById(R.id.iv_photo)).getDrawable());
		AppDriver.click(big, R.id.ll_dialog);
		assertTrue(big.isFinishing());
	}

	@Test
	public void theBellLeadsToSystemMessagesMarkedReadAndToTradeNotices() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13901100041", "secret1");
		MeApi.tradeNotice(c, "卖出成交", "万科A 200股 成交", "2");
		// publish returns the message id as a string. The wait below expects the list to hold as
		// many messages as that id's number.
		final String id = MeApi.publish("牛市活动", "<p>本周活动。</p>");
		MainActivity main = AppDriver.startLoggedIn(c.phone, "secret1");
		final MyFragment my = my(main);
		AppDriver.waitUntil("the unread dot", () -> bell(my, R.drawable.iv_smallbell1));
		v(my, R.id.btn_left).performClick();
		Activity notice = openNext(main).get();

		AppDriver.click(notice, R.id.ll_sys_notice);
		final ActivityController<Activity> sysC = openNext(notice);
		final ListView list = (ListView) sysC.get().findViewById(R.id.lv_info);
		AppDriver.waitUntil("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == Integer.parseInt(id));
		// Before the message is read, its title is drawn in 0xff333333. After it is read, the wait
		// below expects 0xff999999.
		assertEquals(0xff333333, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getCurrentTextColor());
		// performItemClick is passed a null view, so it runs only the list's item click listener.
		list.performItemClick(null, 0, 0);
		final Activity detail = openNext(sysC.get()).get();
		// The detail title shows, and the server's "me.read" set gains the message id.
		AppDriver.waitUntil("the message read", () -> "牛市活动".equals(text(detail, R.id.tv_message_title))
				&& ((java.util.Set<?>) c.data.get("me.read")).contains(id));
		AppDriver.click(detail, R.id.btn_left);
		giveBack(sysC.get(), detail);
		AppDriver.waitUntil("the list again", () -> list.getAdapter().getCount() == Integer.parseInt(id) && 0xff999999 == ((TextView) list.getAdapter()
				.getView(0, null, list).findViewById(R.id.tv_title)).getCurrentTextColor());

		AppDriver.click(notice, R.id.ll_business_notice);
		final Activity trade = openNext(notice).get();
		final ListView notices = (ListView) trade.findViewById(R.id.list_business);
		// Opening the trade notice list sets the first notice's read_status to "1" on the server.
		AppDriver.waitUntil("the trade notices", () -> "万科A 200股 成交".equals(row(notices, 0, R.id.tv_buymsg))
				&& "1".equals(MeApiState.firstNotice(c, "read_status")));
	}

	/** What the stand-in keeps of a customer's trade notices. */
	static class MeApiState {
		@SuppressWarnings("unchecked")
		static Object firstNotice(RestServer.Customer c, String key) {
			// Casts "me.notices" to a list of maps and reads key from the first one. It throws if
			// the customer has no notices.
			return ((java.util.List<java.util.Map<String, Object>>) c.data.get("me.notices")).get(0).get(key);
		}
	}

	/** Runs the push service for each message that the push SDK stand-in handed over, as the system would. */
	private static void receivePushes() {
		Intent intent;
		// Takes every queued service start, checks that each one targets MyPushIntentService, and
		// runs its handler synchronously. The loop ends when the queue is empty.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(MyPushIntentService.class.getName(), intent.getComponent().getClassName());
			Robolectric.buildIntentService(MyPushIntentService.class, intent).create().handleIntent();
		}
	}

	private static Notification notification(String id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The id string is parsed to the numeric id the notification was posted with.
		return shadowOf(nm).getNotification(Integer.parseInt(id));
	}

	private static Intent tap(Notification n) {
		// Returns the intent saved inside the notification's PendingIntent, which is what a tap
		// would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aPushShowsANotificationWhoseTapOpensTheScreenItNames() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13901100051", "secret1");
		AppDriver.startLoggedIn(c.phone, "secret1");
		// The device token must be on the server before any push can reach the device.
		AppDriver.waitUntil("the device token saved", () -> !c.deviceToken.isEmpty());

		// a filled order makes a trade notice, pushed to the device
		assertNull(TradeApi.place(TradeApi.account(c, "A"), "600519", "1", 1, 1, 0, 100));
		receivePushes();
		// The trade notice's notification is posted under id 0.
		Notification n = notification("0");
		assertEquals("买入成交", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("贵州茅台 100股 成交", n.extras.getString(Notification.EXTRA_TEXT));
		final Activity trade = AppDriver.open(tap(n));
		assertTrue(trade instanceof BusinessNoticeActivity);
		final ListView notices = (ListView) trade.findViewById(R.id.list_business);
		AppDriver.waitUntil("the trade notice", () -> "贵州茅台 100股 成交".equals(row(notices, 0, R.id.tv_buymsg)));

		// two system messages: each tap opens its own
		String first = MeApi.publish("新版本上线", "<p>新版本已上线。</p>");
		String second = MeApi.publish("行情提示", "<p>今日收盘提示。</p>");
		receivePushes();
		final Activity d1 = AppDriver.open(tap(notification(first)));
		final Activity d2 = AppDriver.open(tap(notification(second)));
		assertTrue(d1 instanceof MessageDetailActivity);
		AppDriver.waitUntil("each message", () -> "新版本上线".equals(text(d1, R.id.tv_message_title))
				&& "行情提示".equals(text(d2, R.id.tv_message_title)));

		// A raw push with type "2", a url and an arctile_id of "7". Its notification is posted
		// under id 7, and its tap opens the url with ACTION_VIEW.
		PushAgent.deliver(c.deviceToken, "{\"body\":{\"title\":\"活动\",\"text\":\"详情\"},\"extra\":{\"type\":\"2\",\"url\":\"http://127.0.0.1/a\",\"arctile_id\":\"7\"}}");
		receivePushes();
		assertEquals(Intent.ACTION_VIEW, tap(notification("7")).getAction());
		assertEquals("http://127.0.0.1/a", tap(notification("7")).getDataString());
	}

	@Test
	public void settingsChangeThePasswordAndLogoutReturnsLoggedOut() throws Exception {
		final RestServer.Customer c = AppDriver.customer("13901100061", "secret1");
		final MainActivity main = AppDriver.startLoggedIn(c.phone, "secret1");
		AppDriver.waitUntil("the device token saved", () -> !c.deviceToken.isEmpty());
		v(my(main), R.id.btn_right).performClick();
		Activity setting = openNext(main).get();
		// The version label begins with "v".
		assertTrue(text(setting, R.id.tx_version).startsWith("v"));

		AppDriver.click(setting, R.id.ll_about);
		Activity about = openNext(setting).get();
		AppDriver.click(about, R.id.ll_check_version);
		AppDriver.waitUntil("the version check", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// the rating link on a device without an app store leaves the About screen open
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppDriver.click(about, R.id.ll_toscore);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		AppDriver.click(about, R.id.ll_welcome);
		// The welcome row opens the guide again.
		Activity guide = openNext(about).get();
		assertTrue(guide instanceof GuideActivity);
		AppDriver.click(setting, R.id.ll_user_agreement);
		assertNotNull(openNext(setting).get());

		AppDriver.click(setting, R.id.ll_security);
		final Activity security = openNext(setting).get();
		assertEquals(c.phone, text(security, R.id.tx_phone));
		AppDriver.click(security, R.id.ll_addemail);
		final Activity email = openNext(security).get();
		// An address without @ is refused with a toast, and the screen stays open.
		type(email, R.id.ed_mail, "niu.example.com");
		AppDriver.click(email, R.id.btn_save);
		assertEquals("Email地址不合法", ShadowToast.getTextOfLatestToast());
		type(email, R.id.ed_mail, "niu@example.com");
		AppDriver.click(email, R.id.btn_save);
		AppDriver.waitUntil("the email", () -> email.isFinishing() && "niu@example.com".equals(c.email));

		AppDriver.click(security, R.id.ll_settingpwd);
		final Activity pwd = openNext(security).get();
		type(pwd, R.id.et_oldPsw, "wrong1");
		type(pwd, R.id.et_newPsw, "secret9");
		type(pwd, R.id.et_checkPsw, "secret9");
		// The confirm button has no id, so it is found by its label.
		tapText(pwd.getWindow().getDecorView(), "确认修改");
		AppDriver.waitUntil("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(pwd, R.id.et_oldPsw, "secret1");
		tapText(pwd.getWindow().getDecorView(), "确认修改");
		// The server stores the MD5 of the new password, compared without regard to case.
		AppDriver.waitUntil("the change", () -> pwd.isFinishing() && c.pwd.equalsIgnoreCase(Md5Encrypt.md5("secret9")));

		// Exit clears the server's device token. The security and settings screens finish, while
		// the main window stays open.
		AppDriver.click(security, R.id.ll_exit);
		AppDriver.waitUntil("the logout", () -> c.deviceToken.isEmpty());
		assertTrue(!BaseInfo.isLogin && security.isFinishing() && setting.isFinishing() && !main.isFinishing());
		// a restart after the logout: no guide, no login screen, logged out
		MainActivity again = restart();
		// No started activity after the restart means neither the guide nor the login screen was
		// opened.
		assertNull(shadowOf(again).getNextStartedActivity());
		MyFragment my = my(again);
		assertEquals(View.VISIBLE, v(my, R.id.rl_unlogin).getVisibility());

		v(my, R.id.btn_login).performClick();
		final Activity login = AppDriver.next(again);
		type(login, R.id.et_mobile, c.phone);
		type(login, R.id.et_pwd, "secret1");
		AppDriver.click(login, R.id.btn_login);
		// The old password is now refused, and the new one then logs in.
		AppDriver.waitUntil("the old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_pwd, "secret9");
		AppDriver.click(login, R.id.btn_login);
		AppDriver.waitUntil("the login", () -> login.isFinishing() && BaseInfo.isLogin);
	}
}
