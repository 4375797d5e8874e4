/*
 * Binds a list of DownRecordBean records to list rows, one row per record, through
 * CommonViewHolder so that row views can be reused. Each row shows the record's timestamp in a
 * shorter form. It also shows the amount signed by outcome, a label for the guessed direction and
 * a result icon.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.DownRecordBean;
import peltetix.niuniu.util.CommonViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DownRecordAdapter extends BaseAdapter{
	
	Context context;
	private List<DownRecordBean> beans;
	public DownRecordAdapter(Context context,List<DownRecordBean> beans) {
		this.context = context;
		this.beans = beans;
	}
	
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so a caller that wants the record must index
		// its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DownRecordBean bean = beans.get(position);
		// The holder may wrap a recycled row, so every view whose content varies by record has to
		// be set again on each call.
		CommonViewHolder holder=CommonViewHolder.get(context, convertView, R.layout.item_down_record,parent, position);
		TextView tvDate = holder.getViewID(R.id.tv_date);
		TextView tv_betting_mount = holder.getViewID(R.id.tv_betting_mount);
		ImageView iv_betting_flag = holder.getViewID(R.id.iv_betting_flag);
		TextView tv_state = holder.getViewID(R.id.tv_state);
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The stored date must match yyyyMMddHHmmss; it is shown as month, day, hour and
			// minute only. If parsing fails, the stack trace is printed and the date text keeps
			// whatever the recycled row last showed.
			calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(bean.date));
			String date = new SimpleDateFormat("MM月dd日  HH:mm").format(calendar.getTime());
			holder.setText(R.id.tv_date, date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// bet_result is compared with the text "null", not a Java null; a real null throws here.
		// "0" (lost) shows the amount with a minus sign, "1" (won) with a plus sign; the label tells
		// what was guessed (bet_content "1" up, "0" down).
		if(bean.bet_result.equals("null")){
			tv_betting_mount.setText("未出结果");
			tv_state.setText("");
			// The icon is hidden here and made visible again in the other two branches, which
			// matters because rows are reused.
			iv_betting_flag.setVisibility(View.GONE);
		}else if(bean.bet_result.equals("0")){
			tv_betting_mount.setText("-"+bean.amount);
			tv_state.setText(bean.state.equals("1") ? "(猜涨)" : "(猜跌)");
			tv_state.setTextColor(context.getResources().getColor(R.color.colorc));
			iv_betting_flag.setBackgroundResource(R.drawable.iv_error);
			iv_betting_flag.setVisibility(View.VISIBLE);
		}else if(bean.bet_result.equals("1")){
			tv_betting_mount.setText("+"+bean.amount);
			tv_state.setText(bean.state.equals("1") ? "(猜涨)" : "(猜跌)");
			tv_state.setTextColor(context.getResources().getColor(R.color.colorb));
			iv_betting_flag.setBackgroundResource(R.drawable.iv_right);
			iv_betting_flag.setVisibility(View.VISIBLE);
		}
		return holder.getConvertView();
	}
}
