/*
 * Shows trade records in batches of 20. At first only up to 20 rows are counted. When the list is
 * longer, the last counted row turns into a "more" row. Tapping it counts in the next batch (or
 * the rest), stores a new height in the owning DeliveryAdapter and starts that adapter's
 * threadOpen. numDelList holds how many records are still hidden, and timeBtn holds how many taps
 * have been made.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

class SonAdapter extends BaseAdapter {

	/**
	 * Row count reported by getCount; it grows only from the more row's click handler.
	 */
	int countSon;
	Context contxt;
	HashMap<String,String> stockDelItem;
	ArrayList<HashMap> stockDelList;
	DeliveryAdapter adpDelivery;
	LinearLayout ll_delivery_detailSon;
	/**
	 * True while records stay hidden. adpDelivery, numDelList and ll_delivery_detailSon are set
	 * only when the list has more than 20 records.
	 */
	boolean overload = false;
	int numDelList;
	int timeBtn = 0;
	public SonAdapter(Context ctxt,ArrayList<HashMap> List,DeliveryAdapter adp,LinearLayout ll_delivery_detail) {
		contxt = ctxt;
		stockDelList = List;
		// Example: 45 records give countSon 20, numDelList 25 and overload true; 20 or fewer
		// records show all rows with overload false.
		if(List.size()>20){
			countSon=20;
			overload = true;
			adpDelivery = adp;
			numDelList = stockDelList.size() - 20;
			ll_delivery_detailSon=ll_delivery_detail;
		}else{
			countSon = List.size();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(contxt, convertView,
				R.layout.item_delivery_detail, parent, position);
		final LinearLayout ll_del_item = (LinearLayout) holder.getViewID(R.id.ll_del_item);
		LinearLayout ll_underline = (LinearLayout) holder.getViewID(R.id.ll_underline);
		
		// The last counted row has no underline and is the only clickable row.
		if(position==countSon-1){
			ll_underline.setVisibility(View.INVISIBLE);
			ll_del_item.setClickable(true);
		}else{
			ll_underline.setVisibility(View.VISIBLE);
			ll_del_item.setClickable(false);
		}
		ImageView iv_sellorbuy = (ImageView) holder.getViewID(R.id.iv_sellorbuy);
		TextView tv_date = (TextView) holder.getViewID(R.id.tv_date);
		TextView tv_name = (TextView) holder.getViewID(R.id.tv_name);		
		TextView tv_price = (TextView) holder.getViewID(R.id.tv_price);
		TextView tv_num = (TextView) holder.getViewID(R.id.tv_num);
		
		final LinearLayout ll_alltext =(LinearLayout) holder.getViewID(R.id.ll_alltext);
		final TextView tv_more = (TextView) holder.getViewID(R.id.tv_more);
		
		stockDelItem = stockDelList.get(position);
		// tradedate must have at least 9 characters; the day is taken from index 8 on, so a
		// yyyy-MM-dd value gives its two-digit day followed by 日.
		tv_date.setText(stockDelItem.get("tradedate").substring(8)+"日");
		tv_name.setText(stockDelItem.get("name"));
		tv_price.setText(stockDelItem.get("tradep"));
		tv_num.setText(stockDelItem.get("tradevol"));
		// direct "2" shows the sell icon; any other value shows the buy icon.
		if(stockDelItem.get("direct").equals("2")){//卖出
			iv_sellorbuy.setImageResource(R.drawable.iv_sell);
		}else{
			iv_sellorbuy.setImageResource(R.drawable.iv_buy);
		}
		// The last counted row while records remain hidden: its normal text is hidden and the more
		// label shows instead.
		if(overload&&position==countSon-1){
			ll_alltext.setVisibility(View.GONE);
			tv_more.setVisibility(View.VISIBLE);
			ll_del_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_alltext.setVisibility(View.VISIBLE);
					tv_more.setVisibility(View.GONE);
					// 780 is 20 rows of 39 dp. With 45 records, the first tap sees 25-20>0:
					// countSon becomes 40, numDelList 5, height (0+2)*780+25 = 1585 dp. The second
					// tap sees 5-20≤0: countSon becomes 45, overload turns false, height
					// (1*20+20+5)*39+25 = 1780 dp.
					if(numDelList-20>0){
						countSon+=20;
						numDelList-=20;
						adpDelivery.hideHeaderHeight = Utils.Dp2Px(contxt, (timeBtn+2)*780+25);
					}else{
						countSon = countSon + numDelList + 0;
						overload = false;
						adpDelivery.hideHeaderHeight = Utils.Dp2Px(contxt, (timeBtn*20+20+numDelList)*39+25);
					}
					
					timeBtn++;
					// openFlag is set before threadOpen.start(), so the started thread sees the
					// new value.
					adpDelivery.openFlag=2;
					adpDelivery.threadOpen.start();
				}
			});
		}else if(overload&&position==countSon-20){//当前批次的第一项
			ll_alltext.setVisibility(View.VISIBLE);
			tv_more.setVisibility(View.GONE);
		}
		
		return holder.getConvertView();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return countSon;
	}
}
