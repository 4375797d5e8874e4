/*
 * List adapter over a string array: one text row per entry, reusing recycled row views.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import peltetix.niuniu.R;

/**
 * 弹出菜单的文字列表
 */
public class StringListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] strs;

	/**
	 * The array is kept as given, so changing its contents later changes the rows once the list
	 * redraws.
	 */
	public StringListAdapter(Context context, String[] strs) {
		mContext = context;
		this.strs = strs;
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return strs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item_pop_industry row layout is reused for any string list, not only for
			// industries.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_industry, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_industry)).setText(strs[position]);
		return convertView;
	}
}
