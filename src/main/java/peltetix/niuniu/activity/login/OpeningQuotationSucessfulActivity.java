/*
 * Shows a notice screen whose only action is a confirm button that closes it. When the launching
 * intent carries the extra from set to "register", it first stores the from_register home-page
 * preference as "true".
 */
package peltetix.niuniu.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;

/**
 * 开户提示界面
 */
public class OpeningQuotationSucessfulActivity extends BaseActivity{
	Button btn_confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openingquotation);
		
		initView();
	}
	
	
	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The null check runs first, so a missing extra skips the equals call.
				if(!StringUtils.isNull(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("register")){
					PreferencesUtil.setHomePage("from_register", "true");
				}
				finish();
			}
		});
	}
}
