/*
 * Shows a list of stock orders, one row per CancelStockBean, and fills each recycled row through
 * CommonViewHolder. Each row gets the direction, code, a shortened name, price, volume, a computed
 * total and the date. setMarketType picks the currency text used by getView and the status rule
 * used by getItemViewType. changeImageVisable records which single row shows its hint panel and
 * triggers a redraw, and getView then shows or hides that panel.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.del.DayOfDayActivity;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.view.RefreshLayout;

import java.util.List;

public class TransOrderAdapter extends BaseAdapter {

	private Context context;
	private List<CancelStockBean> data;
	private int marketType;
	/**
	 * Index of the row whose hint panel is shown, or -1 when no row shows it; only
	 * changeImageVisable changes it.
	 */
	int mLastPosition = -1;
	private String unit="￥",unitTxt="元";
	public static final int STATUS_DEAL =0,STATUS_NOT_DEAL=1;
	RefreshLayout mRefreshLayout;
	/**
	 * Market 1 or 2 selects the dollar unit and sets marketType to 1; any other value, such as 0
	 * or 3, selects yuan and sets marketType to 0, so marketType ends as 0 or 1 here.
	 */
	public void setMarketType(int market){		
		if(market!=1&&market!=2){			
			unit = "￥";unitTxt="元";marketType=0;
		}else{
			unit = "$";unitTxt="美元";marketType=1;
		}
	}
	
	public TransOrderAdapter(Context context,
			List<CancelStockBean> data, RefreshLayout rfl) {
		super();
		this.data = data;
		this.context = context;
		this.mRefreshLayout=rfl;
	}
	@Override
	public int getCount() {
		return this.data.size();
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
  
    /**
     * Returns 0 or 1, within the two types declared above. In the yuan market only status 1 gives
     * type 1; otherwise status 0 or 11 gives type 1.
     */
    @Override  
    public int getItemViewType(int position) {  
        int iType =  0;
        CancelStockBean tempData = this.data.get(position);
        int status = tempData.status;
        if(marketType!=1&&marketType!=2){
        	if (status == STATUS_NOT_DEAL )
                iType = 1;  
        }else{
			if (status == 0 || status == 11)
	            iType = 1;    
        }
        return iType;  
    }  

	int sDirection=1;//滚动方向

	View ll_layout;
	int mainWidth = -1;
	int lastSign = -1;

	int timeNum = 0;
	DayOfDayActivity mActivity = new DayOfDayActivity();
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		CancelStockBean item = data.get(position);
		CommonViewHolder holder = CommonViewHolder.get(context,
				convertView, R.layout.item_dayofday, parent, position);
		
		TextView tv_direct = (TextView) holder.getViewID(R.id.tv_direct);
		final LinearLayout ll_hint = (LinearLayout) holder.getViewID(R.id.ll_hint);
		
		//根据买还是卖选择不现在的背景图片。
		if (item.direct == 1) {
			holder.setText(R.id.tv_direct, "买");
			tv_direct.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_sell));
		} else {
			holder.setText(R.id.tv_direct, "卖");
			tv_direct.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_type));
		}
	
		//股票代码
		holder.setText(R.id.tv_stockcode, item.code);

		//股票名称，超过7个字截断
		String nameLimit = item.name;

		// A name longer than 7 characters keeps its first 7 followed by "...", so a 10-character
		// name shows as 7 characters plus the ellipsis.
		if (nameLimit.length() > 7)
			nameLimit = nameLimit.substring(0, 7) + "...";
		holder.setText(R.id.tv_stockname, nameLimit);
		
		//下单价格
		holder.setText(R.id.tv_stockprice,item.orderp);
		
		//下单数量
		holder.setText(R.id.tv_stocknum,item.ordervol);
		
		//下单总价
		double orderTotal = Double.parseDouble(item.orderp)*Integer.parseInt(item.ordervol);
		// The total is orderp parsed as a double times ordervol parsed as an int, so "12.5" and
		// "200" give 2500.0 before formatting and the unit suffix. Text that is not a number makes
		// getView throw NumberFormatException.
		holder.setText(R.id.tv_total, DecimalUtil.dataDoubleFormation(orderTotal)+unitTxt);
		
		//委托报价。
		holder.setText(R.id.tv_entrust, item.orderp+unitTxt);
		
		//下单日期
		holder.setText(R.id.tv_data,item.create_date);
		
		//单位
		if(marketType==1||marketType==2){
			holder.setText(R.id.tv_unit, "价格（美元）");
		}
		
		//show Slide View。
		if(position==mLastPosition){
			ll_hint.setVisibility(View.VISIBLE);
		}
		else{
			ll_hint.setVisibility(View.GONE);
		}

		return holder.getConvertView();
	}
	
	/**
	 * Tapping the same position twice clears the selection: 3 then 3 gives -1, while 3 then 5
	 * moves it to 5. notifyDataSetChanged makes getView apply the new state.
	 */
	public void changeImageVisable(int position){
		if(mLastPosition!=position)
			mLastPosition = position;
		else
			mLastPosition=-1;
		notifyDataSetChanged();
	}

}
