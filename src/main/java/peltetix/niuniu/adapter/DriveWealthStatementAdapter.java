package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.DriveWealthStatementBean;

/**
 * 报表列表，每行显示报表名
 */
public class DriveWealthStatementAdapter extends BaseAdapter {

	private Context mContext;
	private List<DriveWealthStatementBean> list;

	public DriveWealthStatementAdapter(Context context, List<DriveWealthStatementBean> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_america_drivewealthstatementitem, parent,
					false);
		}
		((TextView) convertView.findViewById(R.id.Statementname)).setText(list.get(position).Statementname);
		return convertView;
	}
}
