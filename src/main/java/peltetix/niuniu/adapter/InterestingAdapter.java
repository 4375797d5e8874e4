/*
 * Turns a list of string maps into a feed in which rows with an interest_name are section headers
 * and the other rows are news items with title, summary and picture. Tapping a news item opens
 * InformationDetailsActivity with the item's id and a where extra of "interest".
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.InformationDetailsActivity;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class InterestingAdapter extends BaseAdapter {
	HashMap<String, String> oneNews;
	private Context context;
	/** 数据源 **/
	public List<HashMap<String, String>> dataList;

	public InterestingAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.dataList = data;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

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
		CommonViewHolder viewholder = CommonViewHolder.get(context, convertView, R.layout.item_interestnews,
				parent, position);
		LinearLayout ll_head = (LinearLayout) viewholder.getViewID(R.id.ll_head);
		LinearLayout ll_havetext = (LinearLayout) viewholder.getViewID(R.id.ll_havetext);
		LinearLayout ll_more = (LinearLayout) viewholder.getViewID(R.id.ll_more);
		TextView tv_head= (TextView) viewholder.getViewID(R.id.tv_head);
		TextView tv_title = (TextView) viewholder.getViewID(R.id.tv_title);
		TextView tv_content = (TextView) viewholder.getViewID(R.id.tv_content);
		ImageView iv_news = (ImageView) viewholder.getViewID(R.id.iv_news);
		
		View v_underline = viewholder.getViewID(R.id.v_underline);
		View v_headline = viewholder.getViewID(R.id.v_headline);
		View v_topline = viewholder.getViewID(R.id.v_topline);
		
		// The top divider shows only above the first row.
		if(position == 0){
			v_topline.setVisibility(View.VISIBLE);
		}else{
			v_topline.setVisibility(View.GONE);
		}
		
		if(position==dataList.size()-1){
			ll_more.setVisibility(View.GONE);
		}else{
			ll_more.setVisibility(View.GONE);
		}
		
		// A row is a header when StringUtils.isNull returns false for its interest_name. Each
		// branch sets the visibility of all four toggled views, so a recycled row of the other
		// kind is fully reset.
		if(!StringUtils.isNull(dataList.get(position).get("interest_name"))){
			ll_head.setVisibility(View.VISIBLE);
			ll_havetext.setVisibility(View.GONE);
			v_underline.setVisibility(View.GONE);
			v_headline.setVisibility(View.VISIBLE);
			tv_head.setText(dataList.get(position).get("interest_name"));
		}else{
			ll_head.setVisibility(View.GONE);
			ll_havetext.setVisibility(View.VISIBLE);
			v_underline.setVisibility(View.VISIBLE);
			v_headline.setVisibility(View.GONE);
			tv_title.setText(dataList.get(position).get("title"));
			tv_content.setText(dataList.get(position).get("centre_tip"));
			
			// The picture value travels on the ImageView's tag, and each bind creates a new
			// ImageUtil to display it.
			iv_news.setTag(dataList.get(position).get("sltapp_pic"));
			ImageUtil imageUtil = new ImageUtil();
			imageUtil.display(iv_news);
			
			// The listener captures the final position and reads the id from dataList only when
			// tapped, so it uses the list as it stands at click time. On header rows this layout
			// is hidden, so a listener left from earlier use is not reachable.
			ll_havetext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,InformationDetailsActivity.class);
					intent.putExtra("id", dataList.get(position).get("id"));
					intent.putExtra("where", "interest");
					context.startActivity(intent);
					
				}
			});
		}

		return viewholder.getConvertView();
	}
}
