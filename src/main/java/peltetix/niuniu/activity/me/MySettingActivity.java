/*
 * Settings menu that shows the app version and opens the About, User Agreement and Account
 * Security screens. The security entry requires login: when BaseInfo.isLogin is false the tap
 * opens LoginActivity instead, tagged with "where"="myfragment". initView must run before setData
 * and setListener, since both use the views it looks up.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.login.UserAgreementActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.util.VersionUtil;

public class MySettingActivity extends BaseActivity{
	TextView tx_version;
	LinearLayout ll_security , ll_about , ll_user_agreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		initView();
		setData();
		setListener();
	}
	private void setListener() {
		ll_about.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,MyAboutActivity.class);
				startActivity(intent);
			}
		});
		ll_security.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isLogin is read at tap time, so a logout done in MySecurityActivity takes effect
				// on the next tap without recreating this screen.
				if(BaseInfo.isLogin){
					Intent intent = new Intent(MySettingActivity.this, MySecurityActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MySettingActivity.this, LoginActivity.class);
					// Tags the caller as "myfragment" for LoginActivity to read.
					intent.putExtra("where", "myfragment");
					startActivity(intent);
				}
			}
		});
		ll_user_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this, UserAgreementActivity.class);
				startActivity(intent);
			}
		});
	}
	private void setData() {
		// Prefixes the version name with "v", e.g. 1.0.3 is shown as v1.0.3.
		tx_version.setText("v" + VersionUtil.getAppVersionName());
	}
	private void initView() {
		initTitle();
		tx_title.setText("设置");
		btn_left.setText("我    ");
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_user_agreement = (LinearLayout) findViewById(R.id.ll_user_agreement);
		ll_security = (LinearLayout) findViewById(R.id.ll_security);
		tx_version = (TextView) findViewById(R.id.tx_version);
	}
	
}
