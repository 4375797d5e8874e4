/*
 * System message adapter: each row shows the title and the publish time, and the title's colour
 * marks whether the message has been read.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.MyInfoBean;

/**
 * 系统消息列表：标题和发布时间，未读(status "0")的标题为深色，已读为浅色
 */
public class NNInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyInfoBean> list;

	public NNInfoAdapter(Context context, List<MyInfoBean> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_info, parent, false);
		}
		// The bean is looked up again on every call, so a recycled row always shows the current
		// position's data.
		MyInfoBean bean = list.get(position);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setText(bean.title);
		// Status "0" gives #333333; any other value, including null (which "0".equals handles),
		// gives #999999. The colour is set on every call so that recycled rows lose their old
		// shade.
		tv_title.setTextColor(Color.parseColor("0".equals(bean.status) ? "#333333" : "#999999"));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.public_time);
		return convertView;
	}
}
