/*
 * Shows saved news items from newsList, each a map read by the keys short_title and publish_time,
 * and lets the owning NewsCollectActivity remove one. When btnFlag is true, every row shows its
 * collect button and the clickable v_collect overlay. Tapping the overlay passes the row's
 * position to ctx.removeFavorite.
 */
package peltetix.niuniu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.me.NewsCollectActivity;
import peltetix.niuniu.util.CommonViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsCollectAdapter extends BaseAdapter {
	NewsCollectActivity ctx;
	public NewsCollectAdapter(NewsCollectActivity ctx) {
		super();
		this.ctx = ctx;
	}

	public ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Overwritten on every getView, so it holds the map of the last row drawn, not of any chosen
	 * row.
	 */
	public HashMap<String, String> newsItem;
	public ArrayList<String> deleteColl=new ArrayList<String>();
	/**
	 * Read only while binding, so a change shows only on rows drawn afterwards.
	 */
	public boolean btnFlag=false;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(ctx, convertView,
				R.layout.item_newscollect, parent, position);
		newsItem = newsList.get(position);
		holder.setText(R.id.tv_title, newsItem.get("short_title"));
		holder.setText(R.id.tv_time, newsItem.get("publish_time"));
		ImageButton ivbtn_collect = (ImageButton) holder.getViewID(R.id.ivbtn_collect);
		View v_collect = holder.getViewID(R.id.v_collect);
		if(btnFlag){
			ivbtn_collect.setVisibility(View.VISIBLE);
			v_collect.setVisibility(View.VISIBLE);
		}else {
			ivbtn_collect.setVisibility(View.GONE);
			v_collect.setVisibility(View.GONE);
		}
		// The listener keeps the position the row had when it was bound, so removals that shift
		// newsList need a redraw before taps match rows again.
		v_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.removeFavorite(position);
				
			}
		});
		
		return holder.getConvertView();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

}
