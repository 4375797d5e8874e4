/*
 * Lists coin records from NiuBiBean items, one row each, with a type, an amount, and a date and
 * time split out of a single timestamp string. The amount is colored light red when it parses
 * above zero and green otherwise.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.NiuBiBean;
import peltetix.niuniu.util.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NiuBiAdapter extends BaseAdapter {
	private List<NiuBiBean> beans = new ArrayList<NiuBiBean>();
	private Context mContext;

	public NiuBiAdapter(Context context, List<NiuBiBean> beans) {
		mContext = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the NiuBiBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NiuBiBean bean = beans.get(position);
		CommonViewHolder holder = CommonViewHolder.get(mContext, convertView,
				R.layout.item_niubi, parent, position);
		TextView tv_niubi_number = (TextView) holder
				.getViewID(R.id.tv_niubi_number);
		holder.setText(R.id.tv_niubi_type, bean.niubi_type);
		tv_niubi_number.setText("" + bean.niubi_number);

		// niubi_number is a string parsed as a float; zero and negatives both go green, e.g. "0"
		// is green and "5.5" light red, and a non-numeric value throws NumberFormatException.
		if (Float.parseFloat(bean.niubi_number) > 0) {
			tv_niubi_number.setTextColor(mContext.getResources().getColor(
					R.color.lightred));
		} else {
			tv_niubi_number.setTextColor(mContext.getResources().getColor(
					R.color.green));
		}
		// Assumes a fixed layout such as yyyy-MM-dd HH:mm:ss: characters 0 to 9 give the date,
		// index 10 is the skipped separator and 11 to 18 give the time; a string shorter than 19
		// characters throws.
		holder.setText(R.id.tv_date, bean.niubi_date.substring(0, 10));
		holder.setText(R.id.tv_time, bean.niubi_date.substring(11, 19));

		return holder.getConvertView();
	}

}
