/*
 * Shows US stocks as rows with name, code, a coloured price button and a TrendView6 chart. Each
 * getView call inflates a fresh row and tags it with its ViewHolder. Tapping any price button
 * increments hitCount, which all rows share, and redraws the list, so every button cycles through
 * percent, change and last price together. Tapping a row opens UsStockDetailActivity with a market
 * type chosen from BaseInfo and the static state of BusinesFragment. refreshTrendView2 lets a
 * caller repaint one row's chart through the holder stored in its tag.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.UsStockDetailActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.stock.TrendView6;

import java.util.List;

public class UsaBusinessAdapter extends BaseAdapter{

	private Context mContext;
	private List<StockBean> mLists;
	/**
	 * Tap counter shared by every row; setPrice takes it modulo 3 to pick what the button shows.
	 */
	private int hitCount;
	
	public UsaBusinessAdapter(Context context,List<StockBean> list) {
		mContext = context;
		mLists = list;
		hitCount = 0;
	}

	

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.d("position="+position);
		final StockBean item = (StockBean)getItem(position);
		ViewHolder viewHolder = new ViewHolder();
		// convertView is ignored and a new row is inflated on each call. The holder tag set below
		// is what refreshTrendView2 relies on.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_usa_businessstock, null);
		viewHolder.ll_ust_stock = (LinearLayout) convertView.findViewById(R.id.ll_ust_stock);
		viewHolder.tv_stockcode = (TextView) convertView.findViewById(R.id.tv_stockcode);
		viewHolder.tv_stockname = (TextView) convertView.findViewById(R.id.tv_stockname);
		viewHolder.trd3_quotation = (TrendView6) convertView.findViewById(R.id.trd3_quotation);
		viewHolder.btn_price = (Button) convertView.findViewById(R.id.btn_price);

		convertView.setTag(viewHolder);

		setPrice(item, viewHolder.btn_price);
		
		viewHolder.tv_stockname.setText(item.stockname);
		viewHolder.tv_stockcode.setText(item.stockcode);

		viewHolder.btn_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hitCount++;
				notifyDataSetChanged();
			}
		});

		// The position is kept on the first child's tag, and the row listener reads it back, so
		// row 4 tags 4 and a click loads mLists.get(4).
		viewHolder.ll_ust_stock.getChildAt(0).setTag(position);
		viewHolder.ll_ust_stock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer)((LinearLayout) v).getChildAt(0).getTag();
				StockBean item = mLists.get(pos);
				Intent intent = new Intent(mContext, UsStockDetailActivity.class);
				int tempMarket;
				// 无英文名
				if ("".equals(BaseInfo.usTrueEname) && !"".equals(1)) {
					tempMarket = 1;
				} 
				// 有英文名
				else if (!"".equals(BaseInfo.usTrueEname) && "".equals(1)) {
					tempMarket = 2;
				} 
				else {
					// When BusinesFragment.marketType is 0, lastUSMarketType is used instead; any
					// other value is passed through as it is.
					if(BusinesFragment.marketType==0)
						tempMarket = BusinesFragment.lastUSMarketType;
					else
						tempMarket = BusinesFragment.marketType;
				}
				intent.putExtra("market_type", tempMarket);
				intent.putExtra("stock", item);
				mContext.startActivity(intent);
			}
		});
		
		// The chart is drawn only from non-empty tick data and cleared otherwise, and paint runs
		// in both cases.
		if (item.tickData != null && item.tickData.size() > 0) {
			refreshTrendView(viewHolder.trd3_quotation, item.tickData, position);
		} else {
			viewHolder.trd3_quotation.clearTickData();
		}
		viewHolder.trd3_quotation.paint();

		return convertView;
	}
	
	class ViewHolder{
		public LinearLayout ll_ust_stock;
		public TrendView6 trd3_quotation;
		public TextView tv_stockname,tv_stockcode;
		public Button btn_price;
	}
	
	/**
	 * A zd of 0 or more gives the red background and a negative zd gives green. hitCount % 3
	 * selects the text: 0 shows zf with "%", 1 shows zd formatted by Utils.dataFormation with a
	 * "+" when it is not negative, and 2 shows lasted. For example, hitCount 4 gives 1, so the
	 * change is shown.
	 */
	public void setPrice(StockBean stock, Button btn) {
		if (stock.zd >= 0) {
			btn.setBackgroundResource(R.drawable.btn_radius_red);
		} else {
			btn.setBackgroundResource(R.drawable.btn_radius_green);
		}
		switch (hitCount % 3) {
		case 0:
			btn.setText(stock.zf + "%");
			break;
		case 1:
			String zds = Utils.dataFormation(stock.zd, 1);
			if (stock.zd >= 0) {
				zds = "+" + zds;
			}
			btn.setText(zds);
			break;

		case 2:
			btn.setText(stock.lasted + "");
			break;
		}
	}
	
    /**
     * Uses the close of the last tick as the chart reference, so the list must be non-empty;
     * getView checks this before calling.
     */
    private void refreshTrendView(TrendView6 view ,List<StockIndicator> list, int pos) {
        StockIndicator stock = list.get(list.size() - 1);

        view.initStockInfo(1, 1, stock.getClose());
        
        view.setTickData(list);
    }
    
    /**
     * view must be a row made by getView so its tag holds a ViewHolder. A null view returns early,
     * and an empty list throws on list.get. The chart is repainted directly without
     * notifyDataSetChanged.
     */
    public void refreshTrendView2(View view ,List<StockIndicator> list, int pos) {
        
        if(view == null) {
        	return;
        }
        StockIndicator stock = list.get(list.size() - 1);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.trd3_quotation.initStockInfo(1, 1, stock.getClose());
        
        holder.trd3_quotation.setTickData(list);
        holder.trd3_quotation.paint();
    }

}
