/*
 * Lists the day's trades, showing each trade's name, code, amount and date, plus either a buy
 * block or a sell block chosen by the trade's direction. setMarketType switches the currency
 * symbol and unit text used when rows are bound. changeImageVisable toggles which single row shows
 * its extra layout: it stores the position in mLastPosition and redraws the list.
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
 * 当日成交
 */
public class DayTurnoverAdapter extends BaseAdapter {

	View ll_layout;
	private Context context;
	private List<TransDeal> data;
	/**
	 * Row whose extra layout is shown; -1 means none.
	 */
	int mLastPosition = -1;
	private String unit = "￥";
	private String unitTxt = "元";
	
	public DayTurnoverAdapter(Context context, List<TransDeal> data) {
		this.context = context;
		this.data = data;
	}
	
	public void setMarketType(int marketType) {
		// Types 1 and 2 use dollars and any other value reverts to yuan. Nothing is redrawn here,
		// so visible rows change only on their next bind.
		if(marketType == 1 || marketType == 2) {
			unit = "$";
			unitTxt = "美元";
		}else {
			unit = "￥";
			unitTxt = "元";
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TransDeal item = data.get(position);
		
		CommonViewHolder holder = CommonViewHolder.get(context, convertView,
				R.layout.item_dayturnover_listview1, parent, position);

		View v_magin = holder.getViewID(R.id.v_magin);
		TextView tv_del_name = (TextView) holder.getViewID(R.id.tv_del_name);
		TextView tv_code = (TextView) holder.getViewID(R.id.tv_code);
		TextView tv_mony_buy = (TextView) holder.getViewID(R.id.tv_mony_buy);
		TextView tv_number_buy = (TextView) holder.getViewID(R.id.tv_number_buy);
		TextView tv_buy = (TextView) holder.getViewID(R.id.tv_buy);
		TextView tv_acount = (TextView) holder.getViewID(R.id.tv_acount);
		TextView tv_commission_money = (TextView) holder
				.getViewID(R.id.tv_commission_money);
		TextView stamp_duty = (TextView) holder.getViewID(R.id.stamp_duty);
		TextView tv_transfer = (TextView) holder.getViewID(R.id.tv_transfer);
		TextView tv_total_amount = (TextView) holder
				.getViewID(R.id.tv_total_amount);
		TextView tv_sell = (TextView) holder.getViewID(R.id.tv_sell);
		TextView tv_mony_sell = (TextView) holder.getViewID(R.id.tv_mony_sell);
		TextView tv_number_sell = (TextView) holder
				.getViewID(R.id.tv_number_sell);

		// Names longer than 12 characters are cut to the first 12 plus "...", e.g. a 15-character
		// name shows 12 characters and "...".
		holder.setText(R.id.tv_del_name, item.name.length() > 12 ?item.name.substring(0, 12)+"...":item.name);
		holder.setText(R.id.tv_code, item.code);
		// Trade money is rounded to two decimals and suffixed with the unit text; the same value
		// fills both the amount and the total.
		holder.setText(R.id.tv_acount, DecimalUtil.decDigits(item.trademoney,2)+unitTxt);
		holder.setText(R.id.tv_total_amount, DecimalUtil.decDigits(item.trademoney,2)+unitTxt);
		holder.setText(R.id.tv_day, item.create_date);

		// The spacer shows only above the first row.
		if (position == 0) {
			v_magin.setVisibility(View.VISIBLE);
		} else {
			v_magin.setVisibility(View.GONE);
		}

		// direct 1 shows the buy block; any other value shows the sell block with the same price
		// and volume format.
		if (item.direct == 1) {
			holder.getViewID(R.id.tv_buy).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.tv_sell).setVisibility(View.GONE);
			holder.getViewID(R.id.ll_buy).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_sell).setVisibility(View.GONE);
			holder.setText(R.id.tv_mony_buy, unit + DecimalUtil.decDigits(item.tradep, 2));
			holder.setText(R.id.tv_number_buy, item.tradevol + "股");

		} else {
			holder.getViewID(R.id.tv_buy).setVisibility(View.GONE);
			holder.getViewID(R.id.tv_sell).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_sell).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_buy).setVisibility(View.GONE);
			holder.setText(R.id.tv_mony_sell, unit + DecimalUtil.decDigits(item.tradep, 2));
			holder.setText(R.id.tv_number_sell, item.tradevol + "股");
		}
		
		View ll_hint = holder.getViewID(R.id.ll_layout);
		// Only the row matching mLastPosition shows the layout, and every other row hides it, so
		// recycled rows stay correct.
		if(position == mLastPosition)
			ll_hint.setVisibility(View.VISIBLE);
		else
			ll_hint.setVisibility(View.GONE);

		return holder.getConvertView();
	}
	
	/**
	 * Toggles the expanded row. Example: with mLastPosition 3, calling with 5 sets it to 5, and
	 * calling with 5 again sets it to -1.
	 */
	public void changeImageVisable(int position) {
		if(mLastPosition != position)
			mLastPosition = position;
		else
			mLastPosition = -1;
		
		notifyDataSetChanged();
	}
	
	

}
