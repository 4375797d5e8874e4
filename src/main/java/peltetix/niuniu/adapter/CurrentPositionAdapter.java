/*
 * Binds stock holdings to list rows and lets the user expand a hint panel under a row by tapping
 * its inventory area. Each bean's ischeck flag drives the panel's visibility. lastPosition records
 * the currently expanded row, so a click on another row collapses that one first. The profit/loss
 * rate is shown as a percentage, coloured green when negative and otherwise in the text view's
 * saved default colour.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.CurrentPositionBeans;

import java.text.DecimalFormat;
import java.util.List;

public class CurrentPositionAdapter extends BaseAdapter {

	private Context mContext;
	private List<CurrentPositionBeans> beans;
	/**
	 * -1 means no row is expanded.
	 */
	int lastPosition = -1;//上次点击的item Index
	public CurrentPositionAdapter(Context context, List<CurrentPositionBeans> beans){
		this.mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below acts on this row's bean.
		final CurrentPositionBeans bean = beans.get(position);
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView =  inflater.inflate(R.layout.item_current_position, null);
			
			holder.hint = (LinearLayout) convertView.findViewById(R.id.ll_hint_layout);
			holder.ll_inventory = (LinearLayout) convertView.findViewById(R.id.ll_inventory);
			holder.tv_sell = (TextView) convertView.findViewById(R.id.tv_sell);
			holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stockname = (TextView) convertView.findViewById(R.id.tv_stockname);
			holder.tv_profit = (TextView) convertView.findViewById(R.id.tv_profit);
			holder.tv_profitloss = (TextView) convertView.findViewById(R.id.tv_profitloss);
			holder.tv_hold_cost = (TextView) convertView.findViewById(R.id.tv_hold_cost);
			holder.tv_hold_price = (TextView) convertView.findViewById(R.id.tv_hold_price);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_hold_num = (TextView) convertView.findViewById(R.id.tv_hold_num);
			holder.tv_able_num = (TextView) convertView.findViewById(R.id.tv_able_num);
			// 记录盈亏比例的默认颜色，复用时恢复
			holder.profitlossColors = holder.tv_profitloss.getTextColors();
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_stock_code.setText(bean.stock_code);
		holder.tv_stockname.setText(bean.stock_name);
		holder.tv_profit.setText(bean.prolost);
		// The rate is parsed as a fraction, e.g. "-0.0123" becomes "-1.23%" and "0.05" becomes
		// "5.00%"; non-numeric or null text makes parseDouble throw.
		double profitLossRate = Double.parseDouble(bean.prolost_rate);
		DecimalFormat df = new DecimalFormat("0.00%");
		String profitloss = df.format(profitLossRate);
		holder.tv_profitloss.setText(profitloss);
		// The sign is read from the formatted text; positive values restore the saved colour so a
		// recycled row does not stay green.
		if (profitloss.startsWith("-")) {
			holder.tv_profitloss.setTextColor(Color.rgb(33, 206, 153));
		} else {
			holder.tv_profitloss.setTextColor(holder.profitlossColors);
		}
		holder.tv_hold_cost.setText(bean.hold_cost); 
		holder.tv_hold_price.setText(bean.hold_price);
		holder.tv_price.setText(bean.price);
		holder.tv_hold_num.setText(bean.hold_num);
		holder.tv_able_num.setText(bean.able_num);
		
		// Visibility is set on every bind from the bean, so a recycled view shows its own row's
		// state.
		if (bean.ischeck)
			holder.hint.setVisibility(View.VISIBLE);
		else
			holder.hint.setVisibility(View.GONE);
		
		// A new listener is attached on each bind, capturing this row's position and bean.
		holder.ll_inventory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: row 2 is open and row 5 is tapped, so row 2 is closed, row 5 opens and
				// lastPosition becomes 5; tapping 5 again closes it and resets lastPosition to -1.
				if(lastPosition != -1) {
					//判断上次点击的位置与这次点击的位置是否相同，如果相同show位置取反。如果不同，设置点击的bean.ischeck为打开，并记录这个位置
					if(position != lastPosition) {
						beans.get(lastPosition).ischeck = false;
					}
				}
				bean.ischeck = !bean.ischeck;
				lastPosition = bean.ischeck ? position : -1;
				// Redraws the list so the collapsed and expanded rows both update.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class ViewHolder{
		TextView tv_stock_code;// 股票代码
		TextView tv_stockname;
		TextView tv_profit;// 浮动盈亏
		TextView tv_profitloss;// 盈亏比例
		TextView tv_hold_cost;// 持仓成本
		TextView tv_hold_price;// 持仓价格
		TextView tv_price;// 现价
		TextView tv_hold_num;// 持仓数量
		TextView tv_able_num;// 可卖数量
		View hint;   // 提示信息
		View ll_inventory;	// 持仓的界面
		TextView tv_sell;
		TextView tv_buy;
		View ll_stock_info;
		TextView tv_revoke; // 撤单
		ImageView iv_edtrust;//快速委托
		/**
		 * Default colours of the rate text, captured at inflation for restoring non-negative rows.
		 */
		ColorStateList profitlossColors;

	}
}
