/*
 * Lists investment-lesson articles ten per page, fetched from the article list service with type
 * 4, and opens an article's detail screen when a row is tapped. mPage holds the page last
 * requested: the footer view asks for the next page, pull-to-refresh resets it to 1 and clears the
 * list, and failed loads step it back. Loaded items are appended to mListNews, which ClassAdapter
 * renders together with the bitmap cache, so each append ends with notifyDataSetChanged.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.ClassAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.bean.NewsBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockSsonActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
	private RefreshLayout swipe_container;
	ListView lv_dailynews;
	View header;
	LayoutInflater inflater;
	/**
	 * Starts at 1; only a footer click raises it, and only onRefresh resets it.
	 */
	int mPage = 1;
	List<NewsBean> mListNews;
	ClassAdapter adapter;
	View vload;
	/**
	 * Example: a 256 MB heap limit gives a 32 MB cache budget.
	 */
	private static final long MAX_SIZE = Runtime.getRuntime().maxMemory() / 8;

	/**
	 * The budget is an eighth of the runtime's maximum heap, counted in bitmap bytes through sizeOf,
	 * so entries are evicted only when their total exceeds it.
	 */
	private LruCache<String, BitmapDrawable> mBitmapCache = new LruCache<String, BitmapDrawable>((int) MAX_SIZE)
	{
		protected int sizeOf(String key, BitmapDrawable value)
		{
			return value.getBitmap().getByteCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_lesson);
		inflater = getLayoutInflater();
		vload = inflater.inflate(R.layout.foot_find_load, null);
		initViews();
		setListener();
		// The first load shows the progress indicator; only onRefresh loads without it.
		DailyNews(true);
	}

	private void initViews()
	{
		mListNews = new ArrayList<NewsBean>();
		initTitle();
		Drawable nav_up = getResources().getDrawable(R.drawable.iv_back);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		btn_left.setCompoundDrawables(nav_up, null, null, null);
		btn_left.setText("返回");
		btn_right.setText("");
		tx_title.setText("投资课堂");
		swipe_container = (RefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(this);
		lv_dailynews = (ListView) findViewById(R.id.lv_dailynews);
		// The footer also serves as the load-more control wired in setListener.
		lv_dailynews.addFooterView(vload);
		adapter = new ClassAdapter(this, mListNews, mBitmapCache);
		lv_dailynews.setAdapter(adapter);
	}

	private void setListener()
	{
		swipe_container.setOnRefreshListener(this);
		lv_dailynews.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				Intent intent = new Intent(StockSsonActivity.this, InformationDetailsActivity.class);
				intent.putExtra("where", "stocklesson");
				// position indexes mListNews directly; the article id is sent under id, with where
				// set to stocklesson.
				intent.putExtra("id", mListNews.get(position).id);
				startActivity(intent);
			}
		});

		vload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The page number is raised before the request, and a failed request lowers it
				// again, so the next click retries the same page.
				mPage++;
				DailyNews(true);
			}
		});
	}

	/**
	 * 分页加载投资课堂文章列表
	 */
	private void DailyNews(boolean isShowProgress)
	{
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/article/listByType");

		Map<String, String> map = new HashMap<String, String>();
		// Example: after two footer clicks the request asks for page 3 with 10 rows.
		map.put("page", "" + mPage);
		map.put("rows", "10");
		map.put("type", "4");

		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener()
		{
			@Override
			public void onGetResult(String result)
			{
				try
				{
					JSONObject object = JSONObject.parseObject(result);
					String code = object.getString("code");
					if ("0000".equals(code))
					{
						JSONArray jsonArray = object.getJSONArray("data");
						NewsBean item = null;
						JSONObject temp = null;
						List<String> imgs = new ArrayList<String>();
						// Only the refresh path passes false. It re-attaches the footer when an
						// earlier empty page removed it.
						if (!isShowProgress && lv_dailynews.getFooterViewsCount() == 0)
						{
							lv_dailynews.addFooterView(vload);
						}
						// An empty page means there are no more articles, so the footer is dropped
						// and no further pages can be requested from it.
						if (jsonArray.size() > 0)
						{
							for (int i = 0; i < jsonArray.size(); i++)
							{
								item = new NewsBean();
								temp = jsonArray.getJSONObject(i);
								item.id = temp.getString("id");
								item.imgUrl = temp.getString("background_pic");
								item.title = temp.getString("title");
								item.digest = temp.getString("digest");
								item.publish_time = temp.getString("publish_time");
								imgs.add(item.imgUrl);
								mListNews.add(item);
							}
							adapter.notifyDataSetChanged();
						} else
						{
							lv_dailynews.removeFooterView(vload);
						}
					} else if (mPage > 1)
					{
						mPage--;
					}
				} catch (JSONException e)
				{
					// A parse failure rolls the page back in the same way.
					if (mPage > 1)
					{
						mPage--;
					}
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this, isShowProgress), params);
	}

	@Override
	public void onRefresh()
	{
		// Posting with zero delay runs the reset on a later pass of the message queue instead of
		// inside the refresh callback.
		swipe_container.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Resets the page, empties the list and redraws it before requesting page 1
				// without the progress indicator; the spinner stops as soon as the request is
				// started, not when it returns.
				mPage = 1;
				mListNews.clear();
				adapter.notifyDataSetChanged();
				DailyNews(false);
				swipe_container.setRefreshing(false);
			}
		}, 0);
	}
}
