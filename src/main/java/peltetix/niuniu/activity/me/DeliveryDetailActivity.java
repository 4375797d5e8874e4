/*
 * Shows one month's delivery detail list. The title is built from the month extra, and the rows
 * are loaded by DeliveryDetailAdapter from a year and month taken out of the year_month extra.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.DeliveryDetailAdapter;
import peltetix.niuniu.base.BaseActivity;

public class DeliveryDetailActivity extends BaseActivity{
	ListView lv_delivery;
	DeliveryDetailAdapter deliveryAdapter;
	String month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_detail);
		initViews();
		setData();
		setListener();
	}
	private void setListener() {
		
	}
	private void setData() {
		deliveryAdapter = new DeliveryDetailAdapter(this);
		// year_month must have at least four characters. The first four are passed as the year and
		// the rest as the month, so a six-character value splits into four and two characters. A
		// missing or shorter extra throws.
		String str = getIntent().getStringExtra("year_month");
		deliveryAdapter.getDeliveryDet(str.substring(0,4), str.substring(4));
		lv_delivery.setAdapter(deliveryAdapter);
	}
	private void initViews() {
		initTitle();
		// month is a separate extra from year_month and is only used for the title. If it is
		// missing, Java string joining shows "null" before the suffix.
		month = getIntent().getStringExtra("month");
		tx_title.setText(month+"月份");
		btn_left.setText("返回    ");
		btn_right.setText("");
		
		Drawable mDrawable = getResources().getDrawable(R.drawable.iv_back);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		btn_left.setCompoundDrawables(mDrawable, null, null, null);
		
		lv_delivery = (ListView) findViewById(R.id.lv_delivery);
	}
}
