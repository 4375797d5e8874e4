/*
 * Drives the news features under Robolectric against the REST server from StandIns. The path runs
 * from MainActivity's Find tab to article pages, comments, sharing, favourites and the
 * saved-articles list. Tests start the app with AppDriver, tap rows and buttons, then poll with
 * waitUntil until the list, the page calls or the server's state show the result. RecordingWebView
 * is the WebView shadow and gathers every loaded URL into a static list, where the calls the app
 * makes into the article page can be read; clear() empties it before each test. Server-side state,
 * such as a customer's favourites, is read back through RestServer.Customer data.
 */
package peltetix.niuniu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltetix.niuniu.AppDriver.posts;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.CommentActivity;
import peltetix.niuniu.activity.find.InformationDetailsActivity;
import peltetix.niuniu.activity.find.NewsListActivity;
import peltetix.niuniu.activity.find.StockSsonActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.activity.me.NewsCollectActivity;
import peltetix.niuniu.activity.me.ShareActivity;
import peltetix.niuniu.fragment.FindFragment;
import peltetix.niuniu.util.ShareSNSUtil;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.ImgScroll;
import peltetix.niuniu.view.RefreshLayout;
import stubs.server.RestServer;
import stubs.server.StandIns;

/** The news jobs from the app's start against the REST stand-in (NewsApi). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsTest.RecordingWebView.class)
public class NewsTest {

	/** Keeps every URL a WebView is told to load, so the page's JS calls can be read. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so it collects loads from every WebView. It must be cleared before each test, or
		 * waitJs could match an earlier test's calls.
		 */
		static final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			// Keeps ShadowWebView's own record, which loaded() reads through getLastLoadedUrl.
			super.loadUrl(url);
		}
	}

	@Before
	public void clear() {
		RecordingWebView.loaded.clear();
	}

	// ---- helpers

	private static int rows(ListView lv) {
		// Counts only data rows. For example, ten articles plus one footer give an adapter count
		// of 11 and a result of 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static FindFragment findTab(MainActivity main) {
		AppDriver.click(main, R.id.rd_find);
		// The tab click swaps the fragment shown in the container, so it is looked up after the
		// click.
		return (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static ListView hotList(FindFragment find) {
		final ListView lv = (ListView) find.getView().findViewById(R.id.lv_daily_news);
		// Ten rows means the first page of hot news has arrived.
		AppDriver.waitUntil("the hot news", () -> rows(lv) >= 10);
		return lv;
	}

	/** Taps the row of the list and opens what it starts. */
	private static Activity tapRow(Activity from, ListView lv, int position) throws Exception {
		// Passes no view and id 0, so the list's listener must act on the position alone.
		lv.performItemClick(null, position, 0);
		return AppDriver.next(from);
	}

	/** Lets the article page finish loading, as the WebView reports it. */
	private static InformationDetailsActivity loaded(Activity detail) {
		WebView web = (WebView) detail.findViewById(R.id.wb_information_details);
		// Robolectric's WebView loads nothing and never finishes a page, so onPageFinished is
		// called by hand with the last loaded URL. The activity only starts filling the page after
		// this.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return (InformationDetailsActivity) detail;
	}

	private static void waitJs(final String part) {
		// The page calls follow network replies, so they are polled for instead of read once.
		AppDriver.waitUntil("the page call " + part, () -> js().contains(part));
	}

	private static String js() {
		return String.join("\n", RecordingWebView.loaded);
	}

	private static boolean shows(View v, int drawable) {
		// Drawables from the same resource share one ConstantState, so equal states tell which
		// icon is set as the background.
		return v.getBackground().getConstantState() == v.getResources().getDrawable(drawable).getConstantState();
	}

	@SuppressWarnings("unchecked")
	private static List<String> favourites(RestServer.Customer c) {
		List<String> l = (List<String>) c.data.get("news.favorites");
		// A customer who never saved an article has no entry, and gets an empty list so callers
		// can use size and isEmpty.
		return l == null ? new ArrayList<String>() : l;
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string unless the latest dialog is a showing CustomDialogView, so
		// waiting for a non-empty result waits for that dialog.
		return d instanceof CustomDialogView && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_cusdialog_content)).getText().toString() : "";
	}

	/** Posts to the REST stand-in as another client would. */
	private static void post(String path, String json) throws Exception {
		// Talks to the server directly, outside the app, to set up state before the app reads it.
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(StandIns.rest().getUrl() + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(json.getBytes("UTF-8"));
		// Any non-200 reply fails here, at the setup step.
		assertEquals(200, conn.getResponseCode());
		conn.getInputStream().close();
	}



	// ---- jobs

	@Test
	public void findTabShowsTheAdCarouselThePagedHotNewsAndFourShortcuts() throws Exception {
		MainActivity main = AppDriver.start();
		FindFragment find = findTab(main);
		final ListView lv = hotList(find);
		assertEquals(10, rows(lv));
		// Lets the rows bind their views before the screen text is read.
		AppDriver.idle();
		assertTrue(AppDriver.text(main), AppDriver.text(main).contains("热门资讯第1篇"));
		// Row pictures load asynchronously, so the tenth visible row is polled until its image is
		// set.
		AppDriver.waitUntil("the row pictures", () -> ((ImageView) lv.getChildAt(9).findViewById(R.id.iv_news)).getDrawable() != null);

		// three ads, padded to five, each picture loaded from its URL; the carousel moves on by itself
		final ImgScroll pager = (ImgScroll) find.getView().findViewById(R.id.myvp);
		assertEquals(5, find.listViews.size());
		// The indicator has one dot per real ad, so it shows three while the pager holds five
		// views.
		assertEquals(3, ((LinearLayout) find.getView().findViewById(R.id.vb)).getChildCount());
		AppDriver.waitUntil("the ad pictures", () -> ((ImageView) find.listViews.get(1)).getDrawable() != null
				&& ((ImageView) find.listViews.get(3)).getDrawable() != null);
		int shown = pager.getCurrentItem();
		// Advancing the main looper by 2000 ms runs the carousel's delayed move to the next item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotEquals(shown, pager.getCurrentItem());
		// away to an article and back (the system stops and hides the main window, then shows it again), it goes on moving
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		// The calls follow the activity lifecycle order: pause, stop, restart, start, resume.
		inst.callActivityOnPause(main);
		inst.callActivityOnStop(main);
		main.getWindow().getDecorView().setVisibility(View.INVISIBLE);
		inst.callActivityOnRestart(main);
		inst.callActivityOnStart(main);
		inst.callActivityOnResume(main);
		main.getWindow().getDecorView().setVisibility(View.VISIBLE);
		shown = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotEquals(shown, pager.getCurrentItem());

		// the footer loads page 2 (two rows) and then hides; a pull to refresh starts again at page 1
		View footer = lv.getAdapter().getView(10, null, lv);
		footer.performClick();
		// Page 2 adds two rows, giving 12.
		AppDriver.waitUntil("page 2", () -> rows(lv) == 12);
		assertEquals(View.GONE, footer.getVisibility());
		// Calling onRefresh directly stands in for the pull gesture.
		find.onRefresh();
		AppDriver.waitUntil("the refresh", () -> rows(lv) == 10);

		LinearLayout shortcuts = (LinearLayout) find.getView().findViewById(R.id.middle_layout);
		assertEquals(4, shortcuts.getChildCount());
		assertTrue(AppDriver.text(main).contains("买卖技巧"));
	}

	@Test
	public void aHotNewsRowOpensTheArticleFilledFromItsDetailAndComments() throws Exception {
		RestServer.Customer c = AppDriver.customer("13909000002", "secret2");
		// Both comments are posted before the app starts, so the article must show a count of 2.
		post("/rest/app/article/addComment", "{\"article_id\":\"5\",\"customer_no\":\"13909000002\",\"content\":\"第一条\"}");
		post("/rest/app/article/addComment", "{\"article_id\":\"5\",\"customer_no\":\"13909000002\",\"content\":\"第二条\"}");
		MainActivity main = AppDriver.start();
		ListView lv = hotList(findTab(main));
		// Position 4 is the fifth article, so the intent carries id "5".
		Activity detail = tapRow(main, lv, 4);
		assertEquals("5", detail.getIntent().getStringExtra("id"));
		// The title bar shows the section name, not the article title.
		assertEquals("今日头条", ((TextView) detail.findViewById(R.id.tx_title)).getText().toString());
		loaded(detail);
		waitJs("updateTitleDateAndAuthor('热门资讯第5篇'");
		// The image URL the server serves for that article's picture, which the page call must
		// carry.
		String pic = StandIns.rest().imageUrl("article5");
		assertTrue(js(), js().contains("updateArticleContent('" + pic + "','<p>热门资讯第5篇的摘要"));
		assertTrue(js(), js().contains("updateLable('"));
		waitJs("updateCommentCount('2')");
		// Each listed comment carries the commenter's user name and its text.
		assertTrue(js(), js().contains("'" + c.userName + "'") && js().contains("'第一条')") && js().contains("'第二条')"));
	}

	@Test
	public void aLoggedInUserFavouritesAnArticleAndTakesItBack() throws Exception {
		RestServer.Customer c = AppDriver.customer("13909000003", "secret3");
		MainActivity main = AppDriver.startLoggedIn("13909000003", "secret3");
		ListView lv = hotList(findTab(main));
		final Activity detail = tapRow(main, lv, 0);
		View collect = detail.findViewById(R.id.ivbtn_collect);
		// Waits until the page has asked the server whether the article is a favourite before
		// tapping the button.
		AppDriver.waitUntil("isFavorite", () -> posts("/rest/app/article/isFavorite") > 0);
		collect.performClick();
		AppDriver.waitUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Row 0 is article 1, so the server now stores exactly that id.
		assertEquals("[1]", favourites(c).toString());

		// opened again, the article shows as a favourite; a second tap takes it back
		final Activity again = tapRow(main, lv, 0);
		final View collect2 = again.findViewById(R.id.ivbtn_collect);
		// The reopened page reads the favourite state from the server and switches to the filled
		// icon.
		AppDriver.waitUntil("the favourite icon", () -> shows(collect2, R.drawable.ivbtn_collect1));
		collect2.performClick();
		AppDriver.waitUntil("the removal", () -> favourites(c).isEmpty());
		// After the removal the icon falls back to the unfilled one.
		assertTrue(shows(collect2, R.drawable.ivbtn_collect));
	}

	@Test
	public void aPostedCommentIsListedBackOnTheArticle() throws Exception {
		AppDriver.customer("13909000004", "secret4");
		MainActivity main = AppDriver.startLoggedIn("13909000004", "secret4");
		ListView lv = hotList(findTab(main));
		Activity detail = loaded(tapRow(main, lv, 2));
		AppDriver.click(detail, R.id.ivbtn_talk);
		// The started intent is peeked before next() takes it, because receiveResult needs that
		// same intent.
		Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
		final Activity comment = AppDriver.next(detail);
		assertTrue(comment instanceof CommentActivity);
		((EditText) comment.findViewById(R.id.et_comment)).setText("看好后市");
		AppDriver.click(comment, R.id.btn_right);
		// The comment screen finishes only after the send succeeds.
		AppDriver.waitUntil("the comment", () -> comment.isFinishing());

		// Robolectric does not deliver the result on its own, so the comment screen's result code
		// is handed to the article page here.
		shadowOf(detail).receiveResult(asked, shadowOf(comment).getResultCode(), null);
		// The page first clears its comments and then lists them again, ending with the new one.
		waitJs("clearComment()");
		waitJs("','看好后市')");
	}

	@Test
	public void shareSendsTheArticleLinkUnderTheBaseUrl() throws Exception {
		AppDriver.customer("13909000005", "secret5");
		MainActivity main = AppDriver.startLoggedIn("13909000005", "secret5");
		ListView lv = hotList(findTab(main));
		Activity detail = tapRow(main, lv, 1);
		AppDriver.click(detail, R.id.ivbtn_share);
		Activity share = AppDriver.next(detail);
		assertTrue(share instanceof ShareActivity);
		AppDriver.click(share, R.id.iv_wx);
		// lastShare starts with the channel and ends with the link, with parts joined by '|'.
		assertTrue(ShareSNSUtil.lastShare, ShareSNSUtil.lastShare.startsWith("wx|"));
		// Row 1 is article 2, so the link ends in /article/2 under the server's base URL.
		assertTrue(ShareSNSUtil.lastShare, ShareSNSUtil.lastShare.endsWith("|" + StandIns.rest().getUrl() + "/article/2"));
		// the link shows the article
		String link = ShareSNSUtil.lastShare.substring(ShareSNSUtil.lastShare.lastIndexOf('|') + 1);
		// Fetching the link from the server proves it leads to that article's text.
		String page = new String(new java.net.URL(link).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("热门资讯第2篇的正文"));
	}

	@Test
	public void theTradingSkillsShortcutListsItsArticlesLoadsMoreAndOpensOne() throws Exception {
		MainActivity main = AppDriver.start();
		FindFragment find = findTab(main);
		LinearLayout shortcuts = (LinearLayout) find.getView().findViewById(R.id.middle_layout);
		// Child 2 of the four shortcuts opens the trading-skills list.
		shortcuts.getChildAt(2).findViewById(R.id.id_index_gallery_item_image).performClick();
		final Activity list = AppDriver.next(main);
		assertTrue(list instanceof NewsListActivity);
		final ListView lv = (ListView) list.findViewById(R.id.lv_dailynews);
		AppDriver.waitUntil("the first page", () -> AppDriver.text(list).contains("买卖技巧第1篇"));
		assertEquals(10, rows(lv));

		// dragged up at the end of the list, it loads the next page
		lv.setSelection(lv.getAdapter().getCount() - 1);
		AppDriver.idle();
		long t = SystemClock.uptimeMillis();
		View drag = list.findViewById(R.id.swipe_container);
		// Down, move 200 px up and release within 20 ms make an upward drag on the refresh layout.
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
		final RefreshLayout swipe = (RefreshLayout) list.findViewById(R.id.swipe_container);
		// Also waits for isLoading to clear, so the tap below does not land mid-load.
		AppDriver.waitUntil("the second page", () -> rows(lv) == 12 && !swipe.isLoading);

		Activity detail = tapRow(list, lv, 1);
		assertEquals("13", detail.getIntent().getStringExtra("id"));
	}

	@Test
	public void theInvestingClassShortcutPagesByItsFooterRefreshesAndOpensAnArticle() throws Exception {
		MainActivity main = AppDriver.start();
		FindFragment find = findTab(main);
		LinearLayout shortcuts = (LinearLayout) find.getView().findViewById(R.id.middle_layout);
		shortcuts.getChildAt(3).findViewById(R.id.id_index_gallery_item_image).performClick();
		final StockSsonActivity lesson = (StockSsonActivity) AppDriver.next(main);
		final ListView lv = (ListView) lesson.findViewById(R.id.lv_dailynews);
		AppDriver.waitUntil("the first page", () -> rows(lv) == 10);

		// Position 10 is the footer after the first ten rows, and clicking it loads page 2.
		lv.getAdapter().getView(10, null, lv).performClick();
		AppDriver.waitUntil("the second page", () -> rows(lv) == 12);
		// a pull to refresh starts again at page 1 and keeps the one footer
		lesson.onRefresh();
		AppDriver.waitUntil("the refresh", () -> rows(lv) == 10);
		// A refresh must not add a second footer.
		assertEquals(1, lv.getFooterViewsCount());

		Activity detail = tapRow(lesson, lv, 0);
		assertEquals("25", detail.getIntent().getStringExtra("id"));
		// The "where" extra marks that the article was opened from the lesson list.
		assertEquals("stocklesson", detail.getIntent().getStringExtra("where"));
	}

	@Test
	public void savedArticlesListWhatTheUserFavouritedOpenOnATapAndAreRemovedInEditMode() throws Exception {
		RestServer.Customer c = AppDriver.customer("13909000007", "secret7");
		MainActivity main = AppDriver.startLoggedIn("13909000007", "secret7");
		ListView lv = hotList(findTab(main));
		// Favourites the first two articles one at a time, waiting for each, so the server stores
		// them in order 1, 2.
		for (int row = 0; row < 2; row++) {
			final int n = row + 1;
			Activity detail = tapRow(main, lv, row);
			AppDriver.click(detail, R.id.ivbtn_collect);
			AppDriver.waitUntil("favourite " + n, () -> favourites(c).size() == n);
		}

		AppDriver.click(main, R.id.rd_my);
		// The saved-articles entry lives in the My tab's fragment, so that tab is shown first.
		main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.ll_news).performClick();
		final NewsCollectActivity saved = (NewsCollectActivity) AppDriver.next(main);
		final ListView list = (ListView) saved.findViewById(R.id.lv_news);
		AppDriver.waitUntil("the saved articles", () -> rows(list) == 2);
		AppDriver.idle();
		assertTrue(AppDriver.text(saved).contains("热门资讯第2篇"));

		// The saved list keeps favourite order, so position 1 is article 2.
		Activity detail = tapRow(saved, list, 1);
		assertEquals("2", detail.getIntent().getStringExtra("id"));

		// The right button switches the list into edit mode, which shows the remove control on
		// each row.
		AppDriver.click(saved, R.id.btn_right);
		AppDriver.idle();
		// Removing the first row drops article 1, leaving only 2 on the server.
		list.getChildAt(0).findViewById(R.id.v_collect).performClick();
		AppDriver.waitUntil("the removal", () -> rows(list) == 1);
		assertEquals("[2]", favourites(c).toString());
	}

	// ---- rules the jobs rest on

	@Test
	public void aLoggedOutTapOnTheBottomBarAsksToLogInAndSendsNothing() throws Exception {
		MainActivity main = AppDriver.start();
		Activity detail = tapRow(main, hotList(findTab(main)), 0);
		// Counts the favourite posts so far, so the check below proves this tap sent none.
		int before = posts("/rest/app/article/addFavorite");
		AppDriver.click(detail, R.id.ivbtn_collect);
		// The login prompt is shown at once, without waiting on the network.
		assertEquals("抱歉,请先登录或者注册！", dialogText());
		assertEquals(before, posts("/rest/app/article/addFavorite"));
	}

	@Test
	public void anEmptyCommentIsRefusedWithTheServersMessage() throws Exception {
		AppDriver.customer("13909000010", "secret10");
		MainActivity main = AppDriver.startLoggedIn("13909000010", "secret10");
		Activity detail = tapRow(main, hotList(findTab(main)), 3);
		AppDriver.click(detail, R.id.ivbtn_talk);
		final Activity comment = AppDriver.next(detail);
		// Sends with the comment box left empty.
		AppDriver.click(comment, R.id.btn_right);
		AppDriver.waitUntil("the refusal", () -> dialogText().length() > 0);
		// The refusal text comes from the server's reply.
		assertEquals("评论内容不能为空", dialogText());
		// A refused comment keeps the comment screen open.
		assertFalse(comment.isFinishing());
	}
}
