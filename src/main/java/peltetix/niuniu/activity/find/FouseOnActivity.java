/*
 * Shows a paged list of the accounts a customer follows, fetched 20 rows at a time from the
 * rankingFavorite endpoint. Every onResume, including the first one after onCreate, resets to page
 * 1 and reloads; a swipe-down in onRefresh does the same, and reaching the bottom in onLoad asks
 * for the next page. The result callback appends rows straight into beans, the list the adapter
 * holds by reference, then stops whichever spinner is active. mPage and bottomFlag carry the
 * load-more state between onLoad and that callback. Tapping a row opens PersonDetailActivity for
 * that account.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.FouseOnAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CattlePeopleBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FouseOnActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	ListView lv_fouse_on;

	/**
	 * Shared with the adapter by reference; it is only cleared or appended to, never reassigned
	 * after initView.
	 */
	List<CattlePeopleBean> beans;
	FouseOnAdapter adapter;

	View header;
	/**
	 * 1-based page number for the request; onLoad raises it first and a non-"0000" reply lowers it
	 * again.
	 */
	int mPage = 1;
	ImageUtil imgUtil;
	/**
	 * Marks a load-more request in flight so the callback knows to stop the loading footer.
	 */
	boolean bottomFlag = false;
	/**
	 * Static, so it holds the "number" extra of the most recently created instance and is readable
	 * from other classes.
	 */
	public static String customer_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fouse_on);
		initView();
		setListener();
	}

	private void initView() {
		customer_no = getIntent().getStringExtra("number");

		imgUtil = new ImageUtil();
		beans = new ArrayList<CattlePeopleBean>();
		initTitle();
		tx_title.setText("关注");
		btn_left.setText("返回");
		btn_right.setText("");

		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);

		lv_fouse_on = (ListView) findViewById(R.id.lv_fouse_on);
		adapter = new FouseOnAdapter(FouseOnActivity.this, beans);
		header = getLayoutInflater().inflate(R.layout.head_empty, null);
		// The header takes list position 0, so row n of beans sits at position n + 1.
		lv_fouse_on.addHeaderView(header);
		lv_fouse_on.setAdapter(adapter);

		// 设置刷新样式
		swipe_container = (RefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);

	}

	private void setListener() {

		lv_fouse_on.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position 0 is the header view
				if (position < 1 || position > beans.size()) {
					return;
				}
				Intent intent = new Intent(FouseOnActivity.this,
						PersonDetailActivity.class);
				// Example: with 4 rows, position 1 maps to beans.get(0) and position 4 to
				// beans.get(3); position 0 or 5 returns early.
				intent.putExtra("user_name", beans.get(position - 1).user_name);
				intent.putExtra("image_head", beans.get(position - 1).image_head);
				intent.putExtra("customer_no",
						beans.get(position - 1).favorite_customer_no);
				intent.putExtra("is_favorite",
						beans.get(position - 1).is_favorite);
				startActivity(intent);

			}
		});

		// On and then off leaves the indicator hidden; onResume starts the first real request.
		swipe_container.setRefreshing(true);
		swipe_container.setRefreshing(false);

	}

	private void getFouseOnList() {
		WebServiceParams fourseOnParams = new WebServiceParams();
		Gson gson = new Gson();
		fourseOnParams.setUrl("/rest/customer/relationship/rankingFavorite");
		Map<String, String> params = new HashMap<String, String>();
		params.put("rows", "20");
		params.put("page", mPage + "");
		params.put("customer_no", BaseInfo.customer_no);
		// From "myfragment" the followed list is the signed-in user's own; otherwise the "number"
		// extra selects whose list to show.
		if (getIntent().getStringExtra("where") != null
				&& getIntent().getStringExtra("where").equals("myfragment")) {
			params.put("another_no", BaseInfo.customer_no);
		} else {
			params.put("another_no", getIntent().getStringExtra("number"));
		}

		fourseOnParams.jsonDatas = gson.toJson(params);
		fourseOnParams.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// Code "0000" is success; any other code shows msg in a dialog and rolls back
					// a pending load-more.
					if (code.equals("0000")) {
						JSONArray jsonArray = object.getJSONArray("data");
						List<String> imgs = new ArrayList<String>();
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								CattlePeopleBean bean = new CattlePeopleBean();
								JSONObject order = (JSONObject) jsonArray
										.get(i);
								bean.user_name = order.getString("user_name");
								bean.image_head = order.getString("image");
								// pl_rate is kept as total_yield and customer_no as
								// favorite_customer_no, which becomes the customer_no extra on
								// click.
								bean.total_yield = order.getString("pl_rate");
								bean.favorite_customer_no = order
										.getString("customer_no");
								bean.is_favorite = order
										.getString("is_favorite");
								imgs.add(order.getString("image"));
								// Rows go straight into beans, so if a later element lacks a key
								// and getString throws, the rows parsed before it stay in the
								// list.
								beans.add(bean);
							}

							imgUtil.downLoalerImages(imgs,
									FouseOnActivity.this, new ImageUtil.Callback() {

										@Override
										public void onFinish(int currentPosition) {

										}

										@Override
										public void onAllFinish() {

										}
									});
						} else {
							// An empty data array leaves beans untouched and shows the empty-state
							// background behind the list.
							lv_fouse_on.setBackgroundResource(R.drawable.icon_attention);

						}

				
						swipe_container.setRefreshing(false);
				
						if (bottomFlag) {
							bottomFlag = false;
							swipe_container.setLoading(false);
						}
				
						adapter.notifyDataSetChanged();
					} else {
						swipe_container.setRefreshing(false);
						if (bottomFlag) {
							bottomFlag = false;
							// Example: page 2 is loaded, onLoad sets 3, the server rejects it, and
							// mPage returns to 2 so the next scroll retries page 3.
							mPage--;
							swipe_container.setLoading(false);
						}
						new CustomDialogView(FouseOnActivity.this, "提示", msg, null,
								false, 1).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					swipe_container.setRefreshing(false);
					if (bottomFlag) {
						bottomFlag = false;
						swipe_container.setLoading(false);
					}
					adapter.notifyDataSetChanged();
				}

			}
		};
		new WebServiceTask(this).execute(new WebServiceParams[] { fourseOnParams });
	}

	private RefreshLayout swipe_container;// 刷新组建

	@Override
	public void onLoad() {
		// A zero delay still runs the body later on the UI thread's queue, after the layout's
		// callback returns.
		swipe_container.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPage++;
				bottomFlag = true;
				getFouseOnList();

			}
		}, 0);
	}

	@Override
	public void onRefresh() {
		swipe_container.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				// Emptying the list before the request keeps page 1 from being appended after old
				// rows.
				beans.clear();
				mPage = 1;
				adapter.notifyDataSetChanged();
				getFouseOnList();

			}
		}, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Flags this screen's own ImageUtil, the instance getFouseOnList hands its image list to.
		imgUtil.cancelAllTask = true;
	}

	@Override
	protected void onResume() {

		super.onResume();		
		// Reloads from page 1 on every resume, e.g. after returning from PersonDetailActivity.
		mPage = 1;
		beans.clear();
		adapter.notifyDataSetChanged();
		getFouseOnList();
	}
}
