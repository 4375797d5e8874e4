/*
 * Second step of adding a bank card. The confirm button sends the card number and opening bank
 * received as Intent extras, together with the app signature and customer number, to the bind
 * endpoint, and shows the server's answer in a dialog. The screen keeps no state of its own; all
 * inputs come from the launching Intent and BaseInfo.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankAddsecActivity extends BaseActivity  implements View.OnClickListener
{

	private Button bn_confirmation_opening;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybank_add2);
		initView();
		setData();
		setListener();
	}

	private void setListener()
	{
		bn_confirmation_opening.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// Dispatches by view id. Only the confirm button is registered; any other id falls through
		// with no action.
		switch (v.getId())
		{
		case R.id.bn_confirmation_opening:
			setBind();
			break;

		default:
			break;
		}
		
	}

	
	
	
	public void setBind()
	{
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/bank/setBind");
		Map<String, String> map = new HashMap<>();
		map.put("app_sign", BaseInfo.app_sign);
		map.put("customer_no", BaseInfo.customer_no);
		// The extras are read when the request is built, using the keys that MyBankAddActivity
		// puts them under.
		map.put("card_no", getIntent().getStringExtra("card_no"));
		map.put("openbank", getIntent().getStringExtra("openbank"));// 开户行
		
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener()
		{
			
			@Override
			public void onGetResult(String result)
			{
				try {
					// Bad JSON or a missing code or msg key throws JSONException, so no dialog
					// appears at all.
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					String msg = json.getString("msg");
					// On "0000" the dialog shows the data field as text; any other code shows msg
					// instead. Both dialogs use the same title and other arguments.
					if(code.equals("0000")){
						
						new CustomDialogView(MyBankAddsecActivity.this, "提示", json.getString("data"), null, false, 1).show();
						
					}else{
						new CustomDialogView(MyBankAddsecActivity.this, "提示", msg, null, false, 1).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		new WebServiceTask(this).execute(params);
		
	}

	private void setData()
	{
		
	}

	private void initView()
	{
		
		initTitle();

		tx_title.setText("添加银行卡");
		btn_left.setText("上一步");
		btn_right.setText("");

	    Drawable left = getResources().getDrawable(R.drawable.iv_back);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		btn_left.setCompoundDrawables(left, null, null, null);
		
		bn_confirmation_opening = (Button) findViewById(R.id.bn_confirmation_opening);
	}

	
}
