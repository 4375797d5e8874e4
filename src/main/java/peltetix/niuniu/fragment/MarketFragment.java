/*
 * Hosts the market tab: a pager of five child fragments, a radio group that switches between two
 * markets, and a search button in the title bar. Two listeners keep the radio buttons and pager
 * pages in step: checking a button moves the pager, and selecting a page checks a button. Choosing
 * rd_us_st requires login and an account name in BaseInfo; otherwise another screen opens and
 * rd_hs_st is checked again. At creation, a stock code update is requested whenever the stored
 * last date differs from today's date.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.SearchStockActivity;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.adapter.FragmentAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.LazyViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarketFragment extends BaseFragment {
	LazyViewPager mViewPager;
	private FragmentAdapter mViewPagerAdapter;
	/**
	 * Page order: pages 0, 2 and 4 are ChooseFragment instances, and pages 1 and 3 are
	 * UsaChooseFragment2. The radio listener only sends the pager to pages 0, 2 and 3.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	RadioGroup rg_st_type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_market, container, false);
		initView(contentView);
		setListener();
		getStock();
		return contentView;
	}

	private void initView(View view) {
		initTitle(view);
		btn_right.setText("");

		Drawable drawable1 = getResources().getDrawable(R.drawable.ico_search);
		drawable1.setBounds(0, 0, Utils.Dp2Px(getActivity(), 25), Utils.Dp2Px(getActivity(), 25));
		btn_left.setCompoundDrawables(drawable1, null, null, null);

		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) btn_left.getLayoutParams();
		leftParams.width = DensityUtil.dip2px(mActivity, 45);
		btn_left.setLayoutParams(leftParams);
		btn_left.setText("");

		tx_title.setText("市场");

		rg_st_type = (RadioGroup) view.findViewById(R.id.rg_st_type);

		mViewPager = (LazyViewPager) view.findViewById(R.id.viewpager);

		ChooseFragment mChooseFragment = new ChooseFragment();
		UsaChooseFragment2 mUsaChooseFragment = new UsaChooseFragment2();
		// Uses the child fragment manager, so the pages belong to this fragment rather than to the
		// hosting activity.
		FragmentManager fm = getChildFragmentManager();
		fragmentList.add(mChooseFragment);
		fragmentList.add(mUsaChooseFragment);
		ChooseFragment mChooseFragment1 = new ChooseFragment();
		UsaChooseFragment2 mUsaChooseFragment1 = new UsaChooseFragment2();
		fragmentList.add(mChooseFragment1);
		fragmentList.add(mUsaChooseFragment1);

		ChooseFragment mChooseFragment2 = new ChooseFragment();
		fragmentList.add(mChooseFragment2);

		mViewPagerAdapter = new FragmentAdapter(fm, fragmentList);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Starts on page 2, the page that rd_hs_st maps to.
		mViewPager.setCurrentItem(2, true);
	}

	/**
	 * True while the rd_us_st choice is active. The search button adds a market_type extra only in
	 * that case.
	 */
	boolean flagHs_us = false;

	private void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchStockActivity.class);
				if (flagHs_us) {
					int tempMarket;
					// market_type is 1 when usTrueEname is empty. Otherwise
					// BusinesFragment.marketType is sent, or lastUSMarketType when marketType is
					// 0.
					if ("".equals(BaseInfo.usTrueEname) && !"".equals(1)) {
						tempMarket = 1;
					} else if (!"".equals(BaseInfo.usTrueEname) && "".equals(1)) {
						tempMarket = 2;
					} else {
						if (BusinesFragment.marketType == 0) {
							tempMarket = BusinesFragment.lastUSMarketType;
						} else {
							tempMarket = BusinesFragment.marketType;
						}
					}
					intent.putExtra("market_type", tempMarket);
				}
				startActivity(intent);
			}
		});

		mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages 1 and 3 check rd_us_st, pages 2 and 4 check rd_hs_st, and page 0 changes
				// nothing. Checking a button that was not already checked fires the radio listener
				// below, which moves the pager. For example, swiping from page 2 to page 1 ends on
				// page 3 when the user is logged in with an account name.
				switch (position) {
					case 1:
						rg_st_type.check(R.id.rd_us_st);
						break;
					case 2:
						rg_st_type.check(R.id.rd_hs_st);
						break;
					case 3:
						if (rg_st_type.getCheckedRadioButtonId() != R.id.rd_us_st) {
							rg_st_type.check(R.id.rd_us_st);
						}
						break;
					case 4:
						rg_st_type.check(R.id.rd_hs_st);
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		rg_st_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				LogUtils.e("checkedId=" + checkedId);

				// position starts at 0, so a checked id not handled by the switch sends the pager
				// to page 0.
				int position = 0;
				switch (checkedId) {
					case R.id.rd_hs_st:
						position = 2;
						flagHs_us = false;
						break;
					case R.id.rd_us_st:
						// Without login, the login screen opens and rd_hs_st is checked again.
						// That nested check runs this listener for rd_hs_st, and this call then
						// also moves the pager to page 2.
						if (!BaseInfo.isLogin) {//没登陆
							position = 2;
							flagHs_us = false;
							Intent intent3 = new Intent(mActivity, LoginActivity.class);
							intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent3);
							rg_st_type.check(R.id.rd_hs_st);
						} else {//已登陆
							// When both names are empty, ImitateActivity opens with market_type 1
							// and rd_hs_st is checked again. The early return skips the pager
							// move, which the nested check has already made.
							if ("".equals(BaseInfo.usEname) && "".equals(BaseInfo.usTrueEname)) {
								Intent intent2 = new Intent(mActivity, ImitateActivity.class);
								intent2.putExtra("market_type", 1);
								startActivity(intent2);
								rg_st_type.check(R.id.rd_hs_st);
								return;
							} else {
								flagHs_us = true;
								position = 3;
							}
						}
						break;
				}
				mViewPager.setCurrentItem(position, true);
			}
		});

	}

	public void getStock() {
		// Dates are compared as yyyyMMdd strings. An empty stored date is replaced with 19000101,
		// so the request is made and sends that value as lastdate.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String today = df.format(new Date());
		String stock_lastdate = PreferencesUtil.getPref("stock_lastdate");
		if (stock_lastdate.equals("")) {
			stock_lastdate = "19000101";
		}
		if (!today.equals(stock_lastdate)) {
			WebServiceParams params = new WebServiceParams();
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			params.setUrl("/rest/stockcode/query");
			Map<String, String> map = new HashMap<String, String>();
			map.put("lastdate", stock_lastdate);
			params.jsonDatas = gson.toJson(map);
			params.listener = new WebServiceTask.OnResultListener() {

				@Override
				public void onGetResult(String result) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Only a code of "0000" passes the data string to StockUtil.updateStock2.
						// Other codes and parse failures are only logged or ignored.
						if (code.equals("0000")) {
							StockUtil.updateStock2(json.getString("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			executWebTask(new WebServiceTask(mActivity, false), params);
		}
	}
}
