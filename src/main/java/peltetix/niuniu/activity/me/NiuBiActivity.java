/*
 * Shows the customer's 牛币 balance and history and opens the lottery. The balance first shows the
 * "niubi" extra, then /rest/vgold/query replaces it with avail_blc when its reply is "0000".
 * niubiHistory separately rebuilds beans from /rest/vgold/history. The two requests are sent one
 * after the other, so their replies can arrive in any order.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.NiuBiAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.NiuBiBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的牛币: balance (extra "niubi" until /rest/vgold/query answers), history, and the way on to
 * the lottery.
 */
public class NiuBiActivity extends BaseActivity {

	private TextView tv_number_of_niubi;
	private ListView lv_niubi;
	private Button itbn_lottery;
	private NiuBiAdapter adapter;
	private List<NiuBiBean> beans = new ArrayList<NiuBiBean>();
	/**
	 * Starts as the "niubi" extra, which may be null, and is overwritten by the balance query; the
	 * lottery button sends whatever value it holds at click time.
	 */
	private String niubi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_niubi);
		niubi = getIntent().getStringExtra("niubi");
		initView();
		queryNiubi();
		niubiHistory();
	}

	private void initView() {
		initTitle();
		tx_title.setText("我的牛币");
		btn_left.setText("我    ");
		btn_right.setText("");
		Drawable lArrow = getResources().getDrawable(R.drawable.iv_back);
		lArrow.setBounds(0, 0, lArrow.getMinimumWidth(), lArrow.getMinimumHeight());
		btn_left.setCompoundDrawables(lArrow, null, null, null);

		tv_number_of_niubi = (TextView) findViewById(R.id.tv_number_of_niubi);
		// Shows the extra's value until the query answers; it stays there if the query fails.
		tv_number_of_niubi.setText(niubi);
		lv_niubi = (ListView) findViewById(R.id.lv_niubi);
		adapter = new NiuBiAdapter(this, beans);
		lv_niubi.setAdapter(adapter);
		itbn_lottery = (Button) findViewById(R.id.itbn_lottery);
		itbn_lottery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NiuBiActivity.this, LotteryNIubiActivity.class);
				// Reads niubi when clicked, so after a successful query the lottery gets avail_blc
				// rather than the extra.
				intent.putExtra("niubi", niubi);
				startActivity(intent);
			}
		});
	}

	// 牛币余额
	private void queryNiubi() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/vgold/query");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject ob = JSONObject.parseObject(result);
					if ("0000".equals(ob.getString("code"))) {
						// The balance is kept as the string from data.avail_blc, unparsed.
						niubi = ob.getJSONObject("data").getString("avail_blc");
						tv_number_of_niubi.setText(niubi);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Built with the two-argument WebServiceTask constructor and false, unlike the history
		// request.
		executWebTask(new WebServiceTask(this, false), params);
	}

	// 牛币明细
	private void niubiHistory() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/vgold/history");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject ob = JSONObject.parseObject(result);
					if ("0000".equals(ob.getString("code"))) {
						JSONArray data = ob.getJSONArray("data");
						// Cleared only on "0000", so a failed reply leaves the previous rows; the
						// adapter holds this same list.
						beans.clear();
						for (int i = 0; i < data.size(); i++) {
							JSONObject temp = data.getJSONObject(i);
							NiuBiBean bean = new NiuBiBean();
							bean.niubi_type = temp.getString("niubi_type");
							bean.niubi_number = temp.getString("niubi_number");
							bean.niubi_date = temp.getString("niubi_date");
							beans.add(bean);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
}
