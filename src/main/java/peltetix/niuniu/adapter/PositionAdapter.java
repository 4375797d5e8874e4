/*
 * Feeds a list view with two kinds of rows kept together in stockList: holdings (type "1") and
 * orders that can still be cancelled (type "0"). entrustList starts a full refresh. Its response
 * clears the list, bumps the generation counter, calls getHoldList, and adds order rows;
 * getHoldList's response then appends holding rows. revoke sends a cancel for one order and then
 * calls entrustList, so the list is rebuilt after every cancel. Row taps go out through the three
 * listener fields, and changeImageVisable hides the hint left open by the previous tap on another
 * position before toggling the tapped row's hint.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionAdapter extends BaseAdapter {

	/**
	 * Each map is one row, and "type" picks its layout in getView. Holding rows carry code, name,
	 * price, able_num, hold_num, prolost_rate, prolost, hold_cost and market; order rows carry
	 * code, name, ordervol, orderp, direct and reqnum.
	 */
	public ArrayList<HashMap<String, String>> stockList = new ArrayList<HashMap<String,String>>();
	private Context mContext;
	/**
	 * The sell and buy handlers check their listener for null before calling it, but both detail
	 * handlers call detailBtnlistener directly, so it must be set before any detail area is
	 * tapped.
	 */
	public DetailBtn detailBtnlistener;
	public SellBtn sellBtnlistener;
	public BuyBtn buyBtnlistener;
	/**
	 * Set by changeImageVisable: mLastView is the ll_hint_layout view itself, not the whole row,
	 * and mLastPosition is the position passed with it.
	 */
	private View mLastView;
	private int mLastPosition;
	/** Bumped on every rebuild in entrustList so older holdings responses are skipped. */
	private int mListGeneration;
	
	/**点击所用信息的回调*/
	public interface DetailBtn {
		public void detailBtn (HashMap<String, String> stockItem);
	}
	/**点击卖回调*/
	public interface SellBtn {
		public void sellBtn(HashMap<String, String> stockItem);
	}
	/**点击买方法接口*/
	public interface BuyBtn {
		public void buyBtn(HashMap<String, String> stockItem);
	}
	public PositionAdapter(Context context) {
		this.mContext = context;		
	}
	
	@Override
	public int getCount() {
		return stockList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view and makes a new holder; convertView is never reused, so
		// colours and backgrounds that are set only in some branches always start from the layout
		// defaults.
		ViewHolder holder = new ViewHolder();
		final HashMap<String, String> stockItem = stockList.get(position);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view;
			// Any type other than "1" gets the order layout; a row without a "type" key throws
			// NullPointerException here.
			if(stockItem.get("type").equals("1")){	//type = 1 持仓	type =0 委托
				 view = inflater.inflate(R.layout.item_del_position, null);
				 holder.ll_stock_info =(LinearLayout) view.findViewById(R.id.ll_stock_info);
				 holder.hint = (LinearLayout) view.findViewById(R.id.ll_hint_layout);
				 holder.tv_sell =(TextView) view.findViewById(R.id.tv_sell);
				 holder.tv_buy =(TextView) view.findViewById(R.id.tv_buy);
				 holder.tv_stock_code =(TextView) view.findViewById(R.id.tv_stock_code);
				 holder.tv_stockname =(TextView) view.findViewById(R.id.tv_stockname);
				 holder.tv_profitloss =(TextView) view.findViewById(R.id.tv_profitloss);
				 holder.tv_prolost =(TextView) view.findViewById(R.id.tv_prolost);
				 holder.tv_able_num =(TextView) view.findViewById(R.id.tv_able_num);
				 holder.tv_hold_num =(TextView) view.findViewById(R.id.tv_hold_num);
				 holder.tv_price =(TextView) view.findViewById(R.id.tv_price);
				 holder.tv_hold_cost =(TextView) view.findViewById(R.id.tv_hold_cost);
				 
				 holder.tv_stock_code.setText(stockItem.get("code"));
				 holder.tv_stockname.setText(stockItem.get("name"));
				 //数据类型转换double
				 double tv_profitloss = Double.parseDouble(stockItem.get("prolost_rate"));
				 // prolost_rate is a fraction shown as a percent with two decimals, e.g.
				 // "-0.01234" formats as "-1.23%", which starts with "-" and turns the text green;
				 // other values keep the layout's colour.
				 DecimalFormat df = new DecimalFormat("0.00%");//格式化小数，不足的补0
				 String profitloss = df.format(tv_profitloss);//返回的是String类型的
				 holder.tv_profitloss.setText(profitloss+"");
				 if(profitloss.startsWith("-")){
					 holder.tv_profitloss.setTextColor(Color.rgb(33,206,153));
				 }
				 holder.tv_prolost.setText(stockItem.get("prolost"));
				 holder.tv_able_num.setText(stockItem.get("able_num"));
				 holder.tv_hold_num.setText(stockItem.get("hold_num"));
				 holder.tv_price.setText(stockItem.get("price"));
				 holder.tv_hold_cost.setText(stockItem.get("hold_cost"));
				 // The badge follows the amount, not the rate: zero or more gets the red
				 // background, below zero the green one; a non-numeric prolost throws
				 // NumberFormatException.
				 if(Double.parseDouble(stockItem.get("prolost"))>=0){
					 holder.tv_prolost.setBackgroundResource(R.drawable.btn_radius_red);
				 }else{
					 holder.tv_prolost.setBackgroundResource(R.drawable.btn_radius_green);
				 }
				 // 添加按钮(持仓详细信息)的回调方法
				 holder.ll_stock_info.setTag(position);
				 // The detail handler captures stockItem directly, while sell and buy read the
				 // same map back from the view tag.
				 holder.ll_stock_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							detailBtnlistener.detailBtn(stockItem);
						}
					});
				 //添加卖按钮的回调方法
				 holder.tv_sell.setTag(stockItem);
				 holder.tv_sell.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(sellBtnlistener!=null){
								// This local shadows the outer stockItem with the map stored by
								// setTag, which is the same row.
								HashMap<String,String> stockItem = (HashMap<String, String>) v.getTag();
								sellBtnlistener.sellBtn(stockItem);
							}
							
						}
					});
				 //添加买按钮的回调方法
				 holder.tv_buy.setTag(stockItem);
				 holder.tv_buy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(buyBtnlistener!=null){
								HashMap<String,String> stockItem = (HashMap<String, String>) v.getTag();								
								buyBtnlistener.buyBtn(stockItem);
							}

						}
					});
			}else{
				 // Order rows show orderp as price and ordervol as quantity in item_del_delegate.
				 view = inflater.inflate(R.layout.item_del_delegate,null);
				 holder.hint = (LinearLayout) view.findViewById(R.id.ll_hint_layout);
				 holder.tv_stock_code =(TextView) view.findViewById(R.id.tv_stock_code);
				 holder.tv_stockname =(TextView) view.findViewById(R.id.tv_stockname);
				 holder.tv_price =(TextView) view.findViewById(R.id.tv_price);
				 holder.tv_hold_num =(TextView)view.findViewById(R.id.tv_hold_num);
				 holder.iv_edtrust =(ImageView) view.findViewById(R.id.iv_edtrust);
				 holder.tv_revoke =(TextView) view.findViewById(R.id.tv_revoke);
				 holder.ll_holddetail =(LinearLayout) view.findViewById(R.id.ll_holddetail);
				 
				 holder.tv_stock_code.setText(stockItem.get("code"));
				 holder.tv_stockname.setText(stockItem.get("name"));
				 holder.tv_price.setText(stockItem.get("orderp"));
				 holder.tv_hold_num.setText(stockItem.get("ordervol"));
				 // A direct of "1" shows the buy badge; any other value shows the sell badge.
				 if(stockItem.get("direct").equals("1")){
					 holder.iv_edtrust.setBackgroundResource(R.drawable.iv_entrust_buy);
				 }else{
					 holder.iv_edtrust.setBackgroundResource(R.drawable.iv_entrust_sell);
				 }
				//撤单的回调方法
					holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {							
							// Cancels this order by its reqnum; the result handler reloads both
							// lists afterwards.
							revoke(stockItem);
						}
					});
					//添加按钮(委托详细信息)的回调方法
					holder.ll_holddetail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					

							detailBtnlistener.detailBtn(stockItem);
						}
					});
			}
		return view;
	}
	/**
	 * Holders are never stored as a view tag, so each one lives only for a single getView or
	 * changeImageVisable call.
	 */
	class ViewHolder{
		View ll_holddetail,ll_stock_info;
		View hint;
		View v_maginbottom;
		ImageView iv_edtrust;
		TextView tv_profitloss,tv_stock_code,tv_prolost,tv_sell,tv_buy
		,tv_stockname,tv_able_num,tv_hold_num,tv_price,tv_hold_cost,
		tv_revoke;	
		
	}
	/**切换列表项提示布局的显示状态*/
	public void changeImageVisable(View view,int position){
		// The view is expected to be a row built by getView, since both the old and the new hint
		// are found by R.id.ll_hint_layout.
		if(mLastView != null){
			// 如果当前点击的列表项不是上次点击的项，上次点击的项变成默认状态
			if (mLastPosition != position) {
				// A hint is hidden here only when it belongs to another position and is visible;
				// tapping the same position again skips this and just toggles below.
				ViewHolder holder = new ViewHolder();
				holder.hint =  mLastView.findViewById(R.id.ll_hint_layout);
				switch (holder.hint.getVisibility()) {
				case View.VISIBLE:
					holder.hint.setVisibility(View.GONE);
					break;	
				default:
					break;
				}
			}
		}
		// 记录当前点击的列表项及位置
		mLastPosition = position;
		// findViewById on a view whose own id matches returns that view, so the lookup on
		// mLastView at the start of the next call still finds this hint.
		mLastView = view.findViewById(R.id.ll_hint_layout);
		//切换提示布局的显示状态
		switch (mLastView.getVisibility()) {
		// Only VISIBLE and GONE are toggled; a hint that is INVISIBLE stays as it is.
		case View.VISIBLE:
			mLastView.setVisibility(View.GONE);
			break;
		case View.GONE:
			mLastView.setVisibility(View.VISIBLE);
			break;
		}
		
	}

	/**获取持仓列表*/
	public void getHoldList(){
		// Requests the customer's holdings and appends one type "1" row per entry. It does not
		// clear stockList; entrustList clears it before calling here.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/mimic/hold");
		// Captured when the request is sent. If entrustList bumps the counter before this response
		// arrives, the response is dropped: e.g. this call captures 3, a later rebuild raises it
		// to 4 and sends its own request, so only the response tagged 4 adds rows.
		final int generation = mListGeneration;
		Map<String, String> map = new HashMap<String, String>();
		// The body is a JSON object of app_sign, customer_no and product_code, all taken from
		// BaseInfo's static fields.
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		map.put("product_code", BaseInfo.ename);
		params.jsonDatas = gson.toJson(map);
		params.listener= new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				if(generation != mListGeneration){
					return;
				}
				try{
					JSONObject object = new JSONObject(result);
					// A code other than "0000" adds no rows, but the adapter is still notified
					// below.
					if(object.getString("code").equals("0000")){
						JSONArray jsonArray = object.getJSONArray("data");
						for(int i = 0;i <jsonArray.length();i++){
							HashMap<String,String> stockItem =new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							stockItem.put("code", jsonObject.getString("code"));
							stockItem.put("name",jsonObject.getString("name"));
							stockItem.put("price", DecimalUtil.decDigits(jsonObject.getString("price"), 2));
							stockItem.put("able_num", jsonObject.getString("able_num"));
							stockItem.put("hold_num", jsonObject.getString("hold_num"));
							// prolost_rate is passed to decDigits with 5 instead of the 2 used for
							// the amounts, since getView multiplies it by 100 for display.
							stockItem.put("prolost_rate",DecimalUtil.decDigits( jsonObject.getString("prolost_rate"),5));
							stockItem.put("prolost", DecimalUtil.decDigits(jsonObject.getString("prolost"),2));
							stockItem.put("hold_cost", DecimalUtil.decDigits(jsonObject.getString("hold_cost"),2));
							stockItem.put("market", jsonObject.getString("market"));
							// Marks the row as a holding so that getView inflates
							// item_del_position.
							stockItem.put("type", "1");
							stockList.add(stockItem);
						}
					}
					}catch(JSONException e){
						// A malformed entry or a missing key ends the loop, and the rows added
						// before it stay in the list.
						e.printStackTrace();
					}
				// Runs after success and after failure alike, so the view always redraws from the
				// current list.
				PositionAdapter.this.notifyDataSetChanged();
				}
			};
	new WebServiceTask(mContext, false).execute(params);		
	}
	
	/**获取可撤委托列表*/
	public void entrustList(){
		WebServiceParams params = new WebServiceParams();
		// Requests the orders of BaseInfo.customer_no that can still be cancelled.
		params.setUrl("/rest/customer/mimic/entrust/canRovke");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener= new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				// Clears the list and requests holdings again, so one call rebuilds both kinds of
				// rows. The adapter is notified once the order rows are added here, and again when
				// getHoldList's callback adds the holdings.
				stockList.clear();		
				mListGeneration++;
				getHoldList();
				try{
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				// getJSONArray throws if "data" is missing, so such a response adds no order rows
				// but still reaches notifyDataSetChanged.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if(code.equals("0000")&&jsonArray.length()>0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						HashMap<String,String> stockItem =new HashMap<String, String>();
						stockItem.put("code", temp.getString("symbol"));
						stockItem.put("name", temp.getString("name"));
						stockItem.put("ordervol", temp.getString("ordervol"));
						stockItem.put("orderp", temp.getString("orderp"));
						stockItem.put("direct", temp.getString("direct"));
						// reqnum is not shown; revoke sends it to identify the order.
						stockItem.put("reqnum", temp.getString("reqnum"));
						// Marks the row as an order so that getView inflates item_del_delegate.
						stockItem.put("type", "0");
						stockList.add(stockItem);
					}										
				}
				}catch(JSONException e){
					e.printStackTrace();
				}						
				PositionAdapter.this.notifyDataSetChanged();
			}
		};	
		new WebServiceTask(mContext, false).execute(params);
	}
	/** 撤单*/
	public void revoke(final HashMap<String, String> stockItem){
		// Sends customer_no, ename and the order's reqnum to the cancel endpoint. Unlike the list
		// requests, this Gson keeps HTML escaping on.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/mimic/trade/revoke");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("ename", BaseInfo.ename);
		map.put("reqnum", stockItem.get("reqnum"));
		
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try{
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// Both branches show the server's msg the same way; a duration of 0 equals
					// Toast.LENGTH_SHORT.
					if(code.equals("0000")){
						Toast.makeText(mContext, msg, 0).show();						
					}else{
					Toast.makeText(mContext, msg, 0).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				// Reloads orders and holdings whether the cancel succeeded, failed or could not be
				// parsed.
				entrustList();
			}
		};
		
		new WebServiceTask(mContext).execute(params);
	}
	
}
