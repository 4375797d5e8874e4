/*
 * Android screen that suggests three random stocks whenever the device is shaken, and lets the
 * user add each one to or remove it from their favourites. onCreate runs initView, setData and
 * setListener in that order, because the sound pool and the views must exist before the sample is
 * loaded and the listeners are attached. Each accepted shake calls mShake, which fills the three
 * stock slots from the server reply, then plays the sound and rolls out the result panel. The
 * favourite icons change at once on click, and addChoice or delFavorSotck then confirm or undo
 * that change when the server answers and store the flag through StockUtil.updateIsfavor.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.StockDetailActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.ShakeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能选股
 */
public class IntelligChooseActivity extends BaseActivity {

	/**
	 * Slots are paired by position: tv_stock1, iv_addstock and stockBean1 form the first slot,
	 * tv_stock2, iv_addstock1 and stockBean2 the second, and tv_stock3, iv_addstock2 and
	 * stockBean3 the third.
	 */
	TextView tv_stock1, tv_stock2, tv_stock3;
	ImageView iv_addstock, iv_addstock1, iv_addstock2;
	/**
	 * Each bean stays null until a shake reply fills its slot, and keeps its old value when a
	 * later reply skips that slot.
	 */
	StockBean stockBean1, stockBean2, stockBean3;
	SoundPool sndPool;
	ShakeListener mShakeListener;
	/**
	 * Time of the last shake that was acted on. It starts at 0, so the first shake always passes
	 * the 3000 ms check.
	 */
	long lastUpdateTime;
	TextView tv_paper_time;
	LinearLayout ll_content,ll_paper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_intelligchoose);
		initView();
		setData();
		setListener();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Opens ChooseLogActivity on top of this screen while the stored value for this key is at
		// most 3. For example, "2" opens it and "4" does not.
		if (Integer.parseInt(PreferencesUtil.getHomePage("IntelligChooseActivity")) <= 3) {
			startActivity(new Intent(this, ChooseLogActivity.class));
		}
	}

	@Override
	protected void onResume() {
		// mShakeListener is created in setListener during onCreate, so it exists here. Shake
		// detection runs only while the screen is in the foreground.
		mShakeListener.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mShakeListener.stop();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the pool loaded in setData, so no sound can be played after this point.
		sndPool.release();
		super.onDestroy();
	}

	private void setListener() {
		mShakeListener = new ShakeListener(this);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					public void onShake() {
						long currentUpdateTime = System.currentTimeMillis();
						// Shakes less than 3000 ms after the last accepted one are ignored, and
						// lastUpdateTime changes only when a shake is accepted. For example, after
						// a shake accepted at 10000 ms, a shake at 12500 ms is ignored and one at
						// 13000 ms is handled.
						if (currentUpdateTime - lastUpdateTime >= 3000) {
							lastUpdateTime = currentUpdateTime;
							Toast.makeText(getApplicationContext(),
									"摇一摇，开始为您推荐股票，稍等",
									Toast.LENGTH_SHORT).show();
							mShake();
						}
					}
				});
		// Opens the detail screen with whichever bean the latest shake reply placed in this slot.
		tv_stock1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntelligChooseActivity.this,
						StockDetailActivity.class);
				intent.putExtra("stock", stockBean1);
				startActivity(intent);
			}
		});
		tv_stock2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntelligChooseActivity.this,
						StockDetailActivity.class);
				intent.putExtra("stock", stockBean2);
				startActivity(intent);
			}
		});
		tv_stock3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntelligChooseActivity.this,
						StockDetailActivity.class);
				intent.putExtra("stock", stockBean3);
				startActivity(intent);

			}
		});
		// isfavor "1" means the stock is already a favourite, so a click removes it; any other
		// value adds it. Either way, a logged-out user is sent to LoginActivity and nothing
		// changes.
		iv_addstock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockBean1 == null)
					return;
				String isfavor = stockBean1.isfavor;
				final ImageView img = (ImageView) v;
				if (isfavor.equals("1")) {
					if (!BaseInfo.isLogin) {
						Intent intent = new Intent(
								IntelligChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						return;
					}
					// The icon changes before the server answers. The callback sets it again on
					// success and restores it on failure.
					img.setImageResource(R.drawable.ico_add);
					delFavorSotck(v, stockBean1);
				} else {
					if (!BaseInfo.isLogin) {
						Intent intent = new Intent(
								IntelligChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						return;
					}
					img.setImageResource(R.drawable.ico_check);
					addChoice(v, stockBean1);
				}

			}
		});
		// Second slot, using the same flow as iv_addstock but bound to stockBean2.
		iv_addstock1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockBean2 == null)
					return;
				String isfavor = stockBean2.isfavor;
				final ImageView img = (ImageView) v;
				if (isfavor.equals("1")) {
					if (!BaseInfo.isLogin) {
						Intent intent = new Intent(
								IntelligChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						return;
					}
					img.setImageResource(R.drawable.ico_add);
					delFavorSotck(v, stockBean2);
				} else {
					if (!BaseInfo.isLogin) {
						Intent intent = new Intent(
								IntelligChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						return;
					}
					img.setImageResource(R.drawable.ico_check);
					addChoice(v, stockBean2);
				}
			}
		});
		// Third slot, bound to stockBean3.
		iv_addstock2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockBean3 == null)
					return;
				String isfavor = stockBean3.isfavor;
				final ImageView img = (ImageView) v;
				if (isfavor.equals("1")) {
					if (!BaseInfo.isLogin) {
						Intent intent = new Intent(
								IntelligChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						return;
					}
					img.setImageResource(R.drawable.ico_add);
					delFavorSotck(v, stockBean3);
				} else {
					if (!BaseInfo.isLogin) {
						Intent intent = new Intent(
								IntelligChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						return;
					}
					img.setImageResource(R.drawable.ico_check);
					addChoice(v, stockBean3);
				}
			}
		});
	}

	private void setData() {
		// mShake plays sound ID 1, which matches this sample as the only one loaded into the pool.
		sndPool.load(this, R.raw.shake_sound, 1);

	}

	private void initView() {
		initTitle();
		tx_title.setText("摇一摇");
		btn_left.setText("发现");
		btn_right.setText("");
		// setCompoundDrawables draws nothing useful unless the drawable's bounds are set first, so
		// they are set to its minimum size here.
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		tv_paper_time=(TextView) findViewById(R.id.tv_paper_time);
		// The pool allows up to 10 sounds playing at once on the system audio stream.
		sndPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		ll_content=(LinearLayout) findViewById(R.id.ll_content);
		ll_paper=(LinearLayout) findViewById(R.id.ll_paper);
		tv_stock1 = (TextView) findViewById(R.id.tv_stock1);
		tv_stock2 = (TextView) findViewById(R.id.tv_stock2);
		tv_stock3 = (TextView) findViewById(R.id.tv_stock3);
		iv_addstock = (ImageView) findViewById(R.id.iv_addstock);
		iv_addstock1 = (ImageView) findViewById(R.id.iv_addstock1);
		iv_addstock2 = (ImageView) findViewById(R.id.iv_addstock2);
	}

	private void mShake() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		// The random endpoint takes no parameters, so the body is the empty map serialised as
		// "{}".
		params.setUrl("/rest/stockpool/random");
		Map<String, String> map = new HashMap<String, String>();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				
				try {
					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// "0000" is the success code. Any other code only shows the server's msg and
					// leaves the slots and the panel unchanged.
					if (code.equals("0000")) {
						JSONArray jsonArr = object.getJSONArray("data");
						// The reply's data array is read at indexes 0, 1 and 2. A slot is updated
						// only when its entry has both a non-empty name and symbol. The text is
						// set before the local lookup, so if the lookup finds nothing, the text
						// shows the new stock while the bean and icon keep the previous one.
						JSONObject jsonObject = jsonArr.getJSONObject(0);
						if(!StringUtils.isNull(jsonObject.getString("name"))&&!StringUtils.isNull(jsonObject.getString("symbol"))){
							tv_stock1.setText(jsonObject.getString("name") + "\n"
										+ jsonObject.getString("symbol"));
							// The symbol is resolved to a local StockBean, and the first match
							// supplies isfavor for the icon.
							List<StockBean> list = StockUtil.getStockBySearch(jsonObject.getString("symbol"));
							if (list.size() > 0) {
								stockBean1 = list.get(0);
								if (stockBean1.isfavor.equals("1"))
									iv_addstock.setImageResource(R.drawable.ico_check);
								else
									iv_addstock.setImageResource(R.drawable.ico_add);
							} else {
								Toast.makeText(
										IntelligChooseActivity.this,
										"您的网络发生异常，请检查您的网络，谢谢", 1)
										.show();
							}
						}
						
						// Second entry, filling tv_stock2, stockBean2 and iv_addstock1 by the same
						// rules.
						jsonObject = jsonArr.getJSONObject(1);
						if(!StringUtils.isNull(jsonObject.getString("name"))&&!StringUtils.isNull(jsonObject.getString("symbol"))){
							tv_stock2.setText(jsonObject.getString("name") + "\n"
										+ jsonObject.getString("symbol"));
							List<StockBean> list = StockUtil.getStockBySearch(jsonObject.getString("symbol"));
							if (list.size() > 0) {
								stockBean2 = list.get(0);
								if (stockBean2.isfavor.equals("1"))
									iv_addstock1.setImageResource(R.drawable.ico_check);
								else
									iv_addstock1.setImageResource(R.drawable.ico_add);
							} else {
								Toast.makeText(
										IntelligChooseActivity.this,
										"您的网络发生异常，请检查您的网络，谢谢", 1)
										.show();
							}
							
						}
						// Third entry, filling tv_stock3, stockBean3 and iv_addstock2.
						jsonObject = jsonArr.getJSONObject(2);
						if(!StringUtils.isNull(jsonObject.getString("name"))&&!StringUtils.isNull(jsonObject.getString("symbol"))){
							tv_stock3.setText(jsonObject.getString("name") + "\n"
										+ jsonObject.getString("symbol"));

							List<StockBean> list = StockUtil.getStockBySearch(jsonObject.getString("symbol"));
							if (list.size() > 0) {
								stockBean3 = list.get(0);
								if (stockBean3.isfavor.equals("1"))
									iv_addstock2.setImageResource(R.drawable.ico_check);
								else
									iv_addstock2.setImageResource(R.drawable.ico_add);
							} else {
								Toast.makeText(
										IntelligChooseActivity.this,
										"您的网络发生异常，请检查您的网络，谢谢", 1)
										.show();
							}
							
						}
						// Runs only after a successful reply. The sound plays at full volume on
						// both channels, with priority 3, no loop and normal rate. The background
						// wait of 500 ms lets the sound start before the content panel becomes
						// visible and the paper roll animation begins.
						new AsyncTask<Void, Integer, Integer>() {

							@Override
							protected void onPreExecute() {
								sndPool.play(1, 1, 1, 3, 0, 1);
								super.onPreExecute();
							}

							@Override
							protected Integer doInBackground(Void... params) {
								
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Integer result) {
								ll_content.setVisibility(View.VISIBLE);
								Animation myAnimation = AnimationUtils.loadAnimation(IntelligChooseActivity.this,R.anim.set_paper_roll);
								ll_paper.startAnimation(myAnimation);
								super.onPostExecute(result);
							}

						}.execute();

					} else {
						Toast.makeText(IntelligChooseActivity.this, msg, 0)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	/**
	 * 添加自选股
	 * 
	 * @param v
	 * @param item
	 */
	protected void addChoice(final View v, final StockBean item) {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/customer/stock/add");
		Map<String, String> map = new HashMap<String, String>();
		// The request identifies the stock by code and market and also sends its name and trade
		// type for the customer's list.
		map.put("customer_no", BaseInfo.customer_no);
		map.put("stock_code", item.stockcode);
		map.put("stock_name", item.stockname);
		map.put("stock_type", item.tradetype);
		map.put("trade_market", item.getMarket());
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					// On success the icon is set to checked again, and the favourite flag is set
					// to "1" in memory and stored by _id. On any other code the icon goes back to
					// the add state without a message.
					if (code.equals("0000")) {
						((ImageView) v).setImageResource(R.drawable.ico_check);
						item.isfavor = "1";
						StockUtil.updateIsfavor(item._id, item.isfavor);

					} else {
						((ImageView) v).setImageResource(R.drawable.ico_add);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this, false), params);
	}

	/**
	 * Removes item from the customer's favourites. On success it resets the icon and favourite
	 * flag, otherwise it restores the icon and shows the server's msg.
	 */
	private void delFavorSotck(final View v, final StockBean item) {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/stock/delete");
		Map<String, String> map = new HashMap<String, String>();
		// Deletion needs only the customer number, stock code and market.
		map.put("customer_no", BaseInfo.customer_no);
		map.put("stock_code", item.stockcode);
		map.put("trade_market", item.getMarket());
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					// On success the flag becomes "0" in memory and in storage. On failure the
					// checked icon is restored and the server's msg is shown, so the icon matches
					// the unchanged server state.
					if (code.equals("0000")) {
						((ImageView) v).setImageResource(R.drawable.ico_add);
						item.isfavor = "0";
						StockUtil.updateIsfavor(item._id, item.isfavor);
					} else {
						((ImageView) v).setImageResource(R.drawable.ico_check);
						Toast.makeText(IntelligChooseActivity.this,
								object.getString("msg"), 200).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
}
