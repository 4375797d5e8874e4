/*
 * Shows a US market screen: a header with three index quotes and a list of stocks, each with an
 * intraday trend. usaTopData fetches both from one endpoint, fills the header through
 * changeTextViewColor and rebuilds mUsaStockList. It then calls getUsaStockTickData2, which
 * requests kline data for every row and draws each reply straight into its on-screen row. A second
 * path is driven by scrolling: the scroll and refresh listeners post what=1 messages to mHandler,
 * which call getUsaStockTickData for the visible range. Those replies are parsed on a pool thread,
 * stored as tickData on the main thread and shown by a delayed adapter refresh. Kline replies are
 * cached by symbol for two minutes and reused before any request is made.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.QuotationListActivity2;
import peltetix.niuniu.adapter.UsaBusinessAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ASimpleCache;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.view.RefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsaChooseFragment extends BaseFragment {
	
	private UsaBusinessAdapter mAdapter;
	/**
	 * Same instance handed to the adapter; it is only cleared and refilled in place, never
	 * reassigned. Its index i corresponds to list position i+1 because of the header row.
	 */
	private List<StockBean> mUsaStockList = new ArrayList<StockBean>();
	private ImageView img_usa_more;
	private TextView tx_price_1,tx_desc_1,tx_price_2,tx_desc_2,tx_price_3,tx_desc_3;
	private ListView lv_usastock;
	private RefreshLayout rf_layout;
	
	/**
	 * Set true in onCreateView and cleared by the first onScroll that sees data and a visible
	 * count above zero, so that path posts one fetch per view creation.
	 */
	private boolean isFirstLoad;//是否首次加载
	/**
	 * Last values reported by the scroll listener; read when building what=1 ranges and by
	 * resolveUsaKLineDate, which does nothing unless mScrollState is idle.
	 */
	private int mScrollState,mFirstVisible,mVisibleCount;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// isFirstLoad is reset here because the view, and with it the one-shot initial fetch, is
		// recreated each time this runs.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_usabusiness, null);
		isFirstLoad = true;
		initView(contentView);
		setListener();
		// The top request starts as soon as the view exists; its reply fills the list and starts
		// getUsaStockTickData2.
		usaTopData();
		return contentView;
	}
	
	private void initView(View contentView) {
		rf_layout = (RefreshLayout) contentView.findViewById(R.id.rf_layout);
		// Set false before setListener installs this fragment's own scroll listener on the list.
		rf_layout.isAutoSetListScrollListener = false;
		lv_usastock = (ListView) contentView.findViewById(R.id.lv_usastock);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.common_stock_usa_head, null);
		tx_price_1 = (TextView) headView.findViewById(R.id.tx_price_1);
		tx_desc_1 = (TextView) headView.findViewById(R.id.tx_desc_1);
		tx_price_2 = (TextView) headView.findViewById(R.id.tx_price_2);
		tx_desc_2 = (TextView) headView.findViewById(R.id.tx_desc_2);
		tx_price_3 = (TextView) headView.findViewById(R.id.tx_price_3);
		tx_desc_3 = (TextView) headView.findViewById(R.id.tx_desc_3);
		img_usa_more = (ImageView) headView.findViewById(R.id.img_usa_more);
		// The header is added before setAdapter, which older ListView versions require; it takes
		// position 0, so data index equals list position minus 1 throughout this class.
		lv_usastock.addHeaderView(headView);
		mAdapter = new UsaBusinessAdapter(getActivity(),mUsaStockList);
		lv_usastock.setAdapter(mAdapter);
	}
	
	private void setListener(){
		lv_usastock.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// Only a settled list triggers a fetch, 500 ms after scrolling stops. Worked
				// example: first visible 0 and count 6 give arg1 -1 and arg2 5;
				// getUsaStockTickData raises -1 to 0 and walks data indices 0..5.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mHandler!=null) {
						mHandler.removeCallbacksAndMessages(null);
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = mFirstVisible-1;
						msg.arg2 = mFirstVisible+mVisibleCount-1;
						LogUtils.e("onScrollStateChanged msg.arg2="+msg.arg2);
						mHandler.sendMessageDelayed(msg, 500);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisible = firstVisibleItem;
				mVisibleCount = visibleItemCount;
				// totalItemCount counts the header, so it is nonzero even before data arrives; the
				// list-size check below holds off the one-shot fetch until rows exist.
				if (isFirstLoad&&totalItemCount!=0) {
					if (mUsaStockList==null||mUsaStockList.size()<=0) {//没有数据时不执行Handler
						return;
					}
					if (mHandler!=null) {
						mHandler.removeCallbacksAndMessages(null);
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = mFirstVisible-1;
						msg.arg2 = mFirstVisible+mVisibleCount-1;
						// isFirstLoad is cleared only once a message is actually posted, so a pass
						// reporting zero visible items leaves the next onScroll to try again.
						if (mVisibleCount>0) {//获取数量大于0
							isFirstLoad = false;
							LogUtils.e("onScroll mVisibleCount="+mVisibleCount);
							mHandler.sendMessageDelayed(msg, 500);
						}
					}
				}
			}
		});
		img_usa_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", 3);
				intent.setClass(mActivity,QuotationListActivity2.class);
				mActivity.startActivity(intent);
			}
		});
		lv_usastock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		rf_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The top request is asynchronous, so the range posted below is built from the
				// last scroll position and runs 500 ms later against whatever the list holds then.
				usaTopData();
				if (mHandler!=null) {
					LogUtils.e("setOnRefreshListener");
					mHandler.removeCallbacksAndMessages(null);
					Message msg = new Message();
					msg.what= 1;
					msg.arg1 = mFirstVisible-1;
					msg.arg2 = mFirstVisible+mVisibleCount-1;
					mHandler.sendMessageDelayed(msg, 500);
				}
			}
		});
	}
	
	/**
	 * 获取美股顶部数据
	 */
	private void usaTopData(){
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/function/USTop");//美股TOP
		Map<String, String> map = new HashMap<String, String>();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject object = JSONObject.parseObject(result);
				String code = object.getString("code");
				// Only code "0000" updates the header and list; any other code leaves both as they
				// were, while the spinner is still stopped below.
				if ("0000".equals(code)) {
					JSONObject jsonObj = object.getJSONObject("data");
					JSONArray jsonArray = jsonObj.getJSONArray("stock");
					JSONArray jsonIndex = jsonObj.getJSONArray("index");
					float price,per,amount,close;//最新价，涨跌幅，涨跌额，昨日收盘价
					JSONObject temp;
					for (int i = 0; i < jsonIndex.size(); i++) {
						temp = jsonIndex.getJSONObject(i);
						String symbol = temp.getString("symbol");
						price = temp.getFloatValue("price");
						per = temp.getFloatValue("per");
						amount = temp.getFloatValue("amount");
						close = temp.getFloatValue("close");
						// Symbols are matched case-insensitively: DJI fills slot 1, INX slot 2,
						// IXIC slot 3, and any other index entry is ignored.
						if ("IXIC".equals(symbol.toUpperCase())) {//纳斯达克
							changeTextViewColor(price, close, amount, per,tx_price_3, tx_desc_3);
						}else if ("DJI".equals(symbol.toUpperCase())) {//道琼斯
							changeTextViewColor(price, close, amount, per,tx_price_1, tx_desc_1);
						}else if ("INX".equals(symbol.toUpperCase())) {//标准普尔500
							changeTextViewColor(price, close, amount, per,tx_price_2, tx_desc_2);
						}
					}
					// Rebuilt from scratch, so each new bean starts without tickData and every row
					// is fetched again by getUsaStockTickData2, subject to the two-minute cache.
					mUsaStockList.clear();
					StockBean bean;
					for (int i = 0; i < jsonArray.size(); i++) {
						temp = jsonArray.getJSONObject(i);
						bean = new StockBean();
						bean.stockname = temp.getString("name");
						bean.stockcode = temp.getString("symbol");
						bean.lasted = temp.getDouble("price")+"";
						bean.zf = temp.getFloatValue("per");
						bean.zd = temp.getFloatValue("amount");
						bean.setMarket("9");
						bean.tradetype = "6";
						mUsaStockList.add(bean);
					}
					mAdapter.notifyDataSetChanged();
					// Replies are drawn only into rows that are on screen when each one is
					// resolved, see resolveUsaKLineDate2.
					getUsaStockTickData2();
				}
				// Runs for success and failure codes alike, ending the pull-to-refresh spinner.
				rf_layout.setRefreshing(false);
			}
		};
		this.executWebTask(new WebServiceTask(getActivity()), params);
	}
	
	/**
	 * 改变文字颜色
	 */
	private void changeTextViewColor(float price,float close,float amount,float per,TextView priceView,TextView zdView){
		// The change line is amount, two spaces, then percent. Equal or higher than the previous
		// close counts as up: price 100.0 with close 100.0 turns both views red, 99.5 turns them
		// #21ce99.
		priceView.setText(price+"");
		zdView.setText(amount+"  "+per+"%");
		if (price>=close) {
			priceView.setTextColor(Color.RED);
			zdView.setTextColor(Color.RED);
		}else{
			priceView.setTextColor(Color.parseColor("#21ce99"));
			zdView.setTextColor(Color.parseColor("#21ce99"));
		}
	}
	
	/**
	 * Requests kline data for data indices begin..end inclusive, skipping rows that already hold
	 * tickData. A negative begin is raised to 0, an inverted range or empty list does nothing, and
	 * the loop stops at the first index past the list end, so end may exceed the list size.
	 */
	private void getUsaStockTickData(int begin,int end){
		if (begin<0) {
			begin = 0;
		}
		if (begin>end) {
			return;
		}
		if (mUsaStockList==null||mUsaStockList.size()==0) {
			return;
		}
		StockBean bean;
		for (int i = begin; i <= end; i++) {
			if (i<0) {
				continue;
			}
			if (i>(mUsaStockList.size()-1)) {
				return;
			}
			bean = mUsaStockList.get(i);
			WebServiceParams params = new WebServiceParams();
			Gson gson = new GsonBuilder().create();
			params.setUrl("/rest/usstock/simulation/kline");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("symbol",bean.stockcode);
			final String reqSymbol = bean.stockcode;
			// accoType is BaseInfo.accoType only when BusinesFragment.marketType is 2 and
			// BaseInfo.usTrueEname is non-empty; otherwise "P".
			map.put("accoType", ((BusinesFragment.marketType==2)?(("".equals(BaseInfo.usTrueEname))?"P":BaseInfo.accoType):"P"));
			params.jsonDatas = gson.toJson(map);
			// The reply is cached under the requested symbol before parsing, and only when
			// data.list is non-empty; a reply without a data object ends here uncached.
			params.listener2 = new WebServiceTask.OnResultListener2() {
				@Override
				public void onGetResult(String result, int pos) {
					JSONObject jsonObj = JSONObject.parseObject(result);
					JSONObject jsonData = jsonObj.getJSONObject("data");
					if (jsonData==null) {
						return;
					}
					JSONArray jsonArray = jsonData.getJSONArray("list");
					int size = jsonArray.size();
					if (size>0) {
						String symbol = reqSymbol;
						ASimpleCache.get(getActivity()).put(symbol, result,2*60);//保存2分钟
						resolveUsaKLineDate(result,pos);
					}
				}
			};
			// Checking tickData first means a resolved row is never refetched; the cache is
			// checked next, so a reply from the last two minutes is reused without a request.
			if (mUsaStockList.get(i).tickData==null||mUsaStockList.get(i).tickData.size()==0) {
				String result = ASimpleCache.get(getActivity()).getAsString(bean.stockcode);
				if (result==null||"".equals(result)) {
					executWebTask(new WebServiceTask(getActivity(),false,i), params);
				}else{
					resolveUsaKLineDate(result,i);
				}
			}
			
		}
	}
	
	/**
	 * 获取美股每只股票数据
	 */
	private void getUsaStockTickData2(){
		if (mUsaStockList==null||mUsaStockList.size()==0) {
			return;
		}
		StockBean bean;
		for (int i = 0; i < mUsaStockList.size(); i++) {
			bean = mUsaStockList.get(i);
			WebServiceParams params = new WebServiceParams();
			Gson gson = new GsonBuilder().create();
			params.setUrl("/rest/usstock/simulation/kline");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("symbol",bean.stockcode);
			final String reqSymbol = bean.stockcode;
			map.put("accoType", ((BusinesFragment.marketType==2)?(("".equals(BaseInfo.usTrueEname))?"P":BaseInfo.accoType):"P"));
			params.jsonDatas = gson.toJson(map);
			params.listener2 = new WebServiceTask.OnResultListener2() {
				@Override
				public void onGetResult(String result, int pos) {
					JSONObject jsonObj = JSONObject.parseObject(result);
					JSONObject jsonData = jsonObj.getJSONObject("data");
					if (jsonData==null) {
						return;
					}
					JSONArray jsonArray = jsonData.getJSONArray("list");
					int size = jsonArray.size();
					if (size>0) {
						String symbol = reqSymbol;
						ASimpleCache.get(getActivity()).put(symbol, result,2*60);//保存2分钟
						// The row is found by symbol rather than by the request index, so if a
						// refresh rebuilt the list while the request was in flight, the reply
						// lands on the row now holding that symbol, or is dropped if none does.
						int curPos = indexOfSymbol(symbol);
						if (curPos>=0) {
							resolveUsaKLineDate2(result,curPos);
						}
					}
				}
			};
			if (mUsaStockList.get(i).tickData==null||mUsaStockList.get(i).tickData.size()==0) {
				String result = ASimpleCache.get(getActivity()).getAsString(bean.stockcode);
				if (result==null||"".equals(result)) {
					executWebTask(new WebServiceTask(getActivity(),false,i), params);
				}else{
					resolveUsaKLineDate2(result,i);
				}
			}
		}
	}
	/**
	 * Linear search returning the first row whose stockcode equals symbol, or -1; symbol must be
	 * non-null.
	 */
	private int indexOfSymbol(String symbol) {
		for (int i = 0; i < mUsaStockList.size(); i++) {
			if (symbol.equals(mUsaStockList.get(i).stockcode)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 解析数据2
	 */
	private void resolveUsaKLineDate2(String result,final int pos){
		try {
			JSONObject jsonObj = JSONObject.parseObject(result);
			String code = jsonObj.getString("code");
			if ("0000".equals(code)) {
				SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Packs the parsed time into a number such as ...093000 for 09:30. Output hours
				// are 0-23 (HH), as are input hours.
				SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date time;
				JSONObject jsonData = jsonObj.getJSONObject("data");
				JSONArray jsonArray = jsonData.getJSONArray("list");
				JSONObject jsonItem;
				jsonData.getString("symbol");
				float close = jsonData.getFloatValue("close");//昨日收盘价
				String tradeStartTime = jsonData.getString("tradeStartTime");//上一个交易日期
				List<StockIndicator> indicator = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					jsonItem = jsonArray.getJSONObject(i);
					StockIndicator item = new StockIndicator();
					time = fromDf.parse(jsonItem.getString("x"));
					item.setDatetime(Long.parseLong(toDf.format(time)));
					item.setClose(close);
					item.setNowprice(jsonItem.getFloatValue("y"));
					item.setZdf(jsonItem.getFloatValue("per"));
					item.setZd(jsonItem.getFloatValue("amount"));
					item.tradeStartTime = tradeStartTime;
					indicator.add(item);
				}
				if (indicator.size()==0) {
					return;
				}
				// Worked example: data index 3 is list position 4; with first visible position 2
				// it is child 2. A row outside the visible window gives an out-of-range child
				// index and getChildAt returns null.
				int index = pos + 1;//列表有一个头部视图
				int visibleFirst = lv_usastock.getFirstVisiblePosition();
				View view = lv_usastock.getChildAt(index - visibleFirst);
				if (view==null) {
					return;
				}
				mAdapter.refreshTrendView2(view,indicator,index);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析数据
	 */
	private void resolveUsaKLineDate(final String result,final int pos){
		//开启线程解析
		if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//滑动中不刷新元素，避免冲突，
			// Parsing runs on the pool thread. tickData is assigned on the main thread, and the adapter is only
			// told to refresh through mHandler, whose messages are handled on the main thread.
			mApp.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObj = JSONObject.parseObject(result);
						String code = jsonObj.getString("code");
						if ("0000".equals(code)) {
							// Formats are created per run because SimpleDateFormat is not
							// thread-safe and this body runs on pool threads.
							SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
							Date time;
							JSONObject jsonData = jsonObj.getJSONObject("data");
							JSONArray jsonArray = jsonData.getJSONArray("list");
							JSONObject jsonItem;
							String symbol = jsonData.getString("symbol");
							float close = jsonData.getFloatValue("close");//昨日收盘价
							String tradeStartTime = jsonData.getString("tradeStartTime");//上一个交易日期
							List<StockIndicator> indicator = new ArrayList<>();
							for (int i = 0; i < jsonArray.size(); i++) {
								jsonItem = jsonArray.getJSONObject(i);
								StockIndicator item = new StockIndicator();
								time = fromDf.parse(jsonItem.getString("x"));
								item.setDatetime(Long.parseLong(toDf.format(time)));
								item.setClose(close);
								item.setNowprice(jsonItem.getFloatValue("y"));
								item.setZdf(jsonItem.getFloatValue("per"));
								item.setZd(jsonItem.getFloatValue("amount"));
								item.tradeStartTime = tradeStartTime;
								indicator.add(item);
							}
							if (indicator.size()==0) {
								return;
							}
							final String tickSymbol = symbol;
							final List<StockIndicator> tickData = indicator;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Every bean with a matching symbol receives the same list
									// object, so duplicate symbols share one tickData.
									for (StockBean usStock : mUsaStockList) {
										if (tickSymbol.equals(usStock.stockcode)) {
											usStock.tickData = tickData;
										}
									}
									if (mHandler!=null) {
										// Many replies arriving close together collapse into one
										// notifyDataSetChanged 500 ms after the last one.
										mHandler.removeMessages(0);
										mHandler.sendEmptyMessageDelayed(0, 500);
									}
								}
							});
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * what=0 refreshes the adapter; what=1 fetches ticks for data indices arg1..arg2. Tick replies
	 * clear only pending what=0 messages; other senders clear the queue before posting.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://刷新列表
				if (mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 1://获取分时数据
				// arg1 may be -1, the header position, and is raised to 0 inside
				// getUsaStockTickData.
				getUsaStockTickData(msg.arg1,msg.arg2);
				break;
			}
		};
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandler!=null) {
			// Drops pending fetches and refreshes so no delayed message runs after the view is
			// gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
