/*
 * Shows how many friends were invited and opens the share panel. onCreate calls initView to find
 * the views, then setListener and setData, which both use them. The count comes from the
 * "invate_number" extra. Tapping rl_invate starts ShareActivity with a fade.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.util.StringUtils;

public class ShareFriendsActivity extends BaseActivity {

	TextView tv_invate_number;
	RelativeLayout rl_invate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends);
		initView();
		setListener();
		setData();
	}

	private void initView() {
		initTitle();
		/**
		 * 标题中间文字
		 */
		tx_title.setText("分享赢取奖励");

		/**
		 * 标题左标题
		 */
		btn_left.setText("我    ");
		btn_right.setText("");

		/**
		 * 标题左边的左箭头样式
		 */
		Resources res = getResources();
		Drawable lArrow = res.getDrawable(R.drawable.iv_back);
		// A left bound of 6 with the right at the minimum width makes the arrow's drawn width 6
		// less than its minimum width.
		lArrow.setBounds(6, 0, lArrow.getMinimumWidth(),
				lArrow.getMinimumHeight());
		btn_left.setCompoundDrawables(lArrow, null, null, null);

		tv_invate_number = (TextView) findViewById(R.id.tv_invate_number);
		rl_invate = (RelativeLayout) findViewById(R.id.rl_invite);

	}

	private void setListener() {
		rl_invate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No extras are put on this intent, so ShareActivity's shareUrl stays "".
				Intent intent = new Intent(ShareFriendsActivity.this,
						ShareActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}

	private void setData() {
		// When StringUtils.isNull reports the extra, the count shows "0". Otherwise the extra's
		// text is shown as is.
		if (StringUtils.isNull(getIntent().getStringExtra("invate_number"))) {
			tv_invate_number.setText("0");
		} else {
			tv_invate_number.setText(getIntent().getStringExtra(
					"invate_number"));
		}
	}

}
