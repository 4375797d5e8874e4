/*
 * Read-only screen for the bound phone number. It sets up the shared title bar with a back icon
 * labelled for account security, then shows BaseInfo.customer_no as the number.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;

/**
 * 手机号
 */
public class MyPhonenumActivity extends BaseActivity {

	TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_telephonenum);
		initView();
	}

	private void initView() {
		initTitle();
		tx_title.setText("绑定手机号");
		btn_left.setText("账户安全");
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
		// dimensions first or it would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable,null,null,null); 
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(BaseInfo.customer_no);
	}
}
