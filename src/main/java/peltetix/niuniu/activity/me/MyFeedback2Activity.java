/*
 * Confirmation screen shown after feedback is sent; its only button finishes it, and since the
 * form already finished itself, this leads back to the screen before the form.
 */
package peltetix.niuniu.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 建议反馈
 */
public class MyFeedback2Activity extends BaseActivity {

	Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback_succeed);
		initView();
		setData();
		// setListener relies on initView having assigned btn_ok first.
		setListener();
	}

	private void setListener() {
		btn_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MyFeedback2Activity.this.finish();
			}
			
		});
	}

	private void setData() {

	}

	private void initView() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}
}
