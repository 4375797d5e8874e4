/*
 * Shows monthly delivery summaries from a list the caller supplies, and opens
 * DeliveryDetailActivity for the tapped month.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.me.DeliveryDetailActivity;
import peltetix.niuniu.util.CommonViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryAdapter1 extends BaseAdapter {

	Context conText;

	ArrayList<Integer> flagDetailList = new ArrayList<Integer>();

	/**
	 * Holds the caller's own list reference, so it must be non-null; getCount and getView read it
	 * directly.
	 */
	public  ArrayList<HashMap> stockList = null;

	public DeliveryAdapter1(Context contxt, ArrayList<HashMap> datas) {
		this.conText = contxt;
		this.stockList = datas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommonViewHolder holder = CommonViewHolder.get(conText,
				convertView, R.layout.item_my_delivery, parent, position);

		HashMap<String, String> stockItem = stockList.get(position);

		TextView tv_numbill = (TextView) holder.getViewID(R.id.tv_numbill);
		TextView tv_month = (TextView) holder.getViewID(R.id.tv_month);
		TextView tv_year = (TextView) holder.getViewID(R.id.tv_year);

		tv_numbill.setText(stockItem.get("num") + "笔");
		tv_month.setText(stockItem.get("month") + "月");
		tv_year.setText(stockItem.get("year"));

		/* 点击按钮打开详情单 */
		holder.getViewID(R.id.ll_delivery_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(conText, DeliveryDetailActivity.class);
				// Re-reads the month at tap time by position.
				HashMap<String, String> skItem = stockList.get(position);
				// year_month is the year and month strings joined with no separator. The month is
				// also sent alone.
				intent.putExtra("year_month", skItem.get("year")+skItem.get("month"));
				intent.putExtra("month", skItem.get("month"));
				conText.startActivity(intent);
			}
		});

		return holder.getConvertView();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the month map.
		return position;
	}

	@Override
	public int getCount() {
		return stockList.size();
	}
}
