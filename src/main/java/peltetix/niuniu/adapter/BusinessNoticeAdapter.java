/*
 * Shows a list of notice records, each with its content text, creation date and a buy-or-sell tag.
 * A direct value of 1 gives the buy label with back_type1 as its background; any other value gives
 * the sell label with back_type.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.DelNoticeBean;
import peltetix.niuniu.util.ViewHolder;

import java.util.List;

public class BusinessNoticeAdapter extends BaseAdapter {
	private Context context;
	private List<DelNoticeBean> list;

	public BusinessNoticeAdapter(Context context, List<DelNoticeBean> list) {
		this.context = context;
		this.list = list;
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
		// Inflates a row only when no reusable view is passed in; the text, label and background
		// are all set on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notice_business, null);
		}
		TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_buymsg);
		TextView tv_day = (TextView) ViewHolder.get(convertView, R.id.tv_day);
		TextView tv_type = (TextView) ViewHolder.get(convertView, R.id.tv_type);
		ImageView iv_sellorbuy = (ImageView) ViewHolder.get(convertView, R.id.iv_sellorbuy);


		tv_content.setText(list.get(position).content);
		tv_day.setText(list.get(position).create_date);
		// direct must be non-null, or equals throws; the else branch also covers empty or unknown
		// values.
		if(list.get(position).direct.equals("1")){
			tv_type.setText("买");
			tv_type.setBackgroundResource(R.drawable.back_type1);
		}else{
			tv_type.setText("卖");
			tv_type.setBackgroundResource(R.drawable.back_type);
		}	
		return convertView;
	}
}
