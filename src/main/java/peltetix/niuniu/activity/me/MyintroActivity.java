/*
 * Edits the user's personal introduction. The text box is prefilled from the "info" extra, and the
 * 完成 button posts the text as the "remarks" field to /rest/customer/detail/update. The screen
 * closes only after the success code "0000".
 */
package peltetix.niuniu.activity.me;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyintroActivity extends BaseActivity {
	EditText et_remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintro);
		initView();
		setListener();
		Bundle bundle = this.getIntent().getExtras();
		// getExtras is null when the intent carries no extras, leaving the box empty; a missing
		// "info" key also gives "".
		if (bundle !=null) {
			et_remark.setText(bundle.getString("info", ""));
		}
	}

	private void setListener() {
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only empty input is blocked; whitespace passes this length check, e.g. " " has
				// length 1.
				if (et_remark.getText().length() ==0) {
					Toast.makeText(MyintroActivity.this, "请输入个人简介", Toast.LENGTH_SHORT).show();
					return ;
				}
				changeRemarks();
			}
		});
	}

	private void initView() {
		initTitle();
		tx_title.setText("简介");
		btn_left.setText("  个人信息");
		btn_right.setText("完成");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		et_remark = (EditText) findViewById(R.id.et_remark);
	}
	private void changeRemarks() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/detail/update");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", BaseInfo.customer_no);
		// target names the field being changed and value carries its new text.
		map.put("target", "remarks");
		map.put("app_sign", BaseInfo.app_sign);
		map.put("value", et_remark.getText().toString());
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					String code = object.getString("code");
					// Any other code shows nothing and keeps the screen open; a parse error is
					// only logged.
					if(code.equals("0000")){
						Toast.makeText(MyintroActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}
}
