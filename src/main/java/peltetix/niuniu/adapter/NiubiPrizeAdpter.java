/*
 * Grid adapter for the draw page: nine fixed prize labels, each cell opening the prize detail
 * screen.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.me.PrizeDetailActivity;

/**
 * 抽奖页的奖品格子（固定内容），点开奖品详情
 */
public class NiubiPrizeAdpter extends BaseAdapter {

	/**
	 * There are nine labels, so the grid has positions 0 to 8.
	 */
	private static final String[] PRIZES = { "奖品1", "奖品2", "奖品3", "奖品4", "奖品5", "奖品6", "奖品7", "奖品8", "奖品9" };
	private Context mContext;

	public NiubiPrizeAdpter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PRIZES.length;
	}

	@Override
	public Object getItem(int position) {
		return PRIZES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_niubigrid_prize, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_prizeapple)).setText(PRIZES[position]);
		// Every cell opens the same screen with no extras, so the detail screen cannot tell which
		// prize was tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
				// throws, so this adapter needs an Activity as its context.
				mContext.startActivity(new Intent(mContext, PrizeDetailActivity.class));
			}
		});
		return convertView;
	}
}
