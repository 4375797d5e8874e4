/*
 * Shows a prize grid and a balance text. The balance comes from the "niubi" string extra of the
 * launching Intent, and the grid's cells come entirely from NiubiPrizeAdpter, which is built with
 * only this activity as context.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.NiubiPrizeAdpter;
import peltetix.niuniu.base.BaseActivity;

public class LotteryNIubiActivity extends BaseActivity
{

	GridView gv_prize;
	NiubiPrizeAdpter mNiubiPrizeAdpter;

	private TextView tv_money;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_niubilottery);
		initView();
		setData();
		setListener();
	}

	private void initView()
	{
		initTitle();

		tx_title.setText("好运哦");
		btn_left.setText("返回");
		btn_right.setText("");
		

		 tv_money = (TextView) findViewById(R.id.tv_money);
        // getExtras() is read at once, so this screen must be started with an Intent that carries
        // extras; the value is shown as given, with no formatting.
        String niu =  getIntent().getExtras().getString("niubi");
		 tv_money.setText(niu);
        Drawable left = getResources().getDrawable(R.drawable.iv_back);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        btn_left.setCompoundDrawables(left, null, null, null);

		gv_prize = (GridView) findViewById(R.id.gv_prize);

		mNiubiPrizeAdpter = new NiubiPrizeAdpter(this);
		gv_prize.setAdapter(mNiubiPrizeAdpter);
	}

	private void setData()
	{
	}

	private void setListener()
	{
	}


}
