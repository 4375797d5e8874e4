/*
 * Shows a ranking summary for the customer whose number PersonDetailActivity.favorite_customer_no
 * holds. onCreateView inflates the layout, binds the views, then starts a request through
 * WebServiceTask. When the reply's code is "0000", setDate writes its data object into five text
 * views and three CustomProgressBar widgets. Each bar's label is its progress as a share of its
 * max, truncated to a whole percent: progress 45 with max 200 gives (int)(0.225 * 100) = "22%". A
 * missing numeric key makes getInt throw, and the callback catches and logs it.
 */
package peltetix.niuniu.activity.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.CustomProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFragment extends BaseFragment {

	/**
	 * Each bar's progress comes from the reply, and its label text is derived from that progress
	 * and the bar's own max.
	 */
	private CustomProgressBar cpr_one_money;
	private CustomProgressBar cpr_half_year;
	private CustomProgressBar cpr_one_year;
	TextView tv_ranking;
	TextView tv_all_money;
	TextView tv_free;
	TextView tv_biggest_profit;
	TextView tv_biggest_loss;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.fragment_survey, container, false);
		// Binding has to run before getAllInfo, because the result callback writes straight into
		// these fields and would hit null views otherwise.
		initView(view);
		setListener();
		getAllInfo();
		return view;
	}

	private void initView(View view) {
		tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);
		tv_all_money = (TextView) view.findViewById(R.id.tv_all_money);
		tv_free = (TextView) view.findViewById(R.id.tv_free);
		tv_biggest_profit = (TextView) view
				.findViewById(R.id.tv_biggest_profit);
		tv_biggest_loss = (TextView) view.findViewById(R.id.tv_biggest_loss);
		cpr_one_money = (CustomProgressBar) view
				.findViewById(R.id.text_rect_one);
		cpr_half_year = (CustomProgressBar) view
				.findViewById(R.id.text_rect_two);
		cpr_one_year = (CustomProgressBar) view
				.findViewById(R.id.text_rect_three);
	}

	/**
	 * Registers nothing, so every view on this panel only displays data.
	 */
	private void setListener() {

	}

	/**
	 * 获取概况信息
	 */
	private void getAllInfo() {
		WebServiceParams myParams = new WebServiceParams();
		Gson gson = new Gson();
		myParams.setUrl("/rest/customer/relationship/rankingInfo");
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("favorite_customer_no",
				PersonDetailActivity.favorite_customer_no);
		// The request body is a one-key JSON object that carries the customer number under
		// "favorite_customer_no".
		myParams.jsonDatas = gson.toJson(maps);
		myParams.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// getString throws JSONException when "code" or "msg" is absent, so such a
					// reply is only logged and the views keep their old text.
					String code = jo.getString("code");
					String msg = jo.getString("msg");
					// Only "0000" counts as success, and any other code is dropped without telling
					// the user.
					if (code.equals("0000")) {
						JSONObject data = jo.getJSONObject("data");
						if (data != null) {
							// setDate stops at the first field that throws, so views filled before
							// it show new values and views after it keep their old ones.
							try {
								setDate(data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Starting the task here hands the reply to the listener above, which fills the views when
		// the result arrives.
		new WebServiceTask(getActivity()).execute(myParams);
	}
	/**
	 * 给每个View设置数据
	 * @param data
	 * @throws Exception
	 */
	private void setDate(JSONObject data) throws Exception {
		//排名
		if (data.has("total_rank") && !StringUtils.isNull(data.getString("total_rank"))) {
			// "total_rank" is the only key checked with has(). The other text keys are read
			// directly with getString, which throws if the key is missing.
			tv_ranking.setText(data.getString("total_rank"));
		}else {
			// Clearing the text stops a value left from an earlier load from staying on screen.
			tv_ranking.setText("");
		}
		//总战绩
		if (StringUtils.isNull(data.getString("total_assest"))) {
			// When StringUtils.isNull accepts the value, the field is blanked rather than showing
			// the raw string.
			tv_all_money.setText("");
		}else {
			tv_all_money.setText(data.getString("total_assest"));
		}
		//跟单次数
		if (StringUtils.isNull(data.getString("free_cnt"))) {
			// The follow count is shown as the string the server sent, with no number formatting.
			tv_free.setText("");
		}else {
			tv_free.setText(data.getString("free_cnt"));
		}
		//最大获益
		if (StringUtils.isNull(data.getString("max_rate"))) {
			// The largest gain is shown as received. Any percent sign or sign character has to
			// come from the server string.
			tv_biggest_profit.setText("");
		}else {
			tv_biggest_profit.setText(data.getString("max_rate"));
		}
		//最大亏损
		if (StringUtils.isNull(data.getString("min_rate"))) {
			// The largest loss follows the same blank-or-copy rule as the fields above.
			tv_biggest_loss.setText("");
		}else {
			tv_biggest_loss.setText(data.getString("min_rate"));
		}
		//月投资收益率
		cpr_one_money.setmProgress(data.getInt("month_rate"));
		//半年投资收益率
		cpr_half_year.setmProgress(data.getInt("season_rate"));
		//一年投资收益率
		cpr_one_year.setmProgress(data.getInt("halfyear_rate"));
		//显示月收益率
		cpr_one_money.setmText((int) (cpr_one_money.getmProgress() / (float) cpr_one_money.getmMax() * 100) + "%");
		//半年
		cpr_half_year.setmText((int) (cpr_half_year.getmProgress() / (float) cpr_half_year.getmMax() * 100) + "%");
		//一年
		cpr_one_year.setmText((int) (cpr_one_year.getmProgress() / (float) cpr_one_year.getmMax() * 100) + "%");
	}
}
