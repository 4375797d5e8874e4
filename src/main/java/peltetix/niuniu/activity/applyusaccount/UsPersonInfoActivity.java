/*
 * Collects the Chinese and romanized name, sex, ID number, address and nation for the second step
 * of a US account application, and posts them to the applyStep2 endpoint. onCreate binds the
 * views, attaches the next-button check, then prefills the form from a shared PersonInfo. The
 * button validates the fields in a fixed order and calls applyForUsAccount only when all pass. On
 * a "0000" reply the entered values are written back into that same PersonInfo object, which is
 * forwarded to UsJobinfoActivity; any other code shows the server's msg in a toast.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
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
 * 美国账户申请第二步：个人信息
 */
public class UsPersonInfoActivity extends BaseActivity {

	private Button btn_next;
	private EditText et_china_surname, et_china_name, et_spell_surname, et_spell_name, et_id_num, et_address;
	private RadioGroup rg_sex;
	private TextView tv_nation;
	/**
	 * Holds whichever PersonInfo setData picked; it stays null when neither source exists, and
	 * then the form starts empty and nothing is forwarded to the next step.
	 */
	private PersonInfo personInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usperson_info);
		initView();
		setListener();
		setData();
	}

	/**
	 * BusinesFragment.mPersonInfo first, then the personInfo extra, as the other steps do.
	 */
	private void setData() {
		Bundle bundle = getIntent().getExtras();
		// The extra is read only while the static is null, so a non-null
		// BusinesFragment.mPersonInfo wins even when extras are present; with both absent
		// personInfo stays null.
		if (bundle != null && BusinesFragment.mPersonInfo == null) {
			personInfo = (PersonInfo) bundle.getSerializable("personInfo");
		} else if (BusinesFragment.mPersonInfo != null) {
			// This is a reference to the static object, so the field writes in the success
			// callback also change BusinesFragment.mPersonInfo.
			personInfo = BusinesFragment.mPersonInfo;
		}
		if (personInfo != null) {
			et_china_surname.setText(personInfo.surname);
			et_china_name.setText(personInfo.name);
			et_spell_surname.setText(personInfo.spellSurname);
			et_spell_name.setText(personInfo.spellName);
			// Only sex == 1 selects male; any other value, including 0, checks the female button.
			rg_sex.check(personInfo.sex == 1 ? R.id.rb_sex_male : R.id.rb_sex_female);
			et_id_num.setText(personInfo.idCard);
			et_address.setText(personInfo.address);
			// A null or empty nation leaves tv_nation showing its layout text, and that text is
			// what gets submitted.
			if (personInfo.nation != null && !"".equals(personInfo.nation)) {
				tv_nation.setText(personInfo.nation);
			}
		}
	}

	private void setListener() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failing group, and only an exact "" counts as empty, so
				// blanks pass. Example: surname filled and name empty gives the Chinese-name toast
				// and sends nothing. Sex and nation are never checked.
				if ("".equals(et_china_surname.getText().toString()) || "".equals(et_china_name.getText().toString())) {
					Toast.makeText(UsPersonInfoActivity.this, "请输入中文姓名", Toast.LENGTH_SHORT).show();
				} else if ("".equals(et_spell_surname.getText().toString()) || "".equals(et_spell_name.getText().toString())) {
					Toast.makeText(UsPersonInfoActivity.this, "请输入姓名拼音", Toast.LENGTH_SHORT).show();
				} else if ("".equals(et_id_num.getText().toString())) {
					Toast.makeText(UsPersonInfoActivity.this, "请输入身份证号", Toast.LENGTH_SHORT).show();
				} else if ("".equals(et_address.getText().toString())) {
					Toast.makeText(UsPersonInfoActivity.this, "请输入地址", Toast.LENGTH_SHORT).show();
				} else {
					applyForUsAccount();
				}
			}
		});
	}

	private void initView() {
		initTitle();
		rl_headbackground.setBackgroundColor(Color.parseColor("#7d59c8"));
		tx_title.setText("个人信息");
		btn_left.setText("返回");
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		btn_right.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);

		et_china_surname = (EditText) findViewById(R.id.et_china_surname);
		et_china_name = (EditText) findViewById(R.id.et_china_name);
		et_spell_surname = (EditText) findViewById(R.id.et_spell_surname);
		et_spell_name = (EditText) findViewById(R.id.et_spell_name);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		et_id_num = (EditText) findViewById(R.id.et_id_num);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	/**
	 * 提交第二步：个人信息. sex "1" male, "0" female.
	 */
	private void applyForUsAccount() {
		// Male radio gives 1; female or no selection (id -1) gives 0. It is final so the success
		// callback stores the same value that was sent.
		final int sex = rg_sex.getCheckedRadioButtonId() == R.id.rb_sex_male ? 1 : 0;
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/usstock/live/applyStep2");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("surname", et_china_surname.getText().toString());
		map.put("name", et_china_name.getText().toString());
		map.put("spell_surname", et_spell_surname.getText().toString());
		map.put("spell_name", et_spell_name.getText().toString());
		map.put("sex", sex + "");
		map.put("id_no", et_id_num.getText().toString());
		map.put("address", et_address.getText().toString());
		// Nation is taken from the TextView as displayed, so an unset nation sends the layout's
		// text.
		map.put("nation", tv_nation.getText().toString());
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				String msg = jsonObj.getString("msg");
				// Only "0000" advances; the form keeps its values on failure so the user can
				// retry.
				if ("0000".equals(code)) {
					Intent intent = new Intent(UsPersonInfoActivity.this, UsJobinfoActivity.class);
					// Without a PersonInfo the next screen starts with no "personInfo" extra, and
					// the entered values are not carried over.
					if (personInfo != null) {
						personInfo.surname = et_china_surname.getText().toString();
						personInfo.name = et_china_name.getText().toString();
						personInfo.spellSurname = et_spell_surname.getText().toString();
						personInfo.spellName = et_spell_name.getText().toString();
						personInfo.sex = sex;
						personInfo.idCard = et_id_num.getText().toString();
						personInfo.address = et_address.getText().toString();
						personInfo.nation = tv_nation.getText().toString();
						intent.putExtra("personInfo", personInfo);
					}
					startActivity(intent);
				} else {
					Toast.makeText(UsPersonInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The request runs through the BaseActivity helper; onGetResult receives the raw reply
		// string.
		executWebTask(new WebServiceTask(this), params);
	}
}
