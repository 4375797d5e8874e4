/*
 * Shows the customer's saved articles and lets them be removed. The list reloads from listFavorite
 * on every onResume; a tap opens InformationDetailsActivity with the article id. btn_right flips
 * the adapter's btnFlag and its own label between "编辑" and "完成". removeFavorite posts one article
 * id to removeFavorite and drops the row locally only after a "0000" reply. showList redraws the
 * list and shows tv_noinfo when it is empty.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.InformationDetailsActivity;
import peltetix.niuniu.adapter.NewsCollectAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的收藏: saved articles. btn_right switches the edit mode in which a row's mark removes it.
 */
public class NewsCollectActivity extends BaseActivity {

	private ListView lv_news;
	private TextView tv_noinfo;
	private NewsCollectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscollect);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list reflects changes made elsewhere;
		// initView has already run because onCreate precedes onResume.
		favoriteList();
	}

	private void initView() {
		initTitle();
		tx_title.setText("我的收藏");
		btn_left.setText("我    ");
		btn_right.setText("编辑");
		btn_right.setVisibility(View.VISIBLE);
		Drawable lArrow = getResources().getDrawable(R.drawable.iv_back);
		lArrow.setBounds(0, 0, lArrow.getMinimumWidth(), lArrow.getMinimumHeight());
		btn_left.setCompoundDrawables(lArrow, null, null, null);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter reads btnFlag on redraw, so notifyDataSetChanged is needed for edit
				// marks to appear or disappear.
				adapter.btnFlag = !adapter.btnFlag;
				btn_right.setText(adapter.btnFlag ? "完成" : "编辑");
				adapter.notifyDataSetChanged();
			}
		});

		tv_noinfo = (TextView) findViewById(R.id.tv_noinfo);
		lv_news = (ListView) findViewById(R.id.lv_news);
		adapter = new NewsCollectAdapter(this);
		lv_news.setAdapter(adapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsCollectActivity.this, InformationDetailsActivity.class);
				// Passes the article id string kept in the row's map under "id".
				intent.putExtra("id", adapter.newsList.get(position).get("id"));
				startActivity(intent);
			}
		});
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// tv_noinfo is shown only when newsList has no entries.
		tv_noinfo.setVisibility(adapter.newsList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	// 收藏列表
	private void favoriteList() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/app/article/listFavorite");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					if ("0000".equals(jsonObject.getString("code"))) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Cleared only after a "0000" reply, so a failed load keeps the old rows
						// and just shows msg.
						adapter.newsList.clear();
						for (int i = 0; i < data.size(); i++) {
							JSONObject temp = data.getJSONObject(i);
							HashMap<String, String> news = new HashMap<String, String>();
							news.put("id", temp.getString("id"));
							news.put("short_title", temp.getString("short_title"));
							news.put("publish_time", temp.getString("publish_time"));
							adapter.newsList.add(news);
						}
						showList();
					} else {
						Toast.makeText(NewsCollectActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	// 取消收藏
	public void removeFavorite(int position) {
		// position indexes newsList as it stands when called. The map is captured so the reply
		// removes that map, not whatever row sits at position when the reply arrives.
		final HashMap<String, String> news = adapter.newsList.get(position);
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/app/article/removeFavorite");
		Map<String, String> map = new HashMap<String, String>();
		map.put("article_id", news.get("id"));
		map.put("customer_no", BaseInfo.customer_no);
		Gson gson = new GsonBuilder().create();
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					if ("0000".equals(jsonObject.getString("code"))) {
						// remove(Object) matches by equals, so it drops the first map with the
						// same id, title and time.
						adapter.newsList.remove(news);
						showList();
					}
					// msg is shown for both success and failure codes.
					Toast.makeText(NewsCollectActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
}
