/*
 * Shows a one-button notice screen whose OK view closes it, with fades on the way out.
 */
package peltetix.niuniu.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class LosePrizeActivity extends BaseActivity{
	
	TextView tv_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_miss_prize);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		tv_ok = (TextView)findViewById(R.id.tv_ok);
	}

	private void setData() {
		
	}

	private void setListener() {
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			LosePrizeActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This is set in onPause so that whatever transition is pending as the screen leaves, from
		// finish() or anything else, uses the fade pair.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
