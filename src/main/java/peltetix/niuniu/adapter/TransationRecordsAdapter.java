/*
 * Shows trade records with the classic ViewHolder pattern, where the holder is kept in the row
 * view's tag. Buy records (del_type 1) show a button that opens BusinessBuyActivity with the
 * record's market, name, code, price and volume. Other records show the sell panel instead.
 * Tapping a row's detail area flips that bean's ischeck flag and clears the flag on the previously
 * opened bean. lastPosition tracks that bean, so at most one row's hint layout is expanded after
 * each redraw.
 */
package peltetix.niuniu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.BusinessBuyActivity;
import peltetix.niuniu.bean.TransationRecordsBeans;

import java.text.NumberFormat;
import java.util.List;

public class TransationRecordsAdapter extends BaseAdapter {
	private View mLastView;
	int mLastPosition = -1;
	Context context;
	List<TransationRecordsBeans> beans;
	/**
	 * Position of the bean whose ischeck was last turned on, or -1 when none is open.
	 */
	int lastPosition = -1;
	
	public TransationRecordsAdapter(Context context, List<TransationRecordsBeans> beans){
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TransationRecordsBeans bean = beans.get(position);
		ViewHolder holder = null;
		// Inflation and the findViewById lookups run only when there is no recycled view. Later
		// calls fetch the cached holder from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transation_records, null);
			holder = new ViewHolder();
			holder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			holder.hint = (LinearLayout) convertView.findViewById(R.id.ll_hint_layout);
			holder.tv_type_ic = (TextView) convertView.findViewById(R.id.tv_type_ic);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			holder.del_date = (TextView) convertView.findViewById(R.id.del_date);
			holder.tv_buying_price = (TextView) convertView.findViewById(R.id.tv_buying_price);
			holder.tv_del_number = (TextView) convertView.findViewById(R.id.tv_del_number);
			holder.tv_positions = (TextView) convertView.findViewById(R.id.tv_positions);
			holder.tv_to_buy = (TextView) convertView.findViewById(R.id.tv_to_buy); 
			holder.ll_sell = (LinearLayout) convertView.findViewById(R.id.ll_sell);
			holder.tv_yield = (TextView) convertView.findViewById(R.id.tv_yield);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any del_type other than 1 is treated as a sell. Each branch sets the visibility of both
		// tv_to_buy and ll_sell, because a recycled view may come from the other kind of record.
		if(bean.del_type ==1){
			holder.tv_type_ic.setText("买");
			holder.tv_type_ic.setBackgroundResource(R.drawable.back_type_records);
			holder.tv_type.setText("买入");
			holder.tv_to_buy.setVisibility(View.VISIBLE);
			holder.ll_sell.setVisibility(View.GONE);
		}else{
			holder.tv_type_ic.setText("卖");
			holder.tv_type_ic.setBackgroundResource(R.drawable.back_type_records_sell);
			holder.tv_type.setText("卖出");
			holder.tv_to_buy.setVisibility(View.GONE);
			holder.ll_sell.setVisibility(View.VISIBLE);
			//TODO 这里收益率还没有给出...
			holder.tv_yield.setText("0.44%");
		}
		// Builds text of the form number*name(code), for example 100*Name(600000).
		holder.tv_data.setText(bean.del_number+"*"+bean.stock_name+"("+bean.stock_code+")");
		holder.del_date.setText(bean.del_date);
		holder.tv_buying_price.setText(bean.del_buying_rate);
		holder.tv_del_number.setText(bean.del_number);
		
		//TODO这里还是严重的有问题的...
		holder.tv_positions.setText("10%");
		
		//监听
		holder.tv_to_buy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NumberFormat.getInstance();
				// del_number is parsed to the int "vol" extra, so a non-numeric value throws on
				// click. The cast of context to Activity after startActivity requires that the
				// adapter was built with an Activity.
				int vol = Integer.parseInt(bean.del_number);
				Intent intent = new Intent(context,BusinessBuyActivity.class);
				intent.putExtra("market", bean.market);
				intent.putExtra("name", bean.stock_name);
				intent.putExtra("symbol", bean.stock_code);
				intent.putExtra("price", bean.del_buying_rate);
				intent.putExtra("vol", vol);
				intent.putExtra("type", "1");
				intent.putExtra("where", "1");//intent from the Records.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_open, 0);
			}
		});
		
		// The flag drives visibility in both directions, because recycled views keep their last
		// state.
		if(bean.ischeck){
			holder.hint.setVisibility(View.VISIBLE);
		}else{
			holder.hint.setVisibility(View.GONE);
		}
		
		holder.ll_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: row 2 is open and row 5 is tapped, so row 2's flag is cleared, row 5
				// becomes true and lastPosition becomes 5. Tapping row 5 again sets it false and
				// lastPosition back to -1.
				if(lastPosition!=-1){
					if(position!=lastPosition)
						beans.get(lastPosition).ischeck = false;
				}
				
				bean.ischeck=!bean.ischeck;
				
				if(bean.ischeck){
					lastPosition = position;
				}else{
					lastPosition = -1;
				}
				
				notifyDataSetChanged();
				
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Holds the view references found at inflation so rebinding skips findViewById.
	 */
	class ViewHolder {
		View ll_detail;
		View hint;
		TextView tv_type_ic;
		TextView tv_type;
		TextView tv_data;
		TextView del_date;
		TextView tv_buying_price;
		TextView tv_del_number;
		TextView tv_to_buy;
		LinearLayout ll_sell;
		TextView tv_yield;
		View v_maginbottom;
		TextView tv_positions;
	}
}
