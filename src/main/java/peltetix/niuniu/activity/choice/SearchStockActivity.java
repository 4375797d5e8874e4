/*
 * Lets the user search stocks and shows matching results or, when the box is empty, past searches,
 * splitting on the `market_type` extra: 1 or 2 use the US path, anything else the A-share path.
 * Each text change is debounced through a Handler, which calls a local A-share search, a remote US
 * search, or a history lookup. All of these paths write the shared `mListSearch` field, which
 * `SearchAdapter` reads on every call. Tapping a row records it in history and opens the matching
 * detail screen. Tapping a row's icon adds the stock to, or removes it from, the user's favourites
 * on the server, or sends a logged-out user to login.
 */
package peltetix.niuniu.activity.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.KeyboardUtil;
import peltetix.niuniu.util.StockUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStockActivity extends BaseActivity{
	EditText ed_condition;
	TextView tx_history_tip;
	ListView lst_search;
	LinearLayout ll_activity;
	/**
	 * Shared by every search and history path and by the adapter. History and A-share search
	 * replace the whole list, while US search clears and refills it. The adapter reads this field
	 * on every call, so each change must be followed by `notifyDataSetChanged`.
	 */
	List<StockBean> mListSearch = new ArrayList<StockBean>();
	private SearchAdapter mAdapter;
	private Activity act;
	private Context ctx;
	KeyboardUtil mKeyboard;
	
	/**
	 * 1 or 2 selects the US search, history and detail paths; 0, also the default when no extras
	 * are given, selects the A-share paths and the custom keyboard.
	 */
	private int marketType;
	/**
	 * Each message carries the current query text in `obj`. A non-empty query runs a search and an
	 * empty one reloads history, each routed by `marketType`.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 处理传过来的 msg
			String key = (String) msg.obj;
			if (key.length() > 0) {
				if(marketType == 1 || marketType == 2){
					searchUsaStock(key);
				}
				else{//A股
					searchAStock(key);
				}
			} else {
				if(marketType == 1 || marketType == 2){
					getUsaStockHistory();
				}
				else{//A股
					getAStockHistory();
				}				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stock);
		ctx = this;
		act = this;
		// Reads extras only when present, so an intent started without extras falls back to market
		// 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
			marketType = getIntent().getExtras().getInt("market_type", 0);
		else
			marketType = 0;

		initView();
		setListener();
	}

	private void initView() {
		// 初始化控件
		initTitle();
		btn_right.setVisibility(View.GONE);
		Drawable backDrable = getResources().getDrawable(R.drawable.iv_back);
		backDrable.setBounds(0, 0, backDrable.getMinimumWidth(), backDrable.getMinimumHeight());
		btn_left.setCompoundDrawables(backDrable, null, null, null);
		tx_title.setText("搜索");
		
		ed_condition = (EditText) this.findViewById(R.id.ed_condition);
		mKeyboard = new KeyboardUtil(act, ctx, ed_condition);
		mKeyboard.changeKey1Key2(2);
		// The custom key pad is shown only for A-shares; US searches keep the system keyboard.
		if(marketType == 0)
			mKeyboard.showKeyboard();
		tx_history_tip = (TextView) this.findViewById(R.id.tx_history_tip);
		lst_search = (ListView) this.findViewById(R.id.lst_search);
		mAdapter = new SearchAdapter();
		lst_search.setAdapter(mAdapter);
		ll_activity = (LinearLayout) this.findViewById(R.id.ll_activity);
	}

	private void setListener() {
		// 设置监听
		if(marketType == 0) {
			// For A-shares the system keyboard is suppressed so only `mKeyboard` types into the
			// field. Up to API 10 this is done by clearing the input type.
			if (android.os.Build.VERSION.SDK_INT <= 10) {
				ed_condition.setInputType(InputType.TYPE_NULL);
			} else {
				// On API 11 and above, the field keeps its normal input type while the window
				// hides the system keyboard. `setShowSoftInputOnFocus(false)` is then called by
				// reflection, so focusing the field does not bring the system keyboard back.
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				try {
					Class<EditText> cls = EditText.class;
					Method setShowSoftInputOnFocus;
					setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(ed_condition, false);
				} catch (Exception e) {
					// If the reflective call fails, the stack trace is printed and the screen
					// still works with only the window-level hiding.
					e.printStackTrace();
				}
			}
		}
		ed_condition.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mHandler != null) {
					// Drops any query still waiting, so only the last edit within 600 ms reaches
					// the handler. For example, typing "6", "60" and "600" in quick succession
					// runs a single search, for "600".
					mHandler.removeCallbacksAndMessages(null);
				}
				String condition = s.toString();
				Message msg = new Message();
				msg.obj = condition;
				mHandler.sendMessageDelayed(msg, 600);
			}
		});

		ed_condition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		lst_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// `position` indexes `mListSearch` directly, which matches the rows because the
				// adapter renders that same list.
				StockBean item = mListSearch.get(position);
				Intent intent = null;
				if(marketType == 0) {
					// The A-share path records the pick by stock code; the US path saves the whole
					// bean under the current customer number.
					StockUtil.updateIshistory(mListSearch.get(position).stockcode);//记录下来
					intent = new Intent(SearchStockActivity.this, StockDetailActivity.class);
				}
				else {
					StockUtil.saveAsHistory(item, true, BaseInfo.customer_no);
					intent = new Intent(SearchStockActivity.this, UsStockDetailActivity.class);
					// The US detail screen also gets the market type, so it can tell market 1 from
					// market 2.
					intent.putExtra("market_type", marketType);
				}
				intent.putExtra("stock", item);
				startActivity(intent);
			}
		});
	}

	public void getAStockHistory() {
		mListSearch = StockUtil.getHistorySearch();
		// The "history" tip shows only when there is at least one past entry.
		if (mListSearch.size() == 0)
			tx_history_tip.setVisibility(View.GONE);
		else
			tx_history_tip.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}
	public void getUsaStockHistory() {
		mListSearch = StockUtil.getHistory(BaseInfo.customer_no,true);
		if (mListSearch.size() == 0)
			tx_history_tip.setVisibility(View.GONE);
		else
			tx_history_tip.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	public void searchAStock(String condition){
		// Search results are not history, so the tip is hidden before the list is replaced with
		// local matches for the condition.
		tx_history_tip.setVisibility(View.GONE);
		mListSearch = StockUtil.getStockBySearch(condition);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sent at once, without the 600 ms delay. On first start the field is empty, so history
		// loads immediately, and on returning from a detail screen the list reloads to pick up new
		// history entries and changed favourite flags.
		String condition = ed_condition.getText().toString();
		Message msg = new Message();
		msg.obj = condition;
		mHandler.sendMessage(msg);
	}

	// search usa stocks
	private void searchUsaStock(final String key) {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/usstock/simulation/search");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("key", key);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				JSONObject object = JSONObject.parseObject(result);
				String code = object.getString("code");
				// Results are applied only if the server code is "0000" and the query still equals
				// the field's current text. This way a slow reply for an older query cannot
				// overwrite what the user now sees.
				if ("0000".equals(code) && key.equals(ed_condition.getText().toString())) {
					JSONArray jsonArray = object.getJSONArray("data");
					mListSearch.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject temp = jsonArray.getJSONObject(i);
						StockBean bean = new StockBean();
						bean.stockname = temp.getString("name");
						bean.stockcode = temp.getString("symbol");
						bean.setMarket(temp.getString("market"));
						bean.tradetype = temp.getString("type");
						// The server's `isfree` value is stored as the favourite flag that the
						// adapter turns into the check or add icon.
						bean.isfavor = temp.getString("isfree");
						mListSearch.add(bean);
					}
					tx_history_tip.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		this.executWebTask(new WebServiceTask(SearchStockActivity.this), params);
	}

	public class SearchAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListSearch.size();
		}

		@Override
		public Object getItem(int position) {
			return mListSearch.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommonViewHolder holder = CommonViewHolder.get(SearchStockActivity.this, convertView, R.layout.item_search,
					parent, position);
			StockBean item = mListSearch.get(position);
			
			TextView tx_stockname = (TextView) holder.getViewID(R.id.tx_stockname);
			TextView tx_stockcode = (TextView) holder.getViewID(R.id.tx_stockcode);
			TextView tv_stocktype = (TextView) holder.getViewID(R.id.tv_stocktype);
			ImageView img_operate = (ImageView) holder.getViewID(R.id.img_operate);
			
			String name = item.stockname;
			// Names longer than six characters are cut to their first six plus "..."; an
			// 8-character name shows as 6 characters followed by "...".
			if(name!=null && name.length()>6){
				name = name.substring(0, 6) + "...";
			}
			tx_stockname.setText(name);
			tx_stockcode.setText(item.stockcode);
			// Only "1" shows the check icon; any other value, including null, shows the add icon.
			if ("1".equals(item.isfavor))
				img_operate.setImageResource(R.drawable.ico_check);
			else
				img_operate.setImageResource(R.drawable.ico_add);
			
			// The extra type label is shown only for rows whose market is "9".
			if("9".equals(item.getMarket()))
				tv_stocktype.setVisibility(View.VISIBLE);
			else
				tv_stocktype.setVisibility(View.GONE);
			
			// The row index is stored on the icon, and the click handler reads it back from the
			// tag to find the stock in `mListSearch`.
			img_operate.setTag(position);
			img_operate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// Logged-out users go to login with request code 1 instead of changing
					// favourites. Exactly "0" adds the stock; any other flag value deletes it.
					if(BaseInfo.isLogin){
						if(mListSearch.get(position).isfavor.equals("0")){//如果未添加自选，则添加
							addChoice(position,v,mListSearch.get(position));
						}
						else {//如果已添加，则删除
							delFavorSotck(position,v,mListSearch.get(position));
						}
					}
					else {
						Intent intent = new Intent(ctx,LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			});
			return holder.getConvertView();
		}
		
		protected void addChoice(final int position,final View v,final StockBean item) {
			WebServiceParams params = new WebServiceParams();
			Gson gson = new GsonBuilder().create();
			params.setUrl("/rest/customer/stock/add");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("stock_code", item.stockcode);
			map.put("stock_name", item.stockname);
			map.put("stock_type", item.tradetype);
			map.put("trade_market", item.getMarket());
			params.jsonDatas = gson.toJson(map);
			params.listener =new WebServiceTask.OnResultListener() {

				@Override
				public void onGetResult(String result) {
					try {
						JSONObject object = JSONObject.parseObject(result);
						String code = object.getString("code");
						// On success, the same bean shown in the list is marked as a favourite and
						// the local store is updated by `_id`, so both the icon and the stored
						// record change. Any other code leaves everything unchanged without a
						// message.
						if(code.equals("0000")){
							item.isfavor ="1";
							StockUtil.updateIsfavor(item._id, item.isfavor );
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			SearchStockActivity.this.executWebTask(new WebServiceTask(SearchStockActivity.this, false), params);
		}
		
		private void delFavorSotck(final int position,final View v,final StockBean item){
			WebServiceParams params = new WebServiceParams();

			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			params.setUrl("/rest/customer/stock/delete");
			Map<String, String> map = new HashMap<String, String>();
			map.put("customer_no", BaseInfo.customer_no);
			map.put("stock_code", item.stockcode);
			map.put("trade_market", item.getMarket());
			params.jsonDatas = gson.toJson(map);
			params.listener = new WebServiceTask.OnResultListener() {

				@Override
				public void onGetResult(String result) {
					try {
						JSONObject object = JSONObject.parseObject(result);
						String code = object.getString("code");
						if (code.equals("0000")) {
							item.isfavor ="0";
							StockUtil.updateIsfavor(item._id, item.isfavor );
							notifyDataSetChanged();
						} else {
							// A failed delete shows the server's `msg` text and leaves the flag
							// and the icon unchanged.
							String msg = object.getString("msg");
							Toast.makeText(ctx, msg, 200).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			SearchStockActivity.this.executWebTask(new WebServiceTask(ctx), params);
		}
		
	}

}
