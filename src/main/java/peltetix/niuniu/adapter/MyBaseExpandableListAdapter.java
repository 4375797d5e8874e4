/*
 * Feeds an expandable list whose groups are titles from parentData and whose children are Stock
 * rows from the matching list in childData; each child shows code, short name and a coloured price
 * button. A single hit_count counter, shared by all rows, decides through hit_count % 3 whether
 * buttons show change rate, change amount or latest price. Tapping any child's button increments
 * it and redraws everything. Tapping a group's icon opens QuotationListActivity2 with the group
 * index as the type extra.
 */
package peltetix.niuniu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.QuotationListActivity2;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.stock.TrendView5;

import java.util.ArrayList;
import java.util.List;

public class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	private LayoutInflater inflater1;
	private ArrayList<String> parentData;
	private ArrayList<List<Stock>> childData;
	/**
	 * Only its value mod 3 matters: 0 shows rate, 1 amount, 2 latest price.
	 */
	public int hit_count = 0;

	public MyBaseExpandableListAdapter(Activity c,
			ArrayList<String> parentData, ArrayList<List<Stock>> childData) {
		mContext = c;
		inflater = LayoutInflater.from(c);
		inflater1 = LayoutInflater.from(c);
		this.parentData = parentData;
		this.childData = childData;
	}

	/**
	 * A latest price of 0 falls back to the previous close, giving zd 0 and a red button. For
	 * latest 10.5 and close 10, zd is 0.5 and zdf 0.05. Mode 0 shows zdf via dataFormation with 6,
	 * mode 1 shows "+" before the formatted 0.5, and mode 2 shows the formatted 10.5.
	 */
	public void setPrice(StockIndicator stock, Button btn) {
		float lasted = stock.getNowprice();// 最新价
		if (lasted == 0)
			lasted = stock.getClose();// 最新价为0时显示昨收
		float close = stock.getClose();// 昨日收盘
		float zd = lasted - close;// 涨跌
		float zdf = zd / close;// 涨跌幅
		if (zd >= 0) {
			btn.setBackgroundResource(R.drawable.btn_radius_red);
		} else {
			btn.setBackgroundResource(R.drawable.btn_radius_green);
		}
		if (hit_count % 3 == 0) {
			String zdfs = Utils.dataFormation(zdf, 6);
			btn.setText(zdfs);
		} else if (hit_count % 3 == 1) {
			String zds = Utils.dataFormation(zd, 1);
			if (zd >= 0)
				zds = "+" + zds;
			btn.setText(zds);
		} else {
			btn.setText(Utils.dataFormation(lasted, 1));
		}
	}

	/**
	 * Works like setPrice, with zjcj as latest and zrsp as previous close, except that in mode 0
	 * children of group 2 show zhenf instead of the change rate.
	 */
	public void setPrice2(Stock stock, Button btn, int group) {
		float lasted = stock.zjcj;
		if (lasted == 0)
			lasted = stock.zrsp;
		float close = stock.zrsp;
		float zd = lasted - close;
		float zdf = zd / close;
		if (zd >= 0) {
			btn.setBackgroundResource(R.drawable.btn_radius_red);
		} else {
			btn.setBackgroundResource(R.drawable.btn_radius_green);
		}
		if (hit_count % 3 == 0) {
			if (group == 2)
				btn.setText(Utils.dataFormation(stock.zhenf, 6));
			else
				btn.setText(Utils.dataFormation(zdf, 6));
		} else if (hit_count % 3 == 1) {
			String zds = Utils.dataFormation(zd, 1);
			if (zd >= 0)
				zds = "+" + zds;
			btn.setText(zds);
		} else {
			btn.setText(Utils.dataFormation(lasted, 1));
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = this.inflater1.inflate(R.layout.item_favor, null);
			childViewHolder.tx_name = (TextView) convertView
					.findViewById(R.id.tx_name);
			childViewHolder.trd3_quotation = (TrendView5) convertView
					.findViewById(R.id.trd3_quotation);
			childViewHolder.btn_price = (Button) convertView
					.findViewById(R.id.btn_price);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Code and short name go on two lines of one TextView; the row is filled only when
		// childData has entries.
		if (childData != null && childData.size() > 0) {
			List<Stock> data = childData.get(groupPosition);
			Stock stock = data.get(childPosition);
			childViewHolder.tx_name.setText(stock.zqdm + "\n" + stock.zqjc);
			setPrice2(stock, childViewHolder.btn_price, groupPosition);
		}
		// Each bind attaches a new listener, replacing any left on a recycled view; because the
		// counter is shared, one tap changes every visible button.
		childViewHolder.btn_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hit_count++;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childData needs a non-null list at every group index below getGroupCount, or this call
		// throws.
		List<Stock> data = childData.get(groupPosition);
		return data.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return parentData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder;
		if (convertView == null) {
			parentViewHolder = new ParentViewHolder();
			convertView = this.inflater.inflate(
					R.layout.expandable_list_parent, null);
			parentViewHolder.textView = (TextView) convertView
					.findViewById(R.id.TextView01);
			parentViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.nav_image);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}
		if (parentData != null && parentData.size() > 0) {
			parentViewHolder.textView.setText(parentData.get(groupPosition));
			// groupPosition is final, so the listener opens the list for the group this header was
			// last bound to.
			parentViewHolder.imageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("type", groupPosition);
							intent.setClass(mContext,
									QuotationListActivity2.class);
							MyBaseExpandableListAdapter.this.mContext
									.startActivity(intent);
						}
					});
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when the data changes, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ParentViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

	public class ChildViewHolder {
		public Button btn_price;
		public TrendView5 trd3_quotation;
		public TextView tx_name;
	}

}
