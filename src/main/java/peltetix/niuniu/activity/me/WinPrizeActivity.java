/*
 * A prize dialog with a single tv_ok button. Tapping it opens LosePrizeActivity with a fade and
 * closes this screen. setData does nothing.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class WinPrizeActivity extends BaseActivity {
	TextView tv_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_win_prize);
		initView();
		setData();
		setListener();

	}

	private void initView() {
		tv_ok = (TextView) findViewById(R.id.tv_ok);
	}

	private void setData() {
	}

	private void setListener() {
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WinPrizeActivity.this,
						LosePrizeActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// Finishing after the start means Back from LosePrizeActivity does not return to
				// this dialog.
				WinPrizeActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		// This makes the dialog fade out when it is left.
		super.onPause();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
