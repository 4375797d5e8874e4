/*
 * Lets the user pick one of two options and saves the choice through the customer detail update
 * endpoint. The field sex holds "1" or "0". initView sets sex and the highlight from
 * BaseInfo.userSex, each option's tap listener resets both highlights and sex, and the right title
 * button sends the current value. A 0000 reply writes the value that was sent to preferences and
 * BaseInfo.userSex, then closes the screen.
 */
package peltetix.niuniu.activity.me;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSexActivity extends BaseActivity {

	ImageView iv_man,iv_women;
	TextView tv_man,tv_women;
	View v_man,v_women;
	/**
	 * "1" goes with the man views and "0" with the women views. initView always overwrites this
	 * starting value.
	 */
	String sex = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sex);
		initView();
		setListener();
	}

	private void setListener(){
		v_man.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen label gets the darker rgb(70,70,70) and the other the lighter
				// rgb(204,204,204). Only the chosen check image is visible.
				tv_man.setTextColor(Color.rgb(70, 70, 70));
				tv_women.setTextColor(Color.rgb(204, 204, 204));
				iv_man.setVisibility(View.VISIBLE);
				iv_women.setVisibility(View.INVISIBLE);
				sex = "1";
			}
		});
		v_women.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_women.setTextColor(Color.rgb(70, 70, 70));
				tv_man.setTextColor(Color.rgb(204, 204, 204));
				iv_man.setVisibility(View.INVISIBLE);
				iv_women.setVisibility(View.VISIBLE);
				sex = "0";
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeSex();
			}
		});
	}
	
	/**
	 * The body has three keys: phone, target sex and value. No app_sign is added here.
	 */
	public void changeSex() {
		WebServiceParams params = new WebServiceParams();
		Gson gj = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/detail/update");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", BaseInfo.customer_no);
		map.put("target", "sex");
		// A final copy lets the anonymous listener capture the value. Taps on either option after
		// sending change only the field, not this copy.
		final String sentSex = sex;
		map.put("value", sentSex);
		params.jsonDatas = gj.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					String code = jsonobj.getString("code");
					// The sex that was sent is stored. Codes other than "0000" leave the screen
					// open with no message.
					if (code.equals("0000")) {
						PreferencesUtil.put(ChangeSexActivity.this, "user_sex", sentSex);
						BaseInfo.userSex = sentSex;
						Toast.makeText(ChangeSexActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		// Runs asynchronously. A reply that is not JSON or has no code only prints a stack trace.
		new WebServiceTask(this).execute(params);
	}
	
	private void initView(){
		initTitle();
		tx_title.setText("性别");
		btn_left.setText("  个人信息");
		btn_right.setText("保存");
		
		Drawable mDrawable_left = getResources().getDrawable(R.drawable.iv_back);
		mDrawable_left.setBounds(0, 0,
				mDrawable_left.getMinimumWidth(),
				mDrawable_left.getMinimumHeight());
		btn_left.setCompoundDrawables(mDrawable_left, null, null, null);
		
		iv_women = (ImageView) findViewById(R.id.iv_women);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_women = (TextView) findViewById(R.id.tv_women);
		v_man = findViewById(R.id.v_man);
		v_women = findViewById(R.id.v_women);
		// Any userSex other than "1", including an empty one, selects the women option and sets
		// sex to "0", so the screen always starts with exactly one option highlighted.
		if(BaseInfo.userSex.equals("1")){
			tv_man.setTextColor(Color.rgb(70, 70, 70));
			tv_women.setTextColor(Color.rgb(204, 204, 204));
			iv_man.setVisibility(View.VISIBLE);
			iv_women.setVisibility(View.INVISIBLE);
			sex = "1";
		}else{
			tv_women.setTextColor(Color.rgb(70, 70, 70));
			tv_man.setTextColor(Color.rgb(204, 204, 204));
			iv_man.setVisibility(View.INVISIBLE);
			iv_women.setVisibility(View.VISIBLE);
			sex = "0";
		}
	}
}
