/*
 * Shows the user's US-stock order history in a pull-to-refresh list. onCreate reads the market
 * type and builds the views and adapter. Each onResume, and each pull after a one-second delay,
 * calls uhtradelist. It posts the account type and customer number, and its callback refills the
 * single list that the adapter shares. On an empty or unparsable response the callback clears the
 * rows and shows the empty-state text tv_zwnr. The callback always stops the spinner, whatever the
 * outcome.
 */
package peltetix.niuniu.activity.del;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.UHTransOrderAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.UsTrueHistoryBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美股历史交易
**/

public class UsHistoryTradeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	ListView lv_historytrade_listview;
	private TextView tv_zwnr;
	private RefreshLayout swipeLayout;
	/**
	 * Stays 0 when the intent has no extras. uhtradelist treats every value other than 2 as the
	 * "P" account type.
	 */
	private int marketType;
	private List<UsTrueHistoryBean> list_uhdata;
	UHTransOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_historymoney);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A bundle that lacks the key gives 2, which selects BaseInfo.accoType. So only an
			// explicit other value, or no bundle at all, leads to "P".
			marketType = bundle.getInt("market_type", 2);
		}
		initView();
		setData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//设置刷新Loading显示
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				//获取美股历史交易列表
				uhtradelist();
			}
		});	
	}

	private CustomDialogView dialog;

	private void initView() {
		initTitle();
		btn_right.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables draws with the drawable's own bounds, so without this the back icon
		// would have no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		btn_left.setText("返回");
		tx_title.setText("历史交易");
		lv_historytrade_listview = (ListView) findViewById(R.id.lv_historytrade_listview);
		tv_zwnr = (TextView) findViewById(R.id.tv_zwnr);
		swipeLayout = (RefreshLayout) findViewById(R.id.swipe_hs_container);
		swipeLayout.setOnRefreshListener(this);
	}

	private void setData() {
		list_uhdata = new ArrayList<UsTrueHistoryBean>();
		// The adapter keeps this same list instance. The callback must clear and refill it, not
		// replace it, or notifyDataSetChanged would not show the new rows.
		adapter = new UHTransOrderAdapter(this, list_uhdata, swipeLayout);
		lv_historytrade_listview.setAdapter(adapter);
	}

	public void uhtradelist() {
		WebServiceParams params = new WebServiceParams();
		final Map<String, String> map = new HashMap<String, String>();
		params.setUrl("/rest/usstock/live/orderLog");
		map.put("accoType", marketType == 2?BaseInfo.accoType:"P");
		map.put("customer_no", BaseInfo.customer_no);
		final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// data is read before code is checked, so it is fetched even for an error
					// response.
					JSONArray jsonArray = object.getJSONArray("data");
					if (code.equals("0000")) {						
						if (jsonArray.size() > 0) {
							// The old rows are replaced by the response rows. An empty response
							// clears them and shows tv_zwnr.
							list_uhdata.clear();
							for (int i = 0; i < jsonArray.size(); i++) {
								// Runs once per row, which has the same effect as hiding the text
								// once before the loop.
								tv_zwnr.setVisibility(View.GONE);
								JSONObject temp = jsonArray.getJSONObject(i);
								UsTrueHistoryBean item = new UsTrueHistoryBean();
								item.orderID = temp.getString("orderID");
								item.name = temp.getString("name");
								item.symbol = temp.getString("symbol");
								item.cumQty = temp.getIntValue("cumQty");
								item.lastPx = temp.getDouble("lastPx");
								// cbCash is the quantity times the fill price, turned into a
								// string. For example, 100 and 12.5 give "1250.0".
								item.cbCash = item.cumQty * item.lastPx + "";
								item.ordStatus = temp.getString("ordStatus");
								item.side = temp.getString("side");
								item.tran_time = temp.getString("tran_time");
								item.ordType = temp.getString("ordType");
								list_uhdata.add(item);
							}
							adapter.notifyDataSetChanged();
						} else {
							list_uhdata.clear();
							adapter.notifyDataSetChanged();
							tv_zwnr.setVisibility(View.VISIBLE);
						}

					} else {
						// On an error code the rows already shown stay as they are, and only the
						// server's message appears.
						new CustomDialogView(UsHistoryTradeActivity.this, "提示", msg, null, false, 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					list_uhdata.clear();
					adapter.notifyDataSetChanged();
					tv_zwnr.setVisibility(View.VISIBLE);
					new CustomDialogView(UsHistoryTradeActivity.this, "提示", "数据异常", null, false, 1).show();
				}finally{
					// The finally block runs however the try block ends, so the spinner started in
					// onResume or by a pull is always stopped.
					if(swipeLayout.isRefreshing()){
						swipeLayout.setRefreshing(false);
					}
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	@Override
	public void onRefresh() {
		//延迟1000毫秒执行
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				uhtradelist();
			}
		},1000);	
	}
}
