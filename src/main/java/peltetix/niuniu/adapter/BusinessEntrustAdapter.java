/*
 * Shows a list of order records and opens EntrusDetailActivity for the tapped one. Each row shows
 * the stock name, a buy or sell label from side, a status label from ordStatus, the order quantity
 * and the order time. marketType is fixed at construction and only forwarded to the detail screen,
 * together with the order id and the whole bean.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.EntrusDetailActivity;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.util.ViewHolder;

import java.util.List;

public class BusinessEntrustAdapter extends BaseAdapter {
	private Context context;
	private List<CancelStockBean> list;
	private int marketType;

	public BusinessEntrustAdapter(Context context,int marketType, List<CancelStockBean> list) {
		this.context = context;
		this.list = list;
		this.marketType = marketType;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CancelStockBean item = list.get(position);
		// A new row is inflated only when no view is passed in for reuse, and it is inflated with
		// no parent.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_entrust_business, null);
		}
		RelativeLayout rl_entrust = (RelativeLayout) ViewHolder.get(convertView,R.id.rl_entrust);
		TextView tv_stype = (TextView) ViewHolder.get(convertView,R.id.tv_stype);
		TextView tv_market_buy = (TextView) ViewHolder.get(convertView,R.id.tv_market_buy);
		TextView tv_entr = (TextView) ViewHolder.get(convertView,R.id.tv_entr);
		TextView tv_date_day = (TextView) ViewHolder.get(convertView,R.id.tv_date_day);
		TextView tv_money2 = (TextView) ViewHolder.get(convertView,R.id.tv_money2);
		
		tv_stype.setText(item.name+":");
		// side and ordStatus must be non-null. Side values outside the listed ones leave the label
		// untouched, so a recycled row keeps its earlier text.
		if(item.side.equals("B")){
			tv_market_buy.setText("市场买入");
		}else if(item.side.equals("S")){
			tv_market_buy.setText("市场卖入");
		}
		
		// Status codes 0, 2, 4 and 8 each map to a label; any other code clears the text, so a
		// reused row shows no stale status.
		if(item.ordStatus.equals("0")){
			tv_entr.setText("委托中");
		}else if(item.ordStatus.equals("2")){
			tv_entr.setText("全部成交");
		}else if(item.ordStatus.equals("4")){
			tv_entr.setText("撤单");
		}else if(item.ordStatus.equals("8")){
			tv_entr.setText("拒绝");
		}else{
			tv_entr.setText("");
		}
		
		tv_money2.setText(item.orderQty+"股");
		tv_date_day.setText(item.orderTime);
		// The listener is replaced on every bind and captures this call's item, so a tap opens the
		// record the row currently shows.
		rl_entrust.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EntrusDetailActivity.class);
				intent.putExtra("orderID", item.orderID);
				intent.putExtra("market_type", marketType);
				// The bean travels as an intent extra, so CancelStockBean must be Serializable or
				// Parcelable for this call to compile.
				intent.putExtra("CancelStockBean", item);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
