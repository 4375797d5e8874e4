/*
 * First step of the US account application, a login form for email, nickname and a password
 * entered twice. setData prefills the form, preferring the static BusinesFragment.mPersonInfo over
 * a "personInfo" intent extra. The "next" button checks the fields locally, then posts them to
 * applyStep1. On a "0000" reply it opens UsPersonInfoActivity, passing the PersonInfo updated with
 * the typed email and nickname.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.PersonInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 美国账户联名
 */
public class ApplyUsAccountActivity extends BaseActivity {

	private Button btn_next;
	
	private EditText et_email,et_nickname,et_pwd,et_pwd_again;
	
	private PersonInfo personInfo;
	
	/**
	 * Read from the "isbfcome" extra, defaulting to false. When true, the password fields are not
	 * prefilled.
	 */
	private boolean isbfcome;//是否从证券开户界面跳转
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyusacc);
		
		isbfcome = getIntent().getBooleanExtra("isbfcome", false);
				
		initView();
		
		setListener();
		
		setData();
	}
	
	private void setData() {
		Bundle bundle = getIntent().getExtras();
		// The extra is used only while the static BusinesFragment.mPersonInfo is null. If both
		// exist, the static object wins through the else branch. With neither, the form stays
		// blank and personInfo stays null.
		if (bundle!=null&&BusinesFragment.mPersonInfo==null&&bundle.getSerializable("personInfo")!=null) {
			personInfo = (PersonInfo) bundle.getSerializable("personInfo");
			et_email.setText(personInfo.eMail);
			et_nickname.setText(personInfo.nickName);
			if (!isbfcome) {
				et_pwd.setText(personInfo.password);
				et_pwd_again.setText(personInfo.password);
			}
		}else if (BusinesFragment.mPersonInfo!=null) {
			// This is the shared static object itself, so the email and nickname written into it
			// on success are also visible through BusinesFragment.mPersonInfo.
			personInfo = BusinesFragment.mPersonInfo;
			et_email.setText(personInfo.eMail);
			et_nickname.setText(personInfo.nickName);
			if (!isbfcome) {
				et_pwd.setText(personInfo.password);
				et_pwd_again.setText(personInfo.password);
			}
			
		}
	}

	private void setListener() {
		//下一步
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = et_email.getText().toString();
				String nickName = et_nickname.getText().toString();
				String pwd = et_pwd.getText().toString();
				String pwdAgain = et_pwd_again.getText().toString();
				// Checks run in order and only the first failure is reported. For example, with an
				// email but an empty nickname, the user sees "请输入昵称" even if the passwords differ.
				if ("".equals(email)) {
					Toast.makeText(ApplyUsAccountActivity.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
				}else if ("".equals(nickName)) {
					Toast.makeText(ApplyUsAccountActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}else if ("".equals(pwd)||"".equals(pwdAgain)) {
					Toast.makeText(ApplyUsAccountActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else if (!pwd.equals(pwdAgain)) {
					Toast.makeText(ApplyUsAccountActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
				}else {	
					//申请美国账户
					applyForUsAccount();
				}
			}
		});
	}

	/**
	 * 初始化各种布局
	 */
	private void initView(){
		//顶部标题栏
		initTitle();
		tx_title.setText("登录信息");
		btn_left.setText("返回");
		btn_right.setText("");
		//返回按钮图标
		Drawable drawable = getResources().getDrawable(
				R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); // 设置边界
		btn_left.setCompoundDrawables(drawable, null, null, null);
		
		btn_next = (Button) findViewById(R.id.btn_next);
		
		et_email = (EditText) findViewById(R.id.et_email);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
	}

	/**
	 * 美国账户联名申请
	 */
	private void applyForUsAccount(){
		WebServiceParams params = new WebServiceParams();
		
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		params.setUrl("/rest/usstock/live/applyStep1");
		//创建用于存储上传信息的map
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("email", et_email.getText().toString());
		// The nickname is sent under the key "account".
		map.put("account", et_nickname.getText().toString());
		// Only et_pwd is sent; validation has already ensured it equals et_pwd_again.
		map.put("password", et_pwd.getText().toString());
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				//解析传人的json串
				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				String msg =  jsonObj.getString("msg");
				if ("0000".equals(code)) {
					Intent intent = new Intent(ApplyUsAccountActivity.this,UsPersonInfoActivity.class);
					// With no PersonInfo source, UsPersonInfoActivity is started without the
					// "personInfo" extra.
					if (personInfo!=null) {
						personInfo.eMail = et_email.getText().toString();
						personInfo.nickName = et_nickname.getText().toString();
						intent.putExtra("personInfo", personInfo);
					}
					startActivity(intent);
				}else {
					Toast.makeText(ApplyUsAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Nothing is sent until this call; the listener above handles the response text.
		executWebTask(new WebServiceTask(this), params);
	}
}
