/*
 * Shows a US market page with three index quotes at the top and a list of stocks, each row
 * carrying a small trend chart. onResume posts r, which calls usaTopData and reposts itself every
 * 300000 ms until onPause removes it; pull-to-refresh also calls usaTopData. usaTopData fills the
 * index views, rebuilds mUsaStockList and then calls getUsaStockTickData2, which sends one kline
 * request per stock tagged with its list index. Each reply is parsed on the app thread pool,
 * stored on its bean, and passed to mHandler, which redraws that row only if the bean still sits
 * at that index.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.QuotationListActivity2;
import peltetix.niuniu.adapter.UsaBusinessAdapter2;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.view.ListViewInScrollView;
import peltetix.niuniu.view.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美股行情
 */
public class UsaChooseFragment2 extends BaseFragment {

	private TextView tx_price_1;

	private TextView tx_price_2;

	private TextView tx_price_3;

	private TextView tx_desc_3;

	private TextView tx_desc_2;

	private TextView tx_desc_1;

	private ListViewInScrollView lv_usastock;// 美股选择

	/**
	 * The adapter is built on this same list instance, so usaTopData refills it in place and calls
	 * notifyDataSetChanged; indexes into it also identify which row a kline reply belongs to.
	 */
	private List<StockBean> mUsaStockList = new ArrayList<StockBean>();// 美股数据
	private UsaBusinessAdapter2 mAdapter;

	private ImageView img_usa_more;

	private boolean hasLoad = false;

