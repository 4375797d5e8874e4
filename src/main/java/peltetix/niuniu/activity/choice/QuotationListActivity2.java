/*
 * Shows a ranked stock list whose kind comes from the "type" intent extra: 0 to 2 load a sorted
 * Shanghai/Shenzhen list over a socket, and 3 loads a US list from a web service. For types 0 to
 * 2, onResume posts runnable r, which requests the list every 300 seconds. The result rebuilds
 * StockAdapter, and per-stock trend requests then patch the visible rows. For type 3, usaStock
 * fills mUsaStockList. Scrolling then sends message 1 with a visible index range to mHandler,
 * which loads cached or fresh kline data. That data is parsed on the thread pool, and message 0
 * refreshes the adapter.
 */
package peltetix.niuniu.activity.choice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.UsaBusinessAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.CSocket2;
import peltetix.niuniu.net.socket.FenleiReqPackage;
import peltetix.niuniu.net.socket.FenleiRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.net.socket.SocketResponseHandler2;
import peltetix.niuniu.net.socket.TrendReqPackage;
import peltetix.niuniu.net.socket.TrendRespPackage;
import peltetix.niuniu.util.ASimpleCache;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.stock.TrendView5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 涨幅榜/跌幅榜/振幅榜/中概股列表
 */
public class QuotationListActivity2 extends BaseActivity {
	ListView lst_stocks;
	StockAdapter adapter;
	/**
	 * Row count passed to the category request, with 1 as the argument before it.
	 */
	int rows = 20;
	// 排序字段
	short sortField = 10;
	// 排序方向
	short sortDirect = 0;
	/**
	 * Socket result for types 0 to 2: cleared and refilled on each refresh, and trend callbacks
	 * write each stock's indicator into the entry at its index.
	 */
	private List<Stock> list = new ArrayList<Stock>();
	
	/**
	 * Read from the intent in setData (default 0); onCreate and setListener branch on it, so
	 * setData must run before them.
	 */
	private int type ;
	
	/**
	 * Both are overwritten on every onScroll call and turned into the index range sent with
	 * message 1.
	 */
	private int mFirstVisible;                  // 第一个可见item索引
	private int mVisibleCount;                  // 可见item个数
	
