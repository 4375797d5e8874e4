/*
 * Switches a screen between recharge and withdrawal modes and sends the typed amount to the
 * server. The two tab buttons set flagRW, restyle themselves and relabel the action button and the
 * amount hint. The detail and limit links pass the current mode to their screens as the boolean
 * extra "rech_with". The action button calls moneyIn or moneyOut, and both go through the private
 * moneyOut(String), which posts JSON and shows the server's reply in a dialog.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值提现
 */
public class MyChargeActivity extends BaseActivity implements View.OnClickListener {

	Button btn_withdraw;
	Button btn_charge;
	LinearLayout ll_back;
	TextView tv_detail;
	EditText ed_money;
	Button btn_rechorwith;
	TextView tv_limit;
	TextView tv_changecard;
	/**
	 * True means recharge mode and false means withdrawal. It starts false, so the screen acts as
	 * withdrawal until btn_charge is tapped, whatever the layout first shows.
	 */
	boolean flagRW = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recharge);
		// initView must run before setListener, because the listeners are attached to the views
		// that initView looks up.
		initView();
		setData();
		setListener();
	}

	private void initView() {
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_charge = (Button) findViewById(R.id.btn_charge);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		ed_money = (EditText) findViewById(R.id.ed_money);
		btn_rechorwith = (Button) findViewById(R.id.btn_rechorwith);
		tv_limit = (TextView) findViewById(R.id.tv_limit);
		tv_changecard = (TextView) findViewById(R.id.tv_changecard);
	}

	private void setData() {

	}

	private void setListener() {
		tv_changecard.setOnClickListener(this);
		tv_detail.setOnClickListener(this);
		btn_withdraw.setOnClickListener(this);
		btn_charge.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		tv_limit.setOnClickListener(this);
		btn_rechorwith.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Each of the seven views registered in setListener arrives here, told apart by its id.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Recharge tab: the charge button gets the filled background and white text, withdraw is
		// dimmed, and the action button and hint switch to recharge wording.
		case R.id.btn_charge:
			flagRW = true;
			btn_charge.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_half_r));
			btn_charge.setTextColor(Color.rgb(255, 255, 255));
			btn_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_half_r1));
			btn_withdraw.setTextColor(Color.rgb(24, 24, 24));
			btn_rechorwith.setText("充值");
			ed_money.setHint("充值金额");
			break;
		case R.id.btn_withdraw:
			flagRW = false;
			btn_charge.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_half_1r));
			btn_charge.setTextColor(Color.rgb(24, 24, 24));
			btn_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_half_1r1));
			btn_withdraw.setTextColor(Color.rgb(255, 255, 255));
			btn_rechorwith.setText("提现");
			ed_money.setHint("提现金额");
			break;
		// Both branches open the same detail screen and differ only in the "rech_with" value,
		// which mirrors flagRW.
		case R.id.tv_detail:
			if(flagRW){
				Intent intent3 = new Intent(MyChargeActivity.this, MyRechargeDetailActivity.class);
				intent3.putExtra("rech_with", true);
				startActivity(intent3);
			}else{
				Intent intent2 = new Intent(MyChargeActivity.this, MyRechargeDetailActivity.class);
				intent2.putExtra("rech_with", false);
				startActivity(intent2);
				
			}
			break;
		case R.id.tv_changecard:
			Intent intent = new Intent(MyChargeActivity.this, MyBankcardActivity.class);
			startActivity(intent);

			break;
		case R.id.tv_limit:
			Intent intent1 = new Intent(MyChargeActivity.this, MychargeLimitActivity.class);
			if(flagRW){
				intent1.putExtra("rech_with", true);
			}else{
				intent1.putExtra("rech_with", false);
			}
			startActivity(intent1);
			break;
		// The action button reads flagRW at the moment it is clicked, so whichever tab was tapped
		// last decides the endpoint.
		case R.id.btn_rechorwith:
			if(flagRW){
				moneyIn();
			}else{
				moneyOut();
			}

			break;
		}

	}

	public void moneyIn() {//充值接口
		// Recharge and withdrawal share one request builder and differ only in the endpoint path
		// passed in.
		moneyOut("/rest/money/moneyIn");
	}

	public void moneyOut() {//提现接口
		moneyOut("/rest/money/moneyOut");
	}

	private void moneyOut(String url) {
		// Posts the amount text exactly as typed as "cash", together with app_sign and customer_no.
		WebServiceParams params = new WebServiceParams();
		params.setUrl(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		map.put("cash", ed_money.getText().toString());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				// The reply must carry string fields "code" and "msg". Code "0000" shows the
				// "data" field, and any other code shows msg. If a key is missing, a JSONException
				// is thrown and only logged, so the user sees no dialog.
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if(code.equals("0000")){
						new CustomDialogView(MyChargeActivity.this, "提示", object.getString("data") , null, false, 1).show();
					}
					else {
						new CustomDialogView(MyChargeActivity.this, "提示", msg, null, false, 1).show();
					}
							
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				}
		};
	   // The request runs through WebServiceTask, and onGetResult receives the raw response text.
	   new WebServiceTask(this).execute(params);
	}
}
