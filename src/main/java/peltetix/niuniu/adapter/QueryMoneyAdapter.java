/*
 * Shows cash transactions, one row per USCashBean, with type, dollar amount, time and status. Rows
 * come from CommonViewHolder, which is given convertView and the item_america_querymoney layout.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.USCashBean;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DecimalUtil;

import java.util.List;

public class QueryMoneyAdapter extends BaseAdapter{
	/**
	 * The caller's own list is kept, so changes to it appear here after notifyDataSetChanged.
	 */
	private List<USCashBean> cashBeans;
	Context context;

	public QueryMoneyAdapter(Context context,List<USCashBean> cashBeans) {
		this.context = context;
		this.cashBeans = cashBeans;
	}
	

	@Override
	public int getCount() {
		return cashBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return cashBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		USCashBean bean = (USCashBean) getItem(position);
		CommonViewHolder holder = CommonViewHolder.get(context, convertView,
				R.layout.item_america_querymoney, parent, position);
		LinearLayout ll_view = (LinearLayout) holder.getViewID(R.id.ll_sonitem);
		View v_canvisible = holder.getViewID(R.id.v_canvisible);
		TextView CashType = (TextView) holder.getViewID(R.id.CashType);
		TextView TradeCash = (TextView) holder.getViewID(R.id.TradeCash);
		TextView TradeTime = (TextView) holder.getViewID(R.id.TradeTime);
		TextView TradeStatus = (TextView) holder.getViewID(R.id.TradeStatus);
		CashType.setText(bean.type);
		// trainCash is read with doubleValue, so a null amount throws NullPointerException. The
		// value goes through DecimalUtil.trans2CurrencyFormat and gets a "$" prefix.
		TradeCash.setText("$" + DecimalUtil.trans2CurrencyFormat(bean.trainCash.doubleValue()));
		TradeTime.setText(bean.trainTime);
		TradeStatus.setText(bean.CashStatus);
		// The divider is hidden only on the last row. It is set in both branches so a row never
		// keeps a state left by an earlier call.
		if (position == cashBeans.size() - 1) {
			v_canvisible.setVisibility(View.GONE);
		} else {
			v_canvisible.setVisibility(View.VISIBLE);
		}
		return holder.getConvertView();
	}

}
