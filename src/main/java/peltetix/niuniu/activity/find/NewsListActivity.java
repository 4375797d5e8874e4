/*
 * Shows a paged article list whose category comes from the intent's where extra: zhuoying,
 * stocklesson, businessskill and jinritoutiao send type 5, 4, 3 and 2, and any other value sends
 * no type. initViews picks the title and header, then setData attaches the adapter and fetches
 * page 1. onLoad fetches the next page and onRefresh starts again from page 1. Each successful
 * page is appended to listNews, which the adapter holds directly, and the adapter is notified once
 * ImageUtil finishes that page's images. Tapping a row opens InformationDetailsActivity with that
 * row's id.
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
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.AllDailyNewsAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private RefreshLayout swipe_container;

	ListView lv_dailynews;
	/**
	 * This is the very list the adapter was built with, so appends show after
	 * notifyDataSetChanged. onRefresh swaps in a new list.
	 */
	private List<HashMap<String, String>> listNews;
	AllDailyNewsAdapter allAdapter;
	ImageUtil imgUtil;
	/**
	 * Both the click handler and the parsing loop assign this field, each to the row it is
	 * handling.
	 */
	private HashMap<String, String> oneNews;

	int mPage=1;
	View header;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailynews);
		initViews();
		setListener();
		setData();
	}


	private void setListener() {
		swipe_container.setRefreshing(true);
		swipe_container.setRefreshing(false);

		lv_dailynews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if(position!=0){
				// Subtracting one turns a list position into a listNews index, so position 1 maps
				// to index 0.
				oneNews=listNews.get(position-1);
				Intent intent =new Intent(NewsListActivity.this, InformationDetailsActivity.class);
				intent.putExtra("id", oneNews.get("id"));
				startActivity(intent);
				}
			}
		});
	}

	private void setData() {
		// The header was added in initViews, before this call; on platform levels below API 19,
		// ListView throws if a header is added after setAdapter.
		lv_dailynews.setAdapter(allAdapter);
		getDailyNews();
	}


	private void initViews() {
		imgUtil = new ImageUtil();

		initTitle();
		Drawable d = getResources().getDrawable(R.drawable.iv_back);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_left.setCompoundDrawables(d, null, null, null);
		btn_left.setText("返回");
		btn_right.setText("");
		tx_title.setText("今日头条");

		lv_dailynews = (ListView)findViewById(R.id.lv_dailynews);
		listNews =  new ArrayList<HashMap<String,String>>();
		allAdapter = new AllDailyNewsAdapter(NewsListActivity.this, listNews);
		swipe_container = (RefreshLayout)findViewById(R.id.swipe_container);

		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);
		// head_empty is the default header, and only stocklesson replaces it with head_empty1;
		// either header takes list position 0.
		header = getLayoutInflater().inflate(R.layout.head_empty, null);

		if(!StringUtils.isNull(getIntent().getStringExtra("where"))){
			if(getIntent().getStringExtra("where").equals("zhuoying")){
				tx_title.setText("角鹰专栏");
			}else if(getIntent().getStringExtra("where").equals("stocklesson")){
				tx_title.setText("股票课堂");
				header = getLayoutInflater().inflate(R.layout.head_empty1, null);
			}else if(getIntent().getStringExtra("where").equals("businessskill")){
				tx_title.setText("买卖技巧");
			}
		}
		
		lv_dailynews.addHeaderView(header);

	}


	private void getDailyNews() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/app/article/listByType");
		Map<String, String> map = new HashMap<String, String>();
		map.put("page",""+mPage);
		map.put("rows", "10");
		if(!StringUtils.isNull(getIntent().getStringExtra("where"))){
			if(getIntent().getStringExtra("where").equals("zhuoying")){
				map.put("type", "5");
			}else if(getIntent().getStringExtra("where").equals("stocklesson")){
				map.put("type", "4");
			}else if(getIntent().getStringExtra("where").equals("businessskill")){
				map.put("type", "3");
			}else if(getIntent().getStringExtra("where").equals("jinritoutiao")){
				map.put("type", "2");
			}
		}
		
		params.jsonDatas = gson.toJson(map);
		// Ties this request to the current list. onRefresh assigns a new listNews, so a reply that
		// arrives after a refresh is dropped below instead of being added to the new page-1 list.
		final List<HashMap<String, String>> requestList = listNews;
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				if (requestList != listNews) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					obj.getString("msg");
					if (code.equals("0000")) {
						JSONArray arr = obj.getJSONArray("data");
						List<String> imgs = new ArrayList<>();

						if(arr.length()>0){
							for (int j = 0; j < arr.length(); j++) {
								oneNews = new HashMap<>();
								JSONObject obj2 = (JSONObject) arr.get(j);
								oneNews.put("id",obj2.getString("id"));
								oneNews.put("background_pic",obj2.getString("background_pic"));
								oneNews.put("digest", obj2.getString("digest"));
								oneNews.put("title", obj2.getString("title"));
								oneNews.put("sltapp_pic", obj2.getString("sltapp_pic"));
								// publish_time is read only for businessskill, so other categories
								// neither store it nor fail when it is absent.
								if(!StringUtils.isNull(getIntent().getStringExtra("where"))&&getIntent().getStringExtra("where").equals("businessskill")){
									oneNews.put("publish_time", obj2.getString("publish_time"));
								}
								// Each article queues two images, background first, so a
								// 10-article page queues 20 downloads.
								imgs.add(obj2.getString("background_pic"));
								imgs.add(obj2.getString("sltapp_pic"));
								listNews.add(oneNews);
							}

							imgUtil.downLoalerImages(imgs,NewsListActivity.this,new ImageUtil.Callback() {
								@Override
								public void onAllFinish() {
									allAdapter.notifyDataSetChanged();
									swipe_container.setLoading(false);
									swipe_container.setRefreshing(false);
								}
								@Override
								public void onFinish(int currPos) {
								}
							});
						}else{
							allAdapter.notifyDataSetChanged();
							swipe_container.setRefreshing(false);
							swipe_container.setLoading(false);
							swipe_container.isLoading=true;
						}

					}else{
						// A failed later page lowers mPage so the next onLoad retries it, but page
						// 1 is never lowered. For example, if page 3 fails, mPage becomes 2 and
						// the next load asks for 3 again.
						if(mPage>1){
							mPage--;
						}
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(mPage>1){
						mPage--;
					}
					swipe_container.setRefreshing(false);
					swipe_container.setLoading(false);
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}


	@Override
	public void onLoad() {
		swipe_container.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPage++;
				getDailyNews();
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
				// The new list clears the screen through the new adapter and makes replies still
				// in flight fail the requestList check.
				listNews=new ArrayList<HashMap<String, String>>();
				allAdapter=new AllDailyNewsAdapter(NewsListActivity.this, listNews);
				lv_dailynews.setAdapter(allAdapter);
				getDailyNews();
			}
		}, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Flags only the current downloader; any replaced by onRefresh were flagged at that time.
		imgUtil.cancelAllTask = true;
	}
}
