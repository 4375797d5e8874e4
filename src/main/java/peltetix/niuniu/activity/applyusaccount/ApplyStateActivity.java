/*
 * Final confirmation screen of the US account application. Its button posts only customer_no to
 * the applyComplete endpoint. On a "0000" reply it sets the static BusinesFragment.marketType to 2
 * and opens MainActivity on the business tab. Otherwise it toasts the server message. Each tap
 * sends a new request, whatever happened before.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请状态
 */
public class ApplyStateActivity extends BaseActivity {
	
	private Button btn_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applystate);
		initViews();
	}
	
	private void initViews() {
		//顶部标题栏
		initTitle();
		rl_headbackground.setBackgroundColor(new Color().parseColor("#7d59c8"));
		tx_title.setText("申请状态");
		btn_left.setText("返回");
		tx_title.setTextColor(new Color().parseColor("#ffffff"));
		btn_left.setTextColor(new Color().parseColor("#ffffff"));
		btn_right.setText("");
		//返回按钮图标
		Drawable drawable = getResources().getDrawable(
				R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); // 设置边界
		btn_left.setCompoundDrawables(drawable, null, null, null);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		// The button has no guard against repeated taps, so each press issues another
		// applyComplete request.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyForUsAccount();
			}
		});
	}
	
	/**
	 * 申请美国账户
	 */
	private void applyForUsAccount(){
		WebServiceParams params = new WebServiceParams();
		
		// Gson is configured without HTML escaping, matching the other application steps.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		params.setUrl("/rest/usstock/live/applyComplete");
		//创建用于存储上传信息的map
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				//解析传人的json串
				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				String msg =  jsonObj.getString("msg");
				if ("0000".equals(code)) {			
					// This is a static field, so it must be set before MainActivity starts,
					// letting the business screen read the US market value there.
					BusinesFragment.marketType = 2;//美元市场
					Intent intent = new Intent(ApplyStateActivity.this,MainActivity.class);
					// R.id.rd_business names the tab that MainActivity is asked to show first.
					intent.putExtra("main_activity_init_fragment", R.id.rd_business);
					startActivity(intent);
				}else {
					Toast.makeText(ApplyStateActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
}
