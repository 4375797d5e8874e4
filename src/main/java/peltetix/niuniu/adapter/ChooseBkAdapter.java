/*
 * List adapter over a fixed broker list, one name per row, reusing a recycled row view when one is
 * given.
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
 * 可选的券商列表（固定）
 */
public class ChooseBkAdapter extends BaseAdapter {

	/**
	 * There is only one entry, so getCount returns 1 and the only valid position is 0.
	 */
	private static final String[] BROKERS = { "DriveWealth" };
	private Context mContext;

	public ChooseBkAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return BROKERS.length;
	}

	@Override
	public Object getItem(int position) {
		return BROKERS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated only when there is no recycled view; the name is written on every
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_usbroker, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_bkname)).setText(BROKERS[position]);
		return convertView;
	}
}
