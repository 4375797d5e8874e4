/*
 * Edits the user's nickname and saves it through the customer detail update endpoint. The field is
 * filled from BaseInfo.userName, and the clear icon iv_fork stays visible only while the field has
 * text. The title bar's right button triggers the save. A 0000 reply stores the name in
 * preferences and BaseInfo and closes the screen; any other code shows the server's msg as a
 * toast.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChangeNameActivity extends BaseActivity {

	EditText et_name;

	private ImageView iv_fork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changename);
		initView();
		// setdata runs before setListener, so filling the field does not pass through the
		// TextWatcher. That is why setdata makes iv_fork visible itself.
		setdata();
		setListener();
	}

	private void setdata() {
		// An empty stored name leaves the field empty and iv_fork at its layout visibility.
		if(!BaseInfo.userName.equals("")){
			et_name.setText(BaseInfo.userName);
			iv_fork.setVisibility(View.VISIBLE);
		}
		
	}

	private void setListener() {
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so text made of spaces passes and is sent as it is.
				if(et_name.getText().length()==0){
					Toast.makeText(ChangeNameActivity.this, "请输入昵称",
							Toast.LENGTH_SHORT).show();
				}else{
					changeName();		
				}
				
			}
		});
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") from iv_fork, so the icon
				// follows whether any text is left.
				if (et_name.getText().length() > 0) {
					iv_fork.setVisibility(View.VISIBLE);
				} else {
					iv_fork.setVisibility(View.INVISIBLE);
				}
			}
		});
		iv_fork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_name.setText("");
				iv_fork.setVisibility(View.INVISIBLE);
			}
		});

	}

	private void initView() {
		initTitle();
		tx_title.setText("修改昵称");
		btn_left.setText("  个人信息");
		btn_right.setText("保存");

		Drawable mDrawable_left = getResources().getDrawable(R.drawable.iv_back);
		mDrawable_left.setBounds(0, 0, mDrawable_left.getMinimumWidth(),
				mDrawable_left.getMinimumHeight());
		btn_left.setCompoundDrawables(mDrawable_left, null, null, null);

		et_name = (EditText) findViewById(R.id.et_name);

		iv_fork = (ImageView) findViewById(R.id.iv_fork);

	}

	/**
	 * The body has four keys: phone from customer_no, target nick_name, app_sign and the new
	 * value.
	 */
	private void changeName() {
		WebServiceParams params = new WebServiceParams();
		Gson gj = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/detail/update");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", BaseInfo.customer_no);
		map.put("target", "nick_name");
		map.put("app_sign", BaseInfo.app_sign);
		final String name = et_name.getText().toString();
		map.put("value", name);
		params.jsonDatas = gj.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					String code = jsonobj.getString("code");
					String msg = jsonobj.getString("msg");
					if (code.equals("0000")) {
						// The name sent with the request is what gets stored, not any
						// edits made while the request was pending.
						PreferencesUtil.put(ChangeNameActivity.this,"user_name", name);
						BaseInfo.userName = name;
						Toast.makeText(ChangeNameActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}else{
						// A failure code shows the server's msg and leaves the screen open for
						// another try.
						Toast.makeText(ChangeNameActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		// The request runs asynchronously. A reply that is not JSON, or lacks code or msg, only
		// prints a stack trace.
		new WebServiceTask(this).execute(params);
	}
}
