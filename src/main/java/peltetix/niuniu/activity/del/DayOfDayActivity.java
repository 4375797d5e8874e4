/*
 * Shows the current day's orders for one market in a swipe-menu list and lets the user revoke an
 * order from it. onCreate reads market_type from the intent, builds the views and then loads the
 * list. entrustList fills list_data, which the adapter, the swipe-menu callbacks and both revoke
 * methods share by position. marketType picks the server paths: 0 uses the A-share endpoints, and
 * 1 and 2 use the US-stock endpoints, with 2 sending BaseInfo.accoType where 1 sends "P".
 * Pull-to-refresh reruns the same query after a one-second delay.
 */
package peltetix.niuniu.activity.del;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.TransOrderAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;
import peltetix.niuniu.view.swipemenulist.SwipeMenu;
import peltetix.niuniu.view.swipemenulist.SwipeMenuCreator;
import peltetix.niuniu.view.swipemenulist.SwipeMenuItem;
import peltetix.niuniu.view.swipemenulist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayOfDayActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	TransOrderAdapter adapter;

	SwipeMenuListView lv_dayofday_listview;
	private List<CancelStockBean> list_data;
	private RefreshLayout swipeLayout;
	private CustomDialogView dialog;
	/**
	 * Stays 0, the A-share case, when the intent carries no extras or no market_type key.
	 */
	private int marketType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_day_of_day);
		if(this.getIntent().getExtras()!=null)
			marketType = this.getIntent().getExtras().getInt("market_type", 0);
		// The order matters: setData needs the list view and swipeLayout that initView finds, and
		// entrustList writes into the list_data that setData creates.
		initView();
		setData();
		setListener();

		entrustList();
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
	}

	private void initView() {
		initTitle();
		btn_right.setVisibility(View.GONE);

		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		btn_left.setText("查询");
		tx_title.setText("当日委托");

		lv_dayofday_listview = (SwipeMenuListView) this
				.findViewById(R.id.lv_dayofday_listview);
		swipeLayout = (RefreshLayout) this.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
	}

	private void setData() {

		list_data = new ArrayList<CancelStockBean>();
		adapter = new TransOrderAdapter(this, list_data, swipeLayout);
		adapter.setMarketType(marketType);
		lv_dayofday_listview.setAdapter(adapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Rows whose adapter view type is 1 get the purple revoke button. Every other type
				// gets the same button in grey, and onMenuItemClick below ignores taps on it.
				switch (menu.getViewType()) {
				case 1:
					createCancel(menu);
					break;
				default:
					createCancelNotUse(menu);
					break;
				}
			}

			private void createCancel(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(DayOfDayActivity.this);
				openItem.setBackground(new ColorDrawable(Color.rgb(125, 89, 200)));
				openItem.setWidth(DensityUtil.dip2px(DayOfDayActivity.this, 90));
				openItem.setTitle("撤单");
				openItem.setTitleSize(15);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
			
			private void createCancelNotUse(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(DayOfDayActivity.this);
				openItem.setBackground(new ColorDrawable(Color.rgb(215, 215, 215)));
				openItem.setWidth(DensityUtil.dip2px(DayOfDayActivity.this, 90));
				openItem.setTitle("撤单");
				openItem.setTitleSize(15);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		lv_dayofday_listview.setMenuCreator(creator);
		lv_dayofday_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Tapping a row hands its position to the adapter. If the row is at or below the
				// second-to-last visible row, the list then scrolls to it. Example: with last
				// visible position 9, tapping 8 scrolls (9 - 1 <= 8) and tapping 7 does not.
				adapter.changeImageVisable(position);
				if (lv_dayofday_listview.getLastVisiblePosition() - 1 <= position) {
					// The 170 ms wait runs on a background thread, and the scroll is posted back
					// to the list view so that the view call runs on the UI thread. The finally
					// block posts the scroll even if the sleep is interrupted.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(170);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								lv_dayofday_listview.post(new Runnable() {
									@Override
									public void run() {
										lv_dayofday_listview
												.smoothScrollToPosition(position);
									}
								});
							}
						}
					}).start();
				}
			}
		});

		// set MenuItemClickListener
		lv_dayofday_listview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// position indexes list_data directly, so it relies on the adapter rows
						// matching list_data one to one.
						final CancelStockBean item = list_data.get(position);
						if (adapter.getItemViewType(position) == 1) { // 委托单状态能够撤单
							// marketType 0 revokes through the A-share endpoint, and 1 and 2
							// revoke through the US one. Any other value does nothing.
							switch (marketType) {
							case 0:
								revokeAStock(item);
								break;
							case 1:
							case 2:
								revokeUsaStock(item);
								break;

							default:
								break;
							}
						}
					}
				});

		lv_dayofday_listview
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {
						// Pull-to-refresh is switched off while a row is being swiped sideways and
						// back on when the swipe ends, so the two gestures don't both fire.
						swipeLayout.setEnabled(false);
					}

					@Override
					public void onSwipeEnd(int position) {
						swipeLayout.setEnabled(true);
					}
				});
	}

	/**
	 * 
	 * 当日委托
	 */
	public void entrustList() {
		WebServiceParams params = new WebServiceParams();
		Map<String, String> map = new HashMap<String, String>();
		// For US markets accoType is added: BaseInfo.accoType for type 2 and the literal "P" for
		// type 1. Every other marketType, including the default 0, takes the A-share path without
		// accoType.
		if (marketType == 1 || marketType == 2) {
			params.setUrl("/rest/usstock/simulation/entrust/today");
			map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
		} else {
			params.setUrl("/rest/customer/mimic/entrust/today");
		}
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					// fastjson's getString returns null and getIntValue returns 0 for absent keys,
					// so a record missing a field becomes a row with null or 0 rather than an
					// error. A malformed body throws JSONException and shows the parse-failure
					// dialog.
					JSONObject jsonObject = JSONObject.parseObject(result);
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (code.equals("0000")) {
						// The old rows are replaced by the new data. An empty result clears them
						// and shows the no-data dialog.
						if (jsonArray.size() > 0) {
							list_data.clear();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject temp = jsonArray.getJSONObject(i);
								CancelStockBean item = new CancelStockBean();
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
								item.create_date = temp
										.getString("create_date");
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
							dialog = new CustomDialogView(DayOfDayActivity.this,
										"查询失败", "抱歉,您当前没有可用数据", null, false, 1);
							dialog.show();
						}
					} else {
						new CustomDialogView(DayOfDayActivity.this, "提示", msg,
								null, false, 1).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					new CustomDialogView(DayOfDayActivity.this,
							"查询失败", "数据解析失败,请稍后重试", null, false, 1).show();
				}

			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	@Override
	public void onRefresh() {
		// The query starts one second after the pull. The spinner is cleared right after
		// entrustList is called, and this method does not wait for its reply.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				entrustList();
				swipeLayout.setRefreshing(false);
			}
		}, 1000);

	}

	/**
	 * 撤单，A股
	 */
	private void revokeAStock(final CancelStockBean item) {
		WebServiceParams params = new WebServiceParams();
		// Unlike the list query, this Gson keeps the default HTML escaping.
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/mimic/trade/revoke");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("ename", BaseInfo.ename);
		// The order is identified by the reqnum read from the list response.
		map.put("reqnum", item.reqnum);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if (code.equals("0000")) {
						// On success only the local item is marked with status 4 and redrawn; the
						// list is not fetched again. The server's msg is shown either way, and the
						// adapter is notified in both cases.
						item.status = 4;
						Toast.makeText(DayOfDayActivity.this, msg, 200).show();
					} else {
						Toast.makeText(DayOfDayActivity.this, msg, 200).show();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		executWebTask(new WebServiceTask(this), params);
	}
	
	/**
	 * 撤单，美股
	 */
	private void revokeUsaStock(final CancelStockBean item) {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/usstock/simulation/revoke");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		// accoType is chosen the same way as in entrustList. The US endpoint takes the order
		// number under orderId instead of reqnum, and no ename is sent.
		map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
		map.put("orderId", item.reqnum);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if (code.equals("0000")) {
						// This is the same local update as the A-share revoke: status 4 and a
						// redraw, with no reload.
						item.status = 4;
						Toast.makeText(DayOfDayActivity.this, msg, 200).show();
					} else {
						Toast.makeText(DayOfDayActivity.this, msg, 200).show();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		executWebTask(new WebServiceTask(this), params);
	}

}
