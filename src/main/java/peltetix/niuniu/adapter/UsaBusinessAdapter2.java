/*
 * Binds a list of StockBean rows to a list widget, each row showing name, code, a price button and
 * a TrendView6 chart. One hitCount shared by all rows picks what every price button shows, and a
 * click on any button bumps it and redraws the whole list. Tapping a row reads the position stored
 * on its first child, picks a market type from BaseInfo and BusinesFragment static state, and
 * opens UsStockDetailActivity with the bean. Charts come from each bean's tickData through
 * refreshTrendView2, which reads the ViewHolder tag that getView sets.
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

public class UsaBusinessAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<StockBean> mLists;
	/**
	 * Counts price-button clicks across the whole list; setPrice uses hitCount % 3, so this one
	 * counter moves every row's button to the same display mode.
	 */
	private int hitCount;

	public UsaBusinessAdapter2(Context context, List<StockBean> data) {
		this.mContext = context;
		// The list is held by reference, so changes the caller makes to it appear after
		// notifyDataSetChanged.
		this.mLists = data;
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
		// Item ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StockBean stockBean = (StockBean) getItem(position);
		// A new row is inflated on every call, even when convertView is passed in, so the holder
		// is rebuilt each time; setTag stores it because refreshTrendView2 reads it back through
		// getTag.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_usa_businessstock, null);
		holder.ll_ust_stock = (LinearLayout) convertView
				.findViewById(R.id.ll_ust_stock);
		holder.tv_stockcode = (TextView) convertView
				.findViewById(R.id.tv_stockcode);
		holder.tv_stockname = (TextView) convertView
				.findViewById(R.id.tv_stockname);
		holder.trd3_quotation = (TrendView6) convertView
				.findViewById(R.id.trd3_quotation);
		holder.btn_price = (Button) convertView.findViewById(R.id.btn_price);
		convertView.setTag(holder);
		
		// Button text and colour follow the current hitCount, so after notifyDataSetChanged every
		// row shows the same new mode.
		setPrice(stockBean, holder.btn_price);
		holder.tv_stockname.setText(stockBean.stockname);
		holder.tv_stockcode.setText(stockBean.stockcode);

		// each click switches the button to the next price display mode
		holder.btn_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the full redraw makes the new mode visible, because setPrice runs only
				// inside getView.
				hitCount++;
				notifyDataSetChanged();
			}
		});
		
		// The cast in the row listener below needs an Integer tag on the row's first child, which
		// is how it recovers the clicked position.
		holder.ll_ust_stock.getChildAt(0).setTag(position);
		holder.ll_ust_stock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) ((LinearLayout) v).getChildAt(0).getTag();
				StockBean stockBean = mLists.get(position);
				Intent intent = new Intent(mContext, UsStockDetailActivity.class);
				int tempMarket=0;
				if("".equals(BaseInfo.usTrueEname)&&!"".equals(1)){
					tempMarket=1;
				}else if(!"".equals(BaseInfo.usTrueEname)&&"".equals(1)){
					tempMarket=2;
				}else{
					// When marketType is 0, the last US market type is used instead; the values 1
					// and 2 chosen above equal BaseInfo.TYPE_USA and TYPE_TRUE_USA.
					if(BusinesFragment.marketType==0){
						tempMarket=BusinesFragment.lastUSMarketType;
					}else{
						tempMarket=BusinesFragment.marketType;
					}
				}
				intent.putExtra(BaseInfo.EXTRA_TYPE_USA_OR_CHINA, tempMarket);
				// Putting the bean in an extra works because StockBean is Serializable.
				intent.putExtra("stock", stockBean);
				mContext.startActivity(intent);
			}
		});
		// a new row draws the chart the bean already keeps
		if (stockBean.tickData != null) {
			refreshTrendView2(convertView, stockBean.tickData, position);
		}
		return convertView;
	}
	
	/**
	 * The background is red for zd >= 0, zero included, and green otherwise. The text depends on
	 * hitCount % 3: 0 gives zf with "%", 1 gives zd formatted by Utils.dataFormation with "+"
	 * added when zd >= 0, and 2 gives lasted. Example: after four clicks, 4 % 3 = 1, so a bean
	 * with zd 0.5 shows its formatted change with a leading "+".
	 */
	public void setPrice(StockBean stockBean, Button btn_price){
		if(stockBean.zd>= 0){
			btn_price.setBackgroundResource(R.drawable.btn_radius_red);
		}else {
			btn_price.setBackgroundResource(R.drawable.btn_radius_green);
		}
		switch (hitCount%3) {
		case 0:
			
			btn_price.setText(stockBean.zf + "%");
			break;
		case 1:
			String zds = Utils.dataFormation(stockBean.zd, 1);
			if(stockBean.zd >= 0){
				zds = "+" + zds; 
			}
			btn_price.setText(zds);
			break;
		case 2:
			btn_price.setText(stockBean.lasted + "");
			break;
		default:
			break;
		}
		
	}

	/**
	 * Passes the last indicator's close to initStockInfo, then sets the whole list as tick data
	 * and paints. It returns quietly for a null view or an empty list, but the list itself must
	 * not be null, which getView checks first. The view must carry a ViewHolder tag.
	 */
	public void refreshTrendView2(View view, List<StockIndicator> stockIndicatorArray, int position) {
		if(view == null){
			return;
		}
		if(stockIndicatorArray.size() == 0){
			return;
		}
		StockIndicator stock = stockIndicatorArray.get(stockIndicatorArray.size() - 1);
		ViewHolder holder=(ViewHolder)view.getTag();
		holder.trd3_quotation.initStockInfo(1, 1, stock.getClose());
		holder.trd3_quotation.setTickData(stockIndicatorArray);
		holder.trd3_quotation.paint();

		holder.trd3_quotation.invalidate();
		LogUtils.e(position+",invalidate");
	}
	
	/**
	 * Caches the row's child views so refreshTrendView2 can reach the chart without findViewById.
	 */
	class ViewHolder{
		public LinearLayout ll_ust_stock;
		public TextView tv_stockcode;
		public TextView tv_stockname;
		public TrendView6 trd3_quotation;
		public Button btn_price;
	}

}
