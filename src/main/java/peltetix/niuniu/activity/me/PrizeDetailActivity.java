/*
 * Shows a prize detail screen with a back-styled left title button. Its draw button opens
 * WinPrizeActivity with a fade transition.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class PrizeDetailActivity extends BaseActivity{
	Button btn_draw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prizedetail);
		initView();
		setData();
		setListener();
	}
	/**
	 * 找到控件
	 */
	private void initView() {
		initTitle();
		tx_title.setText("奖品详情");
		btn_left.setText("返回");
		btn_right.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		btn_draw = (Button) findViewById(R.id.btn_draw);
	}
	
	private void setData() {
	}
	private void setListener(){
		// Starts WinPrizeActivity without finishing this screen, so going back returns here.
		btn_draw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrizeDetailActivity.this,WinPrizeActivity.class);
				PrizeDetailActivity.this.startActivity(intent);
				PrizeDetailActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}
}
