/*
 * Shows a trading dashboard for one of three markets chosen by the static marketType, whose values
 * 0, 1 and 2 match the three header labels set here. onResume, pull-to-refresh and the market
 * popup all go through changeType. changeType resets the header and list, then calls
 * getDataByType, which loads balances, holdings and favorites into the shared mListHold, rebuilds
 * the chart pager and ends by posting mRun. mRun works out which list rows are on screen, fetches
 * their trend lines and the latest prices, and reposts itself every five minutes until mHandler is
 * cleared on a switch, pause, view destruction or scroll stop. For market 2 without a live account
 * name, getUsaAccountState replaces the list with an account-application panel driven by the
 * returned status.
 */
package peltetix.niuniu.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.applyusaccount.AccountApplyActivity;
import peltetix.niuniu.activity.applyusaccount.ApplyUsAccountActivity;
import peltetix.niuniu.activity.applyusaccount.LoginBrokerActivity;
import peltetix.niuniu.activity.cash.QueryMoneyActivity;
import peltetix.niuniu.activity.cash.USStock_strenthActivity;
import peltetix.niuniu.activity.choice.SearchStockActivity;
import peltetix.niuniu.activity.choice.StockDetailActivity;
import peltetix.niuniu.activity.choice.UsStockDetailActivity;
import peltetix.niuniu.activity.del.BusinessBuyActivity;
import peltetix.niuniu.activity.del.BusinessDayKFragment;
import peltetix.niuniu.activity.del.BusinessEntrustActivity;
import peltetix.niuniu.activity.del.BusinessTrendFragment;
import peltetix.niuniu.activity.del.DayOfDayActivity;
import peltetix.niuniu.activity.del.DayTurnoverActivity;
import peltetix.niuniu.activity.del.HistoricalCommissionActivity;
import peltetix.niuniu.activity.del.HistoricalTurnoverActivity;
import peltetix.niuniu.activity.del.UsHistoryTradeActivity;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.adapter.FragmentAdapter;
import peltetix.niuniu.adapter.HoldStockAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.PersonInfo;
import peltetix.niuniu.bean.PositionBean;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.WebServiceTask.OnResultListener;
import peltetix.niuniu.net.WebServiceTask.OnResultListener2;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.CSocket2;
import peltetix.niuniu.net.socket.FenleiReqPackage;
import peltetix.niuniu.net.socket.FenleiRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.net.socket.SocketResponseHandler2;
import peltetix.niuniu.net.socket.TrendReqPackage;
import peltetix.niuniu.net.socket.TrendRespPackage;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.ScreenUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.CustomScrollView;
import peltetix.niuniu.view.CustomScrollView.Csvscrolllistener;
import peltetix.niuniu.view.CustomScrollView.StopScrollListener;
import peltetix.niuniu.view.HintDialogView;
import peltetix.niuniu.view.LazyViewPager;
import peltetix.niuniu.view.LazyViewPager.OnPageChangeListener;
import peltetix.niuniu.view.RefreshLayout;
import peltetix.niuniu.view.RiseNumTextView;
import peltetix.niuniu.view.swipemenulist.CustomSwipeMenuListView;
import peltetix.niuniu.view.swipemenulist.SwipeMenu;
import peltetix.niuniu.view.swipemenulist.SwipeMenuCreator;
import peltetix.niuniu.view.swipemenulist.SwipeMenuItem;
import peltetix.niuniu.view.swipemenulist.SwipeMenuListView.OnMenuItemClickListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click handler for the header buttons, the market popup rows, the start-trade
 * button and the strength link. It also receives scroll, real-time chart and long-press callbacks
 * through the implemented interfaces.
 */
public class BusinesFragment extends BaseFragment implements OnClickListener, OnRefreshListener, Csvscrolllistener, RealTimeListener, MyTouchListener {
	private CustomSwipeMenuListView lv_swipemenu;
	private RadioGroup rg_time;
	private FragmentAdapter fadapter;
	/**
	 * Rebuilt by initFragment as seven pages: a blank page, the trend chart, the day, week, month
	 * and year K-line charts, then another blank page. The blanks let onPageSelected wrap the
	 * pager around.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private RefreshLayout swipeLayout;
	public LazyViewPager viewpager;
	private CustomScrollView csv;
	private TextView tx_bus_head;
	private TextView tx_point;// .00
	private TextView tx_zd;// 涨跌点数
	private LinearLayout ll_dayline;
	private LinearLayout ll_account;
	private LinearLayout ll_scrollheight;
	private TextView tv_wtcash, tv_available_balance, tv_last_profit;
	/**
	 * The bigNum and smallNum values from the chart callbacks are shown in these two views
	 * separately; the small one is given the "00" format pattern in initview.
	 */
	private RiseNumTextView tv_risenum_big, tv_risenum_small;
	private TextView tv_risenum_symbol;// ￥

	private Button btn_bus_left;
	private Button btn_bus_right;
	private RelativeLayout rl_headbackground;// 不是点击显示pop的背景（需要获取高度）

	private View v_bus_head;

	private LinearLayout layout_state;

	private Button btn_starttrade;
	private TextView tv_USStock_strenth;

	private Button btn_openaccount;
	private RelativeLayout rl_state_openaccount, rl_state_hasapply;
	private TextView tv_statecontent_txt;

	/**
	 * Holds position rows (use_type TYPE_HOLD) followed by favorite rows (TYPE_MYSTOCK). The same
	 * instance is handed to HoldStockAdapter, so the adapter must be notified after any change
	 * here. List indexes double as the row positions used by the tick-data callbacks, item clicks
	 * and swipe-menu clicks.
	 */
	private List<PositionBean> mListHold;

	private HoldStockAdapter adapterPosition;

	/**
	 * Market switcher shown under the header title. isPopShow records whether it is up, and its
	 * dismiss listener clears that flag.
	 */
	private PopupWindow popWindow;
	private LinearLayout ll_pop_chinastock, ll_pop_usastock, ll_pop_usatruestock;

	/**
	 * Right-hand menu of history, commission and fund screens; showPopItem picks which of its
	 * entries are visible for the current market.
	 */
	private PopupWindow mPopupWindow;
	private TextView tv_day_del, tv_day_turnover, tv_history_del, tv_history_turnover, tv_fund_manage,
			tv_ustrue_commission, tv_ustrue_history;

	/**
	 * Static, so the chosen market outlives this fragment instance. changeType writes it, and the
	 * two simulated-market popup rows also set it directly before opening ImitateActivity.
	 */
	public static int marketType = 2;// 0代表沪深，1代表美股（仿真），2代表美股（实盘）
	/**
	 * Written by changeType whenever the new type is 1 or 2, so it keeps the last US market
	 * chosen.
	 */
	public static int lastUSMarketType = 2;// 保存上次点击popwindow时的美股市场类型

	/**
	 * Status code from HoldStockAdapter's callback, read halfway through the title animation to
	 * pick which column label to show.
	 */
	private int titleStatus;// 标题交替状态
	/**
	 * Last values reported by onLastDate. backTolatest shows them again, and changeType zeroes
	 * them when the market switches.
	 */
	private int latestBigNum, latestSmallNum;// 最新的大号数字和小号数字
	private float latestZd, latestZdf;
	/**
	 * 0 means the next animation midpoint shows the column label; 1 means it restores the market
	 * name. onStatusChange resets it to 0 when it cuts a running animation short.
	 */
	private int animCount = 0;
	/**
	 * Time of the latest animation frame that fell in the midpoint window. A swap happens only
	 * when more than 50 ms have passed since that frame, so one window gives one swap.
	 */
	private Date lastTime = new Date();
	
	/**
	 * Static copy of the applicant's data from the account-status response, handed to the
	 * application screens through the button tag.
	 */
	public static PersonInfo mPersonInfo;

	/**
	 * One AnimatorSet is reused for every title flip; it is ended before a new flip is configured.
	 */
	private AnimatorSet mSet = new AnimatorSet();

