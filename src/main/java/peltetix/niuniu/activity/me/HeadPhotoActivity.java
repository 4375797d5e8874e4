/*
 * Offers take photo, pick from gallery and view large, then returns the choice to the caller. Each
 * choice returns RESULT_OK with int extra "from_HeadPhotoActivity" set to 5, 4 or 1. The cancel
 * button and the ll_dialog backdrop both return RESULT_CANCELED with no data.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 头像选择: returns RESULT_OK with int "from_HeadPhotoActivity" = 5 camera, 4 gallery, 1 view
 * large (only offered to PersonalInfoActivity). Cancel returns RESULT_CANCELED.
 */
public class HeadPhotoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_photograph, btn_photo, btn_photocheck, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_headphoto);
		btn_photograph = (Button) findViewById(R.id.btn_photograph);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_photocheck = (Button) findViewById(R.id.btn_photocheck);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		// View large stays only when "from" is exactly "PersonalInfoActivity"; a missing extra
		// also hides it.
		if (!"PersonalInfoActivity".equals(getIntent().getStringExtra("from"))) {
			btn_photocheck.setVisibility(View.GONE);
		}
		btn_photograph.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		btn_photocheck.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		findViewById(R.id.ll_dialog).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photograph:
			back(5);
			break;
		case R.id.btn_photo:
			back(4);
			break;
		case R.id.btn_photocheck:
			back(1);
			break;
		// default covers btn_cancel and taps on the ll_dialog backdrop.
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * The caller reads the int under "from_HeadPhotoActivity" in onActivityResult; choice is 5, 4
	 * or 1 as set in onClick.
	 */
	private void back(int choice) {
		Intent intent = new Intent();
		intent.putExtra("from_HeadPhotoActivity", choice);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
