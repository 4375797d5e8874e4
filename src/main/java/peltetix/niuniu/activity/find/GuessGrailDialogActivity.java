/*
 * Bet entry screen: it loads the user's available balance, lets the user choose an amount on a
 * seek bar held between 3 and 97, and sends the bet with the direction taken from the intent extra
 * "flag". onCreate looks up the views, starts the balance query, then wires the listeners. The
 * query callback stores the balance in avail_blc, and the seek bar listener subtracts the chosen
 * amount from it for display only. Betting posts the bet and closes the screen once any reply has
 * been handled.
 */
package peltetix.niuniu.activity.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.MySeekBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A股猜大盘窗口
 * 
 */
public class GuessGrailDialogActivity extends BaseActivity {
	private TextView tv_niubi;
	private MySeekBar mSeekBar;
	private Button btn_sure;
	private Button btn_cancel;
	/**
	 * Balance as text from the server; null until the query succeeds, and the seek bar preview is
	 * skipped while it is null.
	 */
	private String avail_blc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_find_guessgrail);
		initView();
		findNowCattleCurrency();
		setListener();
	}

	private void findNowCattleCurrency() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/vgold/query");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000")) {
						JSONObject jsonObject = object
								.getJSONObject("data");
						avail_blc = jsonObject.getString("avail_blc");
						setDate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}

	/**
	 * Shows the balance as received, before any amount is subtracted.
	 */
	protected void setDate() {
		tv_niubi.setText("可用牛币：" + avail_blc);
	}

	private void setListener() {
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 下注数量限制在3到97之间
				if (progress < 3) {
					// setProgress calls this listener again with the clamped value, which then
					// goes through the else branch and updates the labels.
					mSeekBar.setProgress(3);
				} else if (progress > 97) {
					mSeekBar.setProgress(97);
				} else {
					if (avail_blc != null) {
						// Preview only, nothing is sent: balance "100" with progress 10 shows
						// "可用牛币：90.0" because a float is concatenated.
						float balance = Float.parseFloat(avail_blc);
						tv_niubi.setText("可用牛币：" + (balance - progress));
					}
					mSeekBar.setSeekBarText("" + progress);
				}
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Betting();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void Betting() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/bet/record/bet");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("app_sign", BaseInfo.app_sign);
		// "up" sends bet_content "1" and "down" sends "0"; any other flag value leaves bet_content
		// out of the request.
		if (getIntent().getStringExtra("flag").equals("up")) {
			map.put("bet_content", "1");
		} else if (getIntent().getStringExtra("flag").equals("down")) {
			map.put("bet_content", "0");
		}
		// The amount is the seek bar's current position.
		map.put("bet_amount", String.valueOf(mSeekBar.getProgress()));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// Both branches show the server's msg text to the user.
					if (code.equals("0000")) {
						Toast.makeText(GuessGrailDialogActivity.this, msg,
								200).show();
					} else {
						Toast.makeText(GuessGrailDialogActivity.this, msg,
								200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The screen closes after any reply, even one that fails to parse as JSON.
					finish();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}

	/**
	 * Must run before setListener and before the balance reply is handled, since both use these
	 * views.
	 */
	private void initView() {
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_niubi = (TextView) findViewById(R.id.tv_niubi);
		mSeekBar = (MySeekBar) findViewById(R.id.seekBar);
	}
}