	/**
	 * Main-thread handler that carries mRun. Callers clear it with
	 * removeCallbacksAndMessages(null), which drops every pending post on it, not just mRun.
	 */
	private Handler mHandler = new Handler();
	private boolean isPopShow = false;
	/**
	 * Currency prefix for the balance texts and the rolling number. changeType sets it per market,
	 * and the fetch callbacks read it when they format amounts.
	 */
	private String symbol = "￥";// 美元标志为"$"
	/**
	 * Periodic refresh of the visible rows. It works out which rows are on screen from the scroll
	 * view's height and offset, then fetches trend data for those rows and latest prices for the
	 * whole list.
	 */
	private Runnable mRun = new Runnable() {
		@Override
		public void run() {
			// Runs from a posted message, possibly after the fragment has left its activity;
			// returning here also ends the five-minute chain.
			if (getActivity() == null) {
				return;
			}
			int h = csv.getHeight();// 此处的高度是定义好了的高度,不需要除以密度
			int headH = ll_dayline.getHeight() + ll_account.getHeight();// 列表头部的高度，需要刷新

			int distance = csv.getScrollY();
			int rowH = DensityUtil.dip2px(getActivity(), 56);// 每行的高度
			// Number of rows that fit on screen, rounded up: for h = 1000 px and rowH = 168 px,
			// (1000 + 167) / 168 = 6.
			int count = (h + rowH - 1) / rowH;// 可以显示的个数

			// Index of the last row on screen, after subtracting the header block above the list:
			// with h = 1000, distance = 300, headH = 500 and rowH = 168, (1000 + 300 - 500) / 168
			// = 4.
			int lastIndex = (h + distance - headH) / rowH;// 最后一个显示的position
			LogUtils.i("h=" + h + ",headH=" + headH + ",rowH=" + rowH + ",count=" + count + ",distance=" + distance
					+ ",lastIndex=" + lastIndex);
			// An empty list stops here before rescheduling, so the chain restarts only when a
			// later fetch posts mRun again.
			if (mListHold == null || mListHold.size() == 0) {// 当持仓列表中没有东西时，不需要判断，这个适用于无论是已经登录登录了还是未登录
				return;
			}
			// Clamps to the last row when the list is shorter than the screen: with 3 rows, a
			// computed 4 becomes 2.
			if (lastIndex >= mListHold.size()) {
				lastIndex = mListHold.size() - 1;
			}
			// Can be negative: lastIndex 2 and count 6 give begin -3. Both tick fetchers skip
			// negative indexes.
			int begin = lastIndex - count + 1;
			if (marketType == 1 || marketType == 2) {// 美股走势图和最新呈现和A股是调不同的接口，这个地方需要区分一下
				getUsaStockTickData(begin, lastIndex);
				getUsaStockPrice();
			} else {
				getAStockTickData(begin, lastIndex);
				getAStockPrice();
			}
			// Reschedules itself every 300000 ms, that is five minutes.
			mHandler.postDelayed(mRun, 300000);
		}
	};

