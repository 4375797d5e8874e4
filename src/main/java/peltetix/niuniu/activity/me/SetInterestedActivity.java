/*
 * Lets the user tick interests in a grid and save them. onCreate requests the list at once. The
 * reply fills jsonArrayInterest and interestList, one map per interest holding interest_id,
 * interest_name and status, and refreshes the grid adapter. Each grid cell is a checkbox whose
 * click flips that map's status between "1" and "0". The title's right button joins the ids with
 * status "1" into a comma list and posts it; a successful reply closes the screen. A non-null
 * jsonArrayInterest marks the data as loaded for the adapter and for saving.
 */
package peltetix.niuniu.activity.me;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
 * 个人选择感兴趣的活动
 */
public class SetInterestedActivity extends BaseActivity implements View.OnClickListener {

	// --------------------------------------------布局控件
	GridView gv_interested;
	/**
	 * Takes its item count from jsonArrayInterest and its content from interestList, so both must
	 * describe the same items.
	 */
	MyInteresterAdapter adapterInterest;
	Button btn_confirm;

	// -------------------------------------------初始化变量
	private Context context;
	/**
	 * Stays null until a successful reply, and is set back to null when parsing fails.
	 */
	JSONArray jsonArrayInterest;
	int mLastPosition;
	RelativeLayout rl_title_layout;
	View common_head;// 顶部布局
	// 当前解析的兴趣项
	JSONObject jsonObject = null;
	/**
	 * Kept in server order, so grid position i maps to entry i; checkbox clicks change these maps
	 * in place.
	 */
	ArrayList<HashMap> interestList;

	/**
	 * 存放不同的活动
	 */
	HashMap<String, String> interestMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.CommonBackground);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinterested);

		// The reply listener calls adapterInterest, which initView creates right after this call.
		interestInquire();

		initView();
		setListener();
	}


	/**
	 * 点击监听
	 */
	private void setListener() {
		// Saving is wired to the title's right button, while btn_confirm is hidden in initView.
		btn_right.setOnClickListener(this);
	}

	/**
	 * 找到控件
	 */
	private void initView() {
		rl_title_layout = (RelativeLayout) findViewById(R.id.rl_title_layout);
		rl_title_layout.setVisibility(View.INVISIBLE);
		common_head = findViewById(R.id.common_head);
		initTitle();
		tx_title.setText("我所感兴趣的");
		btn_left.setText("返回");
		btn_right.setText("保存");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		common_head.setVisibility(View.VISIBLE);
		gv_interested = (GridView) findViewById(R.id.gv_interested);
		adapterInterest = new MyInteresterAdapter();
		gv_interested.setAdapter(adapterInterest);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.GONE);

		// Has an empty body; ticking is handled by each checkbox's own listener set in getView.
		gv_interested.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	class MyInteresterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonArrayInterest != null ? jsonArrayInterest.length() : 0;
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
			// cb_interested1 is shown.
			CommonViewHolder holder = CommonViewHolder.get(SetInterestedActivity.this, convertView, R.layout.item_gridview, parent, position);
			CheckBox rb_interested = (CheckBox) holder.getViewID(R.id.cb_interested);
			rb_interested.setVisibility(View.GONE);
			final CheckBox rb_interested1 = (CheckBox) holder.getViewID(R.id.cb_interested1);
			rb_interested1.setVisibility(View.VISIBLE);
			if (jsonArrayInterest != null) {
				interestMap = interestList.get(position);
				rb_interested1.setText(interestMap.get("interest_name"));
				// A status of "1" ticks the box; any other value leaves it unticked.
				if (interestMap.get("status").equals("1")) {
					rb_interested1.setChecked(true);
				} else{
					rb_interested1.setChecked(false);
				}
			}

			// The CheckBox toggles its own checked state, and this listener flips the stored
			// status to match. It is rebound on every getView call, so a recycled cell always
			// edits its current position.
			rb_interested1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (jsonArrayInterest != null) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// Pressing save before the list has loaded shows 保存失败 instead of posting.
			if (jsonArrayInterest != null) {
				interestUpdate();
			} else {
				Toast.makeText(this, "保存失败", 0).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询感兴趣的活动
	 */
	protected void interestInquire() {
		// Sends customer_no under the key "phone".
		final WebServiceParams params = new WebServiceParams();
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
					if (code.equals("0000")) {
						// Rebuilds interestList from scratch on each reply, copying three fields
						// as strings.
						jsonArrayInterest = object.getJSONArray("data");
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
						Toast.makeText(SetInterestedActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the array empties the grid and makes save refuse.
					jsonArrayInterest = null;
					adapterInterest.notifyDataSetChanged();
				}
			}
		};
		new WebServiceTask(this).execute(new WebServiceParams[]{params});
	}

	/**
	 * 修改感兴趣的活动
	 */
	protected void interestUpdate() {
		final WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/customer/interest/update");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", BaseInfo.customer_no);
		// Example: ids 3, 5 and 7 with statuses 1, 0, 1 build ",3,7", and substring(1) gives
		// "3,7". With nothing ticked, an empty string is sent.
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
					// Success shows the server message and closes the screen; any other code keeps
					// it open so the user can retry.
					if (code.equals("0000")) {
						Toast.makeText(SetInterestedActivity.this, msg, 200).show();
						SetInterestedActivity.this.finish();
					} else {
						Toast.makeText(SetInterestedActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SetInterestedActivity.this, "保存失败", 0).show();
				}
			}
		};
		new WebServiceTask(this).execute(new WebServiceParams[]{params});
	}

}
