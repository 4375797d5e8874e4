/*
 * Shows the customer's news grouped by favourite interest as one list, with pull-to-refresh and
 * load-more paging. Each fetch posts customer_no, rows and page as JSON to the listFav endpoint
 * through WebServiceTask and parses the reply in its listener. A page-1 fetch builds a fresh
 * dataList, while load-more appends to a copy of it. In both cases, when the page has rows, they
 * reach the adapter only when ImageUtil calls onAllFinish for that page's thumbnails. mPage,
 * dataList, imgUtil and interestAdp are shared by the resume, refresh and load paths.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.me.SetInterestedActivity;
import peltetix.niuniu.adapter.InterestingAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh and load-more listener; initViews registers both on swipe_container.
 */
public class InterestNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private RefreshLayout swipe_container;
	/**
	 * Holds two kinds of row: interest rows with interest_name and interest_id, and article rows
	 * with id, author, title, centre_tip and sltapp_pic. Every fetch path replaces this reference
	 * rather than editing the list in place.
	 */
	List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	InterestingAdapter interestAdp;
	ListView lv_interestnews;
	/**
	 * Replaced by a fresh instance on each refresh, after the old one is flagged through
	 * cancelAllTask.
	 */
	ImageUtil imgUtil;

	/**
	 * Starts at 1. onResume and onRefresh set it back to 1 and onLoad adds one before each extra request.
	 */
	int mPage=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interestnews);
		initViews();
		setData();
		setListener();
	}

	private void setListener() {
		swipe_container.setRefreshing(true);
		swipe_container.setRefreshing(false);
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InterestNewsActivity.this,SetInterestedActivity.class);
				startActivity(intent);
			}
		});
		
	}

	private void setData() {

	}

	private void initViews() {
		initTitle();
		// setCompoundDrawables draws using the drawable's bounds, which start empty, so they are
		// set to the minimum size first or the back icon would not show.
		Drawable d = getResources().getDrawable(R.drawable.iv_back);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_left.setCompoundDrawables(d, null, null, null);
		btn_left.setText("返回");
		btn_right.setText("定制");
		tx_title.setText("我感兴趣的新闻");

		imgUtil = new ImageUtil();
		swipe_container = (RefreshLayout)findViewById(R.id.swipe_container);

		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);

		lv_interestnews = (ListView) findViewById(R.id.lv_interestnews);
		// Built on the initial empty list; rows appear only once a fetch assigns
		// interestAdp.dataList.
		interestAdp = new InterestingAdapter(InterestNewsActivity.this,dataList);
		lv_interestnews.setAdapter(interestAdp);


	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the ImageUtil held at this moment is flagged. One replaced by onRefresh was flagged then.
		imgUtil.cancelAllTask = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list reloads from page 1 after returning from SetInterestedActivity.
		mPage = 1;
		getInterestNews();
	}
	/**
	 * Fetches page mPage and, on success, replaces dataList with that page's rows alone, dropping
	 * any rows loaded by earlier load-more calls.
	 */
	private void getInterestNews() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/app/article/listFav");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		// 10 rows per page, the same size as load-more asks for.
		map.put("rows", "10");
		map.put("page",""+mPage);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					// The msg value is unused, but reading it makes a reply without msg throw
					// JSONException and end in the catch branch.
					obj.getString("msg");
					// Only code 0000 counts as success; any other code just stops both spinners
					// and leaves the shown rows as they are.
					if (code.equals("0000")) {
						// A new list is built instead of clearing the old one, which the adapter
						// still holds while images download.
						dataList = new ArrayList<HashMap<String, String>>();
						JSONArray arr = obj.getJSONArray("data");
						List<String> imgs = new ArrayList<>();

						if(arr.length()>0){
							// Rows are flattened interest by interest. For example, two interests
							// with 3 and 2 articles give interest, article, article, article,
							// interest, article, article (7 rows), and imgs gets the 5 sltapp_pic
							// URLs in the same order.
							for (int j = 0; j < arr.length(); j++) {
								HashMap<String, String> oneNews = new HashMap<>();
								JSONObject obj2 = (JSONObject) arr.get(j);
								oneNews.put("interest_name",obj2.getString("interest_name"));
								oneNews.put("interest_id",obj2.getString("interest_id"));
								dataList.add(oneNews);

								JSONArray arr2 = obj2.getJSONArray("article_list");
								for (int i = 0; i < arr2.length(); i++) {
									HashMap<String, String> oneNews2 = new HashMap<String, String>();
									JSONObject obj3 = (JSONObject) arr2.get(i);
									oneNews2.put("id", obj3.getString("id"));
									oneNews2.put("author", obj3.getString("author"));
									oneNews2.put("title", obj3.getString("title"));
									oneNews2.put("centre_tip", obj3.getString("centre_tip"));
									oneNews2.put("sltapp_pic", obj3.getString("sltapp_pic"));
									dataList.add(oneNews2);
									imgs.add(obj3.getString("sltapp_pic"));
								}
							}
					
							// The per-image onFinish is empty, so the screen changes only once, in
							// onAllFinish.
							imgUtil.downLoalerImages(imgs,InterestNewsActivity.this,new ImageUtil.Callback() {
								@Override
								public void onFinish(int currPos) {
								}
								@Override
								public void onAllFinish() {
									interestAdp.dataList = dataList;
									interestAdp.notifyDataSetChanged();
									swipe_container.setLoading(false);
									swipe_container.setRefreshing(false);
								}
							});
						}else{
							// interestAdp.dataList is not reassigned in this branch, so the
							// adapter keeps the rows it was last given and only the spinners stop.
							interestAdp.notifyDataSetChanged();
							swipe_container.setRefreshing(false);
							swipe_container.setLoading(false);
						}

					} else {
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					swipe_container.setRefreshing(false);
					swipe_container.setLoading(false);
				}
			}
		};
		new WebServiceTask(InterestNewsActivity.this).execute(params);
	}
	
	/**
	 * Loads the next page and adds its rows to a copy of dataList, which replaces dataList and is
	 * handed to the adapter once the page's images have finished.
	 */
	private void getMoreInterestNews() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/app/article/listFav");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("rows", "10");
		map.put("page",""+mPage);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					obj.getString("msg");
					if (code.equals("0000")) {
						JSONArray arr = obj.getJSONArray("data");
						List<String> imgs = new ArrayList<>();
						// The copy leaves the adapter's list untouched until onAllFinish swaps in
						// moreList. For example, 7 shown rows plus one interest with 2 articles
						// gives a 10-row moreList.
						final List<HashMap<String, String>> moreList = new ArrayList<HashMap<String, String>>(dataList);

						if(arr.length()>0){
							for (int j = 0; j < arr.length(); j++) {
								HashMap<String, String> oneNews = new HashMap<>();
								JSONObject obj2 = (JSONObject) arr.get(j);
								oneNews.put("interest_name",obj2.getString("interest_name"));
								oneNews.put("interest_id",obj2.getString("interest_id"));
								moreList.add(oneNews);
								
								JSONArray arr2 = obj2.getJSONArray("article_list");
								for (int i = 0; i < arr2.length(); i++) {
									HashMap<String, String> oneNews2 = new HashMap<String, String>();
									JSONObject obj3 = (JSONObject) arr2.get(i);
									oneNews2.put("id", obj3.getString("id"));
									oneNews2.put("author", obj3.getString("author"));
									oneNews2.put("title", obj3.getString("title"));
									oneNews2.put("centre_tip", obj3.getString("centre_tip"));
									oneNews2.put("sltapp_pic", obj3.getString("sltapp_pic"));
									moreList.add(oneNews2);
									imgs.add(obj3.getString("sltapp_pic"));
								}
							}
					
							imgUtil.downLoalerImages(imgs,InterestNewsActivity.this,new ImageUtil.Callback() {
								@Override
								public void onAllFinish() {
									// dataList is updated as well, so the next load-more copies
									// the grown list.
									dataList = moreList;
									interestAdp.dataList = dataList;
									interestAdp.notifyDataSetChanged();
									swipe_container.setLoading(false);
									swipe_container.setRefreshing(false);
								}
								@Override
								public void onFinish(int currPos) {
								}
							});
						}else{
							// An empty page keeps mPage at its raised value, so after page 3 comes
							// back empty the next onLoad asks for page 4.
							interestAdp.notifyDataSetChanged();
							swipe_container.setRefreshing(false);
							swipe_container.setLoading(false);
						}

					} else {
						// Undoing the increment from onLoad makes the next load-more request the
						// same page again. For example, if page 3 fails, mPage drops to 2 and the
						// next onLoad asks for 3.
						mPage--;
						swipe_container.setLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPage--;
					swipe_container.setLoading(false);
				}
			}
		};
		new WebServiceTask(InterestNewsActivity.this).execute(params);
	}


	@Override
	public void onLoad() {
		// A zero delay still defers the work to a later pass of the main thread's message queue,
		// outside the layout's callback.
		swipe_container.postDelayed(new Runnable() {

			@Override
			public void run() {
				// mPage is raised before the request so that the request carries the new page
				// number.
				mPage++;
				getMoreInterestNews();
			}
		}, 0);
	}
	@Override
	public void onRefresh() {
		swipe_container.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPage=1;
				imgUtil.cancelAllTask = true;
				imgUtil = new ImageUtil();
				dataList=new ArrayList<HashMap<String, String>>();
				// A new adapter on a new empty list clears the screen at once, before page 1
				// arrives.
				interestAdp = new InterestingAdapter(InterestNewsActivity.this,dataList);
				lv_interestnews.setAdapter(interestAdp);
				getInterestNews();
			}
		},0);
	}
}
