/*
 * Shows a countdown to the next betting round, an intraday trend chart for stock code "000001" and
 * the user's bet records, and opens GuessGrailDialogActivity with the extra "flag" set to "up" or
 * "down" so the user can bet. onCreate builds the views, wires the two buttons, prepares two
 * socket requests and asks the server for the next bet time; onResume reloads the bet records into
 * the beans list that the adapter displays. The trend reply stores tick data in list and starts
 * refreshTask, which re-sends the real-time request every 5 seconds; each real-time reply redraws
 * trendView using that tick list. A background thread counts time down once per second and
 * messages handler, which renders it as HH:MM:SS. onDestroy sets destroyed and removes refreshTask
 * so both loops stop.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.DownRecordAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.DownRecordBean;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.RealTimeReqPackage;
import peltetix.niuniu.net.socket.RealTimeRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.net.socket.TrendReqPackage;
import peltetix.niuniu.net.socket.TrendRespPackage;
import peltetix.niuniu.view.ListViewInScrollView;
import peltetix.niuniu.view.stock.TrendView4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A股猜大盘
 */
public class GuessGrailActivity extends BaseActivity {

	/**
	 * List backing the adapter; it is only assigned in initView and afterwards only cleared and
	 * refilled, so the adapter keeps seeing the same instance.
	 */
	private List<DownRecordBean> beans;
	private ScrollView sv;
	private TextView tv_up;
	private TextView tv_down;
	private TextView tv_hour;
	private TextView tv_minute;
	private TextView tv_second;
	private TextView tv_begain_time;// 开始时间
	/**
	 * Seconds left until the next bet time; set by the getNextBetTime callback, decremented by the
	 * countdown thread and read by handler.
	 */
	private long time = 0;
	TrendView4 trendView;
	/**
	 * Real-time quote request; it is run only from refreshTask.
	 */
	private CSocket rSocket;
	/**
	 * Trend (tick) request; it is run once from initSocket.
	 */
	private CSocket cSocket;
	Handler mHandler = new Handler();
	private RealTime realTime;
	/**
	 * Tick data from the trend reply, passed to trendView with every real-time reply; null until
	 * the trend reply arrives.
	 */
	private List<StockIndicator> list;
	/**
	 * Set in onDestroy; the countdown thread and the trend callback check it before posting more
	 * UI work.
	 */
	boolean destroyed;
	private ListViewInScrollView lv_down_record;
	private DownRecordAdapter adapter;
	private DownRecordBean bean;
	Runnable refreshTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_guessgrail);
		// initView must run first because setListener and the socket callbacks use the views it
		// looks up.
		initView();
		setListener();
		initSocket();
		getNextBetTime();
	}

	/**
	 * 获取下期竞猜时间
	 */
	private void getNextBetTime() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/bet/record/getNextBetTime");
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("app_sign", BaseInfo.app_sign);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					Log.i("myTag", "" + result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// "0000" is the success code; any other code shows "还未" in place of the start
					// time.
					if (code.equals("0000")) {
						JSONObject jsonObject = object
								.getJSONObject("data");
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");// 设置日期格式
						try {
							// The server sends nextBetTime as yyyyMMddHHmmss; it is reformatted so
							// that substring(11, 16) takes the HH:mm part, e.g. "... 09:30:00"
							// shows "09:30".
							calendar.setTime(new SimpleDateFormat(
									"yyyyMMddHHmmss").parse(jsonObject
									.getString("nextBetTime")));
							String end_time = df.format(calendar.getTime());
							tv_begain_time.setText(end_time.substring(11, 16));
							// Now is formatted and parsed again with the same pattern so both
							// dates are cut to whole seconds before they are subtracted.
							String start_time = df.format(new Date());// 获取当前时间
							Date begin = df.parse(start_time);
							Date end = df.parse(end_time);
							// The difference in milliseconds is divided by 1000 with truncation,
							// e.g. 90000 + 1 ms gives 90 s. If the bet time has already passed,
							// time is 0 or negative, the loop below never runs and the labels keep
							// their layout text.
							long between = (end.getTime() - begin.getTime() + 1);// 直接做差
							time = between / 1000;
							new Thread(new Runnable() {
								public void run() {
									// time is decremented before sleeping, so the first message,
									// sent after one second, already shows one second less than
									// the computed gap.
									while (time > 0) {
										time--;
										try {
											Thread.sleep(1000);
											if (destroyed) {
												break;
											} else {
												// The message carries no data; handler reads the
												// shared time field and redraws the three labels.
												handler.sendEmptyMessage(0);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();

						} catch (ParseException e) {
							e.printStackTrace();
						}

					} else {
						tv_begain_time.setText("还未");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}

	/**
	 * 获取我的下注记录
	 */
	private void getDownRecord() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/bet/record/query");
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
						JSONArray jsonArray = object
								.getJSONArray("data");
						// An empty array leaves beans as it is; onResume has already cleared it.
						if (jsonArray.length() > 0) {

							beans.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								DownRecordBean bean = new DownRecordBean();
								JSONObject temp = (JSONObject) jsonArray.get(i);
								bean.date = temp.getString("bet_time");
								bean.state = temp.getString("bet_content");
								bean.amount = temp.getString("bet_amount");
								bean.bet_result = temp.getString("bet_result");
								// This appends to beans. The list is cleared before the loop,
								// so records are not duplicated.
								beans.add(bean);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		new WebServiceTask(this).execute(params);
	}

	private void initView() {
		beans = new ArrayList<DownRecordBean>();
		// initTitle sets up the inherited title bar widgets tx_title, btn_left and btn_right, so
		// it must run before they are used.
		initTitle();
		tx_title.setText("A股猜大盘");
		btn_left.setText("发现");
		btn_right.setText("");
		Drawable left_drawable = getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		left_drawable.setBounds(0, 0,
				left_drawable.getMinimumWidth(),
				left_drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(left_drawable, null, null, null);
		tv_begain_time = (TextView) findViewById(R.id.tv_begain_time);
		tv_up = (TextView) findViewById(R.id.tv_up);
		tv_down = (TextView) findViewById(R.id.tv_down);
		trendView = (TrendView4) findViewById(R.id.trendView);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		tv_second = (TextView) findViewById(R.id.tv_second);
		sv = (ScrollView) findViewById(R.id.sv);
		lv_down_record = (ListViewInScrollView) findViewById(R.id.lv_down_record);
		lv_down_record.setFocusable(false);
		// The adapter holds beans itself, so later changes to that list only need
		// notifyDataSetChanged.
		adapter = new DownRecordAdapter(this, beans);
		lv_down_record.setAdapter(adapter);

	}

	public void initSocket() {
		byte[] sendData = RealTimeReqPackage.getRealTimeRequest("000001",
				(short) 1);
		rSocket = new CSocket(sendData, new SocketResponseHandler() {
			public void onSuccess(byte[] result) {
				super.onSuccess(result);
				try {
					// Parses the quote, sets the chart's reference price to realTime.close, hands
					// over the current tick list and repaints; any exception is printed and the
					// chart is left as it was.
					realTime = RealTimeRespPackage.doResponse(result);
					trendView.initStockInfo(1, 1, realTime.close);
					trendView.setTickData(list, realTime);
					trendView.paint();
					trendView.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(GuessGrailActivity.this, "请求失败，请检查网络！",
						Toast.LENGTH_SHORT).show();

			}
		});
		byte[] tickData = TrendReqPackage.doRequest("000001",
				(short) 1);
		cSocket = new CSocket(tickData, new SocketResponseHandler() {

			@Override
			public void onSuccess(byte[] result) {
				super.onSuccess(result);
				// The trend reply arrives first; posting refreshTask here means real-time polling
				// begins only once tick data exists.
				list = TrendRespPackage.doResponse(result);
				if (!destroyed) {
					mHandler.post(refreshTask);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

		});
		mApp.getThreadPool().execute(cSocket);
		// 每5秒刷新一次实时行情
		refreshTask = new Runnable() {
			public void run() {
				mApp.getThreadPool().execute(rSocket);

				// The task re-posts itself, so it repeats every 5 seconds until onDestroy removes
				// it.
				mHandler.postDelayed(refreshTask, 5000);
			}
		};

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (mHandler != null) {
			mHandler.removeCallbacks(refreshTask);
		}
	};
	/**
	 * Splits the remaining seconds into hours, minutes and seconds: time = 3725 gives d = 62, s =
	 * 5, then h = 1, d = 2, shown as "01", "02", "05"; a value below 10 gets a leading "0".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int h = 0;
			int d = 0;
			int s = Long.valueOf(time).intValue();
			if (s >= 60) {
				d = s / 60;
				s = s % 60;
			}
			if (d >= 60) {
				h = d / 60;
				d = d % 60;
			}
			if (h / 10 < 1) {
				tv_hour.setText("0" + String.valueOf(h));
			} else {
				tv_hour.setText(String.valueOf(h));
			}
			if (d / 10 < 1) {
				tv_minute.setText("0" + String.valueOf(d));
			} else {
				tv_minute.setText(String.valueOf(d));
			}
			if (s / 10 < 1) {
				tv_second.setText("0" + String.valueOf(s));
			} else {
				tv_second.setText(String.valueOf(s));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and again after the bet dialog closes, so a new bet shows up; the
		// list appears empty until the query returns.
		beans.clear();
		getDownRecord();
		adapter.notifyDataSetChanged();
	}

	private void setListener() {
		// The "flag" extra decides the bet direction that GuessGrailDialogActivity sends.
		tv_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuessGrailActivity.this,
						GuessGrailDialogActivity.class).putExtra("flag", "up"));
			}
		});
		tv_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuessGrailActivity.this,
						GuessGrailDialogActivity.class).putExtra("flag",
						"down"));
			}
		});
	}
}
