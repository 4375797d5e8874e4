/*
 * Shows order history rows from UsTrueHistoryBean in item_historytrade through CommonViewHolder.
 * Each row gets the symbol, time, name, an order-type label built from side and ordType, and a
 * status column that depends on ordStatus. A row whose orderID is present shows an arrow and, when
 * tapped, opens HistoryDetailActivity. The bean, the detail label and the host Activity's
 * market_type are passed to that screen.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.DayOfDayActivity;
import peltetix.niuniu.activity.del.HistoryDetailActivity;
import peltetix.niuniu.bean.UsTrueHistoryBean;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.RefreshLayout;

import java.text.DecimalFormat;
import java.util.List;

public class UHTransOrderAdapter extends BaseAdapter {

	private Context context;
	private List<UsTrueHistoryBean> data;

	RefreshLayout mRefreshLayout;

	public UHTransOrderAdapter(Context context, List<UsTrueHistoryBean> data,
			RefreshLayout rfl) {
		super();
		this.data = data;
		this.context = context;
		this.mRefreshLayout = rfl;
	}

	@Override
	public int getCount() {
		return this.data.size();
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
	public int getViewTypeCount() {
		return 2;
	}

	DayOfDayActivity mActivity = new DayOfDayActivity();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UsTrueHistoryBean item = data.get(position);
		final CommonViewHolder holder = CommonViewHolder.get(context,
				convertView, R.layout.item_historytrade, parent, position);

		final RelativeLayout rl_historytrade = (RelativeLayout) holder.getViewID(R.id.rl_historytrade);
		final TextView uhcumQty = (TextView) holder.getViewID(R.id.uhcumQty);
		final TextView uhlastPx = (TextView) holder.getViewID(R.id.uhlastPx);
		final ImageView img_icon_his = (ImageView) holder.getViewID(R.id.img_icon_his);
		
		holder.setText(R.id.tv_uhsymbol, "("+item.symbol+")");
		holder.setText(R.id.tv_uhtran_time, item.tran_time);
		holder.setText(R.id.tv_uhname, item.name);
		
		// Built together with the row's label and later passed to the detail screen as
		// tv_detail_type.
		String tv_detail_type = "";
		// 买入-限价
		if (item.side.equals("B")) {
			if (Integer.parseInt(item.ordType) == 1) {
				holder.setText(R.id.tv_uhordtype, "市价买入");
				tv_detail_type = "买入-市价";
			} else {
				holder.setText(R.id.tv_uhordtype, "限价买入");
				tv_detail_type = "买入-限价";
			}
		} else {
			if (Integer.parseInt(item.ordType) == 1) {
				holder.setText(R.id.tv_uhordtype, "市价卖出");
				tv_detail_type = "卖出-市价";
			} else {
				holder.setText(R.id.tv_uhordtype, "限价卖出");
				tv_detail_type = "卖出-限价";
			}
		}
		holder.setText(R.id.uhcumQty, item.cumQty + "股");
		// Formats to two decimals, so 12.3 shows as 12.30.
		DecimalFormat df = new DecimalFormat("0.00");
		String lastPx = df.format(item.lastPx);
		holder.setText(R.id.uhlastPx, lastPx);
		// Status 0, 4 and 8 hide quantity and price and show fixed status text. Every other status
		// shows both, and the status column displays cbCash to two decimals, so "3.456" shows as
		// 3.46. Both visibility states are set because rows are recycled.
		switch (Integer.parseInt(item.ordStatus)) {
		case 0:
			uhlastPx.setVisibility(View.GONE);
			uhcumQty.setVisibility(View.GONE);
			holder.setText(R.id.tv_uhordStatus, "未成交");
			break;
		case 4:
			uhlastPx.setVisibility(View.GONE);
			uhcumQty.setVisibility(View.GONE);
			holder.setText(R.id.tv_uhordStatus, "已撤单");
			break;

		case 8:
			uhlastPx.setVisibility(View.GONE);
			uhcumQty.setVisibility(View.GONE);
			holder.setText(R.id.tv_uhordStatus, "已拒绝");
			break;
		default:
			uhlastPx.setVisibility(View.VISIBLE);
			uhcumQty.setVisibility(View.VISIBLE);
			double tv_cbCash = Double.parseDouble(item.cbCash);
			DecimalFormat df1 = new DecimalFormat("0.00");
			String cbCash = df1.format(tv_cbCash);
			holder.setText(R.id.tv_uhordStatus, cbCash);
			break;
		}
		
		// The bean is stored as the row's tag, and the listener reads it back from the clicked
		// view instead of capturing the position.
		if (!StringUtils.isNull(item.orderID)) {
			// 箭头显示
			img_icon_his.setVisibility(View.VISIBLE);
			// 跳转到订单详情
			rl_historytrade.setTag(item);
			//生成出买入类型
			final String s = tv_detail_type;
			rl_historytrade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UsTrueHistoryBean item = (UsTrueHistoryBean) v.getTag();
					Intent intent = new Intent(context,
							HistoryDetailActivity.class);
					intent.putExtra("orderID", item.orderID);
					intent.putExtra("UsTrueHistoryBean", item);
					intent.putExtra("tv_detail_type", s);
					// Reads market_type from the hosting Activity's intent, defaulting to 2, so
					// the context must be an Activity.
					intent.putExtra("market_type", ((android.app.Activity) context).getIntent().getIntExtra("market_type", 2));
					context.startActivity(intent);
				}
			});

		} else {
			// 无orderId
			img_icon_his.setVisibility(View.INVISIBLE);
		}

		return holder.getConvertView();
	}
}
