/*
 * Shows one stock's K-line chart with an indicator pane below it, updated live from socket quotes.
 * onCreate reads period, market and code from arguments and sets the bar count num and cycle;
 * onCreateView wires the two chart views. onActivityCreated runs one history request whose reply
 * replaces kline, and mRunnable runs a real-time quote request on the thread pool every 5000 ms.
 * Each quote updates the last bar or appends one, recomputes klineData with Quote.calKlineHistory
 * and redraws both views. onPause clears the handler's queue and onResume reposts mRunnable.
 */
package peltetix.niuniu.fragment.stock;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WeightInfo;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.KlineReqPackage;
import peltetix.niuniu.net.socket.KlineRespPackage;
import peltetix.niuniu.net.socket.RealTimeReqPackage;
import peltetix.niuniu.net.socket.RealTimeRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.util.Quote;
import peltetix.niuniu.view.stock.IndicatorView;
import peltetix.niuniu.view.stock.KlineView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Kline
 *
 */
public class DayKFragment extends BaseFragment
{
	private String stockcode = "600000";
	/**
	 * Arguments never replace this name, so both chart views always get it.
	 */
	private String stockname = "浦发银行";
	private short market = 1;
	private short cycle = 1;
	private int order = -1;
	private int num = 22;
	private long refreshtime;
	private long datetime;
	public View contentView;// 本地布局View

	private IndicatorView indicatorView = null;
	private KlineView2 klineView = null;
	private List<WeightInfo> weightInfo = new ArrayList<WeightInfo>();
	private List<StockIndicator> kline = new ArrayList<StockIndicator>();
	/**
	 * Replaced as a whole by each quote reply; refreshKline draws nothing until it holds a "K"
	 * entry.
	 */
	private HashMap<String, List<StockIndicator>> klineData = new HashMap<String, List<StockIndicator>>();
	private String peroid = "day";// 日线day,周线week,月线month,年线year
	private String mainIndicatorType = "ma";
	/**
	 * Static, so the value is shared by every instance of this fragment.
	 */
	private static String indicatorType = "volume";
	private String indicator = "macd";
	private int cfq = 0;
	private int msg = -1;
	private int len = 0;

	public static DayKFragment newInstance() {
		return new DayKFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		contentView = inflater.inflate(R.layout.zr_kline_view, container,false);
		// With an empty code the views stay unassigned and initKlineView is skipped.
		if (!TextUtils.isEmpty(stockcode)) {
			initKlineView();
		}
		return contentView;
	}

	/**
	 * 初始化kline
	 */
	private void initKlineView() {
		klineView = (KlineView2) contentView.findViewById(R.id.zrviewkline);
		klineView.setFocusable(true);
		klineView.requestFocus();
		klineView.setStockInfo(market, stockcode, stockname);
		klineView.setPeriod(peroid);
		klineView.setIndicatorType(indicatorType);
		klineView.setMainIndicatorType(mainIndicatorType);
		// The host activity must implement both RealTimeListener and MyTouchListener, or these
		// casts throw ClassCastException.
		klineView.setRealTimeListener((RealTimeListener) getActivity());
		klineView.setMyTouchListener((MyTouchListener) getActivity());
		indicatorView = (IndicatorView) contentView
				.findViewById(R.id.zrviewindicator);
		indicatorView.setFocusable(true);
		indicatorView.requestFocus();
		indicatorView.setStockInfo(market, stockcode, stockname);
		indicatorView.setPeriod(peroid);
		indicatorView.setIndicatorType(indicator);
		// Starts from the empty map, so the pane is refreshed before any data arrives.
		indicatorView.initData(klineData);
		indicatorView.refresh();
	}

	/**
	 * 刷新klineview
	 */
	private void refreshKline() {
		if (klineData == null || !klineData.containsKey("K"))
			return;
		klineView.setPeriod(peroid);
		klineView.setIndicatorType(indicatorType);
		klineView.setMainIndicatorType(mainIndicatorType);
		klineView.initData(klineData);
		klineView.paint();
		klineView.invalidate();
		indicatorView.initData(klineData);
		indicatorView.refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {// 获得传递过来的数据
			peroid = getArguments().getString("peroid");// 日线day,周线week,月线month,年线year
			// Bundle.getByte returns 0 when the key is missing, and the byte is widened into the
			// short field.
			market = getArguments().getByte("market");
			stockcode = getArguments().getString("code");
		}
		// Bars requested per period are day 22, week 66, month 132 and year 264; cycle is 1 for day
		// and 2 for week. A missing peroid matches none of these and keeps num at 22.
		if ("day".equals(peroid)) {
			num = 22;
			cycle = 1;
		} else if ("week".equals(peroid)) {
			num = 66;
			cycle = 2;
		} else if ("month".equals(peroid)) {
			// Month and year keep cycle at its default 1, so in the quote merge they are
			// overwritten per day like day bars.
			num = 132;
		} else if ("year".equals(peroid)) {
			num = 264;
		}
	}

