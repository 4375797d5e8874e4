/*
 * First step of adding a bank card: the Next button carries the card number and opening bank typed
 * here into MyBankAddsecActivity, which sends them to the server.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class MyBankAddActivity extends BaseActivity
{
	Button btn_next ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybank_add1);
		initView();
		setData();
		setListener();
	}

	private void setListener()
	{
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MyBankAddActivity.this, MyBankAddsecActivity.class);
				// The fields are read at click time and sent as plain strings under card_no and
				// openbank, so empty fields reach the next step as empty strings. The next step
				// reads them by these same keys.
				intent.putExtra("card_no", ((EditText) findViewById(R.id.et_card_no)).getText().toString());
				intent.putExtra("openbank", ((EditText) findViewById(R.id.et_openbank)).getText().toString());
				startActivity(intent);
			}
		});
		
	}

	private void setData()
	{
		
	}

	private void initView()
	{
		initTitle();

		tx_title.setText("添加银行卡");
		btn_left.setText("银行卡");
		btn_right.setText("");

	    Drawable left = getResources().getDrawable(R.drawable.iv_back);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		btn_left.setCompoundDrawables(left, null, null, null);

		btn_next = (Button) findViewById(R.id.btn_next);
	}

	

}
