/*
 * Lists downloadable statement files of one kind, chosen by the "titlename" extra, with
 * pull-to-refresh. onCreate maps the title to a type code and an empty-list message, then initView
 * builds the header and views, and setData binds the adapter to a list that later loads fill in
 * place. DwStatement sends customer_no, accoType and type as JSON to the statements endpoint and,
 * on code "0000", refills the list or shows the empty message. Loads start from a post in
 * initView, again on every onResume, and one second after a pull.
 */
package peltetix.niuniu.activity.cash;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.DriveWealthStatementAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.DriveWealthStatementBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveWealthStatementItemActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Created in initView and handed to the adapter in setData; loads clear and refill this same
	 * instance so the adapter sees the new rows.
	 */
	List<DriveWealthStatementBean> Statementlist;

	DriveWealthStatementAdapter dwAdapter;
	ListView lv_record1;
	private RefreshLayout swipe_bb_container;// 下拉刷新组件
	String titlename;
	/**
	 * Report code sent to the server: "01", "02" or "03" for the three known titles.
	 */
	String type;
	String msg;
	private TextView tv_hintmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivewealthstatementitem);
		titlename = getIntent().getStringExtra("titlename");
		// If the title matches none of the three labels, type and msg stay null and the request
		// goes out without a type.
		if("账单".equals(titlename))
		{
			type="01";
			msg="暂无账单报表";
		}
		if("交易确认".equals(titlename))
		{
			type="02";
			msg="暂无交易确认报表";
		}
		if("1099-B".equals(titlename))
		{
			type="03";
			msg="暂无1099-B报表";
		}
		initView();
		setData();
		setListener();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Posting defers the load until the layout is attached; on first start this and the post
		// in initView both run.
		swipe_bb_container.post(new Runnable()
		{
			@Override
			public void run()
			{
				swipe_bb_container.setRefreshing(true);
				DwStatement();
			}
		});
	}
	private void setListener()
	{
		swipe_bb_container.setOnRefreshListener(this);
	}

	/**
	 * Must run after initView, which creates Statementlist and finds lv_record1.
	 */
	private void setData()
	{
		dwAdapter = new DriveWealthStatementAdapter(this, Statementlist);
		lv_record1.setAdapter(dwAdapter);
	}

	private void initView()
	{
		initTitle();
		if (titlename != null)
		{
			tx_title.setText(titlename + "报表下载");
		}
		btn_left.setText("返回");
		btn_right.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		tx_title.setTextColor(new Color().parseColor("#ffffff"));
		btn_left.setTextColor(new Color().parseColor("#ffffff"));
		rl_headbackground.setBackgroundColor(new Color().parseColor("#7D59C8"));
		lv_record1 = (ListView) findViewById(R.id.lv_record1);
		tv_hintmsg=(TextView) findViewById(R.id.tv_hintmsg);
		Statementlist = new ArrayList<DriveWealthStatementBean>();
		swipe_bb_container = (RefreshLayout) findViewById(R.id.swipe_bb_container);
		swipe_bb_container.post(new Runnable()
		{
			@Override
			public void run()
			{
				swipe_bb_container.setRefreshing(true);
				DwStatement();
			}
		});
	}
	private void DwStatement()
	{
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();

		params.setUrl("/rest/usstock/live/genStatements");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("accoType", BaseInfo.accoType); 
		map.put("type",type);

		// The map is serialized with Gson into the JSON body, e.g.
		// {"customer_no":…,"accoType":…,"type":"02"}.
		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener()
		{
			@Override
			public void onGetResult(String result)
			{
				JSONObject object = JSONObject.parseObject(result);
				String code = object.getString("code");
				// Any code other than "0000" is treated as failure and its "msg" text is shown in
				// a toast.
				if ("0000".equals(code))
				{
					JSONArray jsonArray = object.getJSONArray("data");
					// Clearing before refilling keeps repeated refreshes from duplicating rows.
					Statementlist.clear();
					// An empty array hides the list and shows the message chosen in onCreate, e.g.
					// "暂无账单报表" for the bill type.
					if (jsonArray.size() != 0)
					{
						for (int i = 0; i < jsonArray.size(); i++)
						{
							JSONObject temp = jsonArray.getJSONObject(i);
							DriveWealthStatementBean bean = new DriveWealthStatementBean();
							bean.Statementname = temp.getString("displayName");
							bean.fileKey = temp.getString("fileKey");
							Statementlist.add(bean);
						}
						tv_hintmsg.setVisibility(View.GONE);
						lv_record1.setVisibility(View.VISIBLE);
						dwAdapter.notifyDataSetChanged();
					}else{
						
						tv_hintmsg.setText(msg);
						tv_hintmsg.setVisibility(View.VISIBLE);
						lv_record1.setVisibility(View.GONE);
					}
					// The spinner is stopped in both branches so a finished load never leaves it
					// spinning.
					if (swipe_bb_container.isRefreshing())
					{
						swipe_bb_container.setRefreshing(false);
					}

				} else
				{
					// This local msg hides the field of the same name; it carries the server's
					// error text, not the empty-list message.
					String msg = object.getString("msg");
					if (swipe_bb_container.isRefreshing())
					{
						swipe_bb_container.setRefreshing(false);
					}
					Toast.makeText(DriveWealthStatementItemActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

		};
		// executWebTask comes from BaseActivity and delivers the response to the listener above.
		executWebTask(new WebServiceTask(this), params);
	}
	@Override
	public void onRefresh()
	{
		//下拉刷新操作
		swipe_bb_container.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				DwStatement();
			}
		},1000);
	}

}
