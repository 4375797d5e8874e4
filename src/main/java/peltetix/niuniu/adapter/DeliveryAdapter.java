/*
 * Lists monthly delivery summaries (year, month, trade count) from the server and lets one row at
 * a time expand into a sliding panel of that month's trades. A tap marks the row's entry in
 * flagDetailList as 1 and rebinds the list. getView then sees the 1 and calls getDeliveryDet,
 * which loads stockDelList, puts bottomMark at a negative start offset and starts the worker
 * thread. The thread raises bottomMark in steps and posts each value to a Handler on the UI
 * thread, which moves the panel and, on its first message, shows the panel and marks the row 2
 * (open). stockDelList, detailAdapter and the animation counters belong to the adapter, not to a
 * row, so only one panel can be in progress.
 */
package peltetix.niuniu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAdapter extends BaseAdapter {

	Context conText;

	public DeliveryAdapter(Context contxt) {
		conText = contxt;
	}

	/**
	 * Adapter of the open panel. It is created when the Handler first shows a panel, and getView
	 * reuses it to restore a row that is already open.
	 */
	SonAdapter detailAdapter;

	/**
	 * 用来记录当前item中下拉框打开与关闭的列表
	 */
	ArrayList<Integer> flagDetailList = new ArrayList<Integer>();
	/**
	 * One map per month with keys year, month and num; getDeliveryInfo replaces the whole list.
	 */
	public  ArrayList<HashMap> stockList = new ArrayList<HashMap>();
	/**
	 * Trades of the month being opened, with keys tradedate, name, tradep, tradevol and direct. It
	 * is shared by every row.
	 */
	public  ArrayList<HashMap> stockDelList = new ArrayList<HashMap>();

	/**
	 * hideHeaderHeight is the margin where the slide stops, and bottomMark is the current margin,
	 * which starts negative. clickTime counts started worker threads, and openFlag becomes each
	 * Message.what. These are volatile because the worker writes them and the UI thread reads
	 * them.
	 */
	volatile int hideHeaderHeight = 0;
	volatile int bottomMark = 0;
	volatile int clickTime = 0;
	volatile int openFlag = 1;

	/**
	 * True from a tap until the panel first appears. Once it is false, getView redraws state-2
	 * rows as open.
	 */
	boolean btnOpen = true;

	HashMap<String, String> stockItem;
	HashMap<String, String> stockDelItem;

	/**
	 * Rebuilt on every getView call and started only by getDeliveryDet.
	 */
	Thread threadOpen;

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommonViewHolder holder = CommonViewHolder.get(conText,
				convertView, R.layout.item_my_delivery, parent, position);

		TextView tv_numbill = (TextView) holder.getViewID(R.id.tv_numbill);
		TextView tv_month = (TextView) holder.getViewID(R.id.tv_month);
		TextView tv_year = (TextView) holder.getViewID(R.id.tv_year);

		final ImageView iv_adddetail = (ImageView) holder.getViewID(R.id.iv_adddetail);
		final LinearLayout ll_delivery_detail = (LinearLayout) holder.getViewID(R.id.ll_delivery_detail);
		final LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) ll_delivery_detail.getLayoutParams();

		// The shared stockItem field holds the row being bound. The getDeliveryDet call below
		// reads year and month from it within this same call.
		stockItem = stockList.get(position);

		tv_numbill.setText(stockItem.get("num") + "笔");
		tv_month.setText(stockItem.get("month") + "月");
		tv_year.setText(stockItem.get("year"));

		// add(position, 0) succeeds only when size equals position, so this relies on rows first
		// being bound in ascending order. Entries mean 0 closed, 1 tapped and loading, 2 open.
		if (flagDetailList.size() <= position) {
			flagDetailList.add(position, 0);
		}

		// Created inside getView on the UI thread, so new Handler() uses the main Looper and the
		// worker's messages change layout params on the main thread.
		final Handler openHandler = new Handler() {

			boolean notifyFlag = true;

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Applies the margin. The first time it sees a hidden panel on a state-1 row, it
				// shows the panel, binds a new SonAdapter over stockDelList and marks the row 2.
				case 1:
					int bottomData = msg.getData().getInt("bottomMark");

					headerLayoutParams.bottomMargin = bottomData;

					ll_delivery_detail.setLayoutParams(headerLayoutParams);

					if (ll_delivery_detail.getVisibility() == View.GONE
							&& flagDetailList.get(position) == 1) {
						ll_delivery_detail.setVisibility(View.VISIBLE);
						ListViewInScrollView lv_detail = (ListViewInScrollView) holder.getViewID(R.id.lv_detail);
						detailAdapter = new SonAdapter(conText, stockDelList, DeliveryAdapter.this, ll_delivery_detail);
						lv_detail.setAdapter(detailAdapter);
						btnOpen = false;
						flagDetailList.set(position, 2);
					}
					break;
				case 2:
					// notifyFlag lives in each Handler, so the reset branch runs once for each
					// getView call and later messages only move the margin.
					if (notifyFlag) {
						bottomMark = -Utils.Dp2Px(conText, 805);
						headerLayoutParams.height = hideHeaderHeight;
						headerLayoutParams.bottomMargin = -Utils.Dp2Px(conText, 805);
						hideHeaderHeight = 0;
						detailAdapter.ll_delivery_detailSon.setLayoutParams(headerLayoutParams);
						detailAdapter.notifyDataSetChanged();

						notifyFlag = false;
					}else{
						int bottomData1 = msg.getData().getInt("bottomMark");
						headerLayoutParams.bottomMargin = bottomData1;
						detailAdapter.ll_delivery_detailSon.setLayoutParams(headerLayoutParams);
					}
				default:
					break;
				}
			}
		};

		threadOpen = new Thread(new Runnable() {

			@Override
			public void run() {
				int flag;
				// Taking a number under the lock gives this run a ticket. Any later run raises
				// clickTime, and this loop ends at its next check.
				synchronized (DeliveryAdapter.this) {
					flag = ++clickTime;
				}

				// The panel gets 39 dp per trade plus 25 dp, capped at 805 dp, which equals 20
				// trades (20×39+25). For example, 5 trades give 220 dp.
				if (openFlag == 1) {					
					if (stockDelList.size() > 20) {
						headerLayoutParams.height = Utils.Dp2Px(conText, 805);
					} else {
					headerLayoutParams.height = Utils.Dp2Px(conText, (stockDelList.size()* 39 + 25));
					}
				}

				while (flag == clickTime) {
					// Each pass raises the margin by 8 and sleeps 10 ms. For 5 trades it climbs
					// from minus Dp2Px(220) toward hideHeaderHeight, which is 0.
					bottomMark += 8;
					if (bottomMark < hideHeaderHeight) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message message = new Message();
						message.what = openFlag;
						Bundle mBundle = new Bundle();
						mBundle.putInt("bottomMark", bottomMark);
						message.setData(mBundle);
						openHandler.sendMessage(message);
					} else {

						// Clamps the overshoot so the last message carries exactly the target
						// margin, then ends the thread.
						bottomMark = hideHeaderHeight;

						Message message = new Message();
						message.what = openFlag;
						Bundle mBundle = new Bundle();
						mBundle.putInt("bottomMark", bottomMark);
						message.setData(mBundle);
						openHandler.sendMessage(message);

						break;
					}
				}
			}
		});

		// Snapshot of the row state before any click can change it.
		int flag = flagDetailList.get(position);

		// State 1 on bind means the row was tapped but its trades are not loaded yet, so this
		// rotates the arrow and fetches. The fetch callback starts the slide.
		if (flag == 1) {
			Animation myAnimation = AnimationUtils.loadAnimation(conText, R.anim.set_rotate_quarter);
			myAnimation.setFillAfter(true);
			iv_adddetail.startAnimation(myAnimation);
			getDeliveryDet(stockItem.get("year"), stockItem .get("month"), threadOpen);
		}

		/* 点击按钮打开详情单 */
		holder.getViewID(R.id.ll_delivery_item).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only value assigned here, so messages from the worker take the case 1
						// path.
						openFlag = 1;
						// Opening a closed row first resets every row in state 2 or 1 to 0, one
						// indexOf hit at a time, so only this row stays marked.
						if (flagDetailList.get(position) == 0) {
							int flagOn = flagDetailList.indexOf(2);

							while (flagOn != -1) {
								flagDetailList.set(flagOn, 0);
								flagOn = flagDetailList.indexOf(2);
							}

							flagOn = flagDetailList.indexOf(1);
							while(flagOn != -1){
								flagDetailList.set(flagOn, 0);
								flagOn = flagDetailList.indexOf(1);
							}
							
							// The rebind that notifyDataSetChanged triggers reaches the state-1
							// branch above and starts the fetch.
							flagDetailList.set(position, 1);
							btnOpen = true;
							notifyDataSetChanged();
							return;
						}

						// An open row closes at once without sliding. Taps on a row in state 1
						// change nothing.
						if (flagDetailList.get(position) == 2) {
							Animation myAnimation = AnimationUtils.loadAnimation(conText, R.anim.set_rotate_quarter1);
							myAnimation.setFillAfter(true);
							iv_adddetail.startAnimation(myAnimation);
							holder.getViewID(R.id.ll_delivery_detail).setVisibility(View.GONE);
							flagDetailList.set(position, 0);
						}
					}
				});

		if (flag == 2 || flag == 1) {
			// Redraws an open row after rebinding or view recycling. The 5 ms duration snaps the
			// arrow to its rotated pose, and the existing detailAdapter is reused.
			if (flag == 2 && !btnOpen) {
				Animation myAnimation = AnimationUtils.loadAnimation(conText, R.anim.set_rotate_quarter);
				myAnimation.setDuration(5);
				myAnimation.setFillAfter(true);
				iv_adddetail.startAnimation(myAnimation);
				ll_delivery_detail.setVisibility(View.VISIBLE);
				ListViewInScrollView lv_detail = (ListViewInScrollView) holder
						.getViewID(R.id.lv_detail);
				lv_detail.setAdapter(detailAdapter);
			}
		} else {
			// Closed rows, recycled ones included, hide the panel and drop any arrow rotation left
			// from an earlier use of the view.
			ll_delivery_detail.setVisibility(View.GONE);
			iv_adddetail.clearAnimation();
		}

		return holder.getConvertView();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the month map.
		return position;
	}

	@Override
	public int getCount() {
		return stockList.size();
	}

	/**
	 * Posts customer_no and, when the response code is "0000", replaces stockList with the
	 * returned months.
	 */
	public void getDeliveryInfo() {
		WebServiceParams params = new WebServiceParams();

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		params.setUrl("/rest/customer/mimic/delivery");

		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);

		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {

				String msg = null;
				try {
					JSONObject object = new JSONObject(result);
					// msg is read before code, so a response without "msg" throws JSONException
					// and skips both the update and the toast.
					msg = object.getString("msg");
					if (object.getString("code").equals("0000")) {
						JSONArray jsonArr = object.getJSONArray("data");

						stockList = new ArrayList<HashMap>();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jobj = jsonArr.getJSONObject(i);
							stockItem = new HashMap<String, String>();
							stockItem.put("year", jobj.getString("year"));
							stockItem.put("month", jobj.getString("month"));
							stockItem.put("num", jobj.getString("num"));

							stockList.add(stockItem);
						}
					} else {
						Toast.makeText(conText, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after success, error code or parse failure alike, so the list always
				// redraws.
				notifyDataSetChanged();
			}
		};

		new WebServiceTask(conText).execute(params);
	}

	/**
	 * Fetches one month's trades into stockDelList, sets the start offset, then starts threadOpen.
	 * The thread starts even when the request fails, and then slides over an empty
	 * stockDelList. A Thread can be started only once, so each call needs a fresh thread; getView
	 * supplies one.
	 */
	public void getDeliveryDet(String year, String month, final Thread threadOpen) {
		WebServiceParams params = new WebServiceParams();

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		params.setUrl("/rest/customer/mimic/delivery/detail");

		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("year", year);
		map.put("month", month);

		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			@SuppressLint("NewApi")
			public void onGetResult(String result) {

				String msg = null;
				// Set only when the whole trade array parsed.
				boolean loaded = false;
				try {
					JSONObject object = new JSONObject(result);
					msg = object.getString("msg");
					if (object.getString("code").equals("0000")) {
						JSONArray jsonArr = object.getJSONArray("data");

						stockDelList = new ArrayList<HashMap>();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jobj = jsonArr.getJSONObject(i);
							stockDelItem = new HashMap<String, String>();
							stockDelItem.put("tradedate",
									jobj.getString("tradedate"));
							stockDelItem.put("name", jobj.getString("name"));
							stockDelItem.put("tradep", jobj.getString("tradep"));
							stockDelItem.put("tradevol",
									jobj.getString("tradevol"));
							stockDelItem.put("direct", jobj.getString("direct"));

							stockDelList.add(stockDelItem);
						}
						loaded = true;
					} else {
						Toast.makeText(conText, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A failed request leaves an empty list rather than the previous month's trades.
				if (!loaded) {
					stockDelList = new ArrayList<HashMap>();
				}

				// The start offset is the negative of the height chosen in the thread's run,
				// capped the same way above 20 trades, so the panel starts fully hidden and slides
				// up to margin 0.
				if (stockDelList.size() > 20) {
					hideHeaderHeight = 0;
					bottomMark = -Utils.Dp2Px(conText, 805);
				}else{
					hideHeaderHeight = 0;
					bottomMark = -Utils.Dp2Px(conText, (stockDelList.size() * 39 + 25));
				}	
				
				threadOpen.start();
			}
		};

		new WebServiceTask(conText).execute(params);
	}
}
