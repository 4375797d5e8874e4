/*
 * Lists the customer's past simulated trades with a computed trade amount per row. onCreate reads
 * market_type, binds views, sets the adapter over transdealbean, wires refresh and row taps, then
 * calls dealList. dealList posts app_sign and customer_no to the confirm history endpoint and
 * rebuilds transdealbean from the reply using org.json. Tapping a row asks the adapter to change
 * that row and, near the bottom of the screen, scrolls it into view after a short pause.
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
import peltetix.niuniu.adapter.HistoricalTurnoverAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.TransDeal;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史成交
 */
public class HistoricalTurnoverActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private ListView lv_historyturnover;
	private HistoricalTurnoverAdapter adapter;
	private List<TransDeal> transdealbean;
	private RefreshLayout swipeLayout;
	/**
	 * Taken from the "market_type" extra, 0 when absent, and handed to the adapter once in
	 * setData.
	 */
	private int marketType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_historical_turnover);
		if(this.getIntent().getExtras()!=null)
			marketType = this.getIntent().getExtras().getInt("market_type", 0);
		initView();
		setData();
		setListener();
		dealList();
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		lv_historyturnover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long arg3) {
				adapter.changeImageVisable(position);
				// Only rows at or after the second-to-last visible one scroll; e.g. with last
				// visible position 9, taps on rows 8 and 9 scroll while row 7 does not.
				if (lv_historyturnover.getLastVisiblePosition() - 1 <= position) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The 170 ms wait runs on a worker thread so the UI thread is not
								// blocked while the row changes.
								Thread.sleep(170);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								// Being in finally, the scroll is posted even if the sleep is
								// interrupted; post moves it onto the UI thread, where ListView
								// must be touched.
								lv_historyturnover.post(new Runnable() {
									@Override
									public void run() {
										lv_historyturnover.smoothScrollToPosition(position);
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
		tx_title.setText("历史成交");

		swipeLayout = (RefreshLayout) this.findViewById(R.id.swipe_container);
		lv_historyturnover = (ListView) findViewById(R.id.lv_historyturnover);
	}

	/**
	 * 历史成交
	 */
	public void dealList() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/mimic/confirm/history");
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					// Unlike fastjson, org.json's getString and getInt throw JSONException for a
					// missing key, so one incomplete row aborts the whole parse into the catch
					// below.
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000")) {
						JSONArray jsonArray = object.getJSONArray("data");
						if (jsonArray.length() > 0) {
							transdealbean.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject temp = (JSONObject) jsonArray.get(i);
								TransDeal dDeal = new TransDeal();
								dDeal.name = temp.getString("name");
								dDeal.code = temp.getString("code");
								dDeal.tradep = temp.getString("tradep");
								dDeal.tradevol = temp.getString("tradevol");
								// 成交金额 = 成交价 x 成交量
								dDeal.trademoney = new BigDecimal(dDeal.tradep)
										.multiply(new BigDecimal(dDeal.tradevol)).toPlainString();
								// The displayed date comes from "tradedate".
								dDeal.create_date = temp.getString("tradedate");
								dDeal.direct = temp.getInt("direct");
								transdealbean.add(dDeal);
							}
							// Notified once after the loop, so the list redraws only after every
							// row is built.
							adapter.notifyDataSetChanged();
						} else {
							transdealbean.clear();
							adapter.notifyDataSetChanged();
							new CustomDialogView(HistoricalTurnoverActivity.this,
									"查询失败", "抱歉,您当前没有可用数据", null, false, 1).show();
						}
					} else {
						new CustomDialogView(HistoricalTurnoverActivity.this, "提示", msg,
								null, false, 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The exception can come after clear() or partway through the loop, so the
					// list may be empty or partly filled; notifying keeps the ListView in step
					// with it.
					adapter.notifyDataSetChanged();
					new CustomDialogView(HistoricalTurnoverActivity.this,
							"查询失败", "数据异常,请稍后重试", null, false, 1).show();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	private void setData() {
		// The adapter gets the application context rather than the Activity.
		adapter = new HistoricalTurnoverAdapter(getApplicationContext(), transdealbean);
		adapter.setMarketType(marketType);
		lv_historyturnover.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// After one second the request is resent and the spinner is stopped immediately, not when
		// the reply arrives.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				dealList();
				swipeLayout.setRefreshing(false);
			}
		}, 1000);
	}
}
