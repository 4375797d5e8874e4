/*
 * Lets the user enter or edit an email address and sends it to the server's customer detail update
 * endpoint. onCreate binds the views, fills the field from BaseInfo.email and then installs the
 * save listener. That order matters because setData and setListener both use the views that
 * initView finds. A tap on save checks the text locally, and changeEmail is called only for text
 * that passes both checks; its result callback then updates BaseInfo and preferences.
 */
package peltetix.niuniu.activity.me;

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
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEmailActivity extends BaseActivity{
	Button btn_save;
	EditText ed_mail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_addemail);
		initView();
		setData();
		setListener();
	}

	private void setListener(){
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ed_mail.getText().length()==0){
					Toast.makeText(AddEmailActivity.this, "请输入Email地址", Toast.LENGTH_SHORT).show();
				}else if (!ed_mail.getText().toString().
						matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$")) {
					Toast.makeText(AddEmailActivity.this, "Email地址不合法", Toast.LENGTH_SHORT).show();
				}else{
					changeEmail();
				}
					
			}
		});
	}
	public void changeEmail() {
		WebServiceParams params = new WebServiceParams();
		// disableHtmlEscaping keeps characters such as <, > and = literal in the JSON body instead
		// of Gson's default unicode escapes.
		Gson gj = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/detail/update");
		Map<String, String> map = new HashMap<String, String>();
		// The phone key carries BaseInfo.customer_no, and target names the detail field to change,
		// here the email.
		map.put("phone",BaseInfo.customer_no);
		map.put("target", "email");
		map.put("app_sign", BaseInfo.app_sign);
		// Read once into a final local so the anonymous listener can capture it.
		final String email = ed_mail.getText().toString();
		map.put("value", email);
		params.jsonDatas = gj.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					String code = jsonobj.getString("code" );
					// Only code "0000" is handled. The value that was sent is stored in
					// BaseInfo and preferences before the screen closes. Other codes leave the
					// screen open without a message.
					if(code.equals("0000")){
						Toast.makeText(AddEmailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						BaseInfo.email = email;
						PreferencesUtil.put(AddEmailActivity.this, "user_email", email);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		// The request is asynchronous and onGetResult runs later. A body that is not JSON, or that
		// has no code, ends in the catch with only a stack trace.
		new WebServiceTask(this).execute(params);
	}
	private void setData(){
		// Skips prefilling when the email is empty or is the literal text "null". setSelection
		// puts the cursor after the last character.
		if(!BaseInfo.email.equals("")&&!BaseInfo.email.equals("null"))
		{
			ed_mail.setText(BaseInfo.email);
            ed_mail.setSelection(BaseInfo.email.length());
		}
	}
	private void initView(){
		initTitle();
		tx_title.setText("添加邮箱");
		btn_left.setText("账户安全");
		btn_right.setText("");
		
		// setCompoundDrawables draws nothing for a drawable with empty bounds, so the minimum size
		// is set first.
		Drawable mDrawable = getResources().getDrawable(R.drawable.iv_back);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		btn_left.setCompoundDrawables(mDrawable, null, null, null);
		
		
		btn_save = (Button) findViewById(R.id.btn_save);
		ed_mail = (EditText) findViewById(R.id.ed_mail);
	}
}
