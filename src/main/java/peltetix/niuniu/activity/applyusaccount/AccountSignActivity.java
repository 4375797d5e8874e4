/*
 * Collects the applicant's typed signature and five checkbox acknowledgements, then posts them to
 * the applyStep5 endpoint. On a "0000" reply it opens ApplyStateActivity; any other reply shows
 * the server message in a toast. onCreate binds the views first, then attaches listeners, then
 * prefills the signature from a serialized PersonInfo extra. Checkbox states are read only at
 * submit time. The three text links open either an information dialog or CashGuide_itemActivity.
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
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.PersonInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.HashMap;
import java.util.Map;

/**
 * 美国账户签名
 */
public class AccountSignActivity extends BaseActivity {
	
	private Button btn_ok;
	private TextView tv_agencyinfo,tv_marketinfo,tv_Rule14,tv_info;
	
	/**
	 * Each box becomes one "1"/"0" flag in the request: cb_isaccredit is info_flag, and
	 * cb_ischeck1 to cb_ischeck4 are reject_flag, agent_flag, market_flag and rule14_flag.
	 */
	private CheckBox cb_isaccredit,cb_ischeck1,cb_ischeck2,cb_ischeck3,cb_ischeck4;
	
	/**
	 * Shared by both dialog links and replaced with a new dialog on every tap.
	 */
	private CustomDialogView logDialog;
	
	private EditText et_sign;
	
