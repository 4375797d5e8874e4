/*
 * Shows either the user's recharge (money-in) history or withdrawal (money-out) history in a list,
 * chosen by the boolean extra "rech_with", which counts as recharge when absent. onCreate runs
 * initView first, which reads the extra into flagRech_with and labels the title bar, then setData,
 * which binds an empty list to the adapter and starts the matching web request. Each request's
 * callback parses the reply, appends one RechargeDetailBean per "data" element to the shared
 * list_data and notifies the adapter, so rows appear only after the reply arrives.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.RechargeDetailAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.RechargeDetailBean;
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

public class MyRechargeDetailActivity extends BaseActivity{
	private ListView lv_recharge;
	private RechargeDetailAdapter adapter;
	/**
	 * Backing list handed to the adapter; both callbacks append to this same instance, so it must
	 * exist before either request is started, which setData ensures.
	 */
	private List<RechargeDetailBean> list_data;
	private RechargeDetailBean dDeal;
	private CustomDialogView dialog;
	/**
	 * true selects /rest/moneyin/viewlist, false /rest/moneyout/viewlist; initView sets it before
	 * setData reads it.
	 */
	boolean flagRech_with = false;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecharge_detail);
		initView();
		setData();
	}
	private void setData(){
		list_data = new ArrayList<RechargeDetailBean>();
		// The adapter is bound before the request starts so that the callback's
		// notifyDataSetChanged redraws the view with the rows it appended.
		adapter = new RechargeDetailAdapter(this, list_data);
		lv_recharge.setAdapter(adapter);
		if(flagRech_with == true ){
			viewList();
		}else{
			viewListOut();
		}
		
	}
	private void initView(){
		initTitle();
		lv_recharge = (ListView) findViewById(R.id.lv_recharge);
		// A missing extra counts as true, so an intent without "rech_with" opens the recharge
		// history.
		if(getIntent().getBooleanExtra("rech_with", true)){
			flagRech_with = true ; 
			tx_title.setText("充值明细");
			btn_left.setText("充值");
		}else{
			flagRech_with = false ;
			tx_title.setText("提现明细");
			btn_left.setText("提现");
		}
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
	}
	/**
	 * Requests withdrawal records for the current customer, identified by app_sign and customer_no
	 * in the JSON body. Unlike viewList, an empty "data" array shows no message here; the list
	 * simply stays empty.
	 */
	public void viewListOut(){
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/moneyout/viewlist");
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign",BaseInfo.app_sign);
		map.put("customer_no",BaseInfo.customer_no);
		Gson gson = new GsonBuilder().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// getString throws JSONException when "code" or "msg" is absent, and so does
					// the constructor above on a non-JSON reply. The catch below logs them and
					// tells the user that the query failed.
					String code = object.getString("code");
					String msg = object.getString("msg");
					// "0000" is the success code; any other code shows the server's msg as a
					// toast.
					if(code.equals("0000")){
						JSONArray arr = object.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							RechargeDetailBean dDeal = new RechargeDetailBean();
							dDeal.in_money = temp.getString("in_money");
							dDeal.create_date = temp.getString("create_date");
							// status arrives as a string and is stored as an int, e.g. "2" becomes
							// 2.
							dDeal.setStatus(Integer.parseInt(temp.getString("status")));
							list_data.add(dDeal);
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MyRechargeDetailActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyRechargeDetailActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}
	public void viewList(){
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/moneyin/viewlist");
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no",BaseInfo.customer_no);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");

					if(code.equals("0000")){
						JSONArray arr = object.getJSONArray("data");
						// On success with an empty array, a dialog says there is no recharge data
						// instead of leaving a blank list.
						if(arr.length() > 0){
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = (JSONObject) arr.get(i);
								RechargeDetailBean dDeal = new RechargeDetailBean();
								dDeal.in_money= temp.getString("in_money");
								dDeal.create_date = temp.getString("create_date");
								dDeal.setStatus(Integer.parseInt(temp.getString("status")));
								list_data.add(dDeal);
							}
							adapter.notifyDataSetChanged();
						}else{
							dialog = new CustomDialogView(MyRechargeDetailActivity.this, "查询失败", "抱歉,您当前没有充值数据", null, false, 1);
							dialog.show();
						}
						
					}else{
						// A non-success code is shown in a dialog here, whereas the withdrawal
						// list uses a toast.
						new CustomDialogView(MyRechargeDetailActivity.this, "提示", msg, null, false, 1).show(); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyRechargeDetailActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}
}