	private UsaBusinessAdapter mUsaAdapter;
	private List<StockBean> mUsaStockList = new ArrayList<StockBean>();
	/**
	 * Lets onScroll start the first tick load once the list has rows on screen, since an idle
	 * scroll state is only reported after the user scrolls.
	 */
	private boolean isFirstLoad = true;         // 是否是第一次加载
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotation_list);
		lst_stocks = (ListView) findViewById(R.id.lst_stocks);
		setTitle();
		setData();
		setListener();
		// Only type 3 gets its adapter here; the other types get a StockAdapter later, from the
		// socket callback.
		if (type==3) {
			mUsaAdapter = new UsaBusinessAdapter(this, mUsaStockList);
			lst_stocks.setAdapter(mUsaAdapter);
			usaStock();
		}
	}

	private void setData() {
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:
			sortField = 10;
			sortDirect = 1;
			tx_title.setText("涨幅榜");
			break;
		case 1:
			sortField = 10;
			sortDirect = 0;
			tx_title.setText("跌幅榜");
			break;
		case 2:
			sortField = 12;
			sortDirect = 1;
			tx_title.setText("振幅榜");
			break;
		// Type 3 only sets the title and falls into default, so sortField and sortDirect keep
		// their initial 10 and 0.
		case 3 :
			tx_title.setText("中概股");
		default:
			break;
		}
	}

	private void setListener() {
	    lst_stocks.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Removing pending messages first means only the last range survives, and the 500
				// ms delay waits for scrolling to settle. Example: first visible 5 and count 8
				// give arg1 4 and arg2 13, one row beyond each edge. getUsaStockTickData skips
				// negatives and stops past the list end.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	    			if (type == 3) {
	    				if (mHandler != null) {
	    					mHandler.removeCallbacksAndMessages(null);
	    					Message msg = new Message();
	    					msg.what = 1;
	    					msg.arg1 = mFirstVisible - 1;
							msg.arg2 = mFirstVisible + mVisibleCount;	// 需要加载的项
	    					mHandler.sendMessageDelayed(msg, 500);					
	    				}
	    			}
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisible = firstVisibleItem;
				mVisibleCount = visibleItemCount;
				// onScroll also fires on layout, so this runs once the US list has data and at
				// least one row is visible; clearing isFirstLoad keeps it from repeating.
				if (isFirstLoad && type == 3) {
					if (mVisibleCount == 0 || mUsaStockList == null || mUsaStockList.size() <= 0 ) return;
					if (mHandler == null) return;
					mHandler.removeCallbacksAndMessages(null);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = mFirstVisible - 1;
					msg.arg2 = mFirstVisible + mVisibleCount;	// 需要加载的项
					isFirstLoad = false;  // 不是第一次加载
					mHandler.sendMessageDelayed(msg, 500);
				}
			}
		});
		// Item clicks are only wired for the socket list, because position indexes list directly.
		if(type!=3){
			lst_stocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Stock stock = list.get(position);
				Intent intent = new Intent(QuotationListActivity2.this, StockDetailActivity.class);
				// Copies the socket Stock fields into a StockBean, passed as the "stock" extra to
				// the detail screen.
				StockBean stockBean = new StockBean();
				stockBean.stockname = stock.zqjc;
				stockBean.stockcode = stock.zqdm;
				stockBean.tradetype = stock.zqlb+"";
				stockBean.setMarket(stock.market+"");
				
				intent.putExtra("stock", stockBean);
				startActivity(intent);
			}
		});
		}
		// Search opens with market_type 1 for the US list and 0 otherwise.
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(QuotationListActivity2.this, SearchStockActivity.class);
				if (type == 3)
				intent.putExtra("market_type", 1);	// 为美股市场，则切换成美股数据
				else 
				intent.putExtra("market_type", 0);	// 沪深市场
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Posts an empty JSON map; on code "0000" the beans are rebuilt in place with market "9" and
	 * tradetype "6". Any other code leaves the list as it was.
	 */
	private void usaStock(){
		WebServiceParams params= new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/function/USList");
		
		Map<String, String> map=new HashMap<String, String>();
		params.jsonDatas=gson.toJson(map);
		
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject object=JSONObject.parseObject(result);
				String code=object.getString("code");
				//解析成功
				if ("0000".equals(code)) {
					JSONArray jsonArray=object.getJSONArray("data");
					// Cleared and refilled rather than replaced, because mUsaAdapter holds this
					// same list instance.
					mUsaStockList.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject temp=jsonArray.getJSONObject(i);
						StockBean bean = new StockBean();
						bean.stockname = temp.getString("name");
						bean.stockcode = temp.getString("symbol");
						bean.lasted = temp.getDouble("price")+"";
						bean.zf = temp.getFloatValue("per");
						bean.zd = temp.getFloatValue("amount");
						bean.setMarket("9");
						bean.tradetype = "6";
						mUsaStockList.add(bean);
					}
					//刷新
					mUsaAdapter.notifyDataSetChanged();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there.
	 * resolveUsaKLineDate relies on this to refresh views from a pool thread. what 0 refreshes the
	 * US adapter and what 1 loads the range in arg1 to arg2.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mUsaAdapter != null) mUsaAdapter.notifyDataSetChanged();
				break;
			case 1:
				getUsaStockTickData(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	public void onResume() {
		super.onResume();
		// r runs at once and then reposts itself; onPause removes it, so polling stops while the
		// screen is hidden.
		if(type!=3){
			// 开始定时刷新
			mHandler.post(r);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mHandler != null) { 
			 //将runnable删除 
			 mHandler.removeCallbacks(r); 
			 }
	}

	private void setTitle() {
		initTitle();
		btn_left.setText("行情");
		//设置返回按钮
		Drawable db = getResources().getDrawable(R.drawable.iv_back);
		// The back icon keeps its own minimum size, while the search icon is forced to 25 dp
		// square.
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		btn_left.setCompoundDrawables(db, null, null, null);
		//设置搜索按钮
		btn_right.setText("");
		db=getResources().getDrawable(R.drawable.ico_search);
		db.setBounds(0, 0, Utils.Dp2Px(this,25), Utils.Dp2Px(this,25));
		btn_right.setCompoundDrawables(null, null, db, null);

		// The cast assumes btn_right sits in a RelativeLayout; its width is fixed at 45 dp.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_right.getLayoutParams();
		params.width = DensityUtil.dip2px(this, 45);
		btn_right.setLayoutParams(params);
	}

	/**
	 * 沪深行情定时刷新
	 */
	Runnable r = new Runnable() {
		// Sends the request, then reposts itself after 300 * 1000 ms.
		public void run() {
			initShASocket();
			mHandler.postDelayed(this,300*1000);// 五分钟
		}
	};
	private void initShASocket() {
		// 需要查询的证券类别
		ArrayList<String> zqlbList = new ArrayList<String>();
		// These four category codes are sent as the filter for the ranked query.
		String firstType = "1";
		String secondType = "11";
		String thirdType = "31";
		String fourthType = "34";

		// 设置需要的证券类别
		zqlbList.add(firstType);
		zqlbList.add(secondType);
		zqlbList.add(thirdType);
		zqlbList.add(fourthType);
		byte[] sendData = FenleiReqPackage.getFenleiByTypeRequest(sortField,
				sortDirect, 1, rows, zqlbList);

		CSocket cSocket = new CSocket(sendData, new SocketResponseHandler() {
			@Override
			public void onSuccess(byte[] bytes) {
				super.onSuccess(bytes);
				try {
					// The list is emptied before parsing, so an empty or null response leaves no
					// rows.
					list.clear();
					// 处理服务器返回的数据
					List<Stock> data = FenleiRespPackage.doResponse(bytes);
					// 如果由数据
					if (data != null && data.size() > 0) {
						for (int i = 0; i < data.size(); i++) {
							Stock stock = data.get(i);
							list.add(stock);
						}
					}
					// A new adapter per refresh also resets hit_count to 0, so the price buttons
					// return to the first display mode every five minutes.
					adapter = new StockAdapter();
					lst_stocks.setAdapter(adapter);
					// Runs after setAdapter so the trend callbacks can find rows through
					// lst_stocks.
					getTickData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mApp.getThreadPool().execute(cSocket);
	}

	/**
	 * 请求普通股票行情数据
	 */
	public void getTickData() {
		if (list.size() == 0) {
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				Stock bean = list.get(i);
				int market = bean.market;
				byte[] tickData = TrendReqPackage.doRequest(bean.zqdm,
						(byte) market);
				CSocket2 cScoket = new CSocket2(tickData, i,i,
						new SocketResponseHandler2() {

							@Override
							public void onSuccess(byte[] bytes, int position,int _id) {
								// 处理服务器返回的数据
								List<StockIndicator> indicator = TrendRespPackage
										.doResponse(bytes);

								// An empty trend leaves the entry unchanged.
								if (indicator.size()==0) {
									return ;
								}
								//加入到每支票的数据
								list.get(position).indicator = indicator;
								//找到相应的view刷新页面
								View view = lst_stocks.getChildAt(position - lst_stocks.getFirstVisiblePosition());
								if (view != null) {
									StockAdapter.ViewHolder vh = (StockAdapter.ViewHolder) view.getTag();
									TrendView5 trendView = vh.trd3_quotation;
									// 最新的一条数据
									StockIndicator stock = indicator.get(indicator.size() - 1);
									// The trend view is set up with the close of the last point
									// before the series is drawn.
									trendView.initStockInfo(1, 1,stock.getClose());
									trendView.setTickData(indicator);
									trendView.paint();
									trendView.invalidate();
								} 
							}
						});
				mApp.getThreadPool().execute(cScoket);
			}
		}
	}

	/**
	 * Rows come from list. hit_count is shared by all rows, so a click on any price button
	 * advances every row through modes 0, 1 and 2.
	 */
	public class StockAdapter extends BaseAdapter {
		public int hit_count = 0;
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows inflate item_favor and cache their views in a ViewHolder tag, which
			// getTickData also reads to reach the trend view.
			if (convertView == null) {
				 viewHolder = new ViewHolder();
				convertView = View.inflate(QuotationListActivity2.this, R.layout.item_favor, null);
				viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
				viewHolder.trd3_quotation = (TrendView5) convertView.findViewById(R.id.trd3_quotation);
				viewHolder.btn_price = (Button) convertView.findViewById(R.id.btn_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tx_name.setText(list.get(position).zqdm + "\n" + list.get(position).zqjc);
			List<StockIndicator> tickData = list.get(position).indicator;
			
			// With a series, the chart is set up from its last point's close. Without one, the
			// button gets placeholder text for the current mode and a green background when
			// sortDirect is 0, otherwise red.
			if (tickData != null && tickData.size() > 0) {
				// 最新的一条数据
				StockIndicator stock = tickData.get(tickData.size() - 1);
				viewHolder.trd3_quotation.initStockInfo(1, 1,stock.getClose());
			}else {
				//初始数值
				if (hit_count % 3 == 0) {
					viewHolder.btn_price.setText("0.00%");
				} else if (hit_count % 3 == 1) {
					viewHolder.btn_price.setText("+0.00");
				}else
					viewHolder.btn_price.setText("0.00");
				viewHolder.btn_price.setBackgroundResource(R.drawable.btn_radius_red);
				if (sortDirect == 0) {
					viewHolder.btn_price.setBackgroundResource(R.drawable.btn_radius_green);
				}
			}
				// Each bind passes this row's series, which stays null until its trend response
				// arrives, so a recycled view gets the current row's data.
				viewHolder.trd3_quotation.setTickData(tickData);
				viewHolder.trd3_quotation.paint();
				viewHolder.trd3_quotation.invalidate();
			// Runs after the placeholder branch, so its text and color are what the button finally
			// shows.
			setPrice2(list.get(position), viewHolder.btn_price);
			// The listener is replaced on every bind; redrawing all rows applies the new mode
			// everywhere.
			viewHolder.btn_price.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hit_count++;
					StockAdapter.this.notifyDataSetChanged();
				}
			});
			
			
			return convertView;
		}

		/**
		 * A zero price falls back to the close, giving a change of 0. Example: price 10.5 and
		 * close 10 give zd 0.5 and zdf 0.05. A zero close makes the float division yield infinity
		 * or NaN instead of throwing.
		 */
		public void setPrice(StockIndicator stock, Button btn_price) {
			//最新价格
			float lasted = stock.getNowprice();
			//无最新价时取昨收
			if (lasted == 0) {
				lasted = stock.getClose();
			}
			//昨收
			float close = stock.getClose();

			// 涨跌 = 最新价-昨收
			float zd = lasted - close;
			// 涨跌幅=涨跌/昨收
			float zdf = zd / close;

			// A change of exactly 0 counts as a rise and gets the red background.
			if (zd >= 0) {// 红色
				// 上涨，设为红色背景 
				btn_price.setBackgroundResource(R.drawable.btn_radius_red);
			} else {// 绿色
				// 下跌,绿色背景
				btn_price.setBackgroundResource(R.drawable.btn_radius_green);
			}
			if (hit_count % 3 == 0) {
				//hit_count 为0或3
					String zdfs = Utils.dataFormation(zdf, 6);
					
					btn_price.setText(zdfs);
			} else if (hit_count % 3 == 1) {
				//hit_count 为1或4
					String zds = Utils.dataFormation(zd, 1);
					//涨跌>=0
					if (zd >= 0) {
						zds = "+" + zds;
					}
					btn_price.setText(zds);
			} else {
				//hit_count 为其他
					String zjcjs = Utils.dataFormation(lasted, 1);

					btn_price.setText(zjcjs);
			}
		}
		
		/**
		 * Same calculation as setPrice, but from zjcj and zrsp. In mode 0 the amplitude list (type
		 * 2) shows zhenf instead of zdf. Example: zjcj 0 and zrsp 8 give lasted 8 and zd 0, so
		 * mode 1 shows a "+" prefix on a red button.
		 */
		public void setPrice2(Stock stock, Button btn_price) {
			//最新价格
			float lasted = stock.zjcj;
			//无最新价时取昨收
			if (lasted == 0) {
				lasted = stock.zrsp;
			}
			//昨收
			float close = stock.zrsp;

			// 涨跌 = 最新价-昨收
			float zd = lasted - close;
			// 涨跌幅=涨跌/昨收
			float zdf = zd / close;

			if (zd >= 0) {// 红色
				// 上涨，设为红色背景 
				btn_price.setBackgroundResource(R.drawable.btn_radius_red);
			} else {// 绿色
				// 下跌,绿色背景
				btn_price.setBackgroundResource(R.drawable.btn_radius_green);
			}
			// hit_count % 3 chooses between percentage (0), signed change (1) and price (2).
			if (hit_count % 3 == 0) {
				//hit_count 为0或3
				if (type==2) {
					String zhenfs = Utils.dataFormation(stock.zhenf, 6);

					btn_price.setText(zhenfs);
				}else{
					String zdfs = Utils.dataFormation(zdf, 6);
					
					btn_price.setText(zdfs);
				}
					
			} else if (hit_count % 3 == 1) {
				//hit_count 为1或4
					String zds = Utils.dataFormation(zd, 1);
					//涨跌>=0
					if (zd >= 0) {
						zds = "+" + zds;
					}
					btn_price.setText(zds);
			} else {
				//hit_count 为其他
					String zjcjs = Utils.dataFormation(lasted, 1);

					btn_price.setText(zjcjs);
			}
		}
		
		/**
		 * Set as the row view's tag in getView and read back by getTickData.
		 */
		public class ViewHolder {
				public TextView tx_name;
				public TrendView5 trd3_quotation;
				public Button btn_price;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops r and every pending US message, so no callback touches the views after
		// destruction.
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Walks the inclusive range begin to end, skipping negative indices and stopping at the first
	 * index past the list end. Each stock is served from the cache when a value exists; otherwise
	 * a web task is sent carrying index i, which comes back as pos.
	 */
	private void getUsaStockTickData(final int begin, final int end){
		if (begin > end || mUsaStockList == null || mUsaStockList.size() == 0) return;
		
		for (int i = begin; i <= end; i++ ) {
			if (i < 0) continue;
			if (i > mUsaStockList.size()-1) return;        // 避免越界
			
			final  StockBean bean = mUsaStockList.get(i);
			
			WebServiceParams params= new WebServiceParams();
			Gson gson = new GsonBuilder().create();
			params.setUrl("/rest/usstock/simulation/kline");
			Map<String, String> map=new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("symbol", bean.stockcode);
			// When marketType is 2 and usTrueEname is not empty, BaseInfo.accoType is sent; in
			// every other case "P" is sent.
			map.put("accoType", BusinesFragment.marketType == 2 ? "".equals(BaseInfo.usTrueEname) ? "P" : BaseInfo.accoType : "P" );
			params.jsonDatas=gson.toJson(map);
			params.listener2 = new WebServiceTask.OnResultListener2() {
				@Override
				public void onGetResult(String result, int pos) {
					JSONObject jsonData = JSONObject.parseObject(result).getJSONObject("data");
					if (jsonData != null) {
						JSONArray jsonArray = jsonData.getJSONArray("list");
						// Only responses whose data.list has entries are cached, for 2 * 60
						// seconds. The key is the symbol of the bean at pos, matching the lookup
						// below.
						if (jsonArray.size() > 0) {
							//缓存2分钟
							String symbol = mUsaStockList.get(pos).stockcode;
							ASimpleCache.get(QuotationListActivity2.this).put(symbol, result, 2*60);
							resolveUsaKLineDate(result, pos);
						}
					}
				}
			};
			//判断是否有缓存 有缓存使用缓存数据
			String result = ASimpleCache.get(QuotationListActivity2.this).getAsString(bean.stockcode);
			if (result != null && !"".equals(result)) {
				resolveUsaKLineDate(result, i);
			}else {
				executWebTask(new WebServiceTask(QuotationListActivity2.this,false,i), params);
			}
		}
	}
	
	/**
	 * 美股解析股票数据
	 */
	private void resolveUsaKLineDate(final String result, final int pos) {
		// Parsing runs on the thread pool; results reach the UI only through mHandler.
		mApp.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObj = JSONObject.parseObject(result);
					String code = jsonObj.getString("code");
					//请求成功
					if ("0000".equals(code)) {
						JSONObject jsonData = jsonObj.getJSONObject("data");
						//股票代码
						String symbol =  jsonData.getString("symbol");
						JSONArray jsonArray = jsonData.getJSONArray("list");
						float close = jsonData.getFloatValue("close");
						String tradeStartTime = jsonData.getString("tradeStartTime");
						
						List<StockIndicator> indicator = new ArrayList<StockIndicator>();
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							StockIndicator item = new StockIndicator();
							
							//时间
							SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date time = fromDf.parse(jsonItem.getString("x"));
							SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
							item.setDatetime(Long.parseLong(toDf.format(time)));
							//昨日收盘价
							item.setClose(close);
							//当前价格
							item.setNowprice(jsonItem.getFloatValue("y"));
							//涨跌幅
							item.setZdf(jsonItem.getFloatValue("per"));
							//涨跌
							item.setZd(jsonItem.getFloatValue("amount"));
							
							item.tradeStartTime = tradeStartTime;
							indicator.add(item);
						}
						//请求数据为0，直接返回
						if (indicator.size() == 0) {
							return ;
						}
						//匹配股票
						for (StockBean usStock : mUsaStockList) {
							if (symbol.equals(usStock.stockcode)) {
								usStock.tickData = indicator;
							}
						}
						//刷新页面
						if (mHandler != null) {
							// Each result restarts the 500 ms timer, so a burst of parsed stocks
							// ends in one notifyDataSetChanged on the main thread.
							mHandler.removeMessages(0);
							mHandler.sendEmptyMessageDelayed(0, 500);
						}
					}
				} catch (ParseException e) {e.printStackTrace();}
			}
		});
	}

}