	private RefreshLayout rf_layout;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root gets no layout params from the container.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_usabusiness2, null);
		// initView must run before setListener, since the listeners are set on img_usa_more and
		// rf_layout, which initView looks up.
		initView(contentView);
		setListener();
		// 自动获取焦点
		getFocus(contentView);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts r on every resume, so the fetch and the 5-minute polling loop start again after
		// onPause removed them. Any pending r is removed first so only one loop runs.
		mHandler.removeCallbacks(r);
		mHandler.post(r);
		hasLoad = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null) {
			mHandler.removeCallbacks(r);
		}
	}

	/**
	 * 自动获取焦点
	 * 
	 * @param view
	 */
	private void getFocus(View view) {
		// Only makes the first index price focusable in touch mode; no focus is requested here.
		view.findViewById(R.id.tx_price_1).setFocusableInTouchMode(true);
	}

	private void initView(View contentView) {
		rf_layout = (RefreshLayout) contentView.findViewById(R.id.rf_layout);
		rf_layout.isAutoSetListScrollListener = false;
		lv_usastock = (ListViewInScrollView) contentView
				.findViewById(R.id.lv_usastock);
		tx_price_1 = (TextView) contentView.findViewById(R.id.tx_price_1);
		tx_desc_1 = (TextView) contentView.findViewById(R.id.tx_desc_1);
		tx_price_2 = (TextView) contentView.findViewById(R.id.tx_price_2);
		tx_desc_2 = (TextView) contentView.findViewById(R.id.tx_desc_2);
		tx_price_3 = (TextView) contentView.findViewById(R.id.tx_price_3);
		tx_desc_3 = (TextView) contentView.findViewById(R.id.tx_desc_3);
		img_usa_more = (ImageView) contentView.findViewById(R.id.img_usa_more);
		// 添加listview适配器
		mAdapter = new UsaBusinessAdapter2(getActivity(), mUsaStockList);
		lv_usastock.setAdapter(mAdapter);
	}

	private void setListener() {
		img_usa_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", 3);
				intent.setClass(mActivity, QuotationListActivity2.class);
				mActivity.startActivity(intent);
			}
		});
		rf_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Runs a fetch outside the 5-minute loop without rescheduling it; the spinner is
				// turned off in the reply listener.
				usaTopData();
			}
		});
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what is the row index and obj the bean, as sent by resolveUsaKLineDate2; the
			// identity check drops a series when the list was rebuilt or shrank since the request,
			// e.g. index 4 arriving after a refresh left 3 stocks.
			int pos = msg.what;
			StockBean bean = (StockBean) msg.obj;
			if (pos >= mUsaStockList.size() || mUsaStockList.get(pos) != bean) {
				return;
			}
			// getChildAt counts the list's current child views, so pos equals the row only while
			// row 0 is its first child.
			View view = lv_usastock.getChildAt(pos);
			mAdapter.refreshTrendView2(view, bean.tickData,
					pos);

		}
	};
	Runnable r = new Runnable() {

		@Override
		public void run() {
			usaTopData();
			mHandler.postDelayed(r, 300000);// 5分钟更新

		}
	};

	private void usaTopData() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		// The map is empty, so the request body is the JSON text {}.
		params.setUrl("/rest/function/USTop");
		Map<String, String> map = new HashMap<String, String>();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				JSONObject object = JSONObject.parseObject(result);
				String code = object.getString("code");
				// Any other code leaves the views and list as they were but still reaches the
				// setRefreshing call below.
				if ("0000".equals(code)) {
					JSONObject jsonObj = object.getJSONObject("data");
					JSONArray jsonArray = jsonObj.getJSONArray("stock");
					JSONArray jsonIndex = jsonObj.getJSONArray("index");
					int i;
					for (i = 0; i < jsonIndex.size(); i++) {
						JSONObject temp = jsonIndex.getJSONObject(i);
						String symbol = temp.getString("symbol");
						float price = temp.getFloatValue("price");
						float per = temp.getFloatValue("per");
						float amount = temp.getFloatValue("amount");
						float close = temp.getFloatValue("close");
						// Symbols are compared upper-cased: IXIC fills the third slot, DJI the
						// first and INX the second; other symbols are ignored.
						if ("IXIC".equals(symbol.toUpperCase())) {
							changeTextViewColor(price, close, amount, per,
									tx_price_3, tx_desc_3);
						} else if ("DJI".equals(symbol.toUpperCase())) {
							changeTextViewColor(price, close, amount, per,
									tx_price_1, tx_desc_1);
						} else if ("INX".equals(symbol.toUpperCase())) {
							changeTextViewColor(price, close, amount, per,
									tx_price_2, tx_desc_2);
						}
					}
					mUsaStockList.clear();
					for (i = 0; i < jsonArray.size(); i++) {
						JSONObject temp = jsonArray.getJSONObject(i);
						StockBean bean = new StockBean();
						bean.stockname = temp.getString("name");
						bean.stockcode = temp.getString("symbol");
						// getDouble yields a Double, so lasted becomes its text, e.g. 12.5 gives
						// "12.5" and a missing price gives "null".
						bean.lasted = temp.getDouble("price") + "";
						bean.zf = temp.getFloatValue("per");
						bean.zd = temp.getFloatValue("amount");
						bean.setMarket("9");
						bean.tradetype = "6";
						mUsaStockList.add(bean);
					}
					mAdapter.notifyDataSetChanged();
					LogUtils.e("USTop notifyDataSetChanged");
					// Requested only after the list is rebuilt, so each request index refers to
					// the current list.
					getUsaStockTickData2();
				}
				rf_layout.setRefreshing(false);

			}
		};
		executWebTask(new WebServiceTask(getActivity(), false), params);
	}

	private void changeTextViewColor(float price, float close, float amount,
			float per, TextView priceView, TextView zdView) {
		priceView.setText(price + "");
		// Shows change then percent, e.g. amount 1.5 and per 0.8 give "1.5  0.8%".
		zdView.setText(amount + "  " + per + "%");
		// A price equal to the close counts as up: 100 against 100 is red, 99 against 100 is green
		// #21ce99.
		if (price >= close) {
			priceView.setTextColor(Color.RED);
			zdView.setTextColor(Color.RED);
		} else {
			priceView.setTextColor(Color.parseColor("#21ce99"));
			zdView.setTextColor(Color.parseColor("#21ce99"));
		}

	}

	/**
	 * 拉取数据
	 */
	private void getUsaStockTickData2() {
		if (mUsaStockList == null || mUsaStockList.size() == 0) {
			return;
		}
		for (int i = 0; i < mUsaStockList.size(); i++) {
			// Captured per iteration so the listener can check that the same object is still at
			// its index.
			final StockBean bean = mUsaStockList.get(i);
			WebServiceParams params = new WebServiceParams();
			Gson gson = new GsonBuilder().create();
			params.setUrl("/rest/usstock/simulation/kline");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("symbol", bean.stockcode);
			// Sends BaseInfo.accoType only when BusinesFragment.marketType is 2 and
			// BaseInfo.usTrueEname is not empty; every other case sends "P".
			map.put("accoType",
					BusinesFragment.marketType == 2 ? ("".equals(BaseInfo.usTrueEname) ? "P"
							: BaseInfo.accoType)
							: "P");
			params.jsonDatas = gson.toJson(map);
			params.listener2 = new WebServiceTask.OnResultListener2() {

				@Override
				public void onGetResult(String result, int pos) {
					// The listener treats pos as a list index and parses only if this request's
					// bean is still there, so replies from an earlier list are dropped.
					if (pos < mUsaStockList.size() && mUsaStockList.get(pos) == bean) {
						resolveUsaKLineDate2(result, pos);
					}
				}
			};
			executWebTask(new WebServiceTask(getActivity(), false, i), params);
		}
	}

	/**
	 * 解析美股K线数据
	 * 
	 * @param result
	 *            json格式
	 */
	private void resolveUsaKLineDate2(final String result, final int pos) {
		// Read before handing off, so the worker writes tickData to the bean that was at pos even
		// if the list changes meanwhile.
		final StockBean bean = mUsaStockList.get(pos);
		mApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObj = JSONObject.parseObject(result);
					String code = jsonObj.getString("code");
					if ("0000".equals(code)) {
						// SimpleDateFormat is not thread-safe, so each pool run makes its own
						// pair.
						SimpleDateFormat fromDf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						SimpleDateFormat toDf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						JSONObject jsonData = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonData.getJSONArray("list");

						jsonData.getString("symbol");
						// The series-level close is copied into every point as the common
						// reference price.
						float close = jsonData.getFloatValue("close");
						String tradeStartTime = jsonData
								.getString("tradeStartTime");
						List<StockIndicator> indicator = new ArrayList<StockIndicator>();
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							StockIndicator item = new StockIndicator();
							Date time = fromDf
									.parse(jsonItem.getString("x"));
							// An x value in yyyy-MM-dd HH:mm form becomes the fourteen digits
							// yyyyMMddHHmmss with seconds 00, stored as a long.
							item.setDatetime(Long.parseLong(toDf.format(time)));
							item.setClose(close);
							item.setNowprice(jsonItem.getFloatValue("y"));
							item.setZdf(jsonItem.getFloatValue("per"));
							item.setZd(jsonItem.getFloatValue("amount"));
							item.tradeStartTime = tradeStartTime;
							indicator.add(item);
						}
						// Stores the series on the bean that was at pos, then wakes the main thread
						// with pos as the message's what and the bean as its obj.
						bean.tickData = indicator;
						mHandler.obtainMessage(pos, bean).sendToTarget();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
