/*
 * Lists the customer's bound bank cards and lets the right title button open the add-card flow.
 * bankCard binds an empty list to the ListView first and then requests the cards. The response
 * listener appends one bean per returned entry to that same list and notifies the adapter, so the
 * list fills in place.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.MyBankcardAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.MyBankcardBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBankcardActivity extends BaseActivity {
	
	private ListView  lv_bankinfor;
	private MyBankcardAdapter adapter;
	private List<MyBankcardBean> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bankcard);
		initView();
		setListener();
		bankCard();
	}

	private void bankCard() {
		// This runs only from onCreate, so the list starts empty once and is not refilled when the
		// user returns from the add screens.
		data = new ArrayList<MyBankcardBean>();
		adapter = new MyBankcardAdapter(this, data);
		lv_bankinfor.setAdapter(adapter);
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/bank/getBind");
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = new GsonBuilder().disableHtmlEscaping().create().toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				// Putting "0000" first in the comparison means a missing code counts as a failure
				// and shows the toast instead of throwing.
				JSONObject json = JSONObject.parseObject(result);
				if ("0000".equals(json.getString("code"))) {
					JSONArray arr = json.getJSONArray("data");
					for (int i = 0; i < arr.size(); i++) {
						MyBankcardBean bean = new MyBankcardBean();
						// Only the name field of each entry is copied into its bean.
						bean.name = arr.getJSONObject(i).getString("name");
						data.add(bean);
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MyBankcardActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The request goes through the base class's executWebTask instead of calling execute
		// directly as the other screens do.
		executWebTask(new WebServiceTask(this), params);
	}

	private void setListener() {
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBankcardActivity.this, MyBankAddActivity.class);
				startActivity(intent);
			}
		});
		
	}

	private void initView() {
		initTitle();

		tx_title.setText("银行卡");
		btn_left.setText("我    ");
		btn_right.setText("    添加");
		 lv_bankinfor = (ListView) findViewById(R.id.lv_bankinfor);
		 Drawable left = getResources().getDrawable(R.drawable.iv_back);
	     left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
	     btn_left.setCompoundDrawables(left, null, null, null);
		
	}

}
