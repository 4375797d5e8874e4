/*
 * Fetches the customer's trade messages, fills a list with them and then asks the server to mark
 * them read. onCreate binds the views and calls messageList straight away. On a 0000 reply with a
 * non-empty data array, each element becomes a DelNoticeBean appended to data, the adapter is
 * built over that list, and only then is messageRead started. An empty array shows ll_no_notice
 * instead, and any other code shows msg in a CustomDialogView.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.BusinessNoticeAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.DelNoticeBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessNoticeActivity extends BaseActivity{
	ListView list_business;
	BusinessNoticeAdapter adapter;
	/**
	 * Backing list handed to the adapter. messageList only appends to it and never clears it.
	 */
	private List<DelNoticeBean> data = new ArrayList<DelNoticeBean>();
	LinearLayout ll_no_notice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_business);
		initView();
		messageList();
	}
	
	private void initView() {
		initTitle();
		tx_title.setText("交易提醒");
		btn_right.setText("");
		btn_left.setText("消息");
		Drawable mDrawable = getResources().getDrawable(R.drawable.iv_back);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		btn_left.setCompoundDrawables(mDrawable, null, null, null);
		list_business = (ListView) findViewById(R.id.list_business);
		ll_no_notice = (LinearLayout) findViewById(R.id.ll_no_notice);
		// The left title button simply closes this screen.
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	public void messageList(){
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/trademessage/query");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gj = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gj.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			 
			 @Override
			 public void onGetResult(String result) {
				 try {
					JSONObject jsonobj =  new JSONObject(result);
					String code = jsonobj.getString("code");
					// msg is read with getString before code is checked. A reply without msg
					// therefore throws into the catch even when code is 0000, and nothing is
					// shown.
					String msg = jsonobj.getString("msg");
					
					if(code.equals("0000"))
					{
						JSONArray data_notice=jsonobj.getJSONArray("data");
						// getJSONArray throws when data is missing or is not an array, so that
						// case ends in the catch rather than the empty branch. Only a present but
						// empty array shows ll_no_notice.
						if(data_notice!= null&& data_notice.length()!=0 ){
							for(int i=0;i<data_notice.length();i++){
								// Every field is read with getString, so one element missing any
								// of the six keys stops the loop. Beans added before that element
								// stay in data, but the adapter is never set.
								DelNoticeBean des_bean=new DelNoticeBean();
								
								JSONObject data_object=data_notice.getJSONObject(i);
								des_bean.title=data_object.getString("title");
								des_bean.create_date=data_object.getString("create_date");
								des_bean.read_status=data_object.getString("read_status");
								des_bean.id=data_object.getString("id");
								des_bean.content=data_object.getString("content");
								des_bean.direct=data_object.getString("direct");
								data.add(des_bean);
							}
							adapter = new BusinessNoticeAdapter(BusinessNoticeActivity.this,data);
							list_business.setAdapter(adapter);
							// Read marking is requested only after notices are shown, and only
							// when there was at least one.
							messageRead();
						}else{
							ll_no_notice.setVisibility(View.VISIBLE);
						}
					  
					}
					else 
					{
						new CustomDialogView(BusinessNoticeActivity.this, "提示", msg, null, false, 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}
	
	/**
	 * Sends only customer_no and no message ids. The reply is parsed, but neither outcome changes
	 * the screen.
	 */
	public void messageRead(){
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/trademessage/setRead");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		Gson gj = new GsonBuilder().disableHtmlEscaping().create();
		params.jsonDatas = gj.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			 
			 @Override
			 public void onGetResult(String result) {
				 try {
					JSONObject jsonobj =  new JSONObject(result);
					String code = jsonobj.getString("code");
					String msg = jsonobj.getString("msg");
					if(code.equals("0000"))
					{
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(params);
	}

}
