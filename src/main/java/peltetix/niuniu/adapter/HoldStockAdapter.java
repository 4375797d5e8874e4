/*
 * Binds PositionBean rows for held and followed stocks into one row layout: name, code, a label
 * set by use_type, a coloured price button and an intraday trend chart. One shared status field
 * decides what every price button shows. Tapping any button advances status, informs the
 * OnStatusChangeListener and redraws all rows. refreshTrendView pushes fresh ticks into a visible
 * row and stores them, with the latest price, back into the bean, so later getView calls draw the
 * same data.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.PositionBean;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.stock.TrendView5;
import peltetix.niuniu.view.stock.TrendView6;

import java.util.List;

/**
 * 持有股票的adapter
 * 
 */
public class HoldStockAdapter extends BaseAdapter {
	public static final int TYPE_HOLD = 0;
	public static final int TYPE_MYSTOCK = 1;
	private Context mContext;
	public List<PositionBean> beans;
	/**
	 * Shared by every row, so all price buttons show the same kind of value; taps cycle it ZDF,
	 * ZDE, latest price.
	 */
	public int status = STATUS_ZDF;
	public static final int STATUS_ZDF = 2;
	public static final int STATUS_ZDE = 3;
	public static final int STAUS_LATESTPRICE = 4;
	private OnStatusChangeListener mListener;

