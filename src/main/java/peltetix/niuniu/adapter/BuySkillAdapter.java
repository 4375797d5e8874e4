/*
 * Shows a list of BuySkillBean entries, each with a picture, a title and a reformatted publication
 * time, with rows built through CommonViewHolder.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.BuySkillBean;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.ImageUtil;

import java.util.List;

public class BuySkillAdapter extends BaseAdapter {
	Context context;
	List<BuySkillBean> beans;
	public BuySkillAdapter(Context context,List<BuySkillBean> beans) {
		this.context = context;
		this.beans = beans;
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	/**
	 * Returns the position, not the bean.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BuySkillBean bean = beans.get(position);
		final CommonViewHolder holder = CommonViewHolder.get(context, convertView, R.layout.item_buy_skill, parent, position);
		
		TextView viewID = (TextView) holder.getViewID(R.id.tv_title);
		ImageView iv_picture = (ImageView) holder.getViewID(R.id.iv_picture);
		TextView viewID1 = (TextView) holder.getViewID(R.id.tv_notice_date);
		// The image field goes into the view's tag before ImageUtil.display is called on that
		// view.
		iv_picture.setTag(bean.image);
		ImageUtil util = new ImageUtil();
		util.display(iv_picture);
		holder.setText(R.id.tv_title, bean.title);
		// Swaps the two halves of public_time. For a value shaped like YYYY-MM-DD hh:mm:ss,
		// characters 11-18 give hh:mm:ss and 0-9 give YYYY-MM-DD, shown as time then date. Values
		// shorter than 19 characters throw StringIndexOutOfBoundsException.
		holder.setText(R.id.tv_date, bean.public_time.substring(11, 19)+" "+bean.public_time.substring(0, 10));
		return holder.getConvertView();
	}

}
