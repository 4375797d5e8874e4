/*
 * Withdrawal information screen. Its return button closes the screen, and tapping the
 * Download_Blank row opens CashGuide_itemActivity with an int "url_no" of 160 and a "titlename"
 * string for the receiving screen to read.
 */
package peltetix.niuniu.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class OutCashActivity extends BaseActivity{
	private Button btn_return ;
	private RelativeLayout Download_Blank;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_outmoney);
		initViews();
		setListener();
	}

	private void initViews() {
		btn_return = (Button) findViewById(R.id.btn_return2);
		Download_Blank = (RelativeLayout) findViewById(R.id.Download_Blank);
	}

	private void setListener() {
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutCashActivity.this.finish();
			}
		});
		Download_Blank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutCashActivity.this, CashGuide_itemActivity.class);
				// The value is put as an int extra, so the receiver must read "url_no" as an int
				// under this exact key.
				intent.putExtra("url_no", 160);
				intent.putExtra("titlename", "银行电汇出金表格");
				startActivity(intent);
			}
		});
	}

}
