/*
 * Binds a broker trading account to the current customer. onCreate styles the title bar and wires
 * the agree checkbox, the login button and the legal-text links. It then prefills the account from
 * the launching Intent's "username" extra or, when there are no extras, from the "account"
 * preference. Pressing login with the statement box ticked posts the customer number, account and
 * password as JSON. A "0000" reply saves the account and the returned account name and type to
 * BaseInfo and to preferences, switches BusinesFragment to market type 2 and opens MainActivity on
 * the business tab; hasStartActivity lets that jump happen at most once.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.cash.CashGuide_itemActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.view.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定嘉维证券界面
 */
public class LoginBrokerActivity extends BaseActivity{
	/**
	 * Set only after a successful bind and never cleared here, so once the main page has been
	 * opened every later bind reply is ignored.
	 */
	private boolean hasStartActivity = false;//防止连续点击出现多次跳转到交易主页的现象 
	EditText et_delname;
	EditText ed_delpwd;
	TextView tv_etf,tv_useClause,SIPC,FINRA,tv_privacypolicy;
	CheckBox ckb_statement;
	Button btn_login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_loginbroker);
		initView();
		setData();
		setListener();
		//没有传入用户名时取App中保存的值
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String username = bundle.getString("username", "");
			et_delname.setText(username);
		}else{
			et_delname.setText(PreferencesUtil.get(this, "account", ""));
		}
	}
	/**
	 * Binds the typed broker account to the logged-in customer. The
	 * password is sent as typed.
	 */
	private void signBroker() {
		WebServiceParams params=new WebServiceParams();
		params.setUrl("/rest/usstock/live/bind");
		Map<String, String> map=new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("account", et_delname.getText().toString());
		map.put("password", ed_delpwd.getText().toString());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas=gson.toJson(map);
		
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				if(!hasStartActivity){
					try {
						JSONObject jsonObject = JSONObject.parseObject(result);
						String code = jsonObject.getString("code");
						String msg = jsonObject.getString("msg");
						if(code.equals("0000")){
							// 记录已经绑定了嘉维证券的用户名和账户类型
							PreferencesUtil.put(LoginBrokerActivity.this, "account", et_delname.getText().toString());

							// Because the account was saved just above, later launches without
							// extras prefill it; a missing data object throws here and falls
							// through to the catch.
							JSONObject tmpJSONObject = jsonObject.getJSONObject("data");
							BaseInfo.usTrueEname = tmpJSONObject.getString("usliveacco");
							BaseInfo.accoType = tmpJSONObject.getString("accoType");

							PreferencesUtil.put(LoginBrokerActivity.this, "usTrueEname", tmpJSONObject.getString("usliveacco"));
							PreferencesUtil.put(LoginBrokerActivity.this, "accoType", tmpJSONObject.getString("accoType"));

							Toast.makeText(LoginBrokerActivity.this, jsonObject.getString("msg"), 200).show();
							// This static flag on BusinesFragment is set before MainActivity
							// starts, and the extra below names the business tab's radio button id
							// as the first fragment to show.
							BusinesFragment.marketType = 2;
							Intent intent = new Intent(LoginBrokerActivity.this, MainActivity.class);
							intent.putExtra("main_activity_init_fragment", R.id.rd_business);
							startActivity(intent);
							hasStartActivity = true;
						}else{						
							Toast.makeText(LoginBrokerActivity.this, msg, 0).show();
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						Toast.makeText(LoginBrokerActivity.this, "绑定失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		WebServiceTask task = new WebServiceTask(this, true);
		executWebTask(task, params);
	}
	private void setListener() {
		// The bind request is sent only while the statement checkbox is ticked; otherwise a toast
		// says login is refused without agreeing.
		btn_login.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				if(ckb_statement.isChecked()){
					signBroker();
				}else{
					Toast.makeText(LoginBrokerActivity.this, "如不同意ETF公开声明,不能登录", 200).show();
				}
			}
		});
		tv_etf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each legal-text link opens the same CashGuide_itemActivity and differs only in
				// its url_no and titlename extras.
				Intent intent = new Intent(LoginBrokerActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 143);
				intent.putExtra("titlename", "ETF公开声明");
				startActivity(intent);
			}
		});
		tv_useClause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginBrokerActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 1);
				intent.putExtra("titlename", "使用条款");
				startActivity(intent);
			}
		});
		FINRA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginBrokerActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 4);
				intent.putExtra("titlename", "FINRA");
				startActivity(intent);
			}
		});
		SIPC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginBrokerActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 5);
				intent.putExtra("titlename", "SIPC");
				startActivity(intent);
			}
		});
		tv_privacypolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginBrokerActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 2);
				intent.putExtra("titlename", "隐私条例");
				startActivity(intent);
			}
		});
	}
	private void setData() {
	}
	private void initView() {
		initTitle();
		tx_title.setText("绑定嘉维证券");
		btn_left.setText("返回");
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back_white);
		// The back arrow needs explicit bounds, taken from its minimum size, because
		// setCompoundDrawables draws nothing for a drawable without bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		rl_headbackground.setBackgroundColor(Color.parseColor("#7D59C8"));
		// These lookups must finish before setListener and the prefill in onCreate touch the
		// fields.
		et_delname = (EditText) findViewById(R.id.et_delname);
		ed_delpwd = (EditText) findViewById(R.id.ed_delpwd);
		ckb_statement = (CheckBox) findViewById(R.id.ckb_statement);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_etf = (TextView) findViewById(R.id.tv_etf);
		tv_useClause = (TextView) findViewById(R.id.tv_useClause);
		tv_privacypolicy = (TextView) findViewById(R.id.tv_privacypolicy);
		SIPC = (TextView) findViewById(R.id.SIPC);
		FINRA = (TextView) findViewById(R.id.FINRA);
	}
}
