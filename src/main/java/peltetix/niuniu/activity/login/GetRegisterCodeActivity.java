/*
 * First step of sign-up. It checks a phone number, asks the register SMS endpoint for a code, and
 * on a "0000" reply opens RegisterActivity with the number under the extra "phone" and finishes.
 * The agreement link opens UserAgreementActivity without finishing, so going back from it returns
 * here with the typed number still in place. The title's left button and the back key both start
 * LoginActivity and finish.
 */
package peltetix.niuniu.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class GetRegisterCodeActivity extends BaseActivity implements
		View.OnClickListener {

	EditText et_mobile;
	Button btn_get_vericfication_code;
	TextView tv_user_protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before the layout is inflated so that the views pick it up.
		setTheme(R.style.LoginTranslucent);
		setContentView(R.layout.activity_get_register_code);
		initView();
		setListener();
	}

	private void setListener() {
		btn_get_vericfication_code.setOnClickListener(this);
		tv_user_protocol.setOnClickListener(this);
		// btn_left only exists after initTitle, so listeners are attached after initView.
		btn_left.setOnClickListener(this);
	}

	private void initView() {
		// initTitle must come first because btn_left is configured on the next lines.
		initTitle();
		btn_left.setText("返回");
		Drawable drawable = getResources()
				.getDrawable(R.drawable.iv_back_white);
		// A drawable without bounds is not drawn by setCompoundDrawables, so its minimum size is
		// applied first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 一定要加
		btn_left.setCompoundDrawables(drawable, null, null, null);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		btn_get_vericfication_code = (Button) findViewById(R.id.btn_get_vericfication_code);
		tv_user_protocol = (TextView) findViewById(R.id.tv_user_protocol);
	}

	@Override
	public void onBackPressed() {
		// LoginActivity is relaunched after the default handling, so back always leads to the
		// login screen.
		super.onBackPressed();
		Intent intent = new Intent(GetRegisterCodeActivity.this,
				LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Intent intent = new Intent(GetRegisterCodeActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_get_vericfication_code:
			// Empty input is rejected first. The next branch then rejects text shorter than 11
			// characters, using the EditText's text length, which is the same measure as here.
			if (StringUtils.isNull(et_mobile.getText().toString())) {
				Toast.makeText(this, "请输入手机号！", 200).show();
			} else if (et_mobile.length() < 11) {
				Toast.makeText(this, "手机号输入有误", 200).show();
			} else {
				getPhoneCode();
			}
			break;
		case R.id.tv_user_protocol:
			Intent intent1 = new Intent(GetRegisterCodeActivity.this,
					UserAgreementActivity.class);
			// This activity is not finished here, so returning from the agreement keeps this
			// screen and its input.
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getPhoneCode() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/sendsms/register");
		Map<String, String> maps = new HashMap<String, String>();
		// The value is captured as final so that the callback forwards the number that was
		// actually submitted.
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
					// On success the server's msg is shown before moving on. Any other code shows
					// msg and stays on this screen.
					if (jo.getString("code").equals("0000")) {
						Toast.makeText(GetRegisterCodeActivity.this,
								jo.getString("msg"), 200).show();
						Intent intent = new Intent(
								GetRegisterCodeActivity.this,
								RegisterActivity.class);
						// RegisterActivity receives the number under "phone", unlike the "phone1"
						// key used for password recovery.
						intent.putExtra("phone", phone);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(GetRegisterCodeActivity.this,
								jo.getString("msg"), 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed gets a fixed retry prompt, where the other
					// branches show the server's own message.
					Toast.makeText(GetRegisterCodeActivity.this,
							"获取验证码失败，请重试", 200).show();
				}
			}
		};
		new WebServiceTask(GetRegisterCodeActivity.this).execute(params);
	}

}
