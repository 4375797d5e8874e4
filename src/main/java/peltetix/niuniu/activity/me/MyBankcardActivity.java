package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.MyBankcardAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.bean.MyBankcardBean;

import java.util.List;

/**
 * Bank card list screen. The right title button opens the add flow at MyBankAddActivity.
 */
public class MyBankcardActivity extends BaseActivity {
	
	private ListView  lv_bankinfor;
	private MyBankcardAdapter adapter;
	private List<MyBankcardBean> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bankcard);
		initView();
		setListener();
		bankCard();
	}

	private void bankCard() {
		
		
	}

	private void setListener() {
		
		// The right title button acts as the add entry; initView sets its label.
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBankcardActivity.this, MyBankAddActivity.class);
				startActivity(intent);
			}
		});
		
	}

	private void initView() {
		initTitle();

		tx_title.setText("银行卡");
		btn_left.setText("我    ");
		btn_right.setText("    添加");
		 lv_bankinfor = (ListView) findViewById(R.id.lv_bankinfor);
		 Drawable left = getResources().getDrawable(R.drawable.iv_back);
	     left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
	     btn_left.setCompoundDrawables(left, null, null, null);
		
	}

}
