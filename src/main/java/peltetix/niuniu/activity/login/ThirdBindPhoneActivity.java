/*
 * Binds a QQ or WeChat login to a phone number. onCreate builds the title bar and fields, reads
 * the third-party profile from the launching Intent, then wires the buttons. "Get code" posts the
 * phone to the SMS endpoint and, on success, runs SendWait to lock the button through a countdown.
 * "Done" posts the profile, phone, code and invite code to the binding endpoint; on success the
 * callback fills the shared BaseInfo login state, fires two account requests that fill the China
 * and US ename, sets result 1 and finishes. Cancel and back both clear BaseInfo.third.
 */
package peltetix.niuniu.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录绑定手机号
 */
public class ThirdBindPhoneActivity extends BaseActivity {
	EditText ed_yqma;
	EditText ed_phone;
	EditText ed_valid;
	TextView tx_tip1;
	TextView tx_tip2;
	TextView tx_get_valid;
	/**
	 * Profile values from the launching Intent are read once in setData and sent in the binding
	 * request; headimgurl may be replaced by a default before sending.
	 */
	String source;
	String openid;
	String sex;
	String nickname;
	String headimgurl;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdbindphone);
		initView();
		setData();
		setListener();
	}

	private void setData() {
		final Intent intent=this.getIntent();
		source=intent.getStringExtra("source");
		openid=intent.getStringExtra("openid");
		sex=intent.getStringExtra("sex");
		nickname=intent.getStringExtra("nickname");
		headimgurl=intent.getStringExtra("headimgurl");
		// Only "qq" keeps the layout's own tip texts; any other source gets the WeChat wording.
		if(!source.equals("qq")){
			tx_tip1.setText("Hi! 微信登录授权成功");
			tx_tip2.setText("首次微信授权请绑定您的手机号");
		}
	}

	private void setListener() {
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: the phone must be exactly 11
				// characters, the code field only has to be non-empty, and the invite code is not
				// checked at all.
				if(ed_phone.getText().length()==0){
					Toast.makeText(ThirdBindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(ed_phone.getText().length()!=11){
					Toast.makeText(ThirdBindPhoneActivity.this, "手机号位数有误", Toast.LENGTH_SHORT).show();
				}else if(ed_valid.getText().length()==0){
					Toast.makeText(ThirdBindPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else{
					bindThirdUser();
				}
			}
		});
		tx_get_valid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These are the same phone checks as the done button, without the code check,
				// since the code is what this request asks for.
				if(ed_phone.getText().length()==0){
					Toast.makeText(ThirdBindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(ed_phone.getText().length()!=11){
					Toast.makeText(ThirdBindPhoneActivity.this, "手机号位数有误", Toast.LENGTH_SHORT).show();
				}else{
					getPhoneCode();
				}
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both ways out, this button and the back key, clear BaseInfo.third before the
				// screen closes.
				BaseInfo.third=null;
				finish();
			}
		});
	}

	public void onBackPressed() {
		super.onBackPressed();
		BaseInfo.third=null;
	}
	
	/**
     * 绑定（登录）第三方用户
     */
	public void bindThirdUser() {
		WebServiceParams params = new WebServiceParams();
		final Gson gson=new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/third/binding");
		Map<String, String> map = new HashMap<String, String>();
		map.put("source",source);
		map.put("id",openid);
		map.put("phone", ed_phone.getText().toString());
		map.put("sms_code", ed_valid.getText().toString());
		map.put("sex", sex);
		map.put("invite_code", ed_yqma.getText().toString());
		map.put("nick_name", nickname);
		// When StringUtils.isNull reports the image URL missing, a fixed default is used so
		// head_image is always filled.
		if(StringUtils.isNull(headimgurl)){
			headimgurl="http://down.68ps.com/down/UploadFile/20090609/sc0906091_3.png";
		}
		map.put("head_image", headimgurl);
		

		params.jsonDatas=gson.toJson(map);
		params.listener=new WebServiceTask.OnResultListener() {
			public void onGetResult(String result) {
				try {
					JSONObject json=new JSONObject(result);
					// "0000" is the only code treated as success; any other code shows the
					// server's msg and leaves the screen open.
					if(json.getString("code").equals("0000")){
						JSONObject data=json.getJSONObject("data");
						// user_name is stored in memory and preferences only when non-empty,
						// otherwise the earlier value stays. A missing key throws JSONException,
						// which is only logged, so the rest of this block is skipped.
						if(!StringUtils.isNull(data.getString("user_name"))){
							BaseInfo.userName=data.getString("user_name");
							PreferencesUtil.setPref("user_name", data.getString("user_name"));
						}
						// Image and sex come from BaseInfo.third, not from this activity's Intent
						// extras, so that shared object must still be set when the reply arrives.
						BaseInfo.image=BaseInfo.third.headimgurl;
						PreferencesUtil.setPref("image", BaseInfo.image);
						BaseInfo.userSex=BaseInfo.third.sex;
						BaseInfo.isLogin=true;
						BaseInfo.customer_no=data.getString("phone");
						BaseInfo.app_sign=data.getString("app_sign");
						if(!StringUtils.isNull(data.getString("ename"))){
							BaseInfo.ename=data.getString("ename");
						}
						// Both account requests read the phone still in ed_phone, and their
						// replies overwrite BaseInfo.ename or usEname when they succeed,
						// separately from the finish below.
						applyChinaAccount();
						applyUsaAccount();
						// Result code 1 is set only on this success path; cancel and back leave
						// the default result.
						ThirdBindPhoneActivity.this.setResult(1);
						finish();
					}else{
						Toast.makeText(ThirdBindPhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		new WebServiceTask(this).execute(params);
	}
	
	/**
     * 获取短信验证码
     */
	public void getPhoneCode() {
		WebServiceParams params = new WebServiceParams();
		final Gson gson=new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/sendsms/register");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", ed_phone.getText().toString());

		params.jsonDatas=gson.toJson(map);
		params.listener=new WebServiceTask.OnResultListener() {
			public void onGetResult(String result) {
				try {
					JSONObject json=new JSONObject(result);
					if(json.getString("code").equals("0000")){
						// When the server returns an empty msg, a fixed "sent" text is shown
						// instead.
						if(StringUtils.isNull(json.getString("msg"))){
							Toast.makeText(ThirdBindPhoneActivity.this, "短信已发送", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ThirdBindPhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						
						// 开始倒数计时
						if (Build.VERSION.SDK_INT >= 11) {
							// On API 11 and later the countdown gets its own executor, so it does
							// not wait in the serial queue that plain execute() shares with other
							// AsyncTasks. The executor is shut down at once, so its thread ends with
							// the countdown.
							ExecutorService countdown = Executors.newSingleThreadExecutor();
							new SendWait().executeOnExecutor(countdown, new Integer[0]);
							countdown.shutdown();
						} else {
							new SendWait().execute(0);
						}
					}else{
						Toast.makeText(ThirdBindPhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}

	private void initView() {
		initTitle();
		btn_left.setText("取消");
		btn_right.setText("完成");
		tx_title.setText("绑定手机号");
		
		tx_tip1=(TextView) findViewById(R.id.tx_tip1);
		tx_tip2=(TextView) findViewById(R.id.tx_tip2);
		tx_get_valid=(TextView) findViewById(R.id.tx_get_valid);
		ed_yqma=(EditText) findViewById(R.id.ed_yqma);
		ed_phone=(EditText) findViewById(R.id.ed_phone);
		ed_valid=(EditText) findViewById(R.id.ed_valid);
	}
	
	
	/**
	 * Counts down the SMS resend delay: onPreExecute makes the get-code label unclickable,
	 * doInBackground publishes each value, onProgressUpdate shows it as "(Ns)", and onPostExecute
	 * restores the label text and click.
	 */
	class SendWait extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			tx_get_valid.setClickable(false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int text = 0;
			// There are 121 steps with the sleep before each publish, so the label reads "(120s)"
			// after the first second and "(0s)" about 121 seconds after start; the last i, 0, is
			// returned.
			for (int i = 120; i >= 0; i--) {
				text = i;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// An interrupt only cuts that one sleep short; the loop carries on.
					e1.printStackTrace();
				}
				publishProgress(text);
			}
			return text;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			tx_get_valid.setText("("+values[0]+"s)");
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			tx_get_valid.setText("重新获取验证码");
			tx_get_valid.setClickable(true);
		}
	}
	
	/**网络请求获取中国股票的ename
	 */
	protected void applyChinaAccount() {
		// Requests the simulated China stock account for the entered phone; on success the
		// returned ename goes to BaseInfo.ename and the "ename" preference, replacing any value
		// the binding reply set.
		WebServiceParams params =new WebServiceParams();
		Gson gson=new GsonBuilder().create();
		params.setUrl("/rest/mimic/stock/apply");
		Map<String, String> map=new HashMap<String, String>();
		map.put("app_sign", "");
		map.put("customer_no",ed_phone.getText().toString());
		map.put("product_type", "5");
		
		params.jsonDatas=gson.toJson(map);
		params.listener=new WebServiceTask.OnResultListener() {
			public void onGetResult(String result) {
				try {
					JSONObject json=new JSONObject(result);
					String code=json.getString("code");
					String msg=json.getString("msg");
					if(code.equals("0000")){
						JSONObject data=json.getJSONObject("data");
						String ename=data.getString("ename");
						BaseInfo.ename=ename;
						PreferencesUtil.put(ThirdBindPhoneActivity.this, "ename", ename);
					}else{
						Toast.makeText(ThirdBindPhoneActivity.this, msg, 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		new WebServiceTask(this).execute(params);
	}
	
	/** 网络请求获取美股模拟帐号的ename
	 */
	private void applyUsaAccount(){
	// Uses the same request shape as applyChinaAccount against the US simulation endpoint; the
	// ename is stored in BaseInfo.usEname and under the "usename" preference key.
	WebServiceParams params =new WebServiceParams();
	Gson gson=new GsonBuilder().create();
	params.setUrl("/rest/usstock/simulation/apply");
	Map<String, String> map=new HashMap<String, String>();
	map.put("app_sign", "");
	map.put("customer_no",ed_phone.getText().toString());
	map.put("product_type", "5");
	
	params.jsonDatas=gson.toJson(map);
	params.listener=new WebServiceTask.OnResultListener() {
		public void onGetResult(String result) {
			try {
				JSONObject json=new JSONObject(result);
				String code=json.getString("code");
				String msg=json.getString("msg");
				if(code.equals("0000")){
					JSONObject data=json.getJSONObject("data");
					String usEname=data.getString("ename");
					BaseInfo.usEname=usEname;
				    PreferencesUtil.put(ThirdBindPhoneActivity.this, "usename", usEname);
				}else{
					Toast.makeText(ThirdBindPhoneActivity.this, msg, 200).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	new WebServiceTask(this).execute(params);
}
}