	public HoldStockAdapter(Context context, List<PositionBean> beans,
			OnStatusChangeListener listener) {
		this.mContext = context;
		this.beans = beans;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return beans.size();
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// use_type doubles as the view type, so it must be TYPE_HOLD or TYPE_MYSTOCK, inside the
		// two types getViewTypeCount reports.
		return beans.get(position).use_type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PositionBean bean = beans.get(position);
		ViewHolder mHodler;
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_holdandfavor, null);
			mHodler = new ViewHolder();
			mHodler.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
			mHodler.tx_code = (TextView) convertView.findViewById(R.id.tx_code);
			mHodler.tx_info = (TextView) convertView.findViewById(R.id.tx_info);
			mHodler.trd3_quotation = (TrendView5) convertView
					.findViewById(R.id.trd3_quotation);
			mHodler.trd6_quotation = (TrendView6) convertView
					.findViewById(R.id.trd6_quotation);
			mHodler.btn_price = (Button) convertView
					.findViewById(R.id.btn_price);
			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHolder) convertView.getTag();
		}
		String name = bean.stockname;
		// A name longer than six characters keeps its first six plus "..."; an eight-character
		// name becomes six characters and the ellipsis.
		if (name != null && name.length() > 6) {
			name = name.substring(0, 6) + "...";
		}
		mHodler.tx_code.setText(bean.stockcode);
		mHodler.tx_name.setText(name);
		setPrice(bean, mHodler.btn_price);
		// The chart is updated only when tick data exists; its last entry supplies the close
		// passed to initStockInfo. Market type 0 shows TrendView5 and any other value TrendView6.
		if (bean.tickData != null && bean.tickData.size() > 0) {
			StockIndicator stock = bean.tickData.get(bean.tickData.size() - 1);
			if (BusinesFragment.marketType == 0) {
				mHodler.trd3_quotation.setVisibility(View.VISIBLE);
				mHodler.trd6_quotation.setVisibility(View.GONE);
				mHodler.trd3_quotation.initStockInfo(1, 1,
						stock.getClose());
				mHodler.trd3_quotation.setTickData(bean.tickData);
				mHodler.trd3_quotation.paint();
				mHodler.trd3_quotation.invalidate();
			} else {
				mHodler.trd3_quotation.setVisibility(View.GONE);
				mHodler.trd6_quotation.setVisibility(View.VISIBLE);
				mHodler.trd6_quotation.initStockInfo(1, 1,
						stock.getClose());
				mHodler.trd6_quotation.setTickData(bean.tickData);
				mHodler.trd6_quotation.paint();
				mHodler.trd6_quotation.invalidate();
			}
		}
		mHodler.btn_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves to the next mode and wraps back to ZDF; the listener hears of it
				// before notifyDataSetChanged re-runs setPrice on all rows.
				switch (status) {
				case STATUS_ZDF:
					status = STATUS_ZDE;
					break;
				case STATUS_ZDE:
					status = STAUS_LATESTPRICE;
					break;
				case STAUS_LATESTPRICE:
					status = STATUS_ZDF;
					break;
				default:
					break;
				}
				if (mListener != null) {
					mListener.onStatusChange(status);
				}
				notifyDataSetChanged();
			}
		});

		// Held rows show the share count followed by 股, followed rows a fixed label, each with its
		// own text colour.
		switch (type) {
		case TYPE_HOLD:
			mHodler.tx_info.setTextColor(mContext.getResources().getColor(
					R.color.txtBlack));
			mHodler.tx_info.setText(bean.hold_num + "股");
			break;
		case TYPE_MYSTOCK:
			mHodler.tx_info.setTextColor(mContext.getResources().getColor(
					R.color.textcolor));
			mHodler.tx_info.setText("关注中...");
			break;
		default:
			break;
		}
		return convertView;

	}

	class ViewHolder {
		TextView tx_name, tx_code, tx_info;
		TrendView5 trd3_quotation;
		TrendView6 trd6_quotation;
		Button btn_price;
	}

	/**
	 * view must be a row built by getView, because its tag is read as a ViewHolder, and indicator
	 * must be non-empty, because its last entry is read; a null view does nothing. Here type 1
	 * picks TrendView5 and anything else TrendView6. The new ticks and the formatted latest price
	 * are written into beans at pos.
	 */
	public void refreshTrendView(final View view,
			List<StockIndicator> indicator, int pos, int type) {

		if (view != null) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			final StockIndicator stock = indicator.get(indicator.size() - 1);
			// 根据不同市场改变界面
			if (type == 1) {
				viewHolder.trd3_quotation.setVisibility(View.VISIBLE);
				viewHolder.trd6_quotation.setVisibility(View.GONE);
				viewHolder.trd3_quotation.initStockInfo(1, 1,
						stock.getClose());
				viewHolder.trd3_quotation.setTickData(indicator);
				beans.get(pos).tickData = indicator;
				viewHolder.trd3_quotation.paint();
				viewHolder.trd3_quotation.invalidate();
			} else {
				viewHolder.trd3_quotation.setVisibility(View.GONE);
				viewHolder.trd6_quotation.setVisibility(View.VISIBLE);
				viewHolder.trd6_quotation.initStockInfo(1, 1,
						stock.getClose());
				viewHolder.trd6_quotation.setTickData(indicator);
				beans.get(pos).tickData = indicator;
				viewHolder.trd6_quotation.paint();
				viewHolder.trd6_quotation.invalidate();
			}
			float lasted = stock.getNowprice();
			beans.get(pos).lasted = Utils.dataFormation(lasted, 1);
		}
	}

	/**
	 * zd of zero or more gives a red background, below zero green. ZDE shows zd with a leading +
	 * when not negative, ZDF shows zf times 100 plus % (zf 0.0123 gives 1.23 before formatting),
	 * and latest price shows zjcj.
	 */
	public void setPrice(StockBean stock, Button btn) {

		if (stock.zd >= 0) {
			btn.setBackgroundResource(R.drawable.btn_radius_red);
		} else {
			btn.setBackgroundResource(R.drawable.btn_radius_green);
		}
		switch (status) {
		case STATUS_ZDE:
			String zds = Utils.dataFormation(stock.zd, 1);
			if (stock.zd >= 0) {
				zds = "+" + zds;
			}
			btn.setText(zds);
			break;
		case STATUS_ZDF:
			btn.setText(Utils.dataFormation(stock.zf * 100, 1) + "%");
			break;
		case STAUS_LATESTPRICE:
			btn.setText(Utils.dataFormation(stock.zjcj, 1));
			break;
		default:
			break;
		}

	}

	/** 价格按钮显示状态发生改变的监听器 **/
	public interface OnStatusChangeListener {
		void onStatusChange(int status);
	}

}
