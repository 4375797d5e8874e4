/*
 * Shows the account-opening entry screen with the customer number and sends the user onward: the
 * next button opens ApplyUsAccountActivity, and two text links open CashGuide_itemActivity with a
 * page number and a title. onCreate finds the views first, then attaches listeners, then fills in
 * data, because both later steps use the view fields.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.cash.CashGuide_itemActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;

public class AccountApplyActivity extends BaseActivity {

	TextView tv_telephone;
	Button btn_next;
	TextView tv_agreement;
	TextView  tv_gongkaishengming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountapply);
		initViews();
		setListener();
		setData();
	}

	private void setData() {
		// String concatenation turns a null customer_no into the text "null" instead of throwing.
		tv_telephone.setText(BaseInfo.customer_no + "");
	}


	private void setListener() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountApplyActivity.this, ApplyUsAccountActivity.class);
				
				// A "stauts" extra of -1 opens the next screen with no extras. Any other value,
				// including the default 0 when the extra is absent, forwards personInfo if there
				// is one and sets isbfcome to true.
				if ( (getIntent().getIntExtra("stauts", 0)) == -1 ) {
					startActivity(intent);
				}else{
					if (getIntent().getSerializableExtra("personInfo")!= null) {
						intent.putExtra("personInfo", getIntent().getSerializableExtra("personInfo"));
					}
					intent.putExtra("isbfcome", true);
					startActivity(intent);
				}
			}
		});
		
		tv_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both links open the same screen and differ only in their url_no and titlename
				// extras.
				Intent intent = new Intent(AccountApplyActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 139);
				intent.putExtra("titlename", "账户协议");
				startActivity(intent);
			}
		});
		
		tv_gongkaishengming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountApplyActivity.this, CashGuide_itemActivity.class);
				intent.putExtra("url_no", 140);
				intent.putExtra("titlename", "公开声明");
				startActivity(intent);
			}
		});
		
	}

	private void initViews() {
		initTitle();
		rl_headbackground.setBackgroundColor(Color.parseColor("#7d59c8"));
		tx_title.setText("实盘开户");
		btn_left.setText("返回");
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back_white);
		  // setCompoundDrawables draws the drawable using its own bounds, so the bounds are set to
		  // its minimum size first; otherwise the back icon would not appear.
		  drawable.setBounds(0, 0, drawable.getMinimumWidth() , drawable.getMinimumHeight());      
		  btn_left.setCompoundDrawables(drawable, null, null, null);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_gongkaishengming = (TextView) findViewById(R.id.tv_gongkaishengming);
	}

}
