/*
 * Shows five bank rows that each open CashGuide_itemActivity with a page number and title, plus a
 * button that closes the screen.
 */
package peltetix.niuniu.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 汇款指南: one row per bank, each opening its page in CashGuide_itemActivity.
 */
public class CashGuideActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout GongShang;//工商银行
	private RelativeLayout JianShe;//建设银行
	private RelativeLayout Nonghang;//农业银行
	private RelativeLayout China;//中国银行
	private RelativeLayout Guangda;//光大银行
	private Button btn_return3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_moneyguide);
		GongShang = (RelativeLayout) findViewById(R.id.GongShang);
		JianShe = (RelativeLayout) findViewById(R.id.JianShe);
		Nonghang = (RelativeLayout) findViewById(R.id.Nonghang);
		China = (RelativeLayout) findViewById(R.id.China);
		Guangda = (RelativeLayout) findViewById(R.id.Guangda);
		btn_return3 = (Button) findViewById(R.id.btn_return3);
		GongShang.setOnClickListener(this);
		JianShe.setOnClickListener(this);
		Nonghang.setOnClickListener(this);
		China.setOnClickListener(this);
		Guangda.setOnClickListener(this);
		btn_return3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each bank row maps to a fixed number passed as "url_no" together with a title. Clicks
		// from any view id not listed here do nothing.
		switch (v.getId()) {
		case R.id.GongShang:
			openGuide(148, "工商银行汇款指南");
			break;
		case R.id.JianShe:
			openGuide(149, "建设银行汇款指南");
			break;
		case R.id.Nonghang:
			openGuide(150, "农业银行汇款指南");
			break;
		case R.id.China:
			openGuide(152, "中国银行汇款指南");
			break;
		case R.id.Guangda:
			openGuide(153, "光大银行汇款指南");
			break;
		case R.id.btn_return3:
			finish();
			break;
		}
	}

	/**
	 * The extras "url_no" and "titlename" are the only data handed to the detail screen.
	 */
	private void openGuide(int urlNo, String titleName) {
		Intent it = new Intent(this, CashGuide_itemActivity.class);
		it.putExtra("url_no", urlNo);
		it.putExtra("titlename", titleName);
		startActivity(it);
	}
}
