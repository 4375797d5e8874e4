/*
 * Shows executed trades as rows with name, code, traded amount, and buy or sell side with traded
 * price and volume. A detail panel opens for the single position kept in mLastPosition.
 * changeImageVisable toggles that position and redraws the whole list.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.TransDeal;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DecimalUtil;

import java.util.List;

/**
 * 历史成交
 * 
 */
public class HistoricalTurnoverAdapter extends BaseAdapter {
	private String unit = "￥";
	private String unitTxt = "元";
	private List<TransDeal> data;
	private Context context;
	View ll_layout;

	public HistoricalTurnoverAdapter(Context context, List<TransDeal> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Selects dollar units for market types 1 and 2 and yuan units for any other value. The type
	 * itself is not kept, and nothing is redrawn until the list next refreshes.
	 */
	public void setMarketType(int marketType) {
		if (marketType != 1 && marketType != 2) {
			unit = "￥";
			unitTxt = "元";
		} else {
			unit = "$";
			unitTxt = "美元";
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Same toggle rule as the order list: a different position becomes the open one, and the open
	 * one collapses to -1.
	 */
	public void changeImageVisable(int position) {
		if(mLastPosition != position){
			mLastPosition = position;
		} else {
			mLastPosition = -1;
		}
		notifyDataSetChanged();
	}

	int mLastPosition = -1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransDeal item = data.get(position);
		CommonViewHolder holder = CommonViewHolder.get(context, convertView, R.layout.item_dayturnover_listview1, parent, position);
		View v_magin = holder.getViewID(R.id.v_magin);
		
		TextView tvDelName = holder.getViewID(R.id.tv_del_name);
		TextView tvCode = holder.getViewID(R.id.tv_code);
		TextView tvBuy = holder.getViewID(R.id.tv_buy);
		TextView tvAcount = holder.getViewID(R.id.tv_acount);
		
		TextView tvCommissionMoney = holder.getViewID(R.id.tv_commission_money);
		TextView stampDuty = holder.getViewID(R.id.stamp_duty);
		TextView tvTransfer = holder.getViewID(R.id.tv_transfer);
		TextView tvTotalAmount = holder.getViewID(R.id.tv_total_amount);

		// The margin view is shown only above the first row, and it is hidden again when a reused
		// view lands at another position.
		if(position == 0)
			v_magin.setVisibility(View.VISIBLE);
		else v_magin.setVisibility(View.GONE);
		
	
		holder.setText(R.id.tv_del_name, item.name.length() > 12 ? item.name.substring(0, 12) + "..."
				: item.name);
		holder.setText(R.id.tv_code, item.code);
		// Both the amount and the total fields show trademoney to two decimals followed by the
		// unit text.
		holder.setText(R.id.tv_acount, DecimalUtil.decDigits(item.trademoney, 2)+unitTxt);
		holder.setText(R.id.tv_total_amount, DecimalUtil.decDigits(item.trademoney, 2)+unitTxt);
		holder.setText(R.id.tv_day, item.create_date);
		// Only direct == 1 takes the buy layout; any other value is drawn as a sell. Both sides
		// show the traded price and volume, not the order values.
		if(item.direct == 1){
			holder.getViewID(R.id.tv_buy).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.tv_sell).setVisibility(View.GONE);
			holder.getViewID(R.id.ll_buy).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_sell).setVisibility(View.GONE);
			holder.setText(R.id.tv_mony_buy, unit+DecimalUtil.decDigits(item.tradep, 2));
			holder.setText(R.id.tv_number_buy, item.tradevol+"股");
		}else{
			holder.getViewID(R.id.tv_buy).setVisibility(View.GONE);
			holder.getViewID(R.id.tv_sell).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_sell).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_buy).setVisibility(View.GONE);
			holder.setText(R.id.tv_mony_sell, unit+DecimalUtil.decDigits(item.tradep, 2));
			holder.setText(R.id.tv_number_sell, item.tradevol+"股");
		}
		
		View ll_hint = holder.getViewID(R.id.ll_layout);
		// Reused views can carry an open panel, so the panel's visibility is set on every bind.
		if(position == mLastPosition){
			ll_hint.setVisibility(View.VISIBLE);
		}else{
			ll_hint.setVisibility(View.GONE);
		}
		return holder.getConvertView();
	}
}
