/*
 * Shows the user's favourite stocks as a list with small trend charts, under a header that quotes
 * three market indices. On creation it fetches the index quotes over a socket and, at most once
 * per calendar day, asks a web service to refresh the local stock code table. onResume reloads the
 * favourites into the shared list and posts runnable r. Every 5 seconds, r requests trend ticks
 * for the rows estimated to be on screen and writes each reply into the row views and the
 * StockBean cache. onPause removes r, and the adapter's hit_count switches the price button of
 * every row among three display modes.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.SearchStockActivity;
import peltetix.niuniu.activity.choice.StockDetailActivity;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.CSocket2;
import peltetix.niuniu.net.socket.FenleiReqPackage;
import peltetix.niuniu.net.socket.FenleiRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.net.socket.SocketResponseHandler2;
import peltetix.niuniu.net.socket.TrendReqPackage;
import peltetix.niuniu.net.socket.TrendRespPackage;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.BottomDialogView;
import peltetix.niuniu.view.stock.TrendView5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChoiceFragment extends BaseFragment {
	Button btn_add;
	ListView lst_favor;
	List<StockBean> list;
	private FavorAdapter adapter;
	Date lastTime;
	/**
	 * Row height in dp. It is converted to pixels both to size the list and to estimate the
	 * visible rows, so it has to match the real row height.
	 */
	int item_height = 82;
	ScrollView scr_body;
	TextView tx_title1;
	/**
	 * Price and description view ids, one pair per index in the order getCategory requests them.
	 * The i-th Stock in the reply fills ids[i].
	 */
	int[][] ids = {{R.id.tx_price_1, R.id.tx_desc_1},{R.id.tx_price_2,R.id.tx_desc_2}, {R.id.tx_price_3, R.id.tx_desc_3}};
	LinearLayout ll_head,ll_sh_index,ll_sz_index,ll_sy_index;
	public TextView tv_prompt,tv_prompt2;  //自选没数据 那个提示
	Handler mHandler = new Handler();
	int quotation_number = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		initview(view);		
		setTitle();
		setListener();
		getCategory();
		getFocus(view);
		getStock();
		return view;
	}
	
	/**
	 * Builds today's date as yyyyMMdd and compares it with the stored stock_lastdate. A request
	 * goes out only when they differ, carrying the last date so the server can answer with newer
	 * codes. An empty preference becomes "19000101", so a first run asks for everything. This
	 * method does not write stock_lastdate itself.
	 */
	public void getStock() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
		String today = df.format(new Date());
		String stock_lastdate = PreferencesUtil.getPref("stock_lastdate");
		if(stock_lastdate.equals("")) {
			stock_lastdate = "19000101";
		}
		if(!today.equals(stock_lastdate)) {
			WebServiceParams params = new WebServiceParams();
			// HTML escaping is off so characters such as = or < reach the server as they are in
			// the JSON body.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			params.setUrl("/rest/stockcode/query");
			Map<String,String> map = new HashMap<String,String>();
			map.put("lastdate", stock_lastdate);
			params.jsonDatas = gson.toJson(map);
			params.listener = new WebServiceTask.OnResultListener(){

				@Override
				public void onGetResult(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// Only the code "0000" passes the data on to StockUtil. Any other code, or
						// a reply that fails to parse, leaves the existing code table unchanged.
						if(json.getString("code").equals("0000")){
							StockUtil.updateStock2(json.getString("data"));
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			new WebServiceTask(mActivity).execute(params);
		}
	}
	
	private void getFocus(View v){
		v.findViewById(R.id.tx_price_1).setFocusableInTouchMode(true);
	}
	
	/**
	 * Estimates which list rows are visible from the scroll view's height, its scroll offset and
	 * the header height. Example: h 1000 px, rowH 200, headH 300, scrolled 500 gives count 5 and
	 * lastIndex (1000+500-300)/200 = 6, so rows 2 to 6 are requested. lastIndex is clamped to the
	 * last item and negative indices are skipped.
	 */
	public void getTickData(){
		int h = scr_body.getHeight();
		int headH = ll_head.getHeight();
		int distance = scr_body.getScrollY();
		int rowH = DensityUtil.dip2px(getActivity(), item_height);
		
		//行数可能出错,TODO
		int count = (h+rowH-1) / rowH;
		int lastIndex = (h+distance-headH) / rowH; //从0开始
		if (list == null || list.size() == 0)
			return;

		if (lastIndex >= list.size())
			lastIndex = list.size() - 1; //最后一个下标
		for (int i = lastIndex - count+1; i <= lastIndex; i ++){
			if (i < 0) 
				continue;
			StockBean bean = list.get(i);
			// The same market value, 1, is sent for every row whatever its stock code.
			int market = 1;
			byte[] tickData = TrendReqPackage.doRequest(bean.stockcode, (byte) market);
			// The position and _id travel with the request so the callback can check that the row
			// still holds the same stock.
			new CSocket2(tickData, i, bean._id, new SocketResponseHandler2() {
								
				@Override
				public void onSuccess(byte[] data, int position, int _id) {
					List<StockIndicator> indicator = TrendRespPackage.doResponse(data);
					if (indicator.size() != 0) {
						//列表可能在翻动过程中发生变更,TODO
						//更新缓存
						if (position < list.size()) {
							// The list may have shrunk or been reordered by a removal while the
							// reply was pending. Matching _id keeps the ticks from landing on a
							// different stock.
							if (list.get(position)._id == _id) {
								View view = lst_favor.getChildAt(position);
								CommonViewHolder viewHolder = (CommonViewHolder) view.getTag();
								TrendView5 trendView = (TrendView5) viewHolder.getViewID(R.id.trd3_quotation);
								// The last indicator is the newest tick. Its close is passed to
								// the chart as the base price.
								StockIndicator stock = indicator.get(indicator.size()-1);				
								trendView.initStockInfo(1, 1, stock.getClose());
								trendView.setTickData(indicator);
								// Caching the ticks on the bean lets getView restore the button
								// text when rows are rebuilt, for example after the adapter is
								// replaced.
								list.get(position).tickData = indicator;
								trendView.paint();
								trendView.invalidate();
								Button btn = (Button) viewHolder.getViewID(R.id.btn_price);
								adapter.setPrice(stock, btn);
								float lasted = stock.getNowprice();
								list.get(position).lasted = Utils.dataFormation(lasted, 1);
							}
						}
					}
				}
			});
		}
	
	}

	/**
	 * Requests the three index quotes as "market|code" entries. The order here has to match ids
	 * and the three header click listeners.
	 */
	public void getCategory() {
		String fenleiCodes = "1|000001,0|399001,0|399006";
		byte[] sendData = FenleiReqPackage.getFenleiByCodeRequest((short)1,(short)0, fenleiCodes);
		new CSocket(sendData, new SocketResponseHandler() {
			@Override
			public void onSuccess(byte[] data) {
				super.onSuccess(data);
				try {
					List<Stock> datasm = FenleiRespPackage.doResponse(data);
					for(int i=0; i<datasm.size(); i++) {
						Stock stock = datasm.get(i);
						// ids has three entries, so a reply with more than three stocks would
						// index past it.
						int[] sid = ids[i];
						TextView tx_price = (TextView)getView().findViewById(sid[0]);
						TextView tx_desc = (TextView)getView().findViewById(sid[1]);
						tx_price.setText(Utils.dataFormation(stock.zjcj, 1));
						// zf is a fraction and is multiplied by 100 before formatting, so 0.0123
						// becomes 1.23 followed by %.
						tx_desc.setText(Utils.dataFormation(stock.zd, 1) + "  " + Utils.dataFormation(stock.zf*100, 1)+"%");
						// A change of exactly zero is shown in green.
						if(stock.zf>0){
							tx_price.setTextColor(Color.RED);
							tx_desc.setTextColor(Color.RED);
						}  else {
							tx_price.setTextColor(getResources().getColor(R.color.green));
							tx_desc.setTextColor(getResources().getColor(R.color.green));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(mHandler != null){
			mHandler.removeCallbacks(r);
		}
	}

	
	/**
	 * Each run fetches ticks and then schedules itself again 5 seconds later. onResume starts the
	 * chain with one post and onPause removes every pending copy.
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			getTickData();
			mHandler.postDelayed(r, 5000);//秒
		}
		
	};

	/**
	 * Replaces list with the current favourites on every resume. The ListView gets a fixed height
	 * of rows × item_height, which is the same row height getTickData uses to estimate the visible
	 * rows.
	 */
	private void setData() {
		if (StockUtil.hasFavor()) {
			btn_add.setVisibility(View.GONE);
			lst_favor.setVisibility(View.VISIBLE);
			list = StockUtil.getFavor();
			adapter = new FavorAdapter();		
			lst_favor.setAdapter(adapter);
			ViewGroup.LayoutParams params = lst_favor.getLayoutParams();
			int rows = list.size();
			params.height = DensityUtil.dip2px(getActivity(), item_height) * rows;
			lst_favor.setLayoutParams(params);
		} else {
			btn_add.setVisibility(View.VISIBLE);
			lst_favor.setVisibility(View.GONE);
		}
	}
	
	private void setTitle(){
		btn_left.setText("");
		btn_left.setBackgroundResource(R.drawable.ico_quotation);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_left.getLayoutParams();
		lp.width = DensityUtil.dip2px(mActivity, 45);
		btn_left.setLayoutParams(lp);
	
		btn_right.setText("");
		btn_right.setBackgroundResource(R.drawable.ico_search);
		lp = (RelativeLayout.LayoutParams) btn_right.getLayoutParams();
		lp.width = DensityUtil.dip2px(mActivity, 45);
		btn_right.setLayoutParams(lp);

		tx_title.setText("自选");
		try {
			// A fixed past time, so the first button tap always measures a gap of at least 2
			// seconds.
			lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-09-01 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void setListener(){
		ll_sh_index.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,StockDetailActivity.class);
				intent.putExtra("stock",  StockUtil.getStockByCode("000001", "上证指数"));
				startActivity(intent);
			}
		});
		ll_sz_index.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,StockDetailActivity.class);
				intent.putExtra("stock",  StockUtil.getStockByCode("399001", "深证成指"));
				startActivity(intent);
			}
		});
		ll_sy_index.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,StockDetailActivity.class);
				intent.putExtra("stock",  StockUtil.getStockByCode("399006", "创业板指"));
				startActivity(intent);
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Counts left-button taps in the shared BaseInfo counter up to 6. Taps made after
				// that hide the prompt at once.
				if(BaseInfo.quotation_number <= 5)
				{
					BaseInfo.quotation_number ++;
				}else
				{
					tv_prompt.setVisibility(View.GONE);
				}
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, SearchStockActivity.class));
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, SearchStockActivity.class));
			}
		});

		lst_favor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, StockDetailActivity.class);
				// The position indexes list directly because the adapter is built on that same
				// list.
				intent.putExtra("stock", list.get(position));
				startActivity(intent);
			}
		});
		lst_favor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				BottomDialogView dialog = new BottomDialogView(mActivity, list.get(position), position,
						new BottomDialogView.DialogClickListener() {

							@Override
							public void onDialogClick(int result, StockBean bean, int position) {
								// Buy and sell both record the choice and the stock in BaseInfo
								// and the home-page preference before the activity starts.
								if (result == BottomDialogView.RESULT_BUY) {
									BaseInfo.buyFlag = 1;
									BaseInfo.stockInfo = bean;
									PreferencesUtil.setHomePage("ChoiceFragment", "1");
									Intent intent = new Intent();
									startActivity(intent);
								} else if (result == BottomDialogView.RESULT_SELL) {
									BaseInfo.buyFlag = 2;
									BaseInfo.stockInfo = bean;
									PreferencesUtil.setHomePage("ChoiceFragment", "2");
									Intent intent = new Intent();
									startActivity(intent);
								} else {
									// Any other result removes the favourite: it is cleared in
									// storage first, then dropped from the in-memory list.
									StockUtil.updateIsfavor(bean._id, "0");
									synchronized (list) {
										list.remove(position);
										if (list.size() == 0) {
											btn_add.setVisibility(View.VISIBLE);
											lst_favor.setVisibility(View.GONE);
										} else {
											// With rows left, the adapter is rebuilt and the
											// height recalculated for the new size. An empty list
											// switches back to the add button.
											adapter = new FavorAdapter();
											lst_favor.setAdapter(adapter);
											ViewGroup.LayoutParams params = lst_favor.getLayoutParams();
											params.height = DensityUtil.dip2px(getActivity(), item_height) * list.size();
											lst_favor.setLayoutParams(params);
										}
									}
								
								}
							}
						});
				dialog.show();
				return true;
			}

		});

	}
	
	private void initview(View view) {
		initTitle(view);
		ll_head = (LinearLayout)view.findViewById(R.id.ll_head);
		ll_sh_index =(LinearLayout)view.findViewById(R.id.ll_sh_index);
		ll_sz_index = (LinearLayout)view.findViewById(R.id.ll_sz_index);
		ll_sy_index = (LinearLayout)view.findViewById(R.id.ll_sy_index);
	}

	@Override
	public void onResume() {
		super.onResume();
		setData();
		
		
		// Below 5, the prompt is hidden after 5 seconds; at 5 or more it is hidden immediately.
		if(BaseInfo.quotation_number < 5)     //当行情一打开就有了数据是不再提示
		{
        mHandler.postDelayed(new Runnable() {
	
	            @Override
	        public void run() {
		          tv_prompt.setVisibility(View.GONE);
	              }
                }, 5000);
	    }else if(BaseInfo.quotation_number >= 5)
		{
			tv_prompt.setVisibility(View.GONE);
		}
		
		// Same rule for the second prompt, driven by BaseInfo.del_number.
		if(BaseInfo.del_number < 5)
		{
	        mHandler.postDelayed(new Runnable() {

		        @Override
		         public void run() {
			    tv_prompt2.setVisibility(View.GONE);
	               }
                 }, 5000);
		}
		
		else if(BaseInfo.del_number >= 5)
		{
			 tv_prompt2.setVisibility(View.GONE);
		}
		
		     // Starts the tick loop at once instead of waiting 5 seconds.
		     mHandler.post(r);

	    }

	public class FavorAdapter extends BaseAdapter {
		/**
		 * One counter shared by all rows: hit_count % 3 picks change rate (0), change amount (1)
		 * or latest price (2).
		 */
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
		
		/**
		 * A now-price of 0 falls back to close, which makes the change 0. Example: close 10, now
		 * 10.5 gives zd 0.5 and zdf 0.05 with a red background. Mode 1 adds "+" to changes of zero
		 * or more.
		 */
		public void setPrice(StockIndicator stock, Button btn){
			float lasted = stock.getNowprice();
			if (lasted == 0)
				lasted = stock.getClose();
			float close = stock.getClose();
			float zd = lasted - close;
			float zdf = zd/close;
			if(zd >= 0){
				btn.setBackgroundResource(R.drawable.btn_radius_red);
			} else {
				btn.setBackgroundResource(R.drawable.btn_radius_green);
			}
			String zds;
			if (hit_count%3 == 0) {
				String zdfs = Utils.dataFormation(zdf, 6);
				btn.setText(zdfs);
			} else if (hit_count%3 == 1) {
				zds = Utils.dataFormation(zd, 1);
				if(zd >= 0)
					zds = "+"+zds;
				btn.setText(zds);
			} else {
				btn.setText(Utils.dataFormation(lasted, 1));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// CommonViewHolder reuses convertView when it can, so child lookups go through the
			// holder.
			CommonViewHolder holder = CommonViewHolder.get(mActivity, convertView, R.layout.item_favor, parent, position);
			TextView tx_name = (TextView) holder.getViewID(R.id.tx_name);
			Button btn = (Button) holder.getViewID(R.id.btn_price);
			
			tx_name.setText(list.get(position).stockcode + "\n" + list.get(position).stockname);
			
			TrendView5 trendView = (TrendView5) holder.getViewID(R.id.trd3_quotation);
			List<StockIndicator> tickData = list.get(position).tickData;
			// Rows with no cached ticks keep the recycled button state until the loop fills them.
			if (tickData != null && tickData.size() > 0){
				StockIndicator stock = tickData.get(tickData.size()-1);
				setPrice(stock, btn);
			}
			
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// diff is the number of whole seconds since the previous tap on any row's
					// button. Taps within 2 seconds first set the title to the label of the
					// current mode, then the mode advances.
					Date d1 = new Date();
					long diff = (d1.getTime() - lastTime.getTime())/1000;
					lastTime = d1;
					if (diff < 2) { //恢复标题
						if (hit_count % 3 == 0) {
							tx_title.setText("涨跌幅");
						} else if (hit_count % 3 == 1) {
							tx_title.setText("涨跌额");
						} else {
							tx_title.setText("最新价格");
						}
					}
					
					hit_count++;
					
					// The new mode's label is shown in tx_title1 with an animation, while tx_title
					// animates out and is reset to "自选" when its animation ends.
					if (hit_count % 3 == 0) {
						tx_title1.setText("涨跌幅");
						
					} else if (hit_count % 3 == 1) {
						tx_title1.setText("涨跌额");
					} else {
						tx_title1.setText("最新价格");
					}
					tx_title1.setVisibility(View.VISIBLE);
					Animation myAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.top_notice1); 
					myAnimation.setFillAfter(true);
					tx_title1.startAnimation(myAnimation);
					
					Animation myAnimation2 = AnimationUtils.loadAnimation(mActivity, R.anim.top_notice2); 
					myAnimation2.setFillAfter(false);
					myAnimation2.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							tx_title.setText("自选");
							
							Animation myAnimation2 = AnimationUtils.loadAnimation(mActivity, R.anim.top_notice3); 
							myAnimation2.setFillAfter(false);
							tx_title.startAnimation(myAnimation2);
						}
					});
					tx_title.startAnimation(myAnimation2);
					
					// Redraws every row so that all buttons switch to the new mode together.
					notifyDataSetChanged();
				}
				
			});
			
			return holder.getConvertView();
		}
	}

}
