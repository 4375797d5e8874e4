/*
 * First step of password recovery. The user types a phone number, and after a length check it is
 * posted to the find-password SMS endpoint. On a "0000" reply the activity shows the server
 * message, starts GetVerificationCodeActivity with the number under the extra "phone1", and
 * finishes. Both the title's left button and the back key start LoginActivity and finish, so this
 * screen does not stay on the stack.
 */
package peltetix.niuniu.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForginPwdActivity extends BaseActivity implements View.OnClickListener {

	EditText et_mobile;
	Button btn_get_verification_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout uses it.
		setTheme(R.style.LoginTranslucent);
		setContentView(R.layout.activity_forginpwd);
		initView();
		setListener();
	}

	private void setListener() {
		// btn_left is inherited and only set up once initTitle has run in initView, so setListener
		// must come after initView.
		btn_left.setOnClickListener(this);
		btn_get_verification_code.setOnClickListener(this);

	}

	private void initView() {

		initTitle();
		btn_left.setText("登录");
		Drawable drawable = getResources()
				.getDrawable(R.drawable.iv_back_white);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 一定要加
		btn_left.setCompoundDrawables(drawable, null, null, null);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
		btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, LoginActivity is started explicitly rather than relying
		// on what is under this screen.
		Intent intent = new Intent(ForginPwdActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Intent intent = new Intent(ForginPwdActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_get_verification_code:
			// Checks run in order: empty first, then fewer than 11 characters. For example,
			// "0123456789" (10 characters) is rejected, and any entry of 11 or more goes out as
			// typed.
			if (StringUtils.isNull(et_mobile.getText().toString())) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else if (et_mobile.getText().length() < 11) {
				Toast.makeText(this, "手机号码有误！", 0).show();
			}else {
				getSmsCode();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getSmsCode() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/sendsms/findpwd");
		Map<String, String> maps = new HashMap<String, String>();
		// The value is final so that the callback can pass on exactly the number that was sent,
		// even if the field changes before the reply.
		final String phone = et_mobile.getText().toString();
		maps.put("phone", phone); 
		params.jsonDatas = gson.toJson(maps);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					String msg = jo.getString("msg");
					// Only "0000" moves on. Any other code shows msg and leaves the user here to
					// try again.
					if (jo.getString("code").equals("0000")) {
						Toast.makeText(ForginPwdActivity.this, jo.getString("msg"),
								200).show();
						Intent intent = new Intent(ForginPwdActivity.this,
								GetVerificationCodeActivity.class);
						// The extra key here is "phone1", while the registration flow uses
						// "phone", so the receiving screen must read this key.
						intent.putExtra("phone1", phone);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ForginPwdActivity.this, msg, 0).show();
					}
				} catch (JSONException e) {
					// An unparsable reply is only logged and shows nothing to the user.
					e.printStackTrace();
				}

			}
		};
		new WebServiceTask(ForginPwdActivity.this).execute(params);

	}
}