	/**
	 * The set-up order matters. initview creates the list, adapter and scroll view that
	 * initSwipeMenuList uses, and initPopWindow creates the popup rows that setListener wires.
	 * When not logged in, the login screen is started with request code 1, which onActivityResult
	 * answers by loading data. The header text follows the static marketType.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_bussiness, container, false);
		initview(view);
		initSwipeMenuList();
		initPopWindow();
		setListener();
		if (!BaseInfo.isLogin) {// 未登陆，直接跳登陆界面
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("where", "busines");
			startActivityForResult(intent, 1);
		}
		switch (marketType) {
		case 0:// 沪深模拟
			tx_bus_head.setText("沪深模拟");
			break;
		case 1:// 美股模拟
			tx_bus_head.setText("美股模拟");
			break;
		case 2:
			tx_bus_head.setText("美股实盘");
			break;
		}
		return view;
	}

	/**
	 * Shows first-use overlays keyed by preferences: markets 0 and 1 use hint_showthree, market 2
	 * uses hint_choice. A set is shown while its stored value equals the empty string, and the key
	 * is set to "1" right after the first overlay appears. Other types show nothing.
	 */
	private void showHint() {
		switch (marketType) {
		case 0:
		case 1:
			if ("".equals(PreferencesUtil.getPref("hint_showthree"))) {
				// The three overlays are chained through cancel listeners: cancelling the first
				// shows the second, and cancelling the second shows the third, so they appear one
				// at a time. The key is written as soon as the first is shown, so leaving the
				// chain early does not bring it back.
				final HintDialogView hintView1 = new HintDialogView(getActivity(), R.drawable.hint_rightsearch);
				hintView1.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						final HintDialogView hintView2 = new HintDialogView(getActivity(), R.drawable.hint_search);
						hintView2.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								HintDialogView hintView3 = new HintDialogView(getActivity(), R.drawable.hint_slide);
								// The x position is a quarter of the screen width minus 20 dp; the
								// y position is a quarter of the screen height.
								hintView3.showAtLocation(ScreenUtil.getWidth(getActivity()) / 4
										- ScreenUtil.dip2px(getActivity(), 20), ScreenUtil.getHeight(getActivity()) / 4);
							}
						});
						hintView2.showAtLocation(ScreenUtil.getWidth(getActivity()) / 2,
								ScreenUtil.dip2px(getActivity(), 41));
					}
				});
				hintView1.showAtLocation(0, ScreenUtil.dip2px(getActivity(), 41));
				PreferencesUtil.setPref("hint_showthree", "1");
			}
			break;
		case 2:// 美股实盘
			if ("".equals(PreferencesUtil.getPref("hint_choice"))) {
				HintDialogView hintView = new HintDialogView(getActivity(), R.drawable.hint_choice);
				hintView.showAtLocation(ScreenUtil.getWidth(getActivity()) / 4
						- ScreenUtil.dip2px(getActivity(), 20), ScreenUtil.dip2px(getActivity(), 41));
				PreferencesUtil.setPref("hint_choice", "1");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up the views and builds HoldStockAdapter over mListHold. The adapter's status callback
	 * flips the header title: alpha and scaleY fade and flatten the title to nothing and back
	 * twice. At the first low point the text becomes the column label for the new status; at the
	 * second it goes back to the market name.
	 */
	@SuppressLint("NewApi")
	private void initview(View view) {
		mListHold = new ArrayList<PositionBean>();
		rl_headbackground = (RelativeLayout) view.findViewById(R.id.rl_headbackground);
		lv_swipemenu = (CustomSwipeMenuListView) view.findViewById(R.id.lv_swipemenu);
		viewpager = (LazyViewPager) view.findViewById(R.id.viewpager);
		tv_last_profit = (TextView) view.findViewById(R.id.tv_last_profit);
		rg_time = (RadioGroup) view.findViewById(R.id.rg_time);
		tv_available_balance = (TextView) view.findViewById(R.id.tv_available_balance);
		tv_risenum_big = (RiseNumTextView) view.findViewById(R.id.tv_risenum_big);
		tv_risenum_small = (RiseNumTextView) view.findViewById(R.id.tv_risenum_small);
		// The small rolling number gets the "00" pattern.
		tv_risenum_small.formatWith("00");
		tv_wtcash = (TextView) view.findViewById(R.id.tv_wtcash);
		btn_bus_left = (Button) view.findViewById(R.id.btn_bus_left);

		btn_bus_right = (Button) view.findViewById(R.id.btn_bus_right);

		tx_point = (TextView) view.findViewById(R.id.tx_point);
		tx_zd = (TextView) view.findViewById(R.id.tx_zd);
		ll_dayline = (LinearLayout) view.findViewById(R.id.ll_dayline);
		ll_account = (LinearLayout) view.findViewById(R.id.ll_account);
		ll_scrollheight = (LinearLayout) view.findViewById(R.id.ll_scrollheight);
		csv = (CustomScrollView) view.findViewById(R.id.csv);

		tx_bus_head = (TextView) view.findViewById(R.id.tx_bus_head);
		swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
		ll_scrollheight = (LinearLayout) view.findViewById(R.id.ll_scrollheight);

		tv_risenum_symbol = (TextView) view.findViewById(R.id.tv_risenum_symbol);
		v_bus_head = view.findViewById(R.id.v_bus_head);

		layout_state = (LinearLayout) view.findViewById(R.id.layout_state);
		btn_starttrade = (Button) view.findViewById(R.id.btn_starttrade);
		tv_USStock_strenth = (TextView) view.findViewById(R.id.tv_USStock_strenth);

		btn_openaccount = (Button) view.findViewById(R.id.btn_openaccount);
		rl_state_openaccount = (RelativeLayout) view.findViewById(R.id.rl_state_openaccount);
		rl_state_hasapply = (RelativeLayout) view.findViewById(R.id.rl_state_hasapply);
		tv_statecontent_txt = (TextView) view.findViewById(R.id.tv_statecontent_txt);
		csv.setSwipMenu(lv_swipemenu);
		adapterPosition = new HoldStockAdapter(getActivity(), mListHold,
				new HoldStockAdapter.OnStatusChangeListener() {

					@Override
					public void onStatusChange(int status) {
						// Ending a running flip jumps it to its end values. Resetting animCount
						// makes the new flip begin by showing the label for the new status.
						if (mSet.isRunning()) {
							mSet.end();
							animCount = 0;
						}
						titleStatus = status;
						// Alpha and scaleY each run 1 → 0 → 1 and then repeat once in reverse.
						// With the set's 1000 ms duration applied to each animator, the title
						// disappears twice over about two seconds.
						ObjectAnimator fadeInOut = ObjectAnimator
								.ofFloat(tx_bus_head, "alpha", 1f, 0f, 1f);
						ObjectAnimator scaleY = ObjectAnimator.ofFloat(tx_bus_head,
								"scaleY", 1f, 0f, 1f);
						scaleY.setRepeatCount(1);
						scaleY.setRepeatMode(ObjectAnimator.REVERSE);
						fadeInOut.setRepeatCount(1);// 还是2次
						fadeInOut.setRepeatMode(ObjectAnimator.REVERSE);
						scaleY.addUpdateListener(new AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								// The fraction is rounded to three decimals. A frame counts as a
								// midpoint when it lies strictly between 0.45 and 0.55, where the
								// title is nearly invisible.
								DecimalFormat df = new DecimalFormat("#0.000");
								double d = Double.parseDouble(df.format(animation
										.getAnimatedFraction()));
								Date d1 = new Date();
								if (d < 0.55 && d > 0.45) {
									// Several frames can land in the window. lastTime is updated
									// for each of them, so only the first frame after a gap of
									// over 50 ms swaps the text.
									if (d1.getTime() - lastTime.getTime() > 50) {
										// First midpoint: show the label for titleStatus. An
										// unknown status leaves the text unchanged but still
										// advances animCount.
										if (animCount == 0) {
											switch (titleStatus) {
											case HoldStockAdapter.STATUS_ZDF:
												tx_bus_head.setText("涨跌幅");
												break;
											case HoldStockAdapter.STATUS_ZDE:
												tx_bus_head.setText("涨跌额");
												break;
											case HoldStockAdapter.STAUS_LATESTPRICE:
												tx_bus_head.setText("最新价格");
												break;

											default:
												break;
											}
											animCount = 1;
										} else {
											// Second midpoint: restore the market name from
											// marketType.
											if (marketType == 2) {
												tx_bus_head.setText("美股实盘");
											} else if (marketType == 1) {
												tx_bus_head.setText("美股模拟");
											} else {
												tx_bus_head.setText("沪深模拟");
											}
											animCount = 0;
										}
									}
									lastTime = d1;
								}

							}
						});
						mSet.playTogether(fadeInOut, scaleY);
						mSet.setDuration(1000);
						mSet.start();
					}
				});
		lv_swipemenu.setAdapter(adapterPosition);
		// The button text is cleared and the icons are set as compound drawables with explicit 25
		// dp and 30 dp bounds, because setCompoundDrawables uses the bounds as given. Both buttons
		// are then widened to 45 dp.
		btn_bus_left.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_business_search);
		drawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 25), Utils.Dp2Px(mActivity, 25));
		btn_bus_left.setCompoundDrawables(drawable, null, null, null);
		LayoutParams params3 = (LayoutParams) btn_bus_left.getLayoutParams();
		params3.width = DensityUtil.dip2px(mActivity, 45);
		btn_bus_left.setLayoutParams(params3);

		btn_bus_right.setText("");
		Drawable drawable1 = getResources().getDrawable(R.drawable.iv_btn_right);
		drawable1.setBounds(0, 0, Utils.Dp2Px(mActivity, 30), Utils.Dp2Px(mActivity, 30));
		btn_bus_right.setCompoundDrawables(null, null, drawable1, null);
		LayoutParams params1 = (LayoutParams) btn_bus_right.getLayoutParams();
		params1.width = DensityUtil.dip2px(mActivity, 45);
		btn_bus_right.setLayoutParams(params1);

	}

	/**
	 * Builds both popups from their layouts. The menu entries get their listeners here, while the
	 * market switcher's rows are wired later in setListener to this fragment's onClick.
	 */
	private void initPopWindow() {
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_business, null);
		ll_pop_chinastock = (LinearLayout) convertView.findViewById(R.id.ll_pop_chinastock);
		ll_pop_usastock = (LinearLayout) convertView.findViewById(R.id.ll_pop_usastock);
		ll_pop_usatruestock = (LinearLayout) convertView.findViewById(R.id.ll_pop_usatruestock);

		popWindow = new PopupWindow(convertView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		// A transparent background combined with outside-touchable and focusable lets a tap
		// outside dismiss the switcher. Its dismiss listener clears isPopShow so the next header
		// tap shows it again.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.update();
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopShow = false;
			}
		});

		View mMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.toast_bus, null);
		tv_day_del = (TextView) mMenuView.findViewById(R.id.tv_day_del);
		tv_day_turnover = (TextView) mMenuView.findViewById(R.id.tv_day_turnover);
		tv_history_del = (TextView) mMenuView.findViewById(R.id.tv_history_del);
		tv_history_turnover = (TextView) mMenuView.findViewById(R.id.tv_history_turnover);
		tv_fund_manage = (TextView) mMenuView.findViewById(R.id.tv_fund_manage);
		tv_ustrue_commission = (TextView) mMenuView.findViewById(R.id.tv_ustrue_commission);
		tv_ustrue_history = (TextView) mMenuView.findViewById(R.id.tv_ustrue_history);
		// The six history and commission entries each open their screen with marketType as the
		// market_type extra; the value is read at click time, not when the listener is made.
		tv_day_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DayTurnoverActivity.class);
				intent.putExtra("market_type", marketType);
				startActivity(intent);
			}
		});

		tv_day_turnover.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DayOfDayActivity.class);
				intent.putExtra("market_type", marketType);
				startActivity(intent);
			}
		});

		tv_history_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HistoricalTurnoverActivity.class);
				intent.putExtra("market_type", marketType);
				startActivity(intent);
			}
		});

		tv_history_turnover.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HistoricalCommissionActivity.class);
				intent.putExtra("market_type", marketType);
				startActivity(intent);
			}
		});

		tv_fund_manage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fund management does nothing unless the current market is 2, and showPopItem
				// hides it for the other markets.
				if (marketType == 2) {
					Intent intent = new Intent(getActivity(), QueryMoneyActivity.class);
					startActivity(intent);
				}
			}
		});

		tv_ustrue_commission.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BusinessEntrustActivity.class);
				intent.putExtra("market_type", marketType);
				startActivity(intent);
			}
		});

		tv_ustrue_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UsHistoryTradeActivity.class);
				intent.putExtra("market_type", marketType);
				startActivity(intent);
			}
		});
		// Fixed 108 dp width with content height. The empty BitmapDrawable background lets outside
		// touches dismiss the menu.
		mPopupWindow = new PopupWindow(mMenuView, Utils.Dp2Px(mActivity, 108),
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		mPopupWindow.setContentView(mMenuView);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Sets the per-row swipe menus and their actions. Hold rows (view type 0) get sell then buy;
	 * favorite rows (view type 1) get unfollow then buy. The index passed to the click listener
	 * follows the order in which items were added.
	 */
	private void initSwipeMenuList() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The view type comes from the adapter and decides which menu the row gets.
				switch (menu.getViewType()) {

				case 0:
					creatHoldMenu(menu);
					break;
				case 1:
					creatMyStock(menu);
					break;
				}
			}

			// 创建持仓的menu
			private void creatHoldMenu(SwipeMenu menu) {

				// create "sell" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0x31, 210, 255)));
				// set item width
				openItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
				// set item title
				openItem.setTitle("卖出");
				// set item title fontsize
				openItem.setTitleSize(15);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "buy" item
				SwipeMenuItem openItem1 = new SwipeMenuItem(getActivity());
				// set item background
				openItem1.setBackground(new ColorDrawable(Color.rgb(0x7d, 0x59, 0xc8)));
				// set item width
				openItem1.setWidth(DensityUtil.dip2px(getActivity(), 90));
				// set item title
				openItem1.setTitle("买入");
				// set item title fontsize
				openItem1.setTitleSize(15);
				// set item title font color
				openItem1.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem1);
			}

			// 创建我的自选股的menu
			private void creatMyStock(SwipeMenu menu) {
				// create "unfollow" item
				SwipeMenuItem openItem1 = new SwipeMenuItem(getActivity());
				// set item background
				openItem1.setBackground(new ColorDrawable(Color.rgb(0xf3, 0xf6, 0xf8)));
				// set item width
				openItem1.setWidth(DensityUtil.dip2px(getActivity(), 90));
				// set item title
				openItem1.setTitle("取消关注");
				// set item title fontsize
				openItem1.setTitleSize(15);
				// set item title font color
				openItem1.setTitleColor(Color.BLACK);
				// add to menu
				menu.addMenuItem(openItem1);
				// create "buy" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0x7d, 0x59, 0xc8)));
				// set item width
				openItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
				// set item title
				openItem.setTitle("买入");
				// set item title fontsize
				openItem.setTitleSize(15);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		lv_swipemenu.setMenuCreator(creator);
		// listener item click event
		lv_swipemenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The row is looked up by its list position, and the action is chosen by the
				// bean's use_type, not by the menu's view type.
				PositionBean item = mListHold.get(position);
				if (item.use_type == HoldStockAdapter.TYPE_HOLD) {// 持仓
					switch (index) {
					case 0:
						// 卖出
						Intent intent = new Intent(getActivity(), BusinessBuyActivity.class);
						// Sell passes the position's cost price and parsed available quantity,
						// with where and type set to "2". Buy below passes "1" for both and
						// substitutes "0" for a missing price or quantity.
						intent.putExtra("market", item.getMarket());
						intent.putExtra("name", item.stockname);
						intent.putExtra("symbol", item.stockcode);
						intent.putExtra("price", item.hold_price);
						intent.putExtra("vol", Integer.parseInt(item.able_num));
						intent.putExtra("where", "2");
						intent.putExtra("type", "2");
						intent.putExtra("market_type", marketType);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_open, 0);
						break;
					case 1:
						// 买入
						intent = new Intent(getActivity(), BusinessBuyActivity.class);
						intent.putExtra("market", item.getMarket());
						intent.putExtra("name", item.stockname);
						intent.putExtra("symbol", item.stockcode);
						intent.putExtra("price", item.hold_price == null ? "0" : item.hold_price);
						intent.putExtra("vol", Integer.parseInt(item.able_num == null ? "0" : item.able_num));
						intent.putExtra("where", "1");
						intent.putExtra("type", "1");
						intent.putExtra("market_type", marketType);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_open, 0);
						break;
					}
				} else {// 自选股
					switch (index) {
					// Unfollow removes the row and refreshes the list at once. It then marks the
					// stock unfollowed in the local store, keyed by market text for market 0 and
					// by customer and market otherwise. Finally it sends the server delete, whose
					// reply is not handled.
					case 0:
						// 取消关注
						mListHold.remove(item);
						adapterPosition.notifyDataSetChanged();
						if (marketType == 0) {
							StockUtil.updateIsfavor(item.stockcode, item.getMarketTxt(), "0");//更新数据库
						} else {
							StockUtil.updateHistoryFavorState(BaseInfo.customer_no, item.stockcode, item.getMarket(),
									"0");
						}
						delFavorSotck(item.getMarket(), item.stockcode);
						break;
					case 1:
						// 买入
						Intent intent = new Intent(getActivity(), BusinessBuyActivity.class);
						intent.putExtra("market", item.getMarket());
						intent.putExtra("name", item.stockname);
						intent.putExtra("symbol", item.stockcode);
						intent.putExtra("price", item.hold_price == null ? "0" : item.hold_price);
						intent.putExtra("vol", Integer.parseInt(item.able_num == null ? "0" : item.able_num));
						intent.putExtra("where", "1");
						intent.putExtra("type", "1");
						intent.putExtra("market_type", marketType);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_open, 0);
						break;
					}
				}

			}
		});
	}

	/**
	 * Pages are built from the static marketType. Each chart page gets market_type, and the K-line
	 * pages also get a peroid of day, week, month or year.
	 */
	private void initFragment(int type) {
		fragmentList.clear();
		Fragment fakeFra1 = new Fragment();
		fragmentList.add(fakeFra1);
		Bundle bundle = new Bundle();
		bundle.putInt("market_type", marketType);
		BusinessTrendFragment trend = new BusinessTrendFragment();

		trend.setArguments(bundle);
		fragmentList.add(trend);
		BusinessDayKFragment dayk = new BusinessDayKFragment();
		bundle.putString("peroid", "day");
		dayk.setArguments(bundle);
		fragmentList.add(dayk);
		BusinessDayKFragment dayk1 = new BusinessDayKFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("peroid", "week");
		bundle2.putInt("market_type", marketType);
		dayk1.setArguments(bundle2);
		fragmentList.add(dayk1);
		BusinessDayKFragment dayk2 = new BusinessDayKFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putInt("market_type", marketType);
		bundle4.putString("peroid", "month");
		dayk2.setArguments(bundle4);
		fragmentList.add(dayk2);
		BusinessDayKFragment dayk3 = new BusinessDayKFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("peroid", "year");
		bundle3.putInt("market_type", marketType);
		dayk3.setArguments(bundle3);
		fragmentList.add(dayk3);
		// The trailing blank page mirrors the leading one. Selecting either makes onPageSelected
		// jump to the far real page, so swiping past the year chart reaches the trend chart and
		// swiping before the trend chart reaches the year chart.
		Fragment fakeFra = new Fragment();
		fragmentList.add(fakeFra);
	}

	/**
	 * Wires the listeners; it must run after initview and initPopWindow because it uses views that
	 * both create.
	 */
	private void setListener() {
		btn_bus_left.setOnClickListener(this);
		btn_bus_right.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		v_bus_head.setOnClickListener(this);
		csv.setmCsvscrolllistener(this);
		btn_starttrade.setOnClickListener(this);
		tv_USStock_strenth.setOnClickListener(this);
		// When the scroll view reports that scrolling has stopped, pending posts are dropped and
		// mRun runs at once for the rows now on screen, which also restarts its five-minute cycle.
		csv.stopScroll = new StopScrollListener() {

			public void hasStop() {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.post(mRun);
			}
		};
		tx_bus_head.setOnClickListener(this);
		// 点击popwindow中每一项的监听操作
		ll_pop_chinastock.setOnClickListener(this);
		ll_pop_usastock.setOnClickListener(this);
		ll_pop_usatruestock.setOnClickListener(this);
		// While a finger moves across the chart pager, pull-to-refresh is disabled so a horizontal
		// drag is not taken as a pull; lifting or cancelling re-enables it. Returning false leaves
		// the event to the pager.
		viewpager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					// 控制水平移动容易冲突
				case MotionEvent.ACTION_CANCEL:
					// ACTION_UP has no break, so it shares this branch with ACTION_CANCEL.
					swipeLayout.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					swipeLayout.setEnabled(false);
					break;
				}
				return false;
			}
		});
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Keeps the radio group in step with the page. Pages 0 and 6 are the blank wrap
				// pages and redirect to pages 5 and 1.
				switch (position) {
				case 0:
					viewpager.setCurrentItem(5, true);
					break;
				case 1:
					rg_time.check(R.id.rd_hour);
					break;
				case 2:
					rg_time.check(R.id.rd_day);
					break;
				case 3:
					rg_time.check(R.id.rd_week);
					break;
				case 4:
					rg_time.check(R.id.rd_month);
					break;
				case 5:
					rg_time.check(R.id.rd_year);
					break;
				case 6:
					viewpager.setCurrentItem(1, true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		rg_time.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button back to a page. An unmatched id leaves 0, which
				// onPageSelected then turns into page 5.
				int position = 0;
				switch (checkedId) {
				case R.id.rd_hour:
					position = 1;
					break;
				case R.id.rd_day:
					position = 2;
					break;
				case R.id.rd_week:
					position = 3;
					break;
				case R.id.rd_month:
					position = 4;
					break;
				case R.id.rd_year:
					position = 5;
					break;
				}
				viewpager.setCurrentItem(position, true);

			}
		});
		lv_swipemenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen for market 0, or the US detail screen with market_type
				// for other markets, passing the row bean as a StockBean extra.
				Intent intent = null;
				if (marketType == 0) {
					intent = new Intent(mActivity, StockDetailActivity.class);
				} else {
					intent = new Intent(mActivity, UsStockDetailActivity.class);
					intent.putExtra("market_type", marketType);
				}
				intent.putExtra("stock", (StockBean) mListHold.get(position));
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取沪深持仓的列表
	 */
	private void getHoldList() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/mimic/hold");
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		map.put("product_code", BaseInfo.ename);
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					if (object.getString("code").equals("0000")) {
						JSONArray jsonArray = object.getJSONArray("data");
						mListHold.clear();
						// 没有持仓就不用显示
						for (int i = 0; i < jsonArray.size(); i++) {
							PositionBean bean = new PositionBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							bean.stockcode = jsonObject.getString("code");
							bean.stockname = jsonObject.getString("name");
							// Prices and amounts are trimmed by decDigits to 2 places, and the
							// profit rate to 5.
							bean.price = DecimalUtil.decDigits(
									jsonObject.getString("price"), 2);
							bean.able_num = jsonObject.getString("able_num");
							bean.hold_num = jsonObject.getString("hold_num");
							bean.prolost_rate = DecimalUtil.decDigits(
									jsonObject.getString("prolost_rate"), 5);
							bean.prolost = DecimalUtil.decDigits(
									jsonObject.getString("prolost"), 2);
							bean.hold_price = DecimalUtil.decDigits(
									jsonObject.getString("hold_price"), 2);
							bean.setMarket(jsonObject.getString("market"));
							bean.use_type = HoldStockAdapter.TYPE_HOLD;
							// tradetype is fixed to "11" for these holds, while the US holds in
							// getUsaHoldStock get an empty tradetype.
							bean.tradetype = "11";
							mListHold.add(bean);
						}
					}
					// Runs even when the code is not "0000", so favorites still load. It is
					// getFavorStock that notifies the adapter and posts mRun.
					getFavorStock();// 继续获取自选股
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block stops the spinner even when parsing fails, while the
					// favorites request started above may still be in flight.
					if (swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
					}
				}
			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);
	}

	/**
	 * 查询资金信息 customer_no
	 */
	private void stockAccountInquiry() {
		// Fetches the market 0 balances. Cash, total, profit and stock values are stored in
		// BaseInfo, and frozen cash, cash and profit are shown with the current currency symbol. A
		// code other than "0000" leaves the screen untouched.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/customer/stock/account/last");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					if (object.getString("code").equals("0000")) {
						JSONObject jsonObject = object.getJSONObject("data");
						BaseInfo.available_money = jsonObject.getString("cur_cash");
						BaseInfo.total_trader = jsonObject.getString("cur_money");
						BaseInfo.last_profit = jsonObject.getString("cur_profit");
						BaseInfo.cur_stock = jsonObject.getString("cur_stock");
						tv_wtcash.setText(symbol
								+ DecimalUtil.trans2CurrencyFormat(jsonObject.getDouble("cur_freez").doubleValue()));
						tv_available_balance.setText(symbol
								+ DecimalUtil.trans2CurrencyFormat(jsonObject.getDouble("cur_cash").doubleValue()));
						tv_last_profit.setText(symbol
								+ DecimalUtil.trans2CurrencyFormat(jsonObject.getDouble("cur_profit").doubleValue()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bus_left:
			// Search opens with the current market as its market_type extra.
			Intent intent2 = new Intent(getActivity(), SearchStockActivity.class);
			intent2.putExtra("market_type", marketType);
			startActivity(intent2);
			break;
		case R.id.btn_bus_right:
			showPop();
			break;
		case R.id.v_bus_head:
			// Shows the switcher centred under the header title: x = (title width - 200 dp) / 2,
			// so if 200 dp is 600 px and the title is 300 px wide, x is -150. The y shift is -20
			// dp less 10 px. When isPopShow is already set, the tap just clears it.
			if (popWindow != null) {
				if (isPopShow) {
					isPopShow = false;
				} else {
					popWindow.showAsDropDown(v, (-DensityUtil.dip2px(getActivity(), 200) + tx_bus_head.getWidth()) / 2,
							Utils.Dp2Px(mActivity, -20) - 10);
					isPopShow = true;
				}
			}
			break;
		case R.id.btn_starttrade:
			Intent intent = new Intent(getActivity(), LoginBrokerActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_USStock_strenth:
			Intent intent3 = new Intent(getActivity(), USStock_strenthActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_pop_usatruestock:// 美股实盘
			// Live US goes through changeType even when it is already the current market, which
			// reloads it.
			changeType(2);
			popWindow.dismiss();
			break;
		case R.id.ll_pop_chinastock:// 中国证券
			// When BaseInfo.ename is empty, the market is set to 0 and ImitateActivity opens
			// instead of loading data. Otherwise the view switches only when it is not already on
			// market 0.
			if ("".equals(BaseInfo.ename)) {
				BusinesFragment.marketType = 0;
				Intent stockinfo = new Intent(mActivity, ImitateActivity.class);
				stockinfo.putExtra("market_type", 0);
				startActivity(stockinfo);
				popWindow.dismiss();
			} else {
				if (marketType != 0) {
					changeType(0);
				}
				popWindow.dismiss();
			}
			break;
		case R.id.ll_pop_usastock:// 美股投资
			// Same rule for market 1, checked against BaseInfo.usEname.
			if ("".equals(BaseInfo.usEname)) {
				BusinesFragment.marketType = 1;
				Intent stockinfo = new Intent(mActivity, ImitateActivity.class);
				stockinfo.putExtra("market_type", 1);
				startActivity(stockinfo);
				popWindow.dismiss();
			} else {
				if (marketType != 1) {
					changeType(1);
				}
				popWindow.dismiss();
			}
			break;

		}
	}

	/**
	 * 根据市场类型显示右上角菜单中的各项
	 * 
	 * @param type
	 */
	private void showPopItem(int type) {
		// Type 0 shows the four day and history entries. Type 1 shows the commission and US
		// history entries, and type 2 adds fund management to those. Other types change nothing.
		switch (type) {
		case 0:
			tv_fund_manage.setVisibility(View.GONE);
			tv_ustrue_commission.setVisibility(View.GONE);
			tv_ustrue_history.setVisibility(View.GONE);
			tv_day_del.setVisibility(View.VISIBLE);
			tv_day_turnover.setVisibility(View.VISIBLE);
			tv_history_del.setVisibility(View.VISIBLE);
			tv_history_turnover.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_fund_manage.setVisibility(View.GONE);
			tv_ustrue_commission.setVisibility(View.VISIBLE);
			tv_ustrue_history.setVisibility(View.VISIBLE);
			tv_day_del.setVisibility(View.GONE);
			tv_day_turnover.setVisibility(View.GONE);
			tv_history_del.setVisibility(View.GONE);
			tv_history_turnover.setVisibility(View.GONE);
			break;
		case 2:
			tv_fund_manage.setVisibility(View.VISIBLE);
			tv_ustrue_commission.setVisibility(View.VISIBLE);
			tv_ustrue_history.setVisibility(View.VISIBLE);
			tv_day_del.setVisibility(View.GONE);
			tv_day_turnover.setVisibility(View.GONE);
			tv_history_del.setVisibility(View.GONE);
			tv_history_turnover.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 通过判断类型，进行数据的切换，避免每次取数据都要刷新的问题
	 * 
	 * @param type
	 */
	private void changeType(int type) {
		// Core path for every market switch and reload. The spinner starts first; when logged out
		// it is stopped and nothing else happens. Otherwise pending handler work is dropped so
		// mRun cannot fetch for the old market. The menu is adjusted, and the list, header numbers
		// and cached latest values are cleared before loading.
		swipeLayout.setRefreshing(true);// 统一先弄进度条
		if (BaseInfo.isLogin) {
			if (mHandler != null) {// 停止线程的获取。否则无论是吧接口改了还是吧类型改了，只要新接口有数据就刷新
				mHandler.removeCallbacksAndMessages(null);
			}
			showPopItem(type);
			mListHold.clear();// 每次正在切换前清空列表
			adapterPosition.notifyDataSetChanged();
			tv_risenum_big.setTextViewTxt(0);
			tv_risenum_small.setTextViewTxt(0);
			tx_zd.setText("0.00    0.00%");// 涨跌幅为0

			latestBigNum = 0;
			latestSmallNum = 0;
			latestZd = 0;
			latestZdf = 0;

			// Market 1 or 2 is remembered in lastUSMarketType.
			if (type != 0) {
				lastUSMarketType = type;
			}
			// Markets 0 and 1 load straight away after the list and header buttons are shown and
			// the state panel is hidden.
			if (type != 2) {
				if (type == 0) {// 沪深模拟
					symbol = "￥";
					tx_bus_head.setText("沪深模拟");
				} else if (type == 1) {// 美股模拟
					symbol = "$";
					tx_bus_head.setText("美股模拟");
				}
				marketType = type;
				isPopShow = false;// 切换界面时改变箭头位置，这样点击箭头时就不需要判断了
				btn_bus_right.setVisibility(View.VISIBLE);
				btn_bus_left.setVisibility(View.VISIBLE);// 设置为显示
				ll_scrollheight.setVisibility(View.VISIBLE);
				layout_state.setVisibility(View.GONE);

				tv_risenum_symbol.setText(symbol);
				tv_available_balance.setText(symbol + "0.00");
				tv_last_profit.setText(symbol + "0.00");
				getDataByType(marketType);// 直接通过点击popwindow获取数据
			} else {// 美股实盘需要先查看状态
				tx_bus_head.setText("美股实盘");
				symbol = "$";
				marketType = type;
				tv_risenum_symbol.setText(symbol);
				tv_available_balance.setText(symbol + "0.00");
				tv_last_profit.setText(symbol + "0.00");
				// Live US without usTrueEname fetches the application status and shows the state
				// panel instead of the list and buttons; that callback stops the spinner. With a
				// name, getDataByType loads data and restores the list.
				if ("".equals(BaseInfo.usTrueEname)) {// 无该账号
					getUsaAccountState();
					layout_state.setVisibility(View.VISIBLE);
					ll_scrollheight.setVisibility(View.GONE);
					btn_bus_right.setVisibility(View.GONE);
					btn_bus_left.setVisibility(View.GONE);

				} else {
					getDataByType(marketType);
				}

			}
			// The hints are checked on every switch but appear once per preference key.
			showHint();
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * 弹出右上角的pop
	 */
	protected void showPop() {
		// Places the menu at the top right. The 5 dp value goes in as the x offset, measured from
		// the right edge because of Gravity.RIGHT. The status bar height plus the header height
		// goes in as the y offset, so a 72 px status bar and a 150 px header give y = 222. The
		// visible frame's top is used as the status bar height.
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int yOffset = Utils.Dp2Px(getActivity(), 5);// 5dp的头距离
		int titleHeight = rl_headbackground.getHeight();
		int xOffset = statusBarHeight + titleHeight;
		mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.btn_bus_right),
				Gravity.TOP | Gravity.RIGHT, yOffset, xOffset);
	}

	@Override
	public void onDestroyView() {
		// Drops every pending post so mRun does not run against a view hierarchy that is gone.
		super.onDestroyView();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login started in onCreateView, and result code 1 loads data for
		// the current market. onResume, which follows, also calls changeType when logged in.
		if (resultCode == 1 && requestCode == 1) {// 登录界面返回
			getDataByType(marketType);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (BaseInfo.isLogin) {
			// Posting with no delay defers the switch until after the current message, and isAdded
			// skips it if the fragment was detached meanwhile.
			swipeLayout.postDelayed(new Runnable() {
				public void run() {
					if (isAdded()) changeType(marketType);
				}
			}, 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null) {
			// Removes only mRun; other pending posts on mHandler stay.
			mHandler.removeCallbacks(mRun);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads through changeType after a 1 s delay. The spinner stays on until
		// a fetch callback clears it.
		swipeLayout.postDelayed(new Runnable() {
			public void run() {
				if (isAdded()) changeType(marketType);
			}
		}, 1000);
	}

	@Override
	public void scrollY(int numY) {
		// On scroll, unless a title flip is running, the header is reset to the market name, so a
		// column label cannot stay after scrolling.
		if (!mSet.isRunning()) {
			tx_bus_head.post(new Runnable() {

				@Override
				public void run() {
					if (marketType == 2) {
						tx_bus_head.setText("美股实盘");
					} else if (marketType == 1) {
						tx_bus_head.setText("美股模拟");
					} else {
						tx_bus_head.setText("沪深模拟");
					}

				}
			});
		}

	}

	@Override
	public void onDataRefresh(int bigNum, int smallNum, float zdf, float zd) {
		// Shows values reported through RealTimeListener right away.
		setValueOnTextView(bigNum, smallNum, zdf, zd);
	}

	@Override
	public void onLastDate(int bigNum, int smallNum, float zdf, float zd) {
		// Stores the newest values without showing them; backTolatest displays them later.
		latestBigNum = bigNum;
		latestSmallNum = smallNum;
		latestZd = zd;
		latestZdf = zdf;
	}

	@Override
	public void backTolatest() {
		// Re-enables pull-to-refresh, which onLongPress disabled, then shows the cached latest
		// values.
		swipeLayout.setEnabled(true);
		setValueOnTextView(latestBigNum, latestSmallNum, latestZdf, latestZd);
	}

	/**
	 * 统一设置textview上的数值，和添加字体色彩
	 * 
	 * @param bigNum
	 * @param smallNum
	 * @param zdf
	 * @param zd
	 */
	private void setValueOnTextView(int bigNum, int smallNum, float zdf, float zd) {
		// Rolls both number views to their targets, then writes the change amount and the
		// percentage, with a % suffix, separated by four spaces. The sign of zd picks the colour
		// branch.
		tv_risenum_big.endWith(bigNum).start();
		tv_risenum_small.endWith(smallNum).start();
		String zdfs = DecimalUtil.dataDoubleFormation(zdf) + "%";
		String zds = DecimalUtil.trans2CurrencyFormat(zd);
		tx_zd.setText(zds + "    " + zdfs);
		if (zd >= 0) {
			tx_zd.setTextColor(Color.parseColor("#ffffff"));
			tv_risenum_small.setTextColor(Color.parseColor("#ffffff"));
			tv_risenum_big.setTextColor(Color.parseColor("#ffffff"));
			tx_point.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tx_zd.setTextColor(Color.parseColor("#ffffff"));
			tv_risenum_small.setTextColor(Color.parseColor("#ffffff"));
			tv_risenum_big.setTextColor(Color.parseColor("#ffffff"));
			tx_point.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * 获取我的自选股股票列表
	 */
	private void getFavorStock() {
		// Refreshes the favorite rows while keeping the positions. On code "0000", existing
		// TYPE_MYSTOCK rows are removed walking backwards so that a removal does not shift rows
		// not yet checked: [hold, fav, fav] loses index 2, then 1. The returned favorites are
		// appended, mRun is posted unless parsing failed, and the adapter is notified after the
		// try.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/stock/excludeHold");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					if (object.getString("code").equals("0000")) {
						JSONArray jsonArray = object.getJSONArray("data");
						JSONObject jsonObject;
						for (int k = mListHold.size() - 1; k >= 0; k--) {
							if (mListHold.get(k).use_type == HoldStockAdapter.TYPE_MYSTOCK) {
								mListHold.remove(k);
							}
						}
						for (int i = 0; i < jsonArray.size(); i++) {
							PositionBean item = new PositionBean();
							jsonObject = jsonArray.getJSONObject(i);
							item.stockname = jsonObject.getString("stock_name");
							item.stockcode = jsonObject.getString("stock_code");
							item.setMarket(jsonObject.getString("trade_market"));
							item.tradetype = jsonObject.getString("stock_type");
							item.use_type = HoldStockAdapter.TYPE_MYSTOCK;
							mListHold.add(item);
						}
					}
					// Posted even for codes other than "0000", so the visible rows still get trend
					// data and prices.
					mHandler.post(mRun);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapterPosition.notifyDataSetChanged();
			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);
	}

	/**
	 * 通过Socket去获取A股的列表数据
	 * 
	 * @param begin
	 *            列表的起始位置
	 * @param end
	 *            列表的结束位置
	 */
	public void getAStockTickData(final int begin, final int end) {
		// Requests trend data over a socket for rows begin through end, one request per row, run
		// on the app thread pool. Negative indexes from mRun are skipped. end must be below the
		// list size, and mRun clamps it.
		if (mListHold == null || mListHold.size() == 0) {
			return;
		}
		for (int i = begin; i <= end; i++) {
			if (i < 0) {
				continue;
			}
			final StockBean bean = mListHold.get(i);
			// The bean's market string is parsed as an integer and sent as a byte.
			int market = Integer.parseInt(bean.getMarket());
			byte[] tickData = TrendReqPackage.doRequest(bean.stockcode, (byte) market);
			// The row index and the bean's _id travel with the request so the callback can tell
			// whether that row still holds the same stock.
			CSocket2 cScoket = new CSocket2(tickData, i, bean._id, new SocketResponseHandler2() {
				public void onSuccess(byte[] result, final int position, final int _id) {
					List<StockIndicator> indicator = TrendRespPackage.doResponse(result);
					if (indicator.size() == 0) {
						return;
					}
					// The list can be cleared or reloaded while a request is out. A result is
					// dropped when its row is gone or now holds a different _id.
					if (position >= mListHold.size() || mListHold.get(position)._id != _id) {// 数据必须匹配上
						return;
					}

					View view = lv_swipemenu.getChildAt(position);
					// Mode 1 marks socket trend data; the US path passes 2.
					adapterPosition.refreshTrendView(view, indicator, position, 1);
				}
			});
			mApp.getThreadPool().execute(cScoket);

		}

	}

	/**
	 * 获取美股的走势数据
	 * 
	 * @param begin
	 * @param end
	 */
	public void getUsaStockTickData(final int begin, final int end) {
		// Sends one HTTP request per visible row for its intraday line. The row index is handed to
		// WebServiceTask, so listener2 receives it back as position.
		if (mListHold == null || mListHold.size() == 0) {
			return;
		}
		for (int i = begin; i <= end; i++) {
			if (i < 0) {
				continue;
			}
			final StockBean bean = mListHold.get(i);
			WebServiceParams params = new WebServiceParams();
			Gson gson = new GsonBuilder().create();
			params.setUrl("/rest/usstock/simulation/kline");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("symbol", bean.stockcode);
			// accoType is BaseInfo.accoType for live US with an account name, and "P" otherwise.
			map.put("accoType", marketType == 2 ? ("".equals(BaseInfo.usTrueEname) ? "P" : BaseInfo.accoType) : "P");// 需要用到真实账户类型
			params.jsonDatas = gson.toJson(map);
			params.listener2 = new OnResultListener2() {

				@Override
				public void onGetResult(String result, int position) {
					try {
						JSONObject jsonObj = JSONObject.parseObject(result);
						String code = jsonObj.getString("code");
						if ("0000".equals(code)) {
							JSONObject jsonData = jsonObj.getJSONObject("data");
							JSONArray jsonArray = jsonData.getJSONArray("list");
							// The close value and tradeStartTime from data are copied into every
							// point.
							float close = jsonData.getFloatValue("close");
							String tradeStartTime = jsonData.getString("tradeStartTime");
							List<StockIndicator> indicator = new ArrayList<StockIndicator>();
							SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
							for (int i1 = 0; i1 < jsonArray.size(); i1++) {
								JSONObject jsonItem = jsonArray.getJSONObject(i1);
								StockIndicator item = new StockIndicator();
								// Point times arrive as "yyyy-MM-dd HH:mm" and are stored as a
								// yyyyMMddHHmmss long, so a 09:35 point ends in 093500.
								Date time = fromDf.parse(jsonItem.getString("x"));
								item.setDatetime(Long.parseLong(toDf.format((time))));
								item.setClose(close);
								item.setNowprice(jsonItem.getFloatValue("y"));
								item.setZdf(jsonItem.getFloatValue("per"));
								item.setZd(jsonItem.getFloatValue("amount"));
								item.tradeStartTime = tradeStartTime;
								indicator.add(item);
							}
							if (indicator.size() == 0) {
								return;
							}
							// Only the list size is checked here, not whether the row still holds
							// the same stock.
							if (position >= mListHold.size()) {
								return;
							}

							View view = lv_swipemenu.getChildAt(position);
							adapterPosition.refreshTrendView(view, indicator, position, 2);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			};
			executWebTask(new WebServiceTask(getActivity(), false, i), params);

		}
	}

	/**
	 * 获取A股的所有列表的最新值
	 */
	private void getAStockPrice() {
		// Sends one socket request for the latest quotes of every row, writes price, change rate
		// and change back into the matching beans, then refreshes the list. The query is
		// market|code pairs joined by commas; substring(1) drops the leading comma, so rows (1, X)
		// and (0, Y) give "1|X,0|Y".
		if (mListHold == null || mListHold.size() == 0) {
			return;
		}
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mListHold.size(); i++) {
			StockBean stockBean = mListHold.get(i);
			sb.append("," + stockBean.getMarket() + "|" + stockBean.stockcode);
		}
		byte[] sendData = FenleiReqPackage.getFenleiByCodeRequest((short) 1, (short) 0, sb.toString().substring(1));
		CSocket cSocket = new CSocket(sendData, new SocketResponseHandler() {

			@Override
			public void onSuccess(byte[] result) {
				super.onSuccess(result);
				try {
					List<Stock> datasm = FenleiRespPackage.doResponse(result);
					for (int i = 0; i < datasm.size(); i++) {
						Stock stock = datasm.get(i);
						for (int j = 0; j < mListHold.size(); j++) {
							PositionBean bean = mListHold.get(j);
							// A quote matches a bean when the codes are equal and the markets
							// agree as "1"/1 or "0"/0; beans in other markets get no update.
							// Duplicate rows for the same stock are all updated.
							if (bean.stockcode.equals(stock.zqdm)
									&& (("1".equals(bean.getMarket()) && stock.market == 1) || ("0".equals(bean
											.getMarket()) && stock.market == 0))) {
								bean.zjcj = stock.zjcj;
								bean.zf = stock.zf;
								bean.zd = stock.zd;
							}
						}
					}
					adapterPosition.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mApp.getThreadPool().execute(cSocket);
	}

	/**
	 * 获取美股的列表股票
	 */
	private void getUsaStockPrice() {
		// One request returns the latest US prices for the customer's account, and rows are
		// matched by symbol. per is divided by 100, so 2.5 becomes 0.025. Inside the callback, the
		// local symbol hides the currency field.
		if (mListHold == null || mListHold.size() == 0) {
			return;
		}
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/usstock/simulation/lastUSPirceList");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String result) {
				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				if ("0000".equals(code)) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							String symbol = item.getString("symbol");
							for (PositionBean bean : mListHold) {
								if (symbol.equals(bean.stockcode)) {
									bean.zjcj = item.getFloatValue("price");
									bean.zf = item.getFloatValue("per") / 100f;
									bean.zd = item.getFloatValue("amount");
								}
							}
						}
					}
					// The adapter is notified only for code "0000".
					adapterPosition.notifyDataSetChanged();
				}
			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);

	}

	/**
	 * 删除自选股的操作，需要customer_no、trade_market、stock_code
	 * 
	 * @param trade_market
	 * @param stock_code
	 */
	private void delFavorSotck(String trade_market, String stock_code) {
		// Asks the server to remove a favorite. With no listener the reply is ignored, and the row
		// has already been removed locally by the caller.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/stock/delete");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("trade_market", trade_market);
		map.put("stock_code", stock_code);
		params.jsonDatas = gson.toJson(map);
		params.listener = null;
		executWebTask(new WebServiceTask(getActivity(), false), params);

	}

	/**
	 * 通过判断切换的类型，重新获取数据 0代表沪深，1代表美股模拟，2代表美股实盘
	 * 
	 * @param type
	 */
	private void getDataByType(int type) {
		// Markets 1 and 2 share getUsaHoldStock, which picks the account type from marketType,
		// while market 0 loads balances and holds. Type 2 also brings back the list and header
		// buttons hidden by the state panel. For any type, the chart pager is then rebuilt with a
		// new adapter on the child fragment manager and moved to page 1, the trend chart.
		if (type == 1) {
			getUsaHoldStock();
		} else if (type == 0) {
			stockAccountInquiry();
			getHoldList();
		} else if (type == 2) {
			getUsaHoldStock();// 美股实盘的持仓、资金、自选股都是通过美股模拟的接口查询，然而理论上美股实盘是需要重新获取的，否则也不能刷新了，所以通过获取美股实盘为主
			layout_state.setVisibility(View.GONE);// 设置美股的显示状态
			ll_scrollheight.setVisibility(View.VISIBLE);
			btn_bus_right.setVisibility(View.VISIBLE);
			btn_bus_left.setVisibility(View.VISIBLE);
		}
		initFragment(type);
		FragmentManager fm = getChildFragmentManager();
		fadapter = new FragmentAdapter(fm, fragmentList);
		viewpager.setAdapter(fadapter);
		viewpager.setCurrentItem(1, true);
	}

	/**
	 * 获取美股持仓数据
	 */
	private void getUsaHoldStock() {
		// Loads balances, holdings and the watch list for markets 1 and 2 from one response. On
		// "0000" the three balance texts are set and the list is replaced by holds followed by
		// favorites. mRun is posted unless parsing failed, and the finally block stops the spinner
		// and notifies the adapter.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/usstock/simulation/accountDetail");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		// Uses "P" for market 1 and BaseInfo.accoType for market 2.
		map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					if (object.getString("code").equals("0000")) {
						JSONObject jsonData = object.getJSONObject("data");

						tv_available_balance.setText(symbol
								+ DecimalUtil.trans2CurrencyFormat(jsonData.getDouble("cur_cash").doubleValue()));
						tv_last_profit.setText(symbol
								+ DecimalUtil.trans2CurrencyFormat(jsonData.getDouble("cur_profit").doubleValue()));
						tv_wtcash.setText(symbol
								+ DecimalUtil.trans2CurrencyFormat(jsonData.getDouble("cur_freez").doubleValue()));

						JSONArray jsonArray = jsonData.getJSONArray("hold");
						JSONArray jsonFavor = jsonData.getJSONArray("watchList");
						JSONObject jsonObject;
						mListHold.clear();// 首次进行清空
						for (int i = 0; i < jsonArray.size(); i++) {
							PositionBean item = new PositionBean();
							jsonObject = jsonArray.getJSONObject(i);
							item.stockname = jsonObject.getString("name");
							item.stockcode = jsonObject.getString("code");
							item.setMarket(jsonObject.getString("market"));
							item.tradetype = "";
							item.able_num = jsonObject.getString("able_num");
							item.hold_num = jsonObject.getString("hold_num");
							item.prolost_rate = DecimalUtil.decDigits(jsonObject.getString("prolost_rate"), 5);
							item.prolost = DecimalUtil.decDigits(jsonObject.getString("prolost"), 2);
							item.price = DecimalUtil.decDigits(jsonObject.getString("price"), 2);
							// hold_cost fills hold_price, which the sell action passes on.
							item.hold_price = DecimalUtil.decDigits(jsonObject.getString("hold_cost"), 2);
							item.use_type = HoldStockAdapter.TYPE_HOLD;
							mListHold.add(item);

						}
						// The watch list may be absent, in which case only the holds are listed.
						if (jsonFavor != null) {// 确保有自选股
							for (int j = 0; j < jsonFavor.size(); j++) {
								PositionBean item = new PositionBean();
								jsonObject = jsonFavor.getJSONObject(j);
								item.stockname = jsonObject.getString("stock_name");
								item.stockcode = jsonObject.getString("stock_code");
								item.setMarket(jsonObject.getString("trade_market"));
								item.tradetype = jsonObject.getString("stock_type");
								item.use_type = HoldStockAdapter.TYPE_MYSTOCK;
								mListHold.add(item);
							}
						}
					}
					mHandler.post(mRun);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
					}
					adapterPosition.notifyDataSetChanged();
				}
			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);

	}

	/**
	 * 获取美股实盘账户状态
	 */
	private void getUsaAccountState() {
		// Fetches the live-account application. If data contains a nested data object, its fields
		// are copied into a new static mPersonInfo for the application screens. applyStatus then
		// picks the panel text and the button action. fastjson's getIntValue gives 0 for a missing
		// key, so a missing applyStatus takes the status 0 branch, and unlisted statuses change
		// only the button background.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/usstock/live/applyStatus");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					if (object.getString("code").equals("0000")) {
						JSONObject jsonObj = object.getJSONObject("data");
						if(jsonObj.containsKey("data")){
							JSONObject jsonData = jsonObj.getJSONObject("data");
							mPersonInfo = new PersonInfo();
							mPersonInfo.eMail = jsonData.getString("emailAddress1");
							mPersonInfo.nickName = jsonData.getString("username");
							mPersonInfo.password = jsonData.getString("password");
							mPersonInfo.name = jsonData.getString("cn_first_name");
							mPersonInfo.surname = jsonData.getString("cn_last_name");
							mPersonInfo.spellSurname = jsonData.getString("lastName");
							mPersonInfo.spellName = jsonData.getString("firstName");
							mPersonInfo.sex = jsonData.getIntValue("gender");
							mPersonInfo.idCard = jsonData.getString("idNo");
							String addressLine2 = jsonData.getString("addressLine2");
							if(StringUtils.isNull(addressLine2)){
							}
							mPersonInfo.address = jsonData.getString("addressLine1") ;
							mPersonInfo.idCardPosUrl = jsonData.getString("id_front");
							mPersonInfo.idCardNegUrl = jsonData.getString("id_back");
							mPersonInfo.employSituation = jsonData.getString("employmentStatus");
							mPersonInfo.industry = jsonData.getString("employerBusiness");
							mPersonInfo.employerCompany = jsonData.getString("employerCompany");
							mPersonInfo.isFinra = jsonData.getIntValue("employerIsBroker");
							mPersonInfo.isShareHolder = jsonData.getIntValue("director");
							mPersonInfo.isGovernor = jsonData.getIntValue("politicallyExposed");
							mPersonInfo.isUsCitizen = jsonData.getIntValue("usCitizen");
							mPersonInfo.isTaxPayer = 0;// 没有这个字段,暂时弄个假的.这个可有可无
							mPersonInfo.investTarget = jsonData.getString("investmentObjectives");
							mPersonInfo.investExp = jsonData.getString("investmentExperience");
							mPersonInfo.annualIncome = jsonData.getString("annualIncome");
							mPersonInfo.netAssets = jsonData.getString("networthLiquid");
							mPersonInfo.totalAssets = jsonData.getString("networthTotal");
							mPersonInfo.risk = jsonData.getString("riskTolerance");
							mPersonInfo.isAckCustomer = jsonData.getIntValue("ackCustomerAgreement");
							mPersonInfo.isDisclosureAck = jsonData.getIntValue("disclosureAck");
							mPersonInfo.isAckSweep = jsonData.getIntValue("ackSweep");
							mPersonInfo.isAckMarketData = jsonData.getIntValue("ackMarketData");
							mPersonInfo.isDisclosureRule14b = jsonData.getIntValue("disclosureRule14b");
							mPersonInfo.ackSignedBy = jsonData.getString("ackSignedBy");
							
							
						}
						// The button gets its clickable background first; status 1 swaps it for
						// the other background.
						btn_openaccount.setBackgroundResource(R.drawable.btn_radius_violet2);// 设置可点击状态
						int applyStatus = jsonObj.getIntValue("applyStatus");
						switch (applyStatus) {
						// Status -1 shows the open-account panel, and the button opens
						// AccountApplyActivity with stauts -1.
						case -1:
							ll_scrollheight.setVisibility(View.GONE);
							layout_state.setVisibility(View.VISIBLE);
							rl_state_openaccount.setVisibility(View.VISIBLE);
							rl_state_hasapply.setVisibility(View.GONE);
							btn_openaccount.setText("立即开户");
							btn_openaccount.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), AccountApplyActivity.class);
									intent.putExtra("stauts", -1);
									startActivity(intent);
								}
							});
							break;
						case 0:
							ll_scrollheight.setVisibility(View.GONE);// 隐藏列表
							layout_state.setVisibility(View.VISIBLE);
							btn_openaccount.setText("未完成，继续开户");
							// Statuses 0 and 4 pass the PersonInfo through the button tag. The tag
							// is read at click time, so the click uses the object stored when this
							// response was handled.
							btn_openaccount.setTag(mPersonInfo);
							btn_openaccount.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), AccountApplyActivity.class);
									intent.putExtra("personInfo", (PersonInfo)v.getTag());
									intent.putExtra("isbfcome", true);
									startActivity(intent);
								}
							});
							tv_statecontent_txt.setText("在账户开通之前，请完善您的个人资料。");
							break;
						case 1:
							ll_scrollheight.setVisibility(View.GONE);
							layout_state.setVisibility(View.VISIBLE);
							btn_openaccount.setText("已提交，等待审核");
							btn_openaccount.setBackgroundResource(R.drawable.btn_radius_violet1);
							// Statuses 1 and 2 remove the click action, so the button just shows
							// the state.
							btn_openaccount.setOnClickListener(null);
							tv_statecontent_txt.setText("您已成功提交申请美股，工作人员将在1-2个工作日处理审核。");
							break;
						case 2:
							ll_scrollheight.setVisibility(View.GONE);
							layout_state.setVisibility(View.VISIBLE);
							btn_openaccount.setText("审核中");
							btn_openaccount.setOnClickListener(null);
							tv_statecontent_txt.setText("正在加班加点为您审核中。");
							break;
						case 3:
							ll_scrollheight.setVisibility(View.GONE);
							layout_state.setVisibility(View.VISIBLE);
							btn_openaccount.setText("审核已通过，立即绑定。");
							// Status 3 sends usename from the outer data and username from the
							// nested data to LoginBrokerActivity, and shows the usename in the
							// panel text.
							final String usTrueEname = jsonObj.getString("usename");
							final String username = jsonObj.getJSONObject("data").getString("username");
							btn_openaccount.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), LoginBrokerActivity.class);
									intent.putExtra("usTrueEname", usTrueEname);
									intent.putExtra("username", username);
									startActivity(intent);

								}
							});
							tv_statecontent_txt.setText("您的入金帐号为" + usTrueEname);
							break;
						case 4:
							// Status 4 shows the server's rejectContent on a new line under the
							// notice.
							final String reason = jsonObj.getString("rejectContent");
							ll_scrollheight.setVisibility(View.GONE);
							layout_state.setVisibility(View.VISIBLE);
							btn_openaccount.setText("立即修改申请信息");
							btn_openaccount.setTag(mPersonInfo);
							btn_openaccount.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), ApplyUsAccountActivity.class);
									intent.putExtra("personInfo", (PersonInfo)v.getTag());
									startActivity(intent);
								}
							});
							tv_statecontent_txt.setText("您的账户未通过审核。\n" + reason);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The spinner is stopped even when parsing fails.
					if (swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
					}
				}
			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);
	}

	@Override
	public void onLastPrice(float lastedPrice, float closePrice) {

	}

	@Override
	public void onLongPress() {
		// A long press on the chart freezes both paging and pull-to-refresh. actionUp unfreezes
		// only paging; refresh comes back through backTolatest or the pager's touch listener on up
		// or cancel.
		viewpager.setNoScroll(true);
		swipeLayout.setEnabled(false);
	}

	@Override
	public void actionUp() {
		viewpager.setNoScroll(false);
	}
}
