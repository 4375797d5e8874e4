/*
 * Collects the investment profile for the live US stock account application and submits it. The
 * screen is prefilled from a PersonInfo, taken from BusinesFragment.mPersonInfo or from the
 * intent. Each field is changed through a StringListPopWindow, and one shared listener writes the
 * picked text back into the matching TextView. The OK button turns the shown choices back into
 * 1-based codes and posts all fields to applyStep4. On success the updated PersonInfo goes to
 * AccountSignActivity; on failure the server message is shown as a toast.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import peltetix.niuniu.inter.OnPopItemClickListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.StringListPopWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_invest_purpose;
	private LinearLayout ll_invest_purpose;
	private LinearLayout ll_invest_experience;
	private LinearLayout ll_annual_income;
	private LinearLayout ll_circulating_assets;
	private LinearLayout ll_total_assets;
	private LinearLayout ll_risk_tolerance;
	private Button btn_ok;
	private StringListPopWindow mPopWindow;// 下拉选框popwindow
	private OnPopItemClickListener mPopClickListener;
	// 下拉框资料
	private String[] purposeInfo = new String[] { "保值", "增值", "收益", "投机" };
	/**
	 * For purposeInfo, experiences and riskTolerances, an entry's position plus one is the code
	 * read from PersonInfo and sent to the server. The incomes entries are only display text, and
	 * that text itself is sent.
	 */
	private String[] experiences = new String[] { "无经验", "有限", "良好", "丰富" };
	private String[] incomes = new String[] { "$0 - $99,999", "$100,000 - $199,999", "$200,000+" };
	private String[] riskTolerances = new String[] { "保守型", "稳健型", "进取型" };
	private ImageView iv_tk1;
	private ImageView iv_tk2;
	/**
	 * Stays null when neither the static field nor the intent supplies one; a successful submit
	 * then starts AccountSignActivity without a personInfo extra.
	 */
	private PersonInfo personInfo;
	private TextView tv_annual_income;
	private TextView tv_circulating_assets;
	private TextView tv_total_assets;
	private TextView tv_invest_experience;

	private TextView tv_risk_tolerance;
	private CustomDialogView logDialog;
	private ImageView img_icon1;
	private ImageView img_icon2;
	private ImageView img_icon3;
	private ImageView img_icon4;
	private ImageView img_icon5;
	private ImageView img_icon6;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_accountinfo);
		initViews();
		setListener();
		setData();

	}

	private void setData() {
		Bundle bundle = getIntent().getExtras();
		// The static BusinesFragment.mPersonInfo wins over the intent extra, which is read only
		// when the static is null. With no bundle and no static value, every field keeps its
		// layout default.
		if ( bundle != null && BusinesFragment.mPersonInfo == null ) {
			personInfo = (PersonInfo) bundle.getSerializable("personInfo");
			if ( personInfo != null ) {
				setTxt();
			}
		}else if (BusinesFragment.mPersonInfo != null) {
			personInfo = BusinesFragment.mPersonInfo;
			setTxt();
		}
	}


	private void setTxt() {
		// 投资目的
		if ( !StringUtils.isNull(personInfo.investTarget) 
				&& StringUtils.isNum(personInfo.investTarget)) {
			// Stored codes are 1-based, so "2" selects purposeInfo[1], "增值". A numeric code
			// outside 1 to the array length would index out of range. An empty or non-numeric code
			// falls back to the first entry.
			tv_invest_purpose.setText(purposeInfo[Integer.parseInt(personInfo.investTarget)-1]);
		}else {
			tv_invest_purpose.setText(purposeInfo[0]);
		}
		
		if ( !StringUtils.isNull(personInfo.investExp)
				&& StringUtils.isNum(personInfo.investExp)) {
			tv_invest_experience.setText(experiences[Integer.parseInt(personInfo.investExp)-1]);
		}else {
			tv_invest_experience.setText(experiences[0]);
		}
		
		// Income and asset fields are stored as the display text itself, so they are copied as-is
		// and keep the layout default when null.
		if ( personInfo.annualIncome != null ) {
			tv_annual_income.setText(personInfo.annualIncome);
		}
		
		if ( personInfo.netAssets != null ) {
			tv_circulating_assets.setText(personInfo.netAssets);
		}
		
		if ( personInfo.totalAssets != null ) {
			tv_total_assets.setText(personInfo.totalAssets);
		}
		
		if ( !StringUtils.isNull(personInfo.risk)
				&& StringUtils.isNum(personInfo.risk)) {
			tv_risk_tolerance.setText(riskTolerances[Integer.parseInt(personInfo.risk) - 1]);
		}else {
			tv_risk_tolerance.setText(riskTolerances[0]);
		}

	}

	private void initViews() {
		initTitle();
		rl_headbackground.setBackgroundColor(Color.parseColor("#7d59c8"));
		tx_title.setText("资产信息");
		btn_left.setText("返回");
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		btn_right.setText("");

		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		ll_invest_purpose = (LinearLayout) findViewById(R.id.ll_invest_purpose);
		tv_invest_purpose = (TextView) findViewById(R.id.tv_invest_purpose);
		ll_invest_experience = (LinearLayout) findViewById(R.id.ll_invest_experience);
		tv_invest_experience = (TextView) findViewById(R.id.tv_invest_experience);
		ll_annual_income = (LinearLayout) findViewById(R.id.ll_annual_income);
		tv_annual_income = (TextView) findViewById(R.id.tv_annual_income);
		ll_circulating_assets = (LinearLayout) findViewById(R.id.ll_circulating_assets);
		tv_circulating_assets = (TextView) findViewById(R.id.tv_circulating_assets);
		ll_total_assets = (LinearLayout) findViewById(R.id.ll_total_assets);
		tv_total_assets = (TextView) findViewById(R.id.tv_total_assets);
		ll_risk_tolerance = (LinearLayout) findViewById(R.id.ll_risk_tolerance);
		iv_tk1 = (ImageView) findViewById(R.id.iv_tk1);
		iv_tk2 = (ImageView) findViewById(R.id.iv_tk2);
		tv_risk_tolerance = (TextView) findViewById(R.id.tv_risk_tolerance);
		img_icon1 = (ImageView) findViewById(R.id.img_icon1);
		img_icon2 = (ImageView) findViewById(R.id.img_icon2);
		img_icon3 = (ImageView) findViewById(R.id.img_icon3);
		img_icon4 = (ImageView) findViewById(R.id.img_icon4);
		img_icon5 = (ImageView) findViewById(R.id.img_icon5);
		img_icon6 = (ImageView) findViewById(R.id.img_icon6);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_invest_purpose:
			// Each tap builds a new popup over the option list; showPop receives the row's icon
			// and the TextView that the chosen item should fill.
			mPopWindow = new StringListPopWindow(this, 200, purposeInfo);
			mPopWindow.setOnPopItemClickListener(mPopClickListener);
			mPopWindow.showPop(img_icon1, tv_invest_purpose);
			break;
		case R.id.ll_invest_experience:
			mPopWindow = new StringListPopWindow(this, 200, experiences);
			mPopWindow.setOnPopItemClickListener(mPopClickListener);
			mPopWindow.showPop(img_icon2, tv_invest_experience);
			break;
		case R.id.ll_annual_income:
			// Annual income, circulating assets and total assets all draw from the same incomes
			// list.
			mPopWindow = new StringListPopWindow(this, 200, incomes);
			mPopWindow.setOnPopItemClickListener(mPopClickListener);
			mPopWindow.showPop(img_icon3, tv_annual_income);
			break;
		case R.id.iv_tk1:
			// The two info icons only open an explanatory dialog; they change no field.
			logDialog = new CustomDialogView(this, "流动净资产", "能够在短期内变现或运用，而不会出现重大损失的资产。", null, false, 1,
					"知道了");
			logDialog.show();
			break;
		case R.id.ll_circulating_assets:
			mPopWindow = new StringListPopWindow(this, 200, incomes);
			mPopWindow.setOnPopItemClickListener(mPopClickListener);
			mPopWindow.showPop(img_icon4, tv_circulating_assets);
			break;
		case R.id.iv_tk2:
			logDialog = new CustomDialogView(this, "净资产总额", "在无重大损失的情况下，快捷的将部分或全部账户资产变现的能力。", null, false, 1,
					"知道了");
			logDialog.show();

			break;
		case R.id.ll_total_assets:
			mPopWindow = new StringListPopWindow(this, 200, incomes);
			mPopWindow.setOnPopItemClickListener(mPopClickListener);
			mPopWindow.showPop(img_icon5, tv_total_assets);
			break;
		case R.id.ll_risk_tolerance:
			mPopWindow = new StringListPopWindow(this, 200, riskTolerances);
			mPopWindow.setOnPopItemClickListener(mPopClickListener);
			mPopWindow.showPop(img_icon6, tv_risk_tolerance);
			break;
		case R.id.btn_ok:
			// Each shown text is mapped back to its array position and sent as position plus one.
			// For example, "稳健型" sits at index 1 and goes out as risk 2. A text not found in the
			// array maps to 0 and is therefore sent as code 1.
			int invest_target = getIndexInArray(tv_invest_purpose.getText().toString(), purposeInfo);
			int experien = getIndexInArray(tv_invest_experience.getText().toString(), experiences);
			int tolerances = getIndexInArray(tv_risk_tolerance.getText().toString(), riskTolerances);

			applyForUsAccount(invest_target+1, experien+1, tolerances+1);
			break;
		default:
			break;
		}
	}

	/**
	 * Scans the whole array and keeps the last matching index. With no match it returns 0, which
	 * cannot be told apart from a match on the first entry.
	 */
	private int getIndexInArray(String str, String[] source) {
		int id = 0;
		for (int i=0; i<source.length; i++) {
			if ( str.equals(source[i]) ) {
				id = i;
			}
		}
		return id;
	}

	private void setListener() {

		btn_ok.setOnClickListener(this);
		ll_invest_purpose.setOnClickListener(this);
		ll_invest_experience.setOnClickListener(this);
		ll_annual_income.setOnClickListener(this);
		ll_circulating_assets.setOnClickListener(this);
		ll_total_assets.setOnClickListener(this);
		ll_risk_tolerance.setOnClickListener(this);
		iv_tk1.setOnClickListener(this);
		iv_tk2.setOnClickListener(this);
		// The listener is created before any tap can build a popup, so every popup receives it. It
		// looks up the view by the id it is given and writes the picked item's text into that
		// view.
		mPopClickListener = new OnPopItemClickListener() {
			@Override
			public void onPopItemClick(int viewId, String item) {
				TextView txtView = (TextView) AccountInfoActivity.this.findViewById(viewId);
				txtView.setText(item);
			}
		};
	}

	private void applyForUsAccount(final int invest_target,final int experien,final int tolerances) {

		WebServiceParams params = new WebServiceParams();
		// disableHtmlEscaping keeps characters such as '<', '>' or '=' literal in the JSON instead
		// of writing them as unicode escapes.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/usstock/live/applyStep4");

		// Every value is a string: the three coded fields as numbers, and the three money fields
		// as the exact shown text, such as "$100,000 - $199,999".
		Map<String, String> map = new HashMap<>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("invest_target", invest_target + "");
		map.put("invest_exp", experien + "");
		map.put("annual_income", tv_annual_income.getText().toString());
		map.put("net_assets", tv_circulating_assets.getText().toString());
		map.put("total_assets", tv_total_assets.getText().toString());
		map.put("risk", tolerances + "");
		
		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {

				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				String msg = jsonObj.getString("msg");

				// Only code "0000" counts as success; any other code shows the server's msg.
				if ("0000".equals(code)) {
					Intent intent = new Intent(AccountInfoActivity.this, AccountSignActivity.class);
					// The same values just sent are written into personInfo, so the signing screen
					// starts from what the server accepted.
					if ( personInfo != null ) {
						personInfo.investTarget = invest_target+"";
						personInfo.investExp = experien+"";
						personInfo.annualIncome = tv_annual_income.getText().toString();
						personInfo.netAssets = tv_circulating_assets.getText().toString();
						personInfo.totalAssets = tv_total_assets.getText().toString();
						personInfo.risk = tolerances+"";
						
						intent.putExtra("personInfo", personInfo);
					}
					startActivity(intent);
				} else {
					Toast.makeText(AccountInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					
				}
			}
		};
		// The request is handed to executWebTask from BaseActivity, and the listener above
		// receives the raw response text.
		executWebTask(new WebServiceTask(this), params);
	}
	
    private boolean isNumeric(String str){ 
    	
    	Pattern pattern = Pattern.compile("[0-9]*"); 
    	return pattern.matcher(str).matches();    
    }

}
