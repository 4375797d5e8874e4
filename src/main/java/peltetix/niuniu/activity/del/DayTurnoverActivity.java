/*
 * Shows the current day's executed trades for one market in a plain list with pull-to-refresh.
 * onCreate reads market_type, builds the views and attaches the adapter, then calls dealList.
 * dealList fills transdealbean from the server reply and tells the adapter to redraw. marketType 0
 * uses the A-share endpoint, and 1 and 2 use the US-stock one. The reply is parsed with org.json,
 * whose getters throw on missing keys.
 */
package peltetix.niuniu.activity.del;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.DayTurnoverAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.TransDeal;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayTurnoverActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private ListView lv_day_turnover;
	private DayTurnoverAdapter adapter;
	private List<TransDeal> transdealbean;
	private RefreshLayout swipeLayout;
	private TransDeal dDeal;
	private CustomDialogView dialog;
	/**
	 * Stays 0 when the intent has no extras or no market_type key.
	 */
	private int marketType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_day_turnover);
		if(this.getIntent().getExtras()!=null)
			marketType = this.getIntent().getExtras().getInt("market_type", 0);
		// initView must run first, because it creates transdealbean and finds the list view that
		// setData hands to the adapter.
		initView();
		setData();
		setListener();
		dealList();
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		lv_day_turnover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long arg3) {
				adapter.changeImageVisable(position);
				// This is the same rule as in the order list. With last visible position 5,
				// tapping row 4 or 5 scrolls to it after a 170 ms wait on a background thread, and
				// tapping row 3 does not. The scroll is posted back to the list view's thread.
				if (lv_day_turnover.getLastVisiblePosition() - 1 <= position) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(170);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								lv_day_turnover.post(new Runnable() {
									@Override
									public void run() {
										lv_day_turnover.smoothScrollToPosition(position);
									}
								});
							}
						}
					}).start();
				}
			}
		});
	}

	private void initView() {
		transdealbean = new ArrayList<TransDeal>();
		initTitle();
		btn_right.setVisibility(View.GONE);

		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		btn_left.setText("查询");
		tx_title.setText("当日成交");

		swipeLayout = (RefreshLayout) this.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		lv_day_turnover = (ListView) findViewById(R.id.lv_day_turnover);
	}

	/**
	 * 
	 * 当日成交
	 */
	public void dealList() {
		WebServiceParams params = new WebServiceParams();
		Map<String, String> map = new HashMap<String, String>();
		switch (marketType) {
		case 0:
			params.setUrl("/rest/customer/mimic/confirm/today");
			break;
		case 1:
		case 2:
			params.setUrl("/rest/usstock/simulation/confirm/today");
			// accoType is BaseInfo.accoType for type 2 and the literal "P" for type 1. The A-share
			// call sends only customer_no.
			map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
			break;
		default:
			break;
		}
		map.put("customer_no", BaseInfo.customer_no);
		// With HTML escaping off, characters such as < > & are sent unescaped.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					// A body that is not a JSON object, or that lacks code or msg, throws
					// JSONException here and ends in the data-error dialog.
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000")) {
						// data is read only after code "0000". org.json's getJSONArray throws if
						// the key is missing, and the catch below reports it.
						JSONArray jsonArray = object.getJSONArray("data");
						if (jsonArray.length() > 0) {
							// An empty result clears the previous rows and shows the no-data
							// dialog.
							transdealbean.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								// org.json getString and getInt throw on a missing key. One
								// incomplete record ends the batch, because the catch is outside
								// the loop; the rows read before it are shown.
								JSONObject temp = (JSONObject) jsonArray.get(i);
								TransDeal dDeal = new TransDeal();
								dDeal.name = temp.getString("name");
								dDeal.code = temp.getString("symbol");
								dDeal.trademoney = temp
										.getString("trademoney");
								dDeal.tradep = temp.getString("tradep");
								dDeal.tradevol = temp.getString("tradevol");
								dDeal.create_date = temp
										.getString("create_date");
								dDeal.direct = temp.getInt("direct");
								transdealbean.add(dDeal);
							}
							adapter.notifyDataSetChanged();
						} else {
							transdealbean.clear();
							adapter.notifyDataSetChanged();
							dialog = new CustomDialogView(DayTurnoverActivity.this,
										"查询失败", "抱歉,您当前没有可用数据", null, false, 1);
							dialog.show();
						}
					} else {
						new CustomDialogView(DayTurnoverActivity.this, "提示", msg,
								null, false, 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Redraws whatever rows the loop had added before a record failed to parse.
					adapter.notifyDataSetChanged();
					new CustomDialogView(DayTurnoverActivity.this,
							"查询失败", "数据异常,请稍后重试", null, false, 1).show();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	private void setData() {
		// The adapter is built with the application context, not the activity.
		adapter = new DayTurnoverAdapter(getApplicationContext(), transdealbean);
		adapter.setMarketType(marketType);
		lv_day_turnover.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// Waits one second, reruns dealList, then clears the spinner right after that call
		// returns.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				dealList();
				swipeLayout.setRefreshing(false);
			}
		}, 1000);
	}
}
