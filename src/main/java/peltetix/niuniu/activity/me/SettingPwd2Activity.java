/*
 * Lets the user change the login password. btnChange reads the three fields filled in by initView
 * and checks them in a fixed order. Only input that passes every check reaches passwordCheck.
 * passwordCheck sends MD5 hashes of the old and new passwords, along with BaseInfo.app_sign and
 * BaseInfo.customer_no, as JSON to the update endpoint through WebServiceTask. Its listener shows
 * the server's msg as a toast and closes the screen only when the code is "0000".
 */
package peltetix.niuniu.activity.me;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.Md5Encrypt;
import peltetix.niuniu.view.CustomDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPwd2Activity extends BaseActivity {

	private EditText et_oldPsw;
	private EditText et_newPsw;
	private EditText et_checkPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settingpwd2);
		initView();
	}

	/**
	 * initTitle is called before tx_title, btn_left and btn_right are used, because those title
	 * views belong to the base class.
	 */
	private void initView() {
		initTitle();

		tx_title.setText("修改登录密码");
		btn_left.setText("账户安全");
		// 向左的箭头
		btn_right.setText("");
		Resources res = getResources();
		Drawable lArrow = res.getDrawable(R.drawable.iv_back);
		// setCompoundDrawables draws a drawable only within the bounds it already has, so the
		// arrow needs explicit bounds here or it would not appear.
		lArrow.setBounds(0, 0, lArrow.getMinimumWidth(),
				lArrow.getMinimumHeight());
		btn_left.setCompoundDrawables(lArrow, null, null, null);

		et_oldPsw = (EditText) findViewById(R.id.et_oldPsw);
		et_newPsw = (EditText) findViewById(R.id.et_newPsw);
		et_checkPsw = (EditText) findViewById(R.id.et_checkPsw);

	}

	/**
	 * The checks run in order: any empty field, then new and confirm mismatch, then new length,
	 * then new equal to old. Only the first failing check shows its dialog. For example, new
	 * "abc12" with confirm "abc12" passes the match check but fails on length 5. Only the new
	 * password's length is checked, and whitespace counts as content.
	 */
	public void btnChange(View view) {
		String oldPsw = et_oldPsw.getText().toString();
		String newPsw = et_newPsw.getText().toString();
		String checkPsw = et_checkPsw.getText().toString();
		if (!oldPsw.equals("") && !newPsw.equals("") && !checkPsw.equals("")) {
			if (!checkPsw.equals(newPsw)) {
				CustomDialogView myDialog = new CustomDialogView(
						SettingPwd2Activity.this, "提示", "两次输入密码不一致", null, false,
						1);
				myDialog.show();

			} else if ((newPsw.length() < 6) || (newPsw.length() > 16)) {
				CustomDialogView myDialog = new CustomDialogView(
						SettingPwd2Activity.this, "提示", "密码由6~16位字符组成", null,
						false, 1);
				myDialog.show();

			} else {
				// The raw texts are compared, so an unchanged password never produces a request.
				if (oldPsw.equals(newPsw)) {
					CustomDialogView myDialog = new CustomDialogView(
							SettingPwd2Activity.this, "提示", "新密码与旧密码一致,无需修改", null,
							false, 1);
					myDialog.show();
				} else {
					passwordCheck();
				}
			}
		} else {
			CustomDialogView myDialog = new CustomDialogView(
					SettingPwd2Activity.this, "提示", "密码不能为空", null, false,
					1);
			myDialog.show();
		}
	}

	// 修改登录密码
	private void passwordCheck() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/loginpwd/update");
		Map<String, String> up = new HashMap<String, String>();
		up.put("app_sign", BaseInfo.app_sign);
		up.put("customer_no", BaseInfo.customer_no);
		up.put("old_pwd", Md5Encrypt.md5(et_oldPsw.getText().toString()));
		up.put("new_pwd", Md5Encrypt.md5(et_newPsw.getText().toString()));
		params.jsonDatas = gson.toJson(up);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject res = new JSONObject(result);
					String code = res.getString("code");
					String msg = res.getString("msg");
					if (code.equals("0000")) {
						Toast.makeText(SettingPwd2Activity.this, msg,
								Toast.LENGTH_SHORT).show();
						// The screen closes only on success, so after a failure the user can edit
						// the fields and retry.
						SettingPwd2Activity.this.finish();
					} else {
						Toast.makeText(SettingPwd2Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(SettingPwd2Activity.this, "修改失败,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		new WebServiceTask(SettingPwd2Activity.this).execute(params);
	}

}
