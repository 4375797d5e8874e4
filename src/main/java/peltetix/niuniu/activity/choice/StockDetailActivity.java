/*
 * Shows the quote page for one stock or index, read as a StockBean from the launching intent under
 * the extra "stock". It builds three chart pages (intraday, day, week) in a pager kept in step
 * with a row of radio buttons. It fills the quote fields whenever a local broadcast with
 * ACTION_QUOTE_REFRESH delivers a RealTime. A tradetype of 1, 11, 31 or 34 selects the stock block
 * with buy and sell buttons; any other value selects the index block with no trading buttons. Web
 * requests load the user's holding in the stock and its favourite state, and a pull refresh waits
 * a second and then reruns that setup.
 */
package peltetix.niuniu.activity.choice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.BusinessBuyActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.adapter.FragmentAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.stock.DayKFragment;
import peltetix.niuniu.fragment.stock.TrendFragment;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.MyScrollView;
import peltetix.niuniu.view.NoScrollViewPager;
import peltetix.niuniu.view.RefreshLayout3;
import peltetix.niuniu.view.RiseNumTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 股票详情页面
 */
public class StockDetailActivity extends BaseActivity implements
		RealTimeListener,MyTouchListener,SwipeRefreshLayout.OnRefreshListener {

	// 全局变量
	private RealTime realTime;
	// 买入按钮
	Button btn_buy;
	// 卖出按钮
	Button btn_sell;
	// 横向滑动布局
	HorizontalScrollView hs_layout;
	/**
	 * Stock-only quote block, shown instead of ll_index when tradetype is 1, 11, 31 or 34.
	 */
	LinearLayout ll_stock;
	/**
	 * Index-only quote block, used for every other tradetype.
	 */
	LinearLayout ll_index;
	/**
	 * Container that initHoldInfo refills with one inflated cell per holding figure.
	 */
	LinearLayout groupView;

	/**
	 * Scroll view that onLongPress locks and actionUp releases, so a drag on a chart is not taken
	 * as a page scroll.
	 */
	MyScrollView scv_stockdetail;
	/**
	 * Its spinner is switched on by the post in onCreate and off by the first broadcast the
	 * receiver handles.
	 */
	private RefreshLayout3 swipe_container;
	
	/**
	 * Replaced on each pull refresh; the old instance is unregistered first.
	 */
	private BroadcastReceiver mQuoteReceiver;// 报价页面刷新广播
	private LocalBroadcastManager mBroadcastManager;
	public static final String ACTION_QUOTE_REFRESH = "niuniu.stockdetail.refresh";//广播监听
	/**
	 * Every later method reads this bean's code, name, market or tradetype, so it must be set
	 * before initFragments runs.
	 */
	private StockBean mStockBean;

	//交易标示
	public static int buyFlag=0;
	/**
	 * The price is shown in two parts split at the decimal point: this view gets the digits after
	 * the point.
	 */
	public RiseNumTextView tv_price_small;
	/**
	 * Gets the integer part of the price.
	 */
	public RiseNumTextView tv_price_big;
	public TextView tx_zd;
	TextView tx_open ,tx_close ,tx_high ,tx_low ,tx_cjsl,tx_cjje,tx_ltsz,tx_hs,tx_zgb,tx_sy;
	public  TextView tx_point;
	public  TextView tx_money_type;
	TextView tx_open_index ,tx_close_index ,tx_high_index ,tx_low_index ,tx_cjsl_index,tx_cjje_index,tx_zgb_index;
	//返回股票代码
	TextView tx_stockcode ;
	TextView tx_rising_index ,tx_down_index ,tx_flat_index;
	//ViewPager
	public NoScrollViewPager viewpager;
	/**
	 * True while a long press on a chart is in progress; while set, incoming quotes do not
	 * overwrite the big price display.
	 */
	public boolean isOntouch=false;
	RadioGroup rg_time;
	/**
	 * Written by refreshQuotation or refreshIndex and read by backTolatest to compute the change.
	 */
	public float lastedPrice,closePrice;
	/**
	 * Page order is fixed by initFragments: 0 intraday, 1 day, 2 week.
	 */
	private ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
	/**
	 * Set in onDestroy so the delayed pull-refresh task can tell the activity is gone.
	 */
	private boolean mDestroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_detail);
		// With no extras mStockBean stays null, and the calls below all dereference it.
		if(getIntent().getExtras()!=null){
			mStockBean=(StockBean) getIntent().getSerializableExtra("stock");
		}
		// Order matters: views must be bound before setData uses them, and fragmentList must be
		// filled before setData builds the adapter from it.
		initView();
		initFragments();
		setData();
		getHoldFlag();
		isFreeStock();
		setListener();
		//第一次,显示加载动画
		swipe_container.post(new Runnable() {
			@Override
			public void run() {
				swipe_container.setRefreshing(true);
				// Registering here, after the spinner is on, means the first broadcast handled is
				// the one that switches it off.
				initBroadcastListener();
			}
		});
	}
	
	private void initView() {
		//标题栏
		initTitle();
		//传递过来的股票代码，考虑不通过intent传递过来的问题
		tx_stockcode = (TextView) findViewById(R.id.tx_stockcode);
		//板块一
		tx_zd = (TextView) findViewById(R.id.tx_zd);
		tx_open = (TextView) findViewById(R.id.tx_open);
		tx_open_index = (TextView) findViewById(R.id.tx_open_index);
		tx_close = (TextView) findViewById(R.id.tx_close);
		tx_close_index = (TextView) findViewById(R.id.tx_close_index);
		tx_high = (TextView) findViewById(R.id.tx_high);
		tx_high_index = (TextView) findViewById(R.id.tx_high_index);
		tx_low = (TextView) findViewById(R.id.tx_low);
		tx_low_index = (TextView) findViewById(R.id.tx_low_index);
		tx_cjsl = (TextView) findViewById(R.id.tx_cjsl);
		tx_cjsl_index = (TextView) findViewById(R.id.tx_cjsl_index);
		tx_cjje = (TextView) findViewById(R.id.tx_cjje);
		tx_cjje_index = (TextView) findViewById(R.id.tx_cjje_index);
		tx_ltsz = (TextView) findViewById(R.id.tx_ltsz);
		tx_hs = (TextView) findViewById(R.id.tx_hs);
		tx_zgb = (TextView) findViewById(R.id.tx_zgb);
		tx_zgb_index = (TextView) findViewById(R.id.tx_zgb_index);
		tx_flat_index=(TextView) findViewById(R.id.tx_flat_index);
		tx_down_index=(TextView) findViewById(R.id.tx_down_index);
		tx_rising_index=(TextView) findViewById(R.id.tx_rising_index);
		ll_stock=(LinearLayout) findViewById(R.id.ll_stock);
		ll_index=(LinearLayout) findViewById(R.id.ll_index);
		//市盈率
		tx_sy = (TextView) findViewById(R.id.tx_sy);
		//人民币
		tx_money_type=(TextView) findViewById(R.id.tx_money_type);
		//详情货币单位dian
		tx_point=(TextView) findViewById(R.id.tx_point);

		//Viewpager
		viewpager=(NoScrollViewPager) findViewById(R.id.viewpager);

		//RadioButton
		rg_time=(RadioGroup) findViewById(R.id.rg_time);
		//最新价格
		tv_price_small=(RiseNumTextView) findViewById(R.id.tv_price_small);
		tv_price_big=(RiseNumTextView) findViewById(R.id.tv_price_big);
		//买入按钮
		btn_buy = (Button) findViewById(R.id.btn_buy);
		//卖出按钮
		btn_sell = (Button) findViewById(R.id.btn_sell);
		//动态添加布局
		hs_layout = (HorizontalScrollView) findViewById(R.id.hs_layout);
		groupView=(LinearLayout) findViewById(R.id.middle_layout);

		scv_stockdetail=(MyScrollView) findViewById(R.id.scv_stockdetail);

		swipe_container=(RefreshLayout3) findViewById(R.id.swipe_container);
	}
	
	/**
	 * Fills fragmentList with intraday, day and week pages; the radio mapping in setListener
	 * relies on this order.
	 */
	private void initFragments() {
		Bundle bundle=new Bundle();
		bundle.putString("code", mStockBean.stockcode);
		// getMarket must return a decimal integer string; it is narrowed to a byte, so only values
		// in -128 to 127 keep their value.
		int market=Integer.parseInt(mStockBean.getMarket());
		bundle.putByte("market", (byte)market);
		bundle.putInt("market_type", 0);
		//分时K线
		TrendFragment trendFragment=new TrendFragment();
		trendFragment.setArguments(bundle);
		fragmentList.add(trendFragment);
		//日线
		DayKFragment dayKLineFragment=DayKFragment.newInstance();
		// This is the same Bundle object just given to the trend page; "peroid" is added after
		// that page received it.
		bundle.putString("peroid", "day");
		dayKLineFragment.setArguments(bundle);
		fragmentList.add(dayKLineFragment);
		//周Fragment
		DayKFragment weekKFragment=DayKFragment.newInstance();
		// The week page gets its own bundle, without market_type.
		Bundle bundle2=new Bundle();
		bundle2.putString("code", mStockBean.stockcode);
		bundle2.putByte("market", (byte)market);
		bundle2.putString("peroid", "week");
		weekKFragment.setArguments(bundle2);
		fragmentList.add(weekKFragment);
	}
	
	/**
	 * Runs from onCreate and again on every pull refresh; each run installs a new FragmentAdapter
	 * over the same fragmentList.
	 */
	private void setData() {
		// The same four tradetype codes are tested in the receiver and in getHoldFlag, so the
		// three checks must stay in agreement.
		if(mStockBean.tradetype.equals("1")||mStockBean.tradetype.equals("11")||mStockBean.tradetype.equals("31")||mStockBean.tradetype.equals("34")){
			ll_stock.setVisibility(View.VISIBLE);
			ll_index.setVisibility(View.GONE);
			tx_money_type.setVisibility(View.VISIBLE);
		} else {
			ll_stock.setVisibility(View.GONE);
			ll_index.setVisibility(View.VISIBLE);
			tx_money_type.setVisibility(View.GONE);
			btn_buy.setVisibility(View.GONE);
			btn_sell.setVisibility(View.GONE);
		}
		// In onCreate this runs before setListener, so no checked-change callback fires for it.
		rg_time.check(R.id.rd_hour);
		tx_title.setText(mStockBean.stockname);
		tx_stockcode.setText(mStockBean.stockcode);
		FragmentManager fm = getSupportFragmentManager();
		FragmentAdapter adapter = new FragmentAdapter(fm, fragmentList);
		viewpager.setAdapter(adapter);
	}
	
	/**
	 * Called again on each pull refresh, which replaces every listener with a fresh instance.
	 */
	private void setListener(){
		swipe_container.setOnRefreshListener(this);
		btn_buy.setOnClickListener(new View.OnClickListener() {  
		    @Override  
		    public void onClick(View v) {
		    	// Without a login the user is sent to LoginActivity instead of the trade screen.
		    	if(BaseInfo.isLogin){
		    		Intent intent = new Intent(StockDetailActivity.this,BusinessBuyActivity.class);//填写股票交易界面  
	    	        intent.putExtra("market", mStockBean.getMarket());
					intent.putExtra("name", mStockBean.stockname);
					intent.putExtra("symbol", mStockBean.stockcode);
					// Buy passes "1" for where and type; the sell handler passes "2" for both.
					intent.putExtra("vol", 0);
					intent.putExtra("where", "1");
					intent.putExtra("type", "1");
					intent.putExtra("market_type", 0);
	    	        startActivity(intent);
	    	        overridePendingTransition(R.anim.activity_open, 0);
		    	}else{
		    		Intent intent=new Intent(StockDetailActivity.this,LoginActivity.class);
	    			startActivity(intent);
		    	}
		    }   
		});
		btn_sell.setOnClickListener(new View.OnClickListener() {  
		    @Override  
		    public void onClick(View v) {
		    	if(BaseInfo.isLogin){
			    	Intent intent=new Intent(StockDetailActivity.this,BusinessBuyActivity.class);
			    	intent.putExtra("market", mStockBean.getMarket());
					intent.putExtra("name", mStockBean.stockname);
					intent.putExtra("symbol", mStockBean.stockcode);
					// Only the sell intent carries a price, taken from the bean's lasted field.
					intent.putExtra("price", mStockBean.lasted);
					intent.putExtra("vol", 0);
					intent.putExtra("where", "2");
					intent.putExtra("type", "2");
					intent.putExtra("market_type", 0);
	    	        startActivity(intent);
	    	        overridePendingTransition(R.anim.activity_open, 0);
		    	}else{
		    		Intent intent=new Intent(StockDetailActivity.this,LoginActivity.class);
	    			startActivity(intent);
		    	}
		    }   
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockDetailActivity.this.finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BaseInfo.isLogin){
					// isFavor is "1" only after isFreeStock or addChoice saw a success response,
					// so a click toggles the favourite state.
					if(isFavor.equals("1")){
						delFavorSotck();
					}else{
						addChoice();
					}
				}else{
					Intent intent=new Intent(StockDetailActivity.this,LoginActivity.class);
	    			startActivity(intent);
				}
			}
		});
		rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button to a page index in the same order as fragmentList; an
				// unrecognised id falls back to page 0.
				int index=0;
				switch(checkedId){
				case R.id.rd_hour:
					index=0;
					break;
				case R.id.rd_day:
					index=1;
					break;
				case R.id.rd_week:
					index=2;
					break;
				case R.id.rd_month:
					index=3;
					break;
				case R.id.rd_year:
					index=4;
					break;
				default:
					break;
				}
				viewpager.setCurrentItem(index,true);
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Mirrors the radio listener so swiping and tapping stay in step; RadioGroup
				// ignores a check of the button already checked, which ends the echo between the
				// two listeners.
				switch(position){
				case 0:
					rg_time.check(R.id.rd_hour);
					break;
				case 1:
					rg_time.check(R.id.rd_day);
					break;
				case 2:
					rg_time.check(R.id.rd_week);
					break;
				case 3:
					rg_time.check(R.id.rd_month);
					break;
				case 4:
					rg_time.check(R.id.rd_year);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * 行情页刷新广播初始化
	 */
	private void initBroadcastListener() {
		// The receiver is local to this app's process, so only in-app senders of
		// ACTION_QUOTE_REFRESH reach it.
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		// 下拉刷新时会再次调用,先注销旧的接收器
		if (mQuoteReceiver != null) {
			mBroadcastManager.unregisterReceiver(mQuoteReceiver);
		}
		IntentFilter intentFilter = new IntentFilter();
		// 注册广播
		intentFilter.addAction(ACTION_QUOTE_REFRESH);
		mQuoteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_QUOTE_REFRESH)) {
					// The RealTime is stored in a field because both refresh methods read it from
					// there.
					realTime = (RealTime) intent.getSerializableExtra("realtime");
					// Same tradetype test as setData, so the fields updated are the ones in the
					// block that is visible.
					if(mStockBean.tradetype.equals("1")||mStockBean.tradetype.equals("11")||mStockBean.tradetype.equals("31")||mStockBean.tradetype.equals("34")){
						refreshQuotation();
					} else {
						refreshIndex();
					}
					//取消刷新
					if(swipe_container.isRefreshing()){
						swipe_container.setRefreshing(false);
					}
				}
			}
		};
		mBroadcastManager.registerReceiver(mQuoteReceiver, intentFilter);
	}
	
	/**
	 * Fills the stock block from realTime; the derived fields also need a Stock from
	 * StockUtil.getFinance.
	 */
	public void refreshQuotation() {
		lastedPrice=realTime.lasted;
		// A latest price of 0 falls back to the previous close; e.g. lasted 0 and close 10.5 give
		// lastedPrice 10.5 and a change of 0.
		if(lastedPrice==0){
			lastedPrice=realTime.close;
		}
		closePrice=realTime.close;
		tx_close.setText(DecimalUtil.trans2CurrencyFormat(closePrice));
		// During a long press the chart supplies the displayed price through onDataRefresh
		// instead.
		if(!isOntouch){
			//获取最新股价格,和收盘价格
			backTolatest();
		}
		float open = realTime.open;
		tx_open.setText(DecimalUtil.trans2CurrencyFormat(open));
		float high = realTime.high;
		tx_high.setText(DecimalUtil.trans2CurrencyFormat(high));
		float low = realTime.low;
		tx_low.setText(DecimalUtil.trans2CurrencyFormat(low));
		double cjsl = realTime.cjsl;
		tx_cjsl.setText(Utils.getAmountFormat(cjsl,true) + "手");
		double cjje = realTime.cjje;
		tx_cjje.setText(Utils.getAmountFormat(cjje,true));
		//流通值，换手，总股本
		Stock stock=StockUtil.getFinance(realTime.stockcode);
		// When no Stock is found, the float value, turnover, share total and ratio fields keep
		// their previous text.
		if (stock != null) {
			String ltsz=Utils.getAmountFormat(stock.ltsz.doubleValue(), true);
			tx_ltsz.setText(ltsz);
			//换手率
			double hsvalue = realTime.cjsl / (stock.zsz / realTime.close);
			tx_hs.setText(DecimalUtil.dataDoubleFormation(hsvalue*100) + "%");
			tx_zgb.setText(Utils.getAmountFormat(stock.zsz.doubleValue(), true));
			// A zero mgsy gives 0 instead of dividing by zero; e.g. lasted 20, syjd 2, mgsy 0.5
			// give 40 / 2 = 20.
			float f=stock.mgsy==0?0:(realTime.lasted*stock.syjd)/(stock.mgsy*4);
			tx_sy.setText(Utils.dataFormation(f, 1));
		}
	}
	/**
	 * Same flow as refreshQuotation but writes the index block, and also the three counts szjs,
	 * xdjs and pjjs into the rising, down and flat views.
	 */
	public void refreshIndex(){
		lastedPrice=realTime.lasted;
		if(lastedPrice==0){
			lastedPrice=realTime.close;
		}
		closePrice=realTime.close;
		tx_close_index.setText(DecimalUtil.trans2CurrencyFormat(closePrice));
		if(!isOntouch){
			//获取最新股价格,和收盘价格
			backTolatest();
		}
		float open = realTime.open;
		tx_open_index.setText(DecimalUtil.trans2CurrencyFormat(open));
		float high = realTime.high;
		tx_high_index.setText(DecimalUtil.trans2CurrencyFormat(high));
		float low = realTime.low;
		tx_low_index.setText(DecimalUtil.trans2CurrencyFormat(low));
		double cjsl = realTime.cjsl;
		tx_cjsl_index.setText(Utils.getAmountFormat(cjsl,true) + "手");
		double cjje = realTime.cjje;
		tx_cjje_index.setText(Utils.getAmountFormat(cjje,true));
		Stock stock=StockUtil.getFinance(realTime.stockcode);
		if(stock!=null){
			tx_zgb_index.setText(Utils.getAmountFormat(stock.zsz.doubleValue(), true));
		}
		tx_rising_index.setText(Utils.getAmountFormat(realTime.szjs, true));
		tx_down_index.setText(Utils.getAmountFormat(realTime.xdjs, true));
		tx_flat_index.setText(Utils.getAmountFormat(realTime.pjjs, true));
	}
	@Override
	public void onLastPrice(float lastPrice, float colseprice) {
		
	}
	
	@Override
	public void onDataRefresh(int big, int small, float upprice, float up) {
		// Chart callback during a long press; routes the chart's values through the same display
		// code as backTolatest.
		setValueOnTextView(big, small, upprice, up);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets a pull-refresh task still waiting on its delay return without touching views.
		mDestroyed = true;
		mBroadcastManager.unregisterReceiver(mQuoteReceiver);
	}

	@Override
	public void onLastDate(int month, int day, float upprice, float up) {
		
	}

	@Override
	public void onLongPress() {
		// Locks both the pager and the outer scroll view and sets isOntouch so incoming quotes
		// stop resetting the price display.
		viewpager.setNoScroll(true);
		scv_stockdetail.setNoScroll(true);
		isOntouch=true;
	}

	@Override
	public void actionUp() {
		// Releases the locks; the next broadcast sets the display back to the latest price.
		viewpager.setNoScroll(false);
		scv_stockdetail.setNoScroll(false);
		isOntouch=false;
	}
	
	@Override
	public void backTolatest() {
		// Change is absolute and relative to the close; e.g. latest 12.3 and close 12.0 give up
		// 0.3 and upprice 0.025.
		float up=lastedPrice-closePrice;
		float upprice=up/closePrice;
		// The formatted text must contain a point followed by digits; if it were "12.30", big
		// would be 12 and small 30.
		String price[]=Utils.dataFormation(lastedPrice, 1).split("\\.");
		setValueOnTextView(Integer.parseInt(price[0]),Integer.parseInt(price[1]), upprice, up);
	}
	
	/**
	 * 全局通用，显示最后一个数据
	 * @param big
	 * @param small
	 * @param upprice
	 * @param up
	 */
	private void setValueOnTextView(int big,int small,float upprice,float up){
		// Shared by backTolatest and onDataRefresh; both price parts are given their target value
		// through endWith and then started.
		tv_price_big.endWith(big).start();
		tv_price_small.endWith(small).formatWith("00").start();
		String upPrice = Utils.dataFormation(
				upprice, 6);
		String upAmmout = Utils.dataFormation(up, 1);
		tx_zd.setText(upAmmout + "    " + upPrice);
		// A change of exactly zero counts as a rise and takes the "#f94a69" colour; only a
		// negative change uses R.color.green.
		if (up >= 0) {
			tx_zd.setTextColor(Color.parseColor("#f94a69"));
			tv_price_big.setTextColor(Color.parseColor("#f94a69"));
			tv_price_small.setTextColor(Color.parseColor("#f94a69"));
			tx_money_type.setTextColor(Color.parseColor("#f94a69"));
			tx_point.setTextColor(Color.parseColor("#f94a69"));
		} else {
			tx_zd.setTextColor(getResources().getColor(R.color.green));
			tv_price_big.setTextColor(getResources().getColor(R.color.green));
			tv_price_small.setTextColor(getResources().getColor(R.color.green));
			tx_money_type.setTextColor(getResources().getColor(R.color.green));
			tx_point.setTextColor(getResources().getColor(R.color.green));
		}
	}
	
	/**
	 * "1" when the stock is a favourite, "0" otherwise.
	 */
	String isFavor = "0";
	private double volStock=0;
	/**
	 * Display values for the holding cells, index-aligned with mName; they hold placeholder text
	 * until initHoldInfo overwrites them.
	 */
	private String[] mImgIds={"0股","0.00", "0.00", "0股", "0.00","0.00","0.00","0"};
	//持仓股数量，股票市值，平均成本，可用股数，总盈亏（￥），总盈亏%，今日盈亏（￥），持仓占比%
	private String[] mName={"持仓股数","股票市值","平均成本","可用股数","总盈亏（￥）","总盈亏%","今日盈亏（￥）","持仓占比%"}; 
	/**
	 * Runs only for the four stock tradetypes, so index pages never request a holding.
	 */
	public void getHoldFlag() {
		if (mStockBean.tradetype.equals("1")
				|| mStockBean.tradetype.equals("11")
				|| mStockBean.tradetype.equals("31")
				|| mStockBean.tradetype.equals("34")) {
			WebServiceParams params = new WebServiceParams();
			params.setUrl("/rest/customer/mimic/hold/symbol");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("app_sign", BaseInfo.app_sign);
			map.put("symbol", mStockBean.stockcode);
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			params.jsonDatas = gson.toJson(map);
			params.listener = new WebServiceTask.OnResultListener() {
				@Override
				public void onGetResult(String result) {
					try {
						JSONObject obj = JSONObject.parseObject(result);
						String code = obj.getString("code");
						obj.getString("msg");
						// Only "0000" changes visibility; any other code leaves the sell button
						// and holding strip as they were.
						if (code.equals("0000")) {
							JSONObject jsonObject = obj.getJSONObject("data");
							// A success with no data object means no holding, so selling is hidden
							// along with the strip.
							if (null != jsonObject) {
								initHoldInfo(jsonObject);
								hs_layout.setVisibility(View.VISIBLE);
								btn_sell.setVisibility(View.VISIBLE);
							} else {
								btn_sell.setVisibility(View.GONE);
								hs_layout.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			executWebTask(new WebServiceTask(StockDetailActivity.this, false),
					params);
		}
	}
	
	/**
	 * 判断是否为 自选
	 */
	private void isFreeStock() {
		// Sets the favourite icon and isFavor from the server; until the reply arrives isFavor
		// keeps its previous value.
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/stock/isFreeStock");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("symbol", mStockBean.stockcode);
		map.put("market", mStockBean.getMarket());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject obj = JSONObject.parseObject(result);
					String code = obj.getString("code");
					obj.getString("msg");
					if (code.equals("0000")) {
						JSONObject data = obj.getJSONObject("data");
						String isfree = data.getString("isfree");
						// The flag is compared as the string "true"; any other value counts as not
						// favourite.
						if (isfree.equals("true")) {
							btn_right
									.setBackgroundResource(R.drawable.ico_favor_1);
							isFavor = "1";
						} else {
							btn_right
									.setBackgroundResource(R.drawable.ico_favor_0);
							isFavor = "0";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(StockDetailActivity.this, false),params);
	}

	/**
	 * 删除自选股票
	 */
	private void delFavorSotck() {
		// Removes the favourite on the server and, on success, also updates StockUtil's local flag
		// using the market text.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/stock/delete");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("stock_code", mStockBean.stockcode);
		map.put("trade_market", mStockBean.getMarket());
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject obj = JSONObject.parseObject(result);
					String code = obj.getString("code");
					if (code.equals("0000")) {
						btn_right
								.setBackgroundResource(R.drawable.ico_favor_0);
						isFavor = "0";
						StockUtil.updateIsfavor(mStockBean.stockcode,mStockBean.getMarketTxt(),isFavor);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(StockDetailActivity.this, false),
				params);
	}
	
	private void addChoice() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/customer/stock/add");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("stock_code", mStockBean.stockcode);
		map.put("stock_name", mStockBean.stockname);
		map.put("stock_type", mStockBean.tradetype);
		map.put("trade_market", mStockBean.getMarket());
		// No attention price is set when adding from this page, so an empty string is sent.
		map.put("attention_price", "");
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject obj = JSONObject.parseObject(result);
					String code = obj.getString("code");
					if (code.equals("0000")) {
						btn_right
								.setBackgroundResource(R.drawable.ico_favor_1);
						isFavor = "1";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(StockDetailActivity.this, false),
				params);
	}
	
	private void initHoldInfo(JSONObject jsonObject) {
		try {
			// Each server key fills the slot whose label sits at the same index in mName; e.g.
			// "price" goes to slot 1 and "hold_price" to slot 6.
			mImgIds[0]=jsonObject.getIntValue("hold_num")+"";
			volStock=jsonObject.getIntValue("hold_num");
			mImgIds[1] =DecimalUtil.dataDoubleFormation(jsonObject.getDoubleValue("price"));
			mImgIds[2]=DecimalUtil.dataDoubleFormation(jsonObject.getDoubleValue("hold_cost"));
			mImgIds[3]=jsonObject.getIntValue("able_num")+"";
			mImgIds[4]=DecimalUtil.dataDoubleFormation(jsonObject.getDoubleValue("prolost"));
			mImgIds[5]=DecimalUtil.dataDoubleFormation(jsonObject.getDoubleValue("prolost_rate"));
			mImgIds[6]=DecimalUtil.dataDoubleFormation(jsonObject.getDoubleValue("hold_price"));
			mImgIds[7]=DecimalUtil.dataDoubleFormation(jsonObject.getDoubleValue("per"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each call clears groupView, then inflates one cell per slot and appends it.
		groupView.removeAllViews();
		for (int i = 0; i < mImgIds.length; i++) {
			getLayoutInflater();
			View mview = LayoutInflater.from(StockDetailActivity.this).inflate(R.layout.child_layout_stockdetails, groupView, false);
			TextView img = (TextView) mview.findViewById(R.id.id_index_gallery_item_image);
			img.setText(mImgIds[i]);
			TextView txt = (TextView) mview.findViewById(R.id.id_index_gallery_item_text);
			txt.setText(mName[i]);
			groupView.addView(mview);
		}
	}

	@Override
	public void onRefresh() {
		// The one-second delay keeps the spinner visible before the data is reloaded.
		swipe_container.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity may have been destroyed during the delay.
				if (mDestroyed) {
					return;
				}
				setData();
				getHoldFlag();
				isFreeStock();
				setListener();
				// Re-registers the receiver after unregistering the old one, so each broadcast is
				// still handled once.
				initBroadcastListener();
				swipe_container.setRefreshing(false);
			}
		}, 1000);
	}
}
