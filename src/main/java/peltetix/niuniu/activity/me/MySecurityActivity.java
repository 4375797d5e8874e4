/*
 * Account-security screen: shows the logged-in phone number and bound email, opens sub-screens for
 * identity verification, email, phone number and password, and logs the user out. Because onResume
 * re-reads BaseInfo each time the screen comes to the foreground, changes made in those
 * sub-screens appear on return. Logout first sends a device-token removal request, then wipes the
 * static BaseInfo session fields and stored preferences, and signs out of the Tencent SDK when its
 * instance exists.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ActivityUtil;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.ShareSNSUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MySecurityActivity extends BaseActivity{
	LinearLayout ll_identity , ll_addemail , ll_telephonenum , ll_settingpwd;
	Button ll_exit;
	TextView tx_phone , tx_email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_security);
		initView();
		setListener();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// setData runs here rather than in onCreate so that returning from AddEmailActivity or
		// MyPhonenumActivity refreshes the shown phone and email.
		setData();
	}
	/**
	 * 退出登录时移除设备令牌
	 */
	public void removeDeviceToken() {
		// Sends customer_no and the device_token kept in preferences; the result listener is
		// empty, so the server's reply, success or failure, is ignored.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/device/remove");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("device_token", PreferencesUtil.getPref("device_token"));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
			}
		};
		new WebServiceTask(this, false).execute(params);
	}
	
	private void setListener() {
		ll_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This must come before BaseInfo.customer_no is cleared. The request reads
				// customer_no at the moment it is built, so clearing it first would send an empty
				// value.
				removeDeviceToken();
				// Resets the in-memory session; screens that check isLogin at tap time, such as
				// the security entry in MySettingActivity, then send the user to LoginActivity.
				BaseInfo.isLogin = false;
				BaseInfo.image = "";
				BaseInfo.app_sign = "";
				BaseInfo.customer_no ="";
				BaseInfo.image = "";
				BaseInfo.userSex = "";
				BaseInfo.usEname = "";
				BaseInfo.id_card = "";
				BaseInfo.email = "";
				BaseInfo.ename = "";
				BaseInfo.userName = "" ;
				BaseInfo.usTrueEname = "";
				BaseInfo.accoType = "";
				// Wiping preferences here is fine because removeDeviceToken already copied
				// device_token into the request body when it built it.
				PreferencesUtil.clear(MySecurityActivity.this);
				ActivityUtil.getAppManager().LeaveActivity(MainActivity.class);
				// Tencent logout is skipped when the SDK object is null.
				if(ShareSNSUtil.mTencent != null){
					ShareSNSUtil.mTencent.logout(MySecurityActivity.this);
				}

			}
		});
		ll_identity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySecurityActivity.this, IdentityApproveActivity.class);
				startActivity(intent);
			}
		});
		ll_addemail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySecurityActivity.this, AddEmailActivity.class);
				startActivity(intent);
			}
		});
		ll_telephonenum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySecurityActivity.this, MyPhonenumActivity.class);
				startActivity(intent);
			}
		});
		ll_settingpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySecurityActivity.this, SettingPwd2Activity.class);
				startActivity(intent);
			}
		});
	}
	private void setData() {
		// The customer number is shown as the phone number; MyintroActivity likewise sends
		// customer_no under the key "phone".
		tx_phone.setText(BaseInfo.customer_no);
		// When StringUtils.isNull reports no email, the placeholder 尚未绑定 is shown instead.
		if(StringUtils.isNull(BaseInfo.email)){
			tx_email.setText("尚未绑定");
		}else{
			tx_email.setText(BaseInfo.email);
		}
	}
	private void initView() {
		initTitle();
		tx_title.setText("账户安全");
		btn_left.setText("设置");
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		ll_identity = (LinearLayout) findViewById(R.id.ll_identity);
		ll_addemail = (LinearLayout) findViewById(R.id.ll_addemail);
		ll_telephonenum = (LinearLayout) findViewById(R.id.ll_telephonenum);
		ll_settingpwd = (LinearLayout) findViewById(R.id.ll_settingpwd);
		ll_exit = (Button) findViewById(R.id.ll_exit);
		tx_phone = (TextView) findViewById(R.id.tx_phone);
		tx_email = (TextView) findViewById(R.id.tx_email);
	}

}
