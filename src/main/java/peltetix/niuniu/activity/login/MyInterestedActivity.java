/*
 * Lets a signed-in customer pick interests from a list supplied by the server, then sends the
 * chosen set back. On creation it posts BaseInfo.customer_no to the interest endpoint. Each item
 * in the response is copied into interestList as one string map, and the grid adapter draws one
 * checkbox per entry. Tapping a checkbox flips that entry's status between "1" and "0" in place.
 * The confirm button joins the ids whose status is "1" into a comma-separated string and posts it
 * to the update endpoint, closing the screen on success. Back navigation returns to
 * RegisterActivity.
 */
package peltetix.niuniu.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.CommonViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的兴趣
 */
public class MyInterestedActivity extends BaseActivity implements View.OnClickListener {
	Button btn_confirm;
	GridView gv_interested;
	/**
	 * Raw data array from the last successful inquiry. It is null until then, or after a parse
	 * error, and the adapter and the confirm button use it as the sign that interestList is ready.
	 */
	JSONArray jsonArrayInterest;
	/**
	 * Scratch reference shared by the response loop, the update loop, getView and each checkbox
	 * listener. Every use reassigns it before reading it, so it carries no state between calls.
	 */
	HashMap<String, String> interestMap;
	MyInteresterAdapter adapterInterest;
	/**
	 * One map per interest, in server order, with the keys interest_id, interest_name and status.
	 * A status equal to "1" means the interest is selected.
	 */
	ArrayList<HashMap> interestList;
	JSONObject jsonObject = null;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinterested);
		
		initView();
		interestInquire();
		setListener();
	}

	private void setListener() {
		btn_confirm.setOnClickListener(this);
		
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		gv_interested = (GridView) findViewById(R.id.gv_interested);
		adapterInterest = new MyInteresterAdapter();
		gv_interested.setAdapter(adapterInterest);
		gv_interested.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(MyInterestedActivity.this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:

			// Without a loaded list there are no statuses to send, so the failure toast is shown
			// instead.
			if (jsonArrayInterest != null) {

				interestUpdate();
			} else {
				Toast.makeText(MyInterestedActivity.this, "保存失败", 0).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 兴趣列表
	 */
	protected void interestInquire() {

		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/customer/interest");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", BaseInfo.customer_no);

		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// Only code "0000" counts as success. Any other code shows the server's msg
					// and leaves the previously loaded data as it was.
					if (code.equals("0000")) {
						jsonArrayInterest = object.getJSONArray("data");
						// The list is rebuilt from scratch so that it matches jsonArrayInterest
						// index for index; getCount takes its item count from that array.
						interestList = new ArrayList<HashMap>();
						for (int i = 0; i < jsonArrayInterest.length(); i++) {
							jsonObject = jsonArrayInterest.getJSONObject(i);
							interestMap = new HashMap<String, String>();
							interestMap.put("interest_id", jsonObject.getString("interest_id"));
							interestMap.put("interest_name", jsonObject.getString("interest_name"));
							interestMap.put("status", jsonObject.getString("status"));
							interestList.add(interestMap);
						}
						adapterInterest.notifyDataSetChanged();
					} else {
						Toast.makeText(MyInterestedActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the array marks the list as not loaded for both the confirm button
					// and the adapter.
					jsonArrayInterest = null;
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}

	/**
	 * 修改兴趣
	 */
	protected void interestUpdate() {

		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/customer/interest/update");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", BaseInfo.customer_no);
		// Each selected id is appended with a leading comma, and the first comma is cut
		// afterwards. For example, selected ids 3 and 7 give ",3,7", which becomes "3,7". With
		// nothing selected the string stays empty and is sent as it is.
		String interestStr = "";
		for (int i = 0; i < jsonArrayInterest.length(); i++) {
			interestMap = interestList.get(i);
			if (interestMap.get("status").equals("1")) {
				interestStr = interestStr + "," + interestMap.get("interest_id");
			}
		}
		if (!interestStr.equals("")) {
			interestStr = interestStr.substring(1);
		}
		map.put("interest_ids", interestStr);

		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000")) {
						Toast.makeText(MyInterestedActivity.this, msg, 200).show();
						// Success closes the screen; the server's msg is shown on either outcome.
						finish();
					} else {
						Toast.makeText(MyInterestedActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyInterestedActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}

	class MyInteresterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The item count follows the raw array, which has the same length as interestList once
			// loaded.
			if (jsonArrayInterest != null) {
				return jsonArrayInterest.length();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			
			// CommonViewHolder reuses convertView. The item layout holds two checkboxes, and only
			// cb_interested is shown on this screen.
			CommonViewHolder holder = CommonViewHolder.get(MyInterestedActivity.this, convertView, R.layout.item_gridview, parent, position);
			CheckBox rb_interested1 = (CheckBox)holder.getViewID(R.id.cb_interested1);
			rb_interested1.setVisibility(View.GONE);
			final CheckBox rb_interested = (CheckBox)holder.getViewID(R.id.cb_interested);
			rb_interested.setVisibility(View.VISIBLE);

			if (jsonArrayInterest != null) {
				interestMap = interestList.get(position);
				rb_interested.setText(interestMap.get("interest_name"));
				// The checked state is set on every bind because a recycled view keeps the
				// previous item's state.
				if (interestMap.get("status").equals("1")) {
					rb_interested.setChecked(true);
				} else {
					rb_interested.setChecked(false);
				}
			}
			
			// A new listener replaces the old one on each bind, so it always acts on the current
			// position.
			rb_interested.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (jsonArrayInterest != null) {

						// Flips the status string in place. The checkbox toggles its own look, but
						// the map is what interestUpdate reads later.
						interestMap = interestList.get(position);
						if (interestMap.get("status").equals("1")) {
							interestMap.put("status", "0");
						} else {
							interestMap.put("status", "1");
						}
						interestList.set(position, interestMap);
					}
				}
			});
			

			return holder.getConvertView();
		}

	}

}