	/**
	 * Stays null when no "personInfo" extra arrives; it is used only to prefill the signature.
	 */
	private PersonInfo personInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsign);
		
		// Must run before setListener and setData, because both dereference the view fields
		// assigned in initViews.
		initViews();
		setListener();
		setData();
	}
	
	private void setData() {
		Bundle bundle = getIntent().getExtras();
		// If the extra is missing, the signature field is left empty and the user must type it.
		if (bundle!=null&&bundle.getSerializable("personInfo")!=null) {
			personInfo = (PersonInfo) bundle.getSerializable("personInfo");
			et_sign.setText(personInfo.ackSignedBy);
		}
	}

	private void setListener() {
		//确认申请
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sign = et_sign.getText().toString();
				// Only an empty string is rejected, so whitespace passes. No checkbox is required,
				// so any combination of ticks is submitted.
				if ("".equals(sign)) {
					Toast.makeText(AccountSignActivity.this, "请签署与个人资料相同的姓名", Toast.LENGTH_LONG).show();
				}else {
					applyForUsAccount(sign);
				}
			}
		});
		
		tv_agencyinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logDialog = new CustomDialogView(AccountSignActivity.this, "代理公开声明", "作为嘉维证券的客户，我\u00a0/我们在此确认我/我们了解嘉维证券和介绍人之间的报酬安排。具体细节将被分别提供", null, false,0, "知道了");
				logDialog.show();
			}
		});
		
		tv_marketinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSignActivity.this,CashGuide_itemActivity.class);
				// Passes the page number and title as extras for CashGuide_itemActivity to read.
				intent.putExtra("url_no", 146);
				intent.putExtra("titlename", "市场数据协议");
				startActivity(intent);
			}
		});
		
		tv_Rule14.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logDialog = new CustomDialogView(AccountSignActivity.this, "Rule 14b1(c)", "证券交易法第14b-1(c)条规定，证券发行者有权向我们索取拥有其证券的顾客姓名、地址及持股等资料，作为企业通讯之用。", null, false,0, "知道了");
				logDialog.show();
			}
		});
	}

	/**
	 * 初始化各种布局
	 */
	private void initViews(){	
		//顶部标题栏
		initTitle();
		// The header views used here are inherited from BaseActivity and are only touched after
		// initTitle().
		rl_headbackground.setBackgroundColor(new Color().parseColor("#7d59c8"));
		tx_title.setText("账户签名");
		btn_left.setText("返回");
		tx_title.setTextColor(new Color().parseColor("#ffffff"));
		btn_left.setTextColor(new Color().parseColor("#ffffff"));
		btn_right.setText("");
		//返回按钮图标
		Drawable drawable = getResources().getDrawable(
				R.drawable.iv_back_white);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); // 设置边界
		btn_left.setCompoundDrawables(drawable, null, null, null);
		
		cb_isaccredit = (CheckBox) findViewById(R.id.cb_isaccredit);
		cb_ischeck1 = (CheckBox) findViewById(R.id.cb_ischeck1);
		cb_ischeck2 = (CheckBox) findViewById(R.id.cb_ischeck2);
		cb_ischeck3 = (CheckBox) findViewById(R.id.cb_ischeck3);
		cb_ischeck4 = (CheckBox) findViewById(R.id.cb_ischeck4);
		
		tv_agencyinfo = (TextView) findViewById(R.id.tv_agencyinfo);
		tv_marketinfo = (TextView) findViewById(R.id.tv_marketinfo);
		tv_Rule14 = (TextView) findViewById(R.id.tv_Rule14);
		
		//签名
		et_sign = (EditText) findViewById(R.id.et_sign);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		tv_info = (TextView) findViewById(R.id.tv_info);
		// A single string joined with \n and \t so that the numbered clauses appear on separate,
		// indented lines in tv_info.
		String info = "W-8BEN(非美国公民)\n在作伪证会被惩罚的法律制裁下，本人声明已详细检查此表格上所有信息，据本人所知及所信，本表格的内容是真实、正确和完整的。本人进一步声明以下内容为实，否则愿受法律制裁；本人为此表格所涉及全部收入之受益人（或收益人授权之签署人）或本人使用此表格记录个人拥有外国金融机构账户，此表格第一栏所列人位非美国人士，本表格所涉及收入：\n" + 
				"1.\t与在美国境内之贸易和商业无实际关系，\n" + 
				"2.\t有实际关系，但依所得税减免互惠协定无须扣缴所得税\n" + 
				"3.\t为合伙商的有实际关系收入的合伙人所得部分\n" + 
				"此表格所列之人为互惠协定国居民，与美国之间有所得税减免互惠协定国家（如果有）列在此表格上，及就经纪交易或易物交易而言，收益人为此表说明中界定的获豁免外国人。此外，本人授权此表格交予任何控制、收到货托管本人为受益人之收入的预扣税代理，或任何可以就本人为收益人的收入支付或做出付款的预扣税代理。\n" + 
				"若此表格有任何证明有误，本人同意在30天内提交一份新表格。";
		
		tv_info.setText(info);
	}

	/**
	 * @param sign 签名
	 * 申请美国账户
	 */
	private void applyForUsAccount(String sign){
		WebServiceParams params = new WebServiceParams();
		
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		params.setUrl("/rest/usstock/live/applyStep5");
		//创建用于存储上传信息的map
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		// For example, with only cb_isaccredit and cb_ischeck2 ticked, info_flag and agent_flag
		// are "1" and the other three flags are "0".
		map.put("info_flag", cb_isaccredit.isChecked()?"1":"0");
		map.put("reject_flag", cb_ischeck1.isChecked()?"1":"0");
		map.put("agent_flag", cb_ischeck2.isChecked()?"1":"0");
		map.put("market_flag", cb_ischeck3.isChecked()?"1":"0");
		map.put("rule14_flag", cb_ischeck4.isChecked()?"1":"0");
		map.put("sign_name", sign);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				//解析传人的json串
				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				String msg =  jsonObj.getString("msg");
				// Only the exact code "0000" counts as success.
				if ("0000".equals(code)) {
					Intent intent = new Intent(AccountSignActivity.this,ApplyStateActivity.class);
					
					// This activity is not finished, so Back from the state screen returns to the
					// signature form.
					intent.putExtra("market_type", 2);//美国市场
					intent.putExtra("main_activity_init_fragment", R.id.rd_business);
					startActivity(intent);
				}else {
					Toast.makeText(AccountSignActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The request runs through BaseActivity's executWebTask, and the listener above receives
		// the response text.
		executWebTask(new WebServiceTask(this), params);
	}
}
