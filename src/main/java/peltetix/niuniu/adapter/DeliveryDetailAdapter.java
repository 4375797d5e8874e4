/*
 * Lists one month's trades, each with a buy or sell icon, date, name, price and volume.
 * getDeliveryDet fetches the month for the current customer and, on success, swaps in the new list
 * and redraws; on failure it keeps the old rows.
 */
package peltetix.niuniu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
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

public class DeliveryDetailAdapter extends BaseAdapter {

	Context contxt;

	public DeliveryDetailAdapter(Context ctxt) {
		contxt = ctxt;
	}

	/**
	 * Trade maps with keys tradedate, name, tradep, tradevol and direct.
	 */
	public  ArrayList<HashMap> stockDelList = new ArrayList<HashMap>();

	HashMap<String, String> stockDelItem;

	@Override
	public int getCount() {
		return stockDelList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommonViewHolder holder = CommonViewHolder.get(contxt, convertView, R.layout.item_delivery_detail, parent, position);

		LinearLayout ll_del_item = (LinearLayout) holder.getViewID(R.id.ll_del_item);

		LinearLayout ll_underline = (LinearLayout) holder.getViewID(R.id.ll_underline);

		// Only the last row hides its underline and is clickable. Every other row shows the
		// underline and is not clickable, and both states are reset because views are recycled.
		if (position == stockDelList.size() - 1) {
			ll_underline.setVisibility(View.INVISIBLE);
			ll_del_item.setClickable(true);
		} else {
			ll_underline.setVisibility(View.VISIBLE);
			ll_del_item.setClickable(false);
		}

		final ImageView iv_sellorbuy = (ImageView) holder.getViewID(R.id.iv_sellorbuy);
		TextView tv_date = (TextView) holder.getViewID(R.id.tv_date);
		TextView tv_name = (TextView) holder.getViewID(R.id.tv_name);
		TextView tv_price = (TextView) holder.getViewID(R.id.tv_price);
		TextView tv_num = (TextView) holder.getViewID(R.id.tv_num);

		LinearLayout ll_alltext = (LinearLayout) holder.getViewID(R.id.ll_alltext);

		TextView tv_more = (TextView) holder.getViewID(R.id.tv_more);

		stockDelItem = stockDelList.get(position);

		// Drops the first eight characters of tradedate. For a date written as yyyy-MM-dd, this
		// leaves the two-digit day, and a shorter string throws.
		tv_date.setText(stockDelItem.get("tradedate").substring(8) + "日");
		tv_name.setText(stockDelItem.get("name"));
		tv_price.setText(stockDelItem.get("tradep"));
		tv_num.setText(stockDelItem.get("tradevol"));
		// direct "2" shows the sell icon, and any other value shows the buy icon.
		if (stockDelItem.get("direct").equals("2")) {
			iv_sellorbuy.setImageResource(R.drawable.iv_sell);
		} else {
			iv_sellorbuy.setImageResource(R.drawable.iv_buy);
		}

		return holder.getConvertView();
	}

	public void getDeliveryDet(String year, String month) {
		WebServiceParams params = new WebServiceParams();

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		params.setUrl("/rest/customer/mimic/delivery/detail");

		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("year", year);
		map.put("month", month);

		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			@SuppressLint("NewApi")
			public void onGetResult(String result) {

				String msg = null;
				try {
					JSONObject object = new JSONObject(result);
					msg = object.getString("msg");
					if (object.getString("code").equals("0000")) {
						JSONArray jsonArr = object.getJSONArray("data");

						// Parses into a fresh list and swaps it in only after the whole array
						// succeeds. A JSON error partway through leaves the previous rows shown.
						ArrayList<HashMap> newList = new ArrayList<HashMap>();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jobj = jsonArr.getJSONObject(i);
							stockDelItem = new HashMap<String, String>();
							stockDelItem.put("tradedate", jobj.getString("tradedate"));
							stockDelItem.put("name", jobj.getString("name"));
							stockDelItem.put("tradep", jobj.getString("tradep"));
							stockDelItem.put("tradevol", jobj.getString("tradevol"));
							stockDelItem.put("direct", jobj.getString("direct"));
							newList.add(stockDelItem);
						}
						stockDelList = newList;
						notifyDataSetChanged();
					} else {
						// A non-"0000" code shows the server's msg and keeps the current rows.
						Toast.makeText(contxt, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				int listInnerSize = stockDelList.size();
			}
		};

		new WebServiceTask(contxt).execute(params);
	}
}
