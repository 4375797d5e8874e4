/*
 * Strengths information screen. Both clicks go through one onClick that switches on the view id:
 * the strenth5 row opens CashGuide_itemActivity with url_no 192 and a title, and btn_returns
 * closes the screen.
 */
package peltetix.niuniu.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class USStock_strenthActivity extends BaseActivity implements View.OnClickListener {
	private TextView strenth1,strenth2,strenth3,strenth4;
	private RelativeLayout strenth5;
	private Button btn_returns;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_strengths);
		init();
		setListener();
	}
	/**
	 * The activity itself is the listener for both views, so each id that needs handling must have
	 * a case in onClick.
	 */
	private void setListener() {
		strenth5.setOnClickListener(this);
		btn_returns.setOnClickListener(this);
	}
	private void init() {
		strenth5 = (RelativeLayout) findViewById(R.id.strenth5);
		btn_returns = (Button)findViewById(R.id.btn_returns);
	}
		
		@Override
		public void onClick(View v) {
			// The intent is built on every click but started only in the strenth5 branch, and any
			// other id falls through to default with no effect.
			Intent intent = new Intent(this, CashGuide_itemActivity.class);
			switch (v.getId()) {
			case R.id.strenth5:
				intent.putExtra("url_no", 192);
				intent.putExtra("titlename", "美股相关问题");
				startActivity(intent);
				break;
				
			case R.id.btn_returns:
				finish();
				break;
				
				
			default:
				break;
			}
			
		}
	
	
}
