/*
 * Bank-limits screen that only sets up the title bar; the limit content comes from the layout
 * alone. The back label reads 充值 or 提现 from the "rech_with" extra, which counts as recharge when
 * absent, the same convention as the detail screen.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class MychargeLimitActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecharge_limit);
		initView();
		setData();
		setListener();
	}
	/**
	 * Left empty: no listeners or data beyond the layout.
	 */
	private void setListener() {
	}

	private void setData() {
	}
	private void initView(){
		initTitle();
		tx_title.setText("银行限额");
		if(getIntent().getBooleanExtra("rech_with", true)){
			btn_left.setText("充值");
		}else{
			btn_left.setText("提现");
		}
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
	}
}
