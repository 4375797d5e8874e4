/*
 * Lists the current customer's cash transaction records, fetched from
 * "/rest/usstock/live/cashLog". A request starts from a posted runnable in initView, again in
 * onResume, and one second after each pull-to-refresh, so a fresh start sends two requests. Each
 * reply whose code is "0000" refills cashlist in place. The adapter built in setData holds that
 * same list, so notifyDataSetChanged is enough to redraw it.
 */
package peltetix.niuniu.activity.cash;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.QueryMoneyAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.USCashBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryMoneyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * This list is shared with qmAdapter and is refilled in place, never replaced. Assigning a new
	 * list here would leave the adapter showing the old one.
	 */
	List<USCashBean> cashlist;
	QueryMoneyAdapter qmAdapter;
	ListView lv_record;
	private TextView tv_zwnr;
	private RefreshLayout swipeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_querymoney);
		initView();
		// This must run after initView, because it hands the adapter the cashlist and lv_record
		// that initView creates.
		setData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the call until the layout is attached, so the refresh spinner can
		// actually appear before the request goes out.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				usCash();
			}
		});
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
	}

	private void setData() {
		qmAdapter = new QueryMoneyAdapter(this, cashlist);
		lv_record.setAdapter(qmAdapter);
	}

	private void initView() {
		initTitle();
		tx_title.setText("查询记录");
		btn_left.setText("返回");

		btn_right.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
		// setCompoundDrawables draws nothing without bounds, so bounds are set to the drawable's
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		rl_headbackground.setBackgroundColor(Color.parseColor("#7D59C8"));
		lv_record = (ListView) findViewById(R.id.lv_record);
		cashlist = new ArrayList<USCashBean>();
		tv_zwnr = (TextView) findViewById(R.id.tv_zwnr);
		swipeLayout = (RefreshLayout) findViewById(R.id.swipe_cx_container);
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				usCash();
			}
		});
	}

	private void usCash() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/usstock/live/cashLog");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("accoType", BaseInfo.accoType);
		// The request body is the map as JSON, with the keys customer_no and accoType taken from
		// BaseInfo.
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject object= JSONObject.parseObject(result);
				String code =object.getString("code");
				if("0000".equals(code)) {
					JSONArray jsonArray = object.getJSONArray("data");
					USCashBean bean = null;
					// The list is cleared only inside the success branch, so a reply with any
					// other code keeps the records already shown.
					cashlist.clear();
					for (int i=0; i<jsonArray.size(); i++) {
						JSONObject temp = jsonArray.getJSONObject(i);
						bean = new USCashBean();
						bean.type = temp.getString("busi_type");
						bean.trainCash = temp.getDouble("amount");
						bean.trainTime = temp.getString("tran_time");
						bean.CashStatus = temp.getString("tran_status");
						cashlist.add(bean);
					}
					// bean is still null only when the data array has no items, and in that case
					// the empty-state text tv_zwnr is shown.
					if (bean==null) {
						tv_zwnr.setVisibility(View.VISIBLE);
					}else {
						tv_zwnr.setVisibility(View.GONE);
					}
					qmAdapter.notifyDataSetChanged();
				}
				// The spinner is stopped for every reply, whatever its code, so a failed load does
				// not leave it spinning.
				if (swipeLayout.isRefreshing())swipeLayout.setRefreshing(false);
			}
		};
		executWebTask(new WebServiceTask(this), params);    }


	@Override
	public void onRefresh() {
		// The pull gesture has already shown the spinner, and this waits 1000 ms before sending
		// the request.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				usCash();
			}
		}, 1000);
	}
}
