/*
 * Funds menu whose rows open other screens. Most rows start CashGuide_itemActivity with an article
 * number in "url_no" and a header title, and that screen loads the server article with that
 * number. The transfer-in and transfer-out rows open their own activities, the remittance guide
 * opens CashGuideActivity without extras, the phone text opens the dialler, and the back button
 * closes the screen.
 */
package peltetix.niuniu.activity.cash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class FundsManagementActivity extends BaseActivity {
	
	private RelativeLayout InCash;//转入资金
	private RelativeLayout OutCash;//转出资金
	private RelativeLayout DriveWealthSelf;//嘉维相关的自助服务
	private RelativeLayout InjectionAndPolicy;//注资&提款政策
	private RelativeLayout TradeExplain;//交易费用
	private RelativeLayout InCashGuide;//点击打开 转入资金指南
	private RelativeLayout RemittanceGuide;//汇款指南
	private Button btn_return;
	private TextView mianzerule;
	private TextView  tv_telphonea;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_money);
		initViews();
		setListener();
	}
	private void initViews(){
		InCash=(RelativeLayout) findViewById(R.id.InCash);
		OutCash=(RelativeLayout) findViewById(R.id.OutCash);
		
		DriveWealthSelf=(RelativeLayout) findViewById(R.id.DriveWealthSelf);
		InjectionAndPolicy=(RelativeLayout) findViewById(R.id.InjectionAndPolicy);
		TradeExplain=(RelativeLayout) findViewById(R.id.TradeExplain);
		InCashGuide=(RelativeLayout) findViewById(R.id.InCashGuide);
		RemittanceGuide=(RelativeLayout) findViewById(R.id.RemittanceGuide);
		mianzerule=(TextView) findViewById(R.id.mianzerule);
		tv_telphonea=(TextView) findViewById(R.id.tv_telphonea);
		btn_return = (Button) findViewById(R.id.btn_return);
		
	}
	/**
	 * 设置监听事情
	 */
	private void setListener(){
		mianzerule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it= new Intent(FundsManagementActivity.this, CashGuide_itemActivity.class);
				// 159 is neither 160 nor 161, so the guide screen shows this page without its save
				// button.
				it.putExtra("url_no", 159);
				it.putExtra("titlename", "免责协议");
				startActivity(it);
			}
		});
		tv_telphonea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialled number is whatever the text view shows, read at click time.
				String strMobile = tv_telphonea.getText().toString();
            	// Whatever text the view holds is put in the dialler, which needs no permission.
            	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+strMobile));
            	startActivity(intent);
			}
		});
		InCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//InCashActivity
				Intent it= new Intent(FundsManagementActivity.this, InCashActivity.class);
				startActivity(it);
			}
		});
		OutCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//OutCashActivity
				Intent it= new Intent(FundsManagementActivity.this, OutCashActivity.class);
				startActivity(it);
			}
		});
		InjectionAndPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it= new Intent(FundsManagementActivity.this, CashGuide_itemActivity.class);
				// The guide screen turns this into BaseInfo.url + "/article/141"; none of the
				// numbers used here matches its fixed-address cases.
				it.putExtra("url_no", 141);
				it.putExtra("titlename", "嘉维证券注资&提款政策");
				startActivity(it);
			}
		});
		TradeExplain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it= new Intent(FundsManagementActivity.this, CashGuide_itemActivity.class);
				it.putExtra("url_no", 142);
				it.putExtra("titlename", "DriveWealth交易费用及说明");
				startActivity(it);
			}
		});
		InCashGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it= new Intent(FundsManagementActivity.this, CashGuide_itemActivity.class);
				it.putExtra("url_no", 147);
				it.putExtra("titlename", "嘉维证券转入资金指南");
				startActivity(it);
			}
		});
		RemittanceGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Unlike the other guide rows, this one opens a separate list screen and passes no
				// "url_no".
				Intent it= new Intent(FundsManagementActivity.this, CashGuideActivity.class);
				startActivity(it);
			}
		});
		// 返回按钮
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DriveWealthSelf.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it= new Intent(FundsManagementActivity.this, CashGuide_itemActivity.class);
				// Uses the same header title as the transfer-in guide row but loads article 185
				// instead of 147.
				it.putExtra("url_no", 185);
				it.putExtra("titlename", "嘉维证券转入资金指南");
				startActivity(it);
			}
		});
	}
}