	private Handler mHandler;
	private Runnable mRunnable;

	private CSocket rSocket;
	private CSocket cSocket;
	private RealTime realTime;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built once, so every 5-second poll resends the same quote request.
		byte[] rData = RealTimeReqPackage.getRealTimeRequest(stockcode, market);
		rSocket = new CSocket(rData, new SocketResponseHandler() {
			@Override
			public void onSuccess(byte[] is) {
				super.onSuccess(is);
				try {
					realTime = RealTimeRespPackage.doResponse(is);
					if (realTime != null) {
						// If history has not arrived yet, the first quote seeds a single bar with
						// id 0; the history reply later replaces the whole list.
						if (kline.isEmpty()) {
							StockIndicator stock = new StockIndicator();
							stock.setId(0);
							stock.setDatetime(realTime.quoetime);
							stock.setOpen(realTime.open);
							stock.setHigh(realTime.high);
							stock.setLow(realTime.low);
							stock.setClose(realTime.lasted);
							stock.setVol(realTime.vol);
							stock.setAmt(realTime.amt);
							kline.add(stock);
						} else {
							int len = kline.size() - 1;
							StockIndicator stock = new StockIndicator();
							/** 判断是否相同年月日 **/
							String __timestr = String.valueOf(realTime.quoetime);
							long __time;
							if (__timestr.length() >= 8)
								__time = Long.parseLong(__timestr.substring(0,
										8));
							else
								__time = realTime.quoetime;
							String __timestr2 = String.valueOf(kline.get(len)
									.getDatetime());
							long __time2;
							if (__timestr2.length() >= 8)
								__time2 = Long.parseLong(__timestr2.substring(
										0, 8));
							else
								__time2 = kline.get(len).getDatetime();
							/** 周K: the week bar keeps its open, volume and amount; the latest price closes it and widens high and low **/
							if (__time == __time2 && cycle == 2) {
								stock = kline.get(len);
								stock.setClose(realTime.lasted);
								stock.setHigh(Math.max(stock.getHigh(), realTime.lasted));
								stock.setLow(Math.min(stock.getLow(), realTime.lasted));
							/** 日K 覆盖 **/
							} else if (__time == __time2) {
								stock.setId(kline.get(len).getId());
								stock.setDatetime(realTime.quoetime);
								stock.setOpen(realTime.open);
								stock.setHigh(realTime.high);
								stock.setLow(realTime.low);
								stock.setClose(realTime.lasted);
								stock.setVol(realTime.vol);
								stock.setAmt(realTime.amt);
								kline.set(len, stock);
							} else {
								// Any other day appends a bar with the next id; with cycle 2 this
								// also happens inside a week, since only the day digits are
								// compared.
								stock.setId(kline.get(len).getId() + 1);
								stock.setDatetime(realTime.quoetime);
								stock.setOpen(realTime.open);
								stock.setHigh(realTime.high);
								stock.setLow(realTime.low);
								stock.setClose(realTime.lasted);
								stock.setVol(realTime.vol);
								stock.setAmt(realTime.amt);
								kline.add(stock);
							}

						}
						// Indicators are recomputed over the whole list on every quote.
						klineData = Quote.calKlineHistory(kline,
								mainIndicatorType, indicatorType);
						refreshKline();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only the quote request reports failure; the history handler below just calls
				// super.
				Toast.makeText(mActivity, "请求失败，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
		byte[] sendData = KlineReqPackage.doRequest(stockcode, market, cycle,
				order, num);
		cSocket = new CSocket(sendData, new SocketResponseHandler() {
			@Override
			public void onSuccess(byte[] is) {
				super.onSuccess(is);
				try {
					// Replaces any bar the quote poll added, and nothing is redrawn until the next
					// quote reply calls refreshKline.
					kline = KlineRespPackage.doResponse(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
		mApp.getThreadPool().execute(cSocket);
		// Bound to the main looper, so mRunnable runs there and only hands the socket work to the
		// pool.
		mHandler = new Handler(mActivity.getMainLooper());
		mRunnable = new Runnable() {

			@Override
			public void run() {
				mApp.getThreadPool().execute(rSocket);
				mHandler.postDelayed(mRunnable, 5000);// 5秒更新
			}
		};
		/**
		 * 立即开始拉取实时行情，之后每5秒拉取一次
		 */
		mHandler.post(mRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated has already posted mRunnable by the first resume; removing it first
		// leaves one pending run.
		if (mHandler != null && mRunnable != null) {
			// 避免与已排队的轮询重复
			mHandler.removeCallbacks(mRunnable);
			mHandler.post(mRunnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null) {
			// The null token clears every callback and message on this handler, stopping the poll;
			// a socket task already on the pool is not cancelled.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
