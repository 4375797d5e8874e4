/*
 * Lists system messages and reloads them after a detail view. onCreate sets up the list and its
 * click handler, then calls messageList. messageList posts msg_type "sys" with customer_no and, on
 * code "0000", appends one MyInfoBean per data element to myInfoBeans and binds a new
 * NNInfoAdapter. A tap opens MessageDetailActivity with request code 1, and a result of 1 clears
 * and refetches. myInfoBeans is shared by the parser, the click handler and the reload.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.NNInfoAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.MyInfoBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysNoticeActivity extends BaseActivity {

	private ListView lv_info;
	private NNInfoAdapter adapter;
	/**
	 * The list is created with the field, so add and clear never run on null.
	 */
	private List<MyInfoBean> myInfoBeans = new ArrayList<MyInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_system);
		initView();
		messageList();

	}

	private void initView() {
		initTitle();

		tx_title.setText("系统消息");
		btn_right.setText("");
		btn_left.setText("消息");

		Resources res = getResources();
		Drawable lArrow = res.getDrawable(R.drawable.iv_back);
		lArrow.setBounds(0, 0, lArrow.getMinimumWidth(),
				lArrow.getMinimumHeight());
		btn_left.setCompoundDrawables(lArrow, null, null, null);

		lv_info = (ListView) findViewById(R.id.lv_info);
		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(SysNoticeActivity.this,
						MessageDetailActivity.class);
				// position indexes myInfoBeans directly. This holds because the adapter is built
				// over this same list.
				intent.putExtra("id", myInfoBeans.get(position).msg_id);
				intent.putExtra("public_time", myInfoBeans.get(position).public_time);
				// Request code 1 is what onActivityResult matches to decide on a reload.
				SysNoticeActivity.this.startActivityForResult(intent, 1);

			}
		});
	}

	// 系统消息列表
	public void messageList() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/message/list");
		Map<String, String> up = new HashMap<String, String>();
		up.put("msg_type", "sys");
		up.put("customer_no", BaseInfo.customer_no);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(up);

		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject res = new JSONObject(result);
					String code = res.getString("code");
					String msg = res.getString("msg");
					// On any other code, a dialog shows the server's msg and the list and adapter
					// are left as they were.
					if (code.equals("0000")) {
						JSONArray jsonobj = res.getJSONArray("data");
						// Each element must have title, id, publish_time and status, or getString
						// throws. Entries parsed before the failing one stay in myInfoBeans, while
						// the adapter is not replaced.
						for (int i = 0; i < jsonobj.length(); i++) {
							JSONObject arr = jsonobj.getJSONObject(i);
							MyInfoBean moreCB = new MyInfoBean();
							moreCB.title = arr.getString("title");
							moreCB.msg_id = arr.getString("id");
							moreCB.public_time = arr.getString("publish_time");
							moreCB.status = arr.getString("status");
							myInfoBeans.add(moreCB);
						}
						// A new adapter is built on each successful load, over the same list
						// object the click handler reads.
						adapter = new NNInfoAdapter(SysNoticeActivity.this,
								myInfoBeans);
						lv_info.setAdapter(adapter);
					} else {
						CustomDialogView myDialog = new CustomDialogView(
								SysNoticeActivity.this, "提示", msg, null, false,
								1);
						myDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		new WebServiceTask(SysNoticeActivity.this).execute(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 1 for request 1 triggers a reload. Any other return leaves the list
		// untouched.
		if (requestCode == 1 && resultCode == 1) {
			// Clearing before messageList is needed because the parser appends. Without it a
			// reload would repeat every message, for example 3 messages becoming 6.
			myInfoBeans.clear();
			adapter.notifyDataSetChanged();
			messageList();
		}
	}

}
