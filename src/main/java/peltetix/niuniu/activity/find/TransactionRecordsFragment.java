/*
 * Lists trade history for the customer whose number PersonDetailActivity.favorite_customer_no
 * holds. initView creates the beans list and hands that same list to TransationRecordsAdapter.
 * Because of this, the request callback in getDelRecords only has to append to beans and call
 * notifyDataSetChanged for rows to appear. The request body also carries BaseInfo.app_sign next to
 * the customer number.
 */
package peltetix.niuniu.activity.find;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.TransationRecordsAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.TransationRecordsBeans;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordsFragment extends BaseFragment {

	TransationRecordsAdapter adapter;
	ListViewInScrollView lv_transaction_records;
	/**
	 * The adapter holds this same list. It must be changed in place, because assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	List<TransationRecordsBeans> beans;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("myTag", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_transction_records,
				container, false);
		// initView has to run first, because the callback appends to beans and notifies adapter.
		initView(view);
		setListener();
		getDelRecords();
		return view;

	}

	private void initView(View view) {
		// Each new view starts from an empty list, so a recreated view does not repeat rows from
		// an earlier load.
		beans = new ArrayList<TransationRecordsBeans>();
		lv_transaction_records = (ListViewInScrollView) view
				.findViewById(R.id.lv_transcation_records);
		adapter = new TransationRecordsAdapter(getActivity(), beans);
		lv_transaction_records.setAdapter(adapter);
	}

	private void setListener() {

	}

	/**
	 * 获取成交记录
	 */
	private void getDelRecords() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/mimic/confirm/history");
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("app_sign", BaseInfo.app_sign);
		maps.put("customer_no", PersonDetailActivity.favorite_customer_no);
		params.jsonDatas = gson.toJson(maps);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					String code = jo.getString("code");
					String msg = jo.getString("msg");
					if (code.equals("0000")) {
						JSONArray data = jo.getJSONArray("data");
						// A successful reply with an empty array shows the server's msg as a toast
						// instead of rows.
						if (data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								// Each array element becomes one bean. A missing key throws
								// JSONException partway through the loop, so beans added before it
								// stay in the list but the adapter is not notified.
								JSONObject tempJo = (JSONObject) data.get(i);
								TransationRecordsBeans bean = new TransationRecordsBeans();
								bean.stock_name = tempJo.getString("name"); 
								bean.stock_code = tempJo.getString("code");
								bean.del_number = tempJo.getString("tradevol");
								bean.del_buying_rate = tempJo.getString("tradep");
								bean.del_date = tempJo.getString("tradedate");
								bean.market =  tempJo.getString("market");
								// "direct" is the only field read as a number. It becomes
								// del_type, while every other field is kept as a string.
								bean.del_type =  tempJo.getInt("direct");
								beans.add(bean);
							}
							// A single notify after the loop redraws the list once for the whole
							// batch.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), msg, 200).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// This task is built with an extra false flag, which the single-argument form used by the
		// summary panel does not pass.
		new WebServiceTask(getActivity(), false).execute(params);
	}
}
