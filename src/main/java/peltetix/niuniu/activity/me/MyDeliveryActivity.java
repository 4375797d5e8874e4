/*
 * Loads the customer's delivery records and lists them as year, month and count rows. onCreate
 * binds an adapter to stockList first and then posts customer_no to /rest/customer/mimic/delivery.
 * The callback appends one map per returned record to that same list and then refreshes the
 * adapter. Server errors and an empty result are reported in a dialog.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.DeliveryAdapter1;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
* 交割单
*/
public class MyDeliveryActivity extends BaseActivity {
	
	public static final String EXTRA_TYPE = "type_of_delivery";
	
	private int typeOfMarket;
	
	/**
	 * This is the adapter's backing list. The callback changes it in place, so rows appear only
	 * after notifyDataSetChanged.
	 */
	private ArrayList<HashMap> stockList = new ArrayList<HashMap>();
	
	ListView lv_delivery;
	DeliveryAdapter1 adp_delivery;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_delivery);
		initView();
		
		// The launching intent must carry an extras bundle. The default of 0 applies only when a
		// bundle exists but lacks EXTRA_TYPE.
		typeOfMarket = getIntent().getExtras().getInt(EXTRA_TYPE, 0);
		
		getDeliveryInfo();
	}


	private void initView() {
		initTitle();
		tx_title.setText("交割单");
		btn_left.setText("返回");
		btn_right.setText("");
		
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables uses the drawable's own bounds, so without setBounds the back icon
		// would have zero size and not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable,null,null,null); 
		
		lv_delivery = (ListView) findViewById(R.id.lv_delivery);
		adp_delivery = new DeliveryAdapter1(this, stockList);
		lv_delivery.setAdapter(adp_delivery);

	}
	
	/**
	 * 获取交割信息
	 */
	private void getDeliveryInfo(){
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/mimic/delivery");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener(){

			@Override
			public void onGetResult(String result) {
				try {
					com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(result);
					String msg = object.getString("msg");
					// A "0000" code means success, and "data" is then read as an array. Any other
					// code shows the server's msg.
					if(object.getString("code").equals("0000")){
						JSONArray jsonArr = object.getJSONArray("data");
						// An empty array is not an error. It only triggers the "no delivery
						// records" dialog, and the list stays empty.
						if(jsonArr.size() > 0){
							for(int i = 0; i < jsonArr.size(); i++){
								com.alibaba.fastjson.JSONObject jobj = jsonArr.getJSONObject(i);
								HashMap<String, String> stockItem = new HashMap<String, String>();
								stockItem.put("year", jobj.getString("year"));
								stockItem.put("month", jobj.getString("month"));
								stockItem.put("num", jobj.getString("num"));
								// Each row keeps only year, month and num, all as strings, which
								// is what DeliveryAdapter1 receives.
								stockList.add(stockItem);
							}
						}else{
							new CustomDialogView(MyDeliveryActivity.this, "提示", "您还没有交割单！", null, false, 1).show();
						}
					}else{
						new CustomDialogView(MyDeliveryActivity.this, "提示", msg, null, false, 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The refresh runs even after an error dialog or a caught parse failure, when the
				// list is simply unchanged.
				adp_delivery.notifyDataSetChanged();
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

}
