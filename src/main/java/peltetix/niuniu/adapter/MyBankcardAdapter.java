/*
 * Bank card list adapter: each row shows the name field of the bean at that position, and a
 * recycled row view is reused when one is given.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.MyBankcardBean;

/**
 * 银行卡列表，每行显示银行名
 */
public class MyBankcardAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyBankcardBean> list;

	/**
	 * The list is kept by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	public MyBankcardAdapter(Context context, List<MyBankcardBean> list) {
		mContext = context;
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
		if (convertView == null) {
			// Passing false inflates with the parent's layout params without adding the row to the
			// parent, which the list does itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_bank, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(list.get(position).name);
		return convertView;
	}
}
