/*
 * Shows a sign-in result: the text comes from the "sign_msg" extra, and a tap anywhere on the
 * dialog layout closes the screen with a fade.
 */
package peltetix.niuniu.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 签到结果: shows the server message passed as "sign_msg"; a tap closes it.
 */
public class SignActivity extends BaseActivity {

	private TextView tv_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setText(getIntent().getStringExtra("sign_msg"));
		findViewById(R.id.ll_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calling this in onPause means the transition that runs when the screen closes, including
		// after finish, fades instead of sliding.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
