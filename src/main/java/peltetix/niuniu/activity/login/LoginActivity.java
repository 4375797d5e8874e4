/*
 * Signs a user in by mobile number and password, or through a third-party account, and stores the
 * resulting profile for the rest of the app. Password login validates the fields, posts the number
 * with an MD5-hashed password, copies the returned profile into BaseInfo statics and preferences,
 * then calls loginFinish. The QQ path fills BaseInfo.third from the SDK callbacks and calls
 * checkThirdUser; for any other source, onResume starts that check whenever BaseInfo.third is set.
 * checkThirdUser either logs in with the bound phone through thirdLogin or opens
 * ThirdBindPhoneActivity, whose result code 1 also ends in loginFinish. loginFinish registers the
 * push device token with the server and closes the screen, and onDestroy clears BaseInfo.third.
 */
package peltetix.niuniu.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.ThirdInfoBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.service.MyPushIntentService;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.Md5Encrypt;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.ShareSNSUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every tappable view is handled by the switch on view id in
 * onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	ImageView iv_back,img_qq,img_weixin;
	EditText et_mobile,et_pwd;
	Button btn_login;
	TextView tv_forgetpwd,tv_reginster;
	LinearLayout ll_weixin_login,ll_qq_login;
	RelativeLayout rl_activity;
	ImageView iv_bigjoin,iv_smalljoin;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout inflates with it.
		setTheme(R.style.LoginTranslucent);
		setContentView(R.layout.activity_login);
		initView();
		setListener();
		// Overrides the BaseInfo.customer_no value that initView just put in the field, so the
		// last successfully logged-in number wins when one was saved.
		et_mobile.setText(PreferencesUtil.getPref("loginUserId"));
		isCatchTouch = false;
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		img_qq.setOnClickListener(this);
		img_weixin.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
		tv_reginster.setOnClickListener(this);
		ll_weixin_login.setOnClickListener(this);
		ll_qq_login.setOnClickListener(this);
		rl_activity.setOnClickListener(this);
		// Treats a large gap between root height and layout height as an open soft keyboard. For
		// example, a root of 1920 px and a layout of 1200 px give 720, which exceeds 200, so the
		// big logo and the social login rows are hidden. Roots of 1100 px or less use the smaller
		// 100 px threshold.
		rl_activity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int heightDiff = rl_activity.getRootView().getHeight() - rl_activity.getHeight();
				int checkView = 100;
				if (rl_activity.getRootView().getHeight() > 1100) {
					checkView = 200;
				} else {
					checkView = 100;
				}
				if (heightDiff > checkView) { // a larger difference means the soft keyboard is open
					iv_bigjoin.setVisibility(View.GONE);
					iv_smalljoin.setVisibility(View.VISIBLE);
					ll_weixin_login.setVisibility(View.GONE);
					ll_qq_login.setVisibility(View.GONE);
				} else {
					iv_bigjoin.setVisibility(View.VISIBLE);
					iv_smalljoin.setVisibility(View.GONE);
					ll_weixin_login.setVisibility(View.VISIBLE);
					ll_qq_login.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// initView sets the mobile field to TYPE_NULL, so it takes no soft-keyboard input until
		// this runnable switches it to numeric input 300 ms later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}, 300);
	}

	private void initView() {
		iv_back =(ImageView) findViewById(R.id.iv_back);
		img_qq =(ImageView) findViewById(R.id.img_qq);
		img_weixin =(ImageView) findViewById(R.id.img_weixin);
		et_mobile =(EditText) findViewById(R.id.et_mobile);
		et_pwd =(EditText) findViewById(R.id.et_pwd);
		et_mobile.setInputType(InputType.TYPE_NULL);
		btn_login =(Button) findViewById(R.id.btn_login);
		tv_forgetpwd =(TextView) findViewById(R.id.tv_forgetpwd);
		tv_reginster =(TextView) findViewById(R.id.tv_reginster);
		ll_weixin_login =(LinearLayout) findViewById(R.id.ll_weixin_login);
		ll_qq_login =(LinearLayout) findViewById(R.id.ll_qq_login);
		// Prefill only; onCreate replaces this text with the stored loginUserId right after
		// initView returns.
		et_mobile.setText(BaseInfo.customer_no);
		iv_bigjoin =(ImageView) findViewById(R.id.iv_bigjoin);
		iv_smalljoin =(ImageView) findViewById(R.id.iv_smalljoin);
		rl_activity =(RelativeLayout) findViewById(R.id.rl_activity);
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_activity:
			// A tap on the background dismisses the keyboard, which in turn lets the layout
			// listener restore the logo and social rows.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rl_activity.getWindowToken(), 0);
			break;
		case R.id.btn_login:
			// Runs before field validation. A registration id that is not yet cached is fetched,
			// and only a non-empty one is stored and wires up the push intent service, so the next
			// tap reads it from preferences.
			String device_token = PreferencesUtil.getPref("device_token");
			if (device_token.length() == 0) {
				device_token = UmengRegistrar.getRegistrationId(LoginActivity.this);
				if (device_token.length() > 0) {
					PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
					mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
					PreferencesUtil.setPref("device_token", device_token);
				}
			}
			if (StringUtils.isNull(et_mobile.getText().toString())) {
				Toast.makeText(LoginActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isNull(et_pwd.getText().toString())) {
				Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (et_pwd.getText().toString().length() > 16 || et_pwd.getText().toString().length() < 6) {
				Toast.makeText(LoginActivity.this, "密码必须在6~16位之间", Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
			break;
		case R.id.tv_forgetpwd:
			// Both the forgot-password and register paths finish this screen after starting the
			// next one, so back does not return here.
			Intent intent1 = new Intent(LoginActivity.this, ForginPwdActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.tv_reginster:
			Intent intent2 = new Intent(LoginActivity.this, GetRegisterCodeActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.img_weixin:
			wxLogin();
			break;
		case R.id.img_qq:
			qqLogin();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Separates the bind-phone result from the request codes that the QQ SDK uses.
	 */
	int bindPhoneRequestCode = 100;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the bind-phone screen counts as success. Any other request code is
		// handed to Tencent so the SDK can deliver the QQ authorization to listener.
		if (bindPhoneRequestCode == requestCode) {
			if (resultCode == 1) {
				loginFinish();
			}
		} else {
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		}
	}
	
	/**
	 * Written by the authorization callback and read later by the nested profile callback.
	 */
	String openid;
	/**
	 * Handles QQ authorization. It loads openid, the access token and expiry into the shared
	 * QQToken, then requests the user profile with it. A missing key only prints the exception,
	 * and the profile request still runs.
	 */
	IUiListener listener = new IUiListener(){
		
		@Override
		public void onError(UiError error) {
			Toast.makeText(LoginActivity.this, "onError", Toast.LENGTH_LONG).show();
			LogUtils.i(error.toString());
		}
		
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			QQToken qqToken = ShareSNSUtil.mTencent.getQQToken();
			try {
				openid = json.getString("openid");
				qqToken.setOpenId(openid);
				qqToken.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserInfo info = new UserInfo(LoginActivity.this.getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {
				
				@Override
				public void onError(UiError error) {
				}
				
				@Override
				public void onComplete(Object response) {
					JSONObject json = (JSONObject) response;
					// A new ThirdInfoBean replaces any earlier one. Fields are filled in order, so
					// a missing key leaves the later fields unset.
					BaseInfo.third = new ThirdInfoBean();					
					BaseInfo.third.source = "qq";
					BaseInfo.third.openid = openid;
					try {
						BaseInfo.third.headimgurl = json.getString("figureurl_qq_2");
						BaseInfo.third.nickname = json.getString("nickname");
						// Only the exact value "男" maps to sex "1"; every other value becomes "0".
						if (json.getString("gender").equals("男")) {
							BaseInfo.third.sex = "1";
						} else {
							BaseInfo.third.sex = "0";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called directly here because onResume skips the check for the "qq" source.
					checkThirdUser();
				}
				
				@Override
				public void onCancel() {
				}
			});
			
		}
		
		@Override
		public void onCancel() {
		}
	};
	
	private void qqLogin() {
		ShareSNSUtil qq = new ShareSNSUtil(LoginActivity.this);
		qq.loginQQ(listener);
	}
	
	public void wxLogin() {
		ShareSNSUtil sns = new ShareSNSUtil(LoginActivity.this);
		sns.loginWithWeixin();
	}
	
	private void login(){
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/login");
		Map<String, String> map = new HashMap<String, String>();
		final String mobile = et_mobile.getText().toString();
		map.put("customer_no", mobile);
		map.put("login_password", Md5Encrypt.md5(et_pwd.getText().toString()));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// "0000" is the only success code; any other code shows the server's msg.
					if (code.equals("0000")) {
						JSONObject jsonObject = object.getJSONObject("data");
						// user_name, id_card and image replace earlier values only when non-empty,
						// while the fields after them always overwrite. A key missing from data
						// throws JSONException, which skips the remaining saves and loginFinish.
						if (!StringUtils.isNull(jsonObject.getString("user_name"))) {
							BaseInfo.userName = jsonObject.getString("user_name");
							PreferencesUtil.setPref("user_name", jsonObject.getString("user_name"));
						}
						if (!StringUtils.isNull(jsonObject.getString("id_card"))) {
							BaseInfo.id_card = jsonObject.getString("id_card");
							PreferencesUtil.setPref("id_card", jsonObject.getString("id_card"));
						}
						if (!StringUtils.isNull(jsonObject.getString("image"))) {
							BaseInfo.image = jsonObject.getString("image");
							PreferencesUtil.setPref("image", jsonObject.getString("image"));
						}
						BaseInfo.userSex = jsonObject.getString("sex");
						BaseInfo.email = jsonObject.getString("email");
						BaseInfo.isLogin = true;
						BaseInfo.customer_no = jsonObject.getString("customer_no");
						BaseInfo.app_sign = jsonObject.getString("app_sign");
						BaseInfo.ename = jsonObject.getString("ename");
						BaseInfo.usEname = jsonObject.getString("usename");
						
						// Profile fields are written through PreferencesUtil.put with a context,
						// in addition to the setPref calls above, and the login flag is stored as
						// "0".
						PreferencesUtil.put(LoginActivity.this, "isLogin", "0");
						PreferencesUtil.put(LoginActivity.this, "user_mobile", mobile);
						PreferencesUtil.put(LoginActivity.this, "user_imageurl", jsonObject.getString("image"));
						PreferencesUtil.put(LoginActivity.this, "user_name", jsonObject.getString("user_name"));
						PreferencesUtil.put(LoginActivity.this, "user_sex", jsonObject.getString("sex"));
						PreferencesUtil.put(LoginActivity.this, "user_id_card", jsonObject.getString("id_card"));
						PreferencesUtil.put(LoginActivity.this, "user_email", jsonObject.getString("email"));
						PreferencesUtil.put(LoginActivity.this, "user_app_sign", jsonObject.getString("app_sign"));
						PreferencesUtil.put(LoginActivity.this, "ename", jsonObject.getString("ename"));
						PreferencesUtil.put(LoginActivity.this, "usename", jsonObject.getString("usename"));
						// Saved so the next onCreate prefills this number.
						PreferencesUtil.setPref("loginUserId", mobile);
						loginFinish();
					} else {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the account check when a profile from a source other than qq is present, for
		// example after returning to this screen from another flow.
		if (BaseInfo.third != null && !"qq".equals(BaseInfo.third.source)) {
			checkThirdUser();
		}
	}
	
	/**
	 * Requires BaseInfo.third to be non-null. It posts source and openid as "id". A "0000" reply
	 * carries the bound phone number in data, which is passed to thirdLogin; any other code opens
	 * the bind-phone screen with the profile as extras and waits for its result.
	 */
	public void checkThirdUser() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/third/exits");
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", BaseInfo.third.source);
		map.put("id", BaseInfo.third.openid);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0000")) {
						String phone = object.getString("data");
						thirdLogin(phone);
					} else {
						Intent bindPhone = new Intent(LoginActivity.this, ThirdBindPhoneActivity.class);
						bindPhone.putExtra("source", BaseInfo.third.source);
						bindPhone.putExtra("openid", BaseInfo.third.openid);
						bindPhone.putExtra("sex", BaseInfo.third.sex);
						bindPhone.putExtra("nickname", BaseInfo.third.nickname);
						bindPhone.putExtra("headimgurl", BaseInfo.third.headimgurl);
						startActivityForResult(bindPhone, bindPhoneRequestCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this, false), params);
	}
	
	/**
	 * Logs in with the source, openid and bound phone. customer_no comes from the response's phone
	 * field. user_name, image, sex, ename and usename replace earlier values only when non-empty.
	 * id_card, email and loginUserId are left untouched.
	 */
	public void thirdLogin(String phone) {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/third/login");
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", BaseInfo.third.source);
		map.put("id", BaseInfo.third.openid);
		map.put("phone", phone);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0000")) {
						JSONObject jsonObject = object.getJSONObject("data");
						if (!StringUtils.isNull(jsonObject.getString("user_name"))) {
							BaseInfo.userName = jsonObject.getString("user_name");
						}
						if (!StringUtils.isNull(jsonObject.getString("image"))) {
							BaseInfo.image = jsonObject.getString("image");
						}
						if (!StringUtils.isNull(jsonObject.getString("sex"))) {
							BaseInfo.userSex = jsonObject.getString("sex");
						}
						BaseInfo.isLogin = true;
						BaseInfo.customer_no = jsonObject.getString("phone");
						BaseInfo.app_sign = jsonObject.getString("app_sign");
						
						if (!StringUtils.isNull(jsonObject.getString("ename")))
							BaseInfo.ename = jsonObject.getString("ename");
						if (!StringUtils.isNull(jsonObject.getString("usename")))
							BaseInfo.usEname = jsonObject.getString("usename");
						
						// Unlike the conditional BaseInfo updates above, these writes store every
						// field as returned, including empty strings.
						PreferencesUtil.put(LoginActivity.this, "isLogin", "0");
						PreferencesUtil.put(LoginActivity.this, "user_mobile", jsonObject.getString("phone"));
						PreferencesUtil.put(LoginActivity.this, "user_imageurl", jsonObject.getString("image"));
						PreferencesUtil.put(LoginActivity.this, "user_name", jsonObject.getString("user_name"));
						PreferencesUtil.put(LoginActivity.this, "user_sex", jsonObject.getString("sex"));
						PreferencesUtil.put(LoginActivity.this, "user_app_sign", jsonObject.getString("app_sign"));
						PreferencesUtil.put(LoginActivity.this, "ename", jsonObject.getString("ename"));
						PreferencesUtil.put(LoginActivity.this, "usename", jsonObject.getString("usename"));
						loginFinish();
					} else {
						Toast.makeText(LoginActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
	
	/**
	 * Registers this device's push token against the logged-in customer. device_detail joins the
	 * model and the OS release with a single space. The task is executed directly, and a reply is
	 * only parsed, with no action on success.
	 */
	public void saveDeviceToken() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/device/save");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("device_type", "Android");
		map.put("device_token", PreferencesUtil.getPref("device_token"));
		map.put("app_sign", BaseInfo.app_sign);
		map.put("device_detail", Build.MODEL + " " + Build.VERSION.RELEASE);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0000")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this, false).execute(params);
	}
	
	/**
	 * Callers must set BaseInfo.customer_no and app_sign before this runs, because saveDeviceToken
	 * reads them. The screen finishes without waiting for the token request to answer.
	 */
	public void loginFinish() {
		saveDeviceToken();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared profile stops a later instance of this screen from running
		// checkThirdUser again in onResume with stale data.
		BaseInfo.third = null;
	}
}
