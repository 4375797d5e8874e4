/*
 * Shows order records as rows with name, code, buy or sell side with price and volume, order and
 * trade prices, and a status label. The status wording depends on the market type. Tapping a row's
 * main layout toggles a detail panel, and mLastPosition keeps at most one panel open. Every toggle
 * calls notifyDataSetChanged, which redraws all rows. The first measured width of the margin view
 * is cached and applied as the main layout width of every row.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.view.MyHscrollView;

import java.util.List;

public class HistoricalCommAdapter extends BaseAdapter {
	/**
	 * Overwritten on each getView, so it only refers to the detail view of the row bound last.
	 */
	public View ll_layout;
	private String unit = "￥";
	private String unitTxt = "元";
	private List<CancelStockBean> data;
	private Context context;
	/**
	 * Values 1 and 2 select dollar units and the second status table; any other value selects yuan
	 * units and the first table.
	 */
	private int marketType = 0;
	/**
	 * Stays -1 until the first layout pass measures v_magin; after that the cached width is reused
	 * for all rows.
	 */
	int mainWidth= -1;

	public HistoricalCommAdapter(Context context, List<CancelStockBean> data) {
		this.data = data;
		this.context = context;
	}

	/**
	 * Only changes the fields; rows already drawn keep the old units until the list redraws.
	 */
	public void setMarketType(int marketType) {
		if (marketType != 1 && marketType != 2) {
			unit = "￥";
			unitTxt = "元";
		} else {
			unit = "$";
			unitTxt = "美元";
		}
		this.marketType = marketType;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * -1 means no row is expanded; otherwise it holds the one expanded position.
	 */
	int mLastPosition = -1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CancelStockBean item = data.get(position);
		CommonViewHolder holder = CommonViewHolder.get(context, convertView, R.layout.item_dayofday_listview, parent, position);
		View v_magin = holder.getViewID(R.id.v_magin);
		
		TextView tvDelName = holder.getViewID(R.id.tv_del_name);
		TextView tvCode = holder.getViewID(R.id.tv_code);
		TextView tvMonyBuy = holder.getViewID(R.id.tv_mony_buy);
		TextView tvNumberBuy = holder.getViewID(R.id.tv_number_buy);
		TextView tvMonySell = holder.getViewID(R.id.tv_mony_sell);
		TextView tvNumberSell = holder.getViewID(R.id.tv_number_sell);
		TextView tvNumber = holder.getViewID(R.id.tv_number);
		TextView tvPrice = holder.getViewID(R.id.tv_price);
		TextView tvNumberOftrans = holder.getViewID(R.id.tv_number_oftrans);
		
		TextView tvPriceNumber = holder.getViewID(R.id.tv_price_number);
		TextView tvState = holder.getViewID(R.id.tv_state);
		TextView tvDay = holder.getViewID(R.id.tv_day);
		LinearLayout ll_mainlayout = holder.getViewID(R.id.ll_mainlayout);
		
		Button btn_cancel = holder.getViewID(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		MyHscrollView hslv_item = holder.getViewID(R.id.hslv_item);
		ViewTreeObserver vto2 = v_magin.getViewTreeObserver();
		// A listener is added on each bind and removes itself after its first layout pass. The
		// width is captured only while mainWidth is still negative, so the first measured value
		// fixes it for every later row.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {           
		       @Override
		    public void onGlobalLayout() {//执行一次后移除
		    	   v_magin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    	
		    	   if(mainWidth < 0){    		
		    		   mainWidth = v_magin.getWidth();
		    	   }
		        ViewGroup.LayoutParams para = ll_mainlayout.getLayoutParams();
		        para.width = mainWidth;
		        ll_mainlayout.setLayoutParams(para);
		       }
		  });

		// A reused row may have been scrolled sideways, so it is reset to the start.
		hslv_item.scrollTo(0, 0);
		
		// Names longer than 12 characters are cut to their first 12 plus "...", so a 15-character
		// name shows 12 characters and the ellipsis.
		holder.setText(R.id.tv_del_name, item.name.length() > 12 ? item.name.substring(0, 12) + "..."
				: item.name);
		holder.setText(R.id.tv_code, item.code);
		if(position == 0)
			v_magin.setVisibility(View.VISIBLE);
		else v_magin.setVisibility(View.GONE);
		// Only direct == 1 is drawn as a buy; every other value takes the sell layout.
		if(item.direct == 1){//买入
			holder.getViewID(R.id.tv_buy).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.tv_sell).setVisibility(View.GONE);
			holder.getViewID(R.id.ll_buy).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_sell).setVisibility(View.GONE);
			holder.setText(R.id.tv_mony_buy, unit+DecimalUtil.decDigits(item.orderp, 2));
			holder.setText(R.id.tv_number_buy, item.ordervol+"股");
		}else{
			holder.getViewID(R.id.tv_buy).setVisibility(View.GONE);
			holder.getViewID(R.id.tv_sell).setVisibility(View.VISIBLE);
			holder.getViewID(R.id.ll_buy).setVisibility(View.GONE);
			holder.getViewID(R.id.ll_sell).setVisibility(View.VISIBLE);
			holder.setText(R.id.tv_mony_sell, unit+DecimalUtil.decDigits(item.orderp, 2));
			holder.setText(R.id.tv_number_sell, item.ordervol+"股");
		}
		holder.setText(R.id.tv_number, item.ordervol);
		holder.setText(R.id.tv_price, DecimalUtil.decDigits(item.orderp, 2)+unitTxt);
		holder.setText(R.id.tv_price_number, DecimalUtil.decDigits(item.tradep, 2)+unitTxt);
		holder.setText(R.id.tv_number_oftrans, item.tradevol);
		holder.setText(R.id.tv_day, item.create_date);
		// The same code reads differently per market. For example, status 2 shows "部分成交" on market
		// 0 but "全部成交" on market 1 or 2. Any status not listed falls back to "下单失败".
		if (marketType != 1 && marketType != 2) {
			switch (item.status) {
			case 1:
				holder.setText(R.id.tv_state, "未成交");
				break;
			case 2:
				holder.setText(R.id.tv_state, "部分成交");
				break;
			case 3:
				holder.setText(R.id.tv_state, "已成交");
				break;
			case 4:
				holder.setText(R.id.tv_state, "撤单");
				break;
			default:
				holder.setText(R.id.tv_state, "下单失败");
				break;
			}
		} else {
			switch (item.status) {
			case 0:
				holder.setText(R.id.tv_state, "处理中");
				break;
			case 1:
				holder.setText(R.id.tv_state, "部分成交");
				break;
			case 2:
				holder.setText(R.id.tv_state, "全部成交");
				break;
			case 3:
				holder.setText(R.id.tv_state, "已成交");
				break;
			case 4:
				holder.setText(R.id.tv_state, "撤单");
				break;
			case 11:
				holder.setText(R.id.tv_state, "未处理");
				break;
			case 8:
				holder.setText(R.id.tv_state, "拒绝");
				break;
			default:
				holder.setText(R.id.tv_state, "下单失败");
				break;
			}
		}
		
		ll_mainlayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses the final position captured when this row was bound.
				changeLayoutVisable(position);
			}
		});
		
		ll_layout = holder.getViewID(R.id.ll_layout);
		// Only the row matching mLastPosition shows its detail panel; every other row hides it,
		// which also clears any panel left on a reused view.
		if(position == mLastPosition){
			ll_layout.setVisibility(View.VISIBLE);
		} else {
			ll_layout.setVisibility(View.GONE);
		}
		return holder.getConvertView();
	}
	/**
	 * Tapping a new row moves the expansion there, and tapping the open row collapses it. For
	 * example, with mLastPosition at 3, tapping 3 gives -1 and tapping 5 gives 5.
	 */
	public void changeLayoutVisable(int position){
		if(position != mLastPosition)
			mLastPosition = position;
		else
			mLastPosition = -1;
		notifyDataSetChanged();
	}
}
