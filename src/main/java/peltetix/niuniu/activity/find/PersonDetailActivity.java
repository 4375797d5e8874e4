/*
 * Shows another customer's profile: name and avatar come from the launching intent, while follow
 * count, fan count and remarks come from a relationship-info request started in onCreate. Below
 * the header, a five-page pager holds survey, position and transaction fragments. onCreate must
 * call initView, setData, setListener and getCattleInfo in that order, because the later steps use
 * the views bound by initView and the adapter built by setData. The follow button's label text
 * acts as the follow state: setData sets it from the is_favorite extra, the follow and unfollow
 * callbacks flip it, and onClick reads it to choose a request. The pager and the radio group drive
 * each other through their listeners, and CurrentPage tracks the latest page.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RoundImageView;
import peltetix.niuniu.view.ViewPagerInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * 返回按钮
	 */
	LinearLayout ll_back;
	/**
	 * 标题
	 */
	TextView tx_title_head;
	/**
	 * 用户图像
	 */
	RoundImageView riv_head;
	/**
	 * 关注数量
	 */
	TextView tv_fouse_on_number;
	/**
	 * 粉丝
	 */
	TextView tv_fans;
	/**
	 * 关注按钮
	 */
	LinearLayout ll_fouse_on;
	/**
	 * 粉丝按钮
	 */
	LinearLayout ll_fans;
	/**
	 * 备注
	 */
	LinearLayout ll_remarks;
	/**
	 * 备注
	 */
	TextView tv_remarks;
	/**
	 * ViewPager
	 */
	ViewPagerInScrollView vp_content;
	/**
	 * 私信跳转按钮
	 */
	LinearLayout ll_bottom_direct_messages;
	/**
	 * 底部关注跳转按钮
	 */
	LinearLayout ll_bottom_fouse;
	/**
	 * 页卡切换按钮组
	 */
	RadioGroup rg_fund;
	/**
	 * 关注图像
	 */
	ImageView iv_fouse;
	/**
	 * 关注标签
	 */
	TextView tv_fouse_on;
	/**
	 * 私信标签
	 */
	TextView tv_direct_messages;
	/**
	 * 当前选择项ID
	 */
	private int CurrentPage = 1;
	/**
	 * fragment list
	 */
	private ArrayList<Fragment> fraList = new ArrayList<Fragment>();
	/**
	 * Built in setData over fraList; onCheckedChanged calls notifyDataSetChanged on it before it
	 * moves the pager.
	 */
	public FragmentPagerAdapter frg_Adapter;
	/**
	 * Kept as a field so that the confirm-button callback can dismiss the login prompt it belongs
	 * to.
	 */
	CustomDialogView dialog;
	/**
	 * Static and set from the "customer_no" extra in initView, so the most recently created
	 * instance decides which customer CurrentPositionFragment and TransactionRecordsFragment load.
	 */
	public static String favorite_customer_no;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		initView();
		setData();
		setListener();
		// Runs last, so the views that setView writes into are already bound when the result is
		// handled.
		getCattleInfo();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView()
	{
		// Assigned before setData creates the fragments that read it.
		favorite_customer_no = getIntent().getStringExtra("customer_no");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tx_title_head = (TextView) findViewById(R.id.tx_title_head);
		tx_title_head.setText(getIntent().getStringExtra("user_name"));
		riv_head = (RoundImageView) findViewById(R.id.riv_head);
		// Without an image_head extra the bundled default avatar is shown; otherwise the extra is
		// stored as the view's tag before ImageUtil.display is called on that view.
		if (StringUtils.isNull(getIntent().getStringExtra("image_head")))
		{
			riv_head.setImageDrawable(getResources().getDrawable(R.drawable.iv_person));
		} else
		{
			riv_head.setTag(getIntent().getStringExtra("image_head"));
			ImageUtil util = new ImageUtil();
			util.display(riv_head);
		}
		tv_fouse_on_number = (TextView) findViewById(R.id.tv_fouse_on_number);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		ll_fouse_on = (LinearLayout) findViewById(R.id.ll_fouse_on);
		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
		ll_remarks = (LinearLayout) findViewById(R.id.ll_remarks);
		tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		vp_content = (ViewPagerInScrollView) findViewById(R.id.one_vp);
		rg_fund = (RadioGroup) findViewById(R.id.rg_fund);
		iv_fouse = (ImageView) findViewById(R.id.iv_fouse);
		ll_bottom_fouse = (LinearLayout) findViewById(R.id.ll_bottom_fouse);
		ll_bottom_direct_messages = (LinearLayout) findViewById(R.id.ll_bottom_direct_messages);
		tv_fouse_on = (TextView) findViewById(R.id.tv_fouse_on);
		tv_direct_messages = (TextView) findViewById(R.id.tv_direct_messages);
		ll_back.setFocusable(true);
		ll_back.setFocusableInTouchMode(true);
		ll_back.requestFocus();
	}

	private void setData()
	{
		// Any is_favorite value other than "0" counts as already followed, so the button starts
		// with the filled icon and the label that leads onClick to NoFoucesOn.
		if (!getIntent().getStringExtra("is_favorite").equals("0"))
		{
			iv_fouse.setImageDrawable(getResources().getDrawable(R.drawable.ico_favor_1));
			tv_fouse_on.setText("取消关注");
		} else
		{
			iv_fouse.setImageDrawable(getResources().getDrawable(R.drawable.iv_favor_a));
			tv_fouse_on.setText("关注");
		}
		fraList.add(new SurveyFragment());
		fraList.add(new SurveyFragment());
		fraList.add(new CurrentPositionFragment());
		fraList.add(new TransactionRecordsFragment());
		fraList.add(new Fragment());
		frg_Adapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			// 获得页卡个数
			@Override
			public int getCount()
			{
				return (fraList != null) ? fraList.size() : 0;
			}

			// 获取每个页卡内容区域
			@Override
			public Fragment getItem(int position)
			{
				return (fraList != null) ? fraList.get(position) : null;
			}

		};
		// With a limit of 3, pages up to three steps from the current one stay attached, so from
		// page 1 all of pages 0 to 4 are kept.
		vp_content.setOffscreenPageLimit(3);
		// 绑定页卡Adapter
		vp_content.setAdapter(frg_Adapter);

		// Opens on page 1, the first SurveyFragment, which matches the initial value of
		// CurrentPage.
		vp_content.setCurrentItem(CurrentPage);
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// CurrentPage records the real pager index before position is remapped for the
				// radio group.
				CurrentPage = position;
				// Pages 0 and 4 have no radio button of their own, so 0 maps to the
				// transaction-record button and 4 to the survey button. Checking that button fires
				// onCheckedChanged, which moves the pager to 3 or 1. Swiping from 1 to 0 therefore
				// lands on 3, and swiping from 3 to 4 lands on 1.
				if (position == 0)
					position = 3;
				else if (position == 4)
					position = 1;
				switch (position)
				{
					case 1:
						rg_fund.check(R.id.rb_survey);
						break;
					case 2:
						rg_fund.check(R.id.rb_at_present);
						break;
					case 3:
						rg_fund.check(R.id.rb_transaction_record);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

	}

	/**
	 * 页面控件添加监听
	 */
	private void setListener()
	{
		ll_back.setOnClickListener(this);
		ll_fouse_on.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_bottom_direct_messages.setOnClickListener(this);
		ll_bottom_fouse.setOnClickListener(this);
		rg_fund.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId)
			{
				// Also reached from onPageSelected through rg_fund.check whenever the checked tab
				// changes. The page count stays the same on a tab change.
				switch (checkId)
				{
					case R.id.rb_survey:
						// Each case refreshes the adapter, records the target page in CurrentPage
						// and scrolls there with animation; the pager then fires onPageSelected,
						// which checks the same button again.
						frg_Adapter.notifyDataSetChanged();
						CurrentPage = 1;
						vp_content.setCurrentItem(1, true);
						break;
					case R.id.rb_at_present:
						frg_Adapter.notifyDataSetChanged();
						CurrentPage = 2;
						vp_content.setCurrentItem(2, true);
						break;
					case R.id.rb_transaction_record:
						frg_Adapter.notifyDataSetChanged();
						CurrentPage = 3;
						vp_content.setCurrentItem(3, true);
						break;
				}
			}
		});
	}

	/**
	 * 获取会员关系信息
	 */
	private void getCattleInfo()
	{
		// Sends the viewed customer's number as favorite_customer_no. On a "0000" code the data
		// object goes to setView; any other code leaves the header as it is.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new Gson();
		params.setUrl("/rest/customer/relationship/info");
		Map<String, String> map = new HashMap<String, String>();
		map.put("favorite_customer_no", getIntent().getStringExtra("customer_no"));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener()
		{

			@Override
			public void onGetResult(String result)
			{
				try
				{
					JSONObject object = new JSONObject(result);
					object.getString("msg");
					if (object.getString("code").equals("0000"))
					{
						JSONObject jsonObject = object.getJSONObject("data");
						setView(jsonObject);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(new WebServiceParams[]{params});
	}

	/**
	 * Each field falls back when StringUtils.isNull reports it empty: remarks hides the remarks
	 * row and clears its text, and v1 and v2 show "0" in the follow and fan counts. A missing key
	 * throws JSONException, which skips the remaining updates.
	 */
	protected void setView(JSONObject jsonObject)
	{
		try
		{
			if (StringUtils.isNull(jsonObject.getString("remarks")))
			{
				ll_remarks.setVisibility(View.GONE);
				tv_remarks.setText("");
			} else
			{
				ll_remarks.setVisibility(View.VISIBLE);
				tv_remarks.setText(jsonObject.getString("remarks"));
			}
			if (StringUtils.isNull(jsonObject.getString("v1")))
			{
				tv_fouse_on_number.setText("0");
			} else
			{
				tv_fouse_on_number.setText(jsonObject.getString("v1"));
			}
			if (StringUtils.isNull(jsonObject.getString("v2")))
			{
				tv_fans.setText("0");
			} else
			{
				tv_fans.setText(jsonObject.getString("v2"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back:
				finish();
				break;
			// Both list screens receive the viewed customer's number under the key number.
			case R.id.ll_fouse_on:
				Intent intent = new Intent(PersonDetailActivity.this, FouseOnActivity.class);
				intent.putExtra("number", getIntent().getStringExtra("customer_no"));
				startActivity(intent);
				break;
			case R.id.ll_fans:
				Intent intent1 = new Intent(PersonDetailActivity.this, FansActivity.class);
				intent1.putExtra("number", getIntent().getStringExtra("customer_no"));
				startActivity(intent1);
				break;
			case R.id.ll_bottom_fouse:
				// Without a login only a prompt is shown; its confirm button opens LoginActivity
				// and closes the dialog, and no follow request is sent.
				if (!BaseInfo.isLogin)
				{
					dialog = new CustomDialogView(this, "登录提示", "抱歉,请先登录或者注册！", null, true, 1);
					dialog.show();
					dialog.btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Intent intent = new Intent(PersonDetailActivity.this, LoginActivity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					});
				} else
				{
					// The current label decides the request; a label that matches neither text
					// sends nothing.
					if (tv_fouse_on.getText().toString().equals("关注"))
					{
						FoucesOn();
					} else if (tv_fouse_on.getText().toString().equals("取消关注"))
					{
						NoFoucesOn();
					}
				}
				break;
			case R.id.ll_bottom_direct_messages:
				Toast.makeText(this, "暂未开放！", 200).show();
				break;
		}
	}

	/**
	 * On a "0000" code the fan count is read back from tv_fans, raised by one and written again,
	 * and the button switches to its unfollow label and icon; the server's msg is toasted whether
	 * or not the call succeeds.
	 */
	protected void FoucesOn()
	{
		WebServiceParams params = new WebServiceParams();
		Gson gson = new Gson();
		params.setUrl("/rest/customer/relationship/favorite");
		Map<String, String> map = new HashMap<String, String>();
		// The logged-in customer is sent as the follower and this screen's customer as the target.
		map.put("customer_no", BaseInfo.customer_no);
		map.put("favorite_customer_no", getIntent().getStringExtra("customer_no"));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener()
		{

			@Override
			public void onGetResult(String result)
			{
				try
				{
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000"))
					{
						// Example: "12" parses to 12.0, becomes 13.0, is cast to 13 and is shown
						// as "13".
						double fansCount = Double.parseDouble(tv_fans.getText().toString()) + 1.0;
						int fans_number = (int) fansCount;
						tv_fans.setText(fans_number + "");
						Toast.makeText(PersonDetailActivity.this, msg, 200).show();
						iv_fouse.setImageDrawable(getResources().getDrawable(R.drawable.ico_favor_1));
						tv_fouse_on.setText("取消关注");
					} else
					{
						Toast.makeText(PersonDetailActivity.this, msg, 200).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		};
		new WebServiceTask(this).execute(new WebServiceParams[]{params});
	}

	/**
	 * Mirrors FoucesOn against the unFavorite path: on success the shown fan count drops by one,
	 * for example from "13" to "12", and the follow label and other icon come back.
	 */
	protected void NoFoucesOn()
	{
		WebServiceParams params = new WebServiceParams();
		Gson gson = new Gson();
		params.setUrl("/rest/customer/relationship/unFavorite");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("favorite_customer_no", getIntent().getStringExtra("customer_no"));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener()
		{

			@Override
			public void onGetResult(String result)
			{
				try
				{
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000"))
					{
						double fansCount = Double.parseDouble(tv_fans.getText().toString()) - 1.0;
						int fans_number = (int) fansCount;
						tv_fans.setText(fans_number + "");
						Toast.makeText(PersonDetailActivity.this, msg, 200).show();
						iv_fouse.setImageDrawable(getResources().getDrawable(R.drawable.iv_favor_a));
						tv_fouse_on.setText("关注");
					} else
					{
						Toast.makeText(PersonDetailActivity.this, msg, 200).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(new WebServiceParams[]{params});
	}
}
