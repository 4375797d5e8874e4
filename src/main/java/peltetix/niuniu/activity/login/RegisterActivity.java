/*
 * Completes sign-up for a phone number passed in the launching intent as the extra phone. It
 * checks the code, nickname and password fields, then posts the registration with an MD5 of the
 * password. On success it fires three requests: applying for a China account, applying for a US
 * account and logging in. The login response fills the static BaseInfo fields and moves on to
 * MyInterestedActivity. A 120-second TimeCount shows the resend countdown; when it ends, tv_money
 * becomes a tappable label that requests a new SMS code and restarts the countdown. Back, from
 * either the system key or the title button, goes to GetRegisterCodeActivity.
 */
package peltetix.niuniu.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.Md5Encrypt;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	Button btn_complete_registration;
	EditText et_mobile_verification_code, et_nickname, et_pwd, et_yqm;
	TextView tv_mobile;

	private TextView tv_money;

	/**
	 * Countdown that drives the resend label. It is created in initView and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout uses it.
		setTheme(R.style.LoginTranslucent);
		setContentView(R.layout.activity_register);
		
		initView();
		setListener();
		
		// This must come after initView, which creates time; counting starts as soon as the screen
		// opens.
		time.start();//开始计时
	}
	

	private void setListener() {
		btn_left.setOnClickListener(this);
		btn_complete_registration.setOnClickListener(this);
	}

	private void initView() {
		initTitle();
		btn_left.setText("返回");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);

		// 120000 ms in total with a tick every 1000 ms, so the label counts down for about 120
		// seconds.
		time = new TimeCount(120000, 1000);//构造CountDownTimer对象
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		et_mobile_verification_code = (EditText) findViewById(R.id.et_mobile_verification_code);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_yqm = (EditText) findViewById(R.id.et_yqm);
		btn_complete_registration = (Button) findViewById(R.id.btn_complete_registration);
		// Every request below reads the phone extra again, so it must be present in the launching
		// intent.
		tv_mobile.setText(getIntent().getStringExtra("phone"));
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(RegisterActivity.this, GetRegisterCodeActivity.class);
		startActivity(intent);
		finish();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_left:
			Intent intent = new Intent(RegisterActivity.this, GetRegisterCodeActivity.class);
			startActivity(intent);
			finish();
			
			break;
			
		case R.id.btn_complete_registration:
			// The checks run in order and stop at the first empty field. The invite code is
			// optional and is not checked.
			if(StringUtils.isNull(et_mobile_verification_code.getText().toString())){
				Toast.makeText(RegisterActivity.this, "请输入验证码！", 200).show();
				return;
			}
			if(StringUtils.isNull(et_nickname.getText().toString())){
				Toast.makeText(RegisterActivity.this, "请输入昵称！", 200).show();
				return;
			}
			if(StringUtils.isNull(et_pwd.getText().toString())){
				Toast.makeText(RegisterActivity.this, "请输入密码！", 200).show();
				return;
			}
			
			register();
			break;

		default:
			break;
		}

	}

	/**
	 * 注册接口
	 */
	private void register() {
		WebServiceParams params = new WebServiceParams();
		// HTML escaping is turned off so that characters such as <, >, & and = in the fields are
		// written literally into the JSON.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		params.setUrl("/rest/customer/register");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_name", et_nickname.getText().toString());
		map.put("phone", getIntent().getStringExtra("phone"));
		// Only the MD5 of the password is sent. Login hashes it the same way, so the two values
		// match.
		map.put("login_password", Md5Encrypt.md5(et_pwd.getText().toString()));
		map.put("customer_investtype", "1");
		map.put("customer_type", "1");
		map.put("customer_source", "1");
		map.put("is_adviser", "0");
		map.put("message_code", et_mobile_verification_code.getText().toString());
		map.put("invite_code", et_yqm.getText().toString());
		map.put("device_type", "");
		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					if (object.getString("code").equals("0000")) {
						Toast.makeText(RegisterActivity.this, object.getString("msg"), 200).show();

						// The three requests start one after another without waiting for each
						// other, so their responses can arrive in any order. Login's success
						// finishes this screen.
						applyChinaAccount();
						applyUsaAccount();
						Login();

					} else {
						Toast.makeText(RegisterActivity.this, object.getString("msg"), 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		new WebServiceTask(this).execute(params);
	}
	
	
	/**
	 * 登录
	 */
	protected void Login() {

		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/customer/login");
		Map<String, String> map = new HashMap<String, String>();

		// The phone number doubles as the customer number for login.
		map.put("customer_no", getIntent().getStringExtra("phone")); //帐号
		map.put("login_password", Md5Encrypt.md5(et_pwd.getText().toString())); //密码

		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {

					com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");

					if (code.equals("0000")) {
						com.alibaba.fastjson.JSONObject jsonObject = object.getJSONObject("data");
						// Other screens read these static fields; MyInterestedActivity, for
						// example, sends BaseInfo.customer_no as its phone value.
						BaseInfo.customer_no = jsonObject.getString("customer_no");
						BaseInfo.app_sign = jsonObject.getString("app_sign");
						BaseInfo.email = jsonObject.getString("email");
						BaseInfo.id_card = jsonObject.getString("id_card");
						BaseInfo.userName = jsonObject.getString("user_name");
						BaseInfo.userSex = jsonObject.getString("sex");
						BaseInfo.image = jsonObject.getString("image");
						// applyChinaAccount also writes BaseInfo.ename, so the value that remains
						// comes from whichever response is handled last.
						BaseInfo.ename = jsonObject.getString("ename");
						
						BaseInfo.isLogin = true;
						
						
						Intent intent = new Intent(RegisterActivity.this, MyInterestedActivity.class);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(RegisterActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching views after the screen is
		// gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 0 is Activity.RESULT_CANCELED, so cancelled results are dropped before the
		// switch.
		if (resultCode == 0)
			return;
		switch (requestCode) {
		case 1:
			// For request 1, an int extra "5" with the value 5 opens the camera under request 9,
			// and the value 4 opens an image picker under request 8. Any other value does nothing.
			if (data.getIntExtra("5", 0) == 5) {
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera, 9);
			} else if (data.getIntExtra("5", 0) == 4) {
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, 8);
			}
			break;
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks the server to send a new registration SMS to the phone extra. It is called only from
	 * the tv_money listener set in onFinish, and the server's msg is shown on either outcome.
	 */
	private void getPhoneCode() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		params.setUrl("/rest/sendsms/register");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", getIntent().getStringExtra("phone"));
		
		params.jsonDatas = gson.toJson(map);
		
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					String msg = object.getString("msg");
					if (object.getString("code").equals("0000")) {
						Toast.makeText(RegisterActivity.this, object.getString("msg"), 200).show();
					} else {
						Toast.makeText(RegisterActivity.this, object.getString("msg"), 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		new WebServiceTask(this).execute(params);
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
		}

		@Override
		public void onFinish() {//计时完毕时触发  
			// When the countdown ends, the label becomes tappable. Tapping it requests a code and
			// restarts the same timer, whose ticks make the label unclickable again.
			tv_money.setText("点击获取验证码");
			tv_money.setClickable(true);
			tv_money.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getPhoneCode();
					time.start();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示  
			tv_money.setClickable(false);
			// Integer division drops the fraction, so 65400 ms left shows as "(65s)".
			tv_money.setText("(" + millisUntilFinished / 1000 + "s)");
		}
	}
	
	/**
	 * 申请中国的帐号
	 */
	protected void applyChinaAccount() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/mimic/stock/apply");
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("app_sign", "");
		// The customer number here is the phone extra, because this request is sent before Login
		// has even started and before BaseInfo.customer_no is filled.
		map.put("customer_no", getIntent().getStringExtra("phone"));//phone
		map.put("product_type", "5");

		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {

					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");

					if (code.equals("0000")) {
						JSONObject jsonObject = object.getJSONObject("data");
						String ename = jsonObject.getString("ename");
						BaseInfo.ename = ename;
						// The returned ename is kept both in memory and in preferences under the
						// key ename.
						PreferencesUtil.put(RegisterActivity.this, "ename", ename);
					} else {
						Toast.makeText(RegisterActivity.this, msg, 200).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}
	
	
	/**
	 * 申请美国的帐号
	 */
	private void applyUsaAccount() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/usstock/simulation/apply");
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("app_sign", "");
		map.put("customer_no", getIntent().getStringExtra("phone"));
		map.put("product_type", "5");

		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {

					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");

					if (code.equals("0000")) {
						JSONObject jsonObject = object.getJSONObject("data");
						String ename = jsonObject.getString("ename");
						// The US result goes to separate fields, BaseInfo.usEname and the
						// preference key usename, so it does not overwrite the China value.
						BaseInfo.usEname = ename;
						PreferencesUtil.put(RegisterActivity.this, "usename", ename);
					} else {
						Toast.makeText(RegisterActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}


}
