/*
 * Menu screen with two rows, each opening its own notice list: the system row starts
 * SysNoticeActivity and the business row starts BusinessNoticeActivity. initView must call
 * initTitle before it touches tx_title and the title buttons, because BaseActivity only binds
 * those views there.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 消息: the way on to the system messages and the trade notices.
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_sys_notice, ll_business_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initView();
	}

	private void initView() {
		initTitle();
		tx_title.setText("消息");
		// The spaces pad the label so that it sits clear of the back arrow drawn to its left.
		btn_left.setText("我    ");
		btn_right.setText("");
		Drawable lArrow = getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its own minimum size first.
		lArrow.setBounds(0, 0, lArrow.getMinimumWidth(), lArrow.getMinimumHeight());
		btn_left.setCompoundDrawables(lArrow, null, null, null);

		ll_sys_notice = (LinearLayout) findViewById(R.id.ll_sys_notice);
		ll_business_notice = (LinearLayout) findViewById(R.id.ll_business_notice);
		ll_sys_notice.setOnClickListener(this);
		ll_business_notice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.ll_sys_notice:
			startActivity(new Intent(this, SysNoticeActivity.class));
			break;
		case R.id.ll_business_notice:
			startActivity(new Intent(this, BusinessNoticeActivity.class));
			break;
		}
	}
}
