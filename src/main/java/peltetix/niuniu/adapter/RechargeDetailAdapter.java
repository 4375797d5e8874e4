/*
 * Lists deposit records, one row per RechargeDetailBean, showing the amount, a status text and the
 * creation date. Row views are recycled, and a ViewHolder is kept in each view's tag.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.RechargeDetailBean;

import java.util.List;

/**
 * 入金详情适配器
 *
 */
public class RechargeDetailAdapter extends BaseAdapter {

	private List<RechargeDetailBean> data;
	private Context context;
	
	public RechargeDetailAdapter(Context context,List<RechargeDetailBean> data){
		this.data = data;
		this.context = context;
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
		RechargeDetailBean bean = data.get(position);
		ViewHolder viewholder;
		// Inflating and looking up the children happen only when no view is handed in; a reused
		// view already carries its holder in the tag, which saves the findViewById calls.
		if(convertView == null){
			viewholder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_recharge_detail, null);
			viewholder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			viewholder.tv_recharge_amount = (TextView) convertView.findViewById(R.id.tv_recharge_amount);
			viewholder.tv_recharge_state = (TextView) convertView.findViewById(R.id.tv_recharge_state);
			viewholder.tv_recharge_date = (TextView) convertView.findViewById(R.id.tv_recharge_date);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every call, so a reused row never shows the previous record's
		// values; the status comes from getStatus rather than a raw field.
		viewholder.tv_recharge_amount.setText(bean.in_money);
		viewholder.tv_recharge_state.setText(bean.getStatus());
		viewholder.tv_recharge_date.setText(bean.create_date);
		
		return convertView;
	}
	/**
	 * Static nested class, so a holder keeps no reference to the adapter instance.
	 */
	static class ViewHolder{
		LinearLayout ll_detail;
		TextView tv_recharge_amount, tv_recharge_state,tv_recharge_date;
	}

}
