/*
 * Lists the customer's past simulated orders. onCreate reads market_type, builds the adapter
 * around list_data, then calls entrustList. entrustList posts customer_no to the entrust history
 * endpoint and refills list_data in place before notifying the adapter. Pull-to-refresh reruns the
 * same request after one second. An empty result, a non-"0000" code or a parse failure each shows
 * a CustomDialogView.
 */
package peltetix.niuniu.activity.del;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.HistoricalCommAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史委托. Rows open their detail panel themselves (HistoricalCommAdapter).
 */
public class HistoricalCommissionActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Built once in setData over list_data; it keeps that list, so the callback must mutate the
	 * list rather than replace it.
	 */
	HistoricalCommAdapter adapter;

	ListView lv_history_commission;
	/**
	 * Never reassigned after setData; every refresh clears and refills it in place.
	 */
	private List<CancelStockBean> list_data;
	private RefreshLayout swipeLayout;
	private int marketType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_historical_commission);
		// marketType stays 0 when there are no extras or no "market_type" key.
		if(this.getIntent().getExtras()!=null)
			marketType = this.getIntent().getExtras().getInt("market_type", 0);
		// Order matters: initView finds the ListView that setData attaches the adapter to, and
		// entrustList's callback uses both list_data and adapter.
		initView();
		setData();
		entrustList();
	}

	private void initView() {
		initTitle();
		btn_right.setVisibility(View.GONE);

		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		btn_left.setText("查询");
		tx_title.setText("历史委托");

		lv_history_commission = (ListView) this.findViewById(R.id.lv_history_commission);
		swipeLayout = (RefreshLayout) this.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
	}

	private void setData() {
		list_data = new ArrayList<CancelStockBean>();
		adapter = new HistoricalCommAdapter(this, list_data);
		adapter.setMarketType(marketType);
		lv_history_commission.setAdapter(adapter);
	}

	/**
	 * 历史委托
	 */
	public void entrustList() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/mimic/entrust/history");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if (code.equals("0000")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// A non-empty array replaces the old rows; an empty one also clears them,
						// so a refresh never leaves stale orders behind the "no data" dialog.
						if (jsonArray.size() > 0) {
							list_data.clear();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject temp = jsonArray.getJSONObject(i);
								CancelStockBean item = new CancelStockBean();
								// The stock code comes from the reply's "symbol" key, not "code".
								item.name = temp.getString("name");
								// 股票代码
								item.code = temp.getString("symbol");
								// 委托量
								item.ordervol = temp.getString("ordervol");
								// 委托价
								item.orderp = temp.getString("orderp");
								// 成交量
								item.tradevol = temp.getString("tradevol");
								// 成交价
								item.tradep = temp.getString("tradep");
								// 委托时间
								item.create_date = temp.getString("create_date");
								// 委托方向
								item.direct = temp.getIntValue("direct");
								// 状态
								item.status = temp.getIntValue("status");
								// 委托编号
								item.reqnum = temp.getString("reqnum");
								list_data.add(item);
							}
							adapter.notifyDataSetChanged();
						} else {
							list_data.clear();
							adapter.notifyDataSetChanged();
							new CustomDialogView(HistoricalCommissionActivity.this,
									"查询失败", "抱歉,您当前没有可用数据", null, false, 1).show();
						}
					} else {
						new CustomDialogView(HistoricalCommissionActivity.this, "提示", msg,
								null, false, 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new CustomDialogView(HistoricalCommissionActivity.this,
							"查询失败", "数据解析失败,请稍后重试", null, false, 1).show();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	@Override
	public void onRefresh() {
		// After a one-second delay the request is sent and the spinner is stopped at once, without
		// waiting for the reply.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				entrustList();
				swipeLayout.setRefreshing(false);
			}
		}, 1000);
	}
}
