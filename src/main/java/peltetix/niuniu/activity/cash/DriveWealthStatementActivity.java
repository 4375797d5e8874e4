/*
 * Menu screen with three statement rows and a back button. Each row opens
 * DriveWealthStatementItemActivity and passes only a "titlename" label, which that screen maps to
 * a report type.
 */
package peltetix.niuniu.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class DriveWealthStatementActivity extends BaseActivity {
	
	private RelativeLayout bill;//账单
	private RelativeLayout TradeConfirmation;//交易确认
	private RelativeLayout rl_oznnb;//1099-B
	private Button btn_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivewealthstatement);
		initViews();
		setListener();
	}
	private void initViews(){
		bill=(RelativeLayout) findViewById(R.id.bill);
		TradeConfirmation=(RelativeLayout) findViewById(R.id.TradeConfirmation);
		rl_oznnb=(RelativeLayout) findViewById(R.id.rl_oznnb);
		btn_return = (Button) findViewById(R.id.btn_return);	
	}
	private void setListener() {
		// 返回按钮
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The label strings must match exactly the ones DriveWealthStatementItemActivity compares
		// against, or no report type is chosen.
		bill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it= new Intent(DriveWealthStatementActivity.this, DriveWealthStatementItemActivity.class);
				it.putExtra("titlename", "账单");
				startActivity(it);
			}
		});
		TradeConfirmation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it= new Intent(DriveWealthStatementActivity.this, DriveWealthStatementItemActivity.class);
				it.putExtra("titlename", "交易确认");
				startActivity(it);
			}
		});
		rl_oznnb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it= new Intent(DriveWealthStatementActivity.this, DriveWealthStatementItemActivity.class);
				it.putExtra("titlename", "1099-B");
				startActivity(it);
			}
		});
		
	}
	
}
