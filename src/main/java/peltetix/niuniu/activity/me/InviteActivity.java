/*
 * Shows the invite screen: it sets up the title bar, wires two taps to other screens, and asks the
 * server for the customer's invite code to put in the code text view. onCreate looks up the views
 * before it sets listeners and sends the request, because both use the fields that initView fills.
 * The reply comes back later through a listener, which writes the code into the view.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.cash.CashGuide_itemActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseActivity{

	LinearLayout tv_invate_invate;
	TextView tv_invate_rule;
	TextView tv_invate_yqm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invate);
		initView();
		setData();
		setListener();
		inviteCode();
	}

	private void setListener() {
		// The invite row is a LinearLayout. Tapping it opens ShareActivity with a fade in and fade
		// out instead of the default transition.
		tv_invate_invate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteActivity.this, ShareActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		tv_invate_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteActivity.this, CashGuide_itemActivity.class);
				// The rule screen is a generic page: the url_no extra picks its content and the
				// titlename extra sets its title.
				intent.putExtra("url_no", 220);
				intent.putExtra("titlename", "奖励规则");
				startActivity(intent);
			}
		});
		
	}

	private void setData() {
		
	}

	private void initView() {
		initTitle();
		tx_title.setText("邀请赢取奖励");
		btn_left.setText("我    ");
		btn_right.setText("");
		Drawable left = getResources().getDrawable(R.drawable.iv_back);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		btn_left.setCompoundDrawables(left, null, null, null);
		
		tv_invate_invate = (LinearLayout) findViewById(R.id.tv_invate_invate);
		tv_invate_rule = (TextView) findViewById(R.id.tv_invate_rule);
		tv_invate_yqm = (TextView) findViewById(R.id.tv_invate_yqm);
	}
	
	
	// 获取邀请码
	private void inviteCode() {
		WebServiceParams params = new WebServiceParams();
		// HTML escaping is off, so characters such as < or = in values stay literal in the JSON
		// body.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/inviteCode");
		Map<String, String> map = new HashMap<>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject json = JSONObject.parseObject(result);
					String code = json.getString("code");
					// Only a code of "0000" updates the view; any other code leaves the invite
					// code text as laid out and shows no message.
					if(code.equals("0000")){
						JSONObject data = json.getJSONObject("data");
						tv_invate_yqm.setText(data.getString("invite_code"));
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		new WebServiceTask(InviteActivity.this).execute(params);
	}
	
}
