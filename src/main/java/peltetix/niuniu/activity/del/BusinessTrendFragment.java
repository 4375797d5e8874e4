/*
 * Draws the account's intraday value series and reloads it every ten minutes while the view
 * exists. onCreateView binds the view to the parent fragment's listeners and posts a runnable on
 * the main looper; the runnable calls getData and reschedules itself, and onDestroyView removes
 * it. The response is parsed with fastjson. It sets the view's baseline, converts each point to a
 * StockIndicator with a time-of-day timestamp, and on the last point reports values to the parent
 * and redraws.
 */
package peltetix.niuniu.activity.del;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DateTool;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.stock.BusinessTrendView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单资产详情的分时图
 */
public class BusinessTrendFragment extends BaseFragment {
    private BusinessTrendView trendView = null;

    /**
     * Reused across reloads; it is cleared on each "0000" response before new points are added.
     */
    private List<StockIndicator> list = new ArrayList<StockIndicator>();


    private View contentView;

    private int marketType;
    /**
     * Bound to the main looper, so both the runnable and the requests it starts begin on the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * The runnable reschedules itself through this field, and removeCallbacks in onDestroyView
     * needs the same instance to stop the chain.
     */
    private Runnable r;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_business_trend, container, false);
        trendView = (BusinessTrendView) contentView.findViewById(R.id.zrviewtrend2);
        trendView.setRealTimeListener((RealTimeListener) getParentFragment());
        trendView.setMyTouchListener((MyTouchListener) getParentFragment());
        // Unlike the daily fragment, this has no null check on the arguments, so this fragment
        // needs an arguments Bundle.
        marketType = getArguments().getInt("market_type", 0);
        mHandler = new Handler(mActivity.getMainLooper());
        r = new Runnable() {

            @Override
            public void run() {
                getData();
                // 10 × 60 × 1000 = 600,000 ms, so each run queues the next one ten minutes later.
                // The first run happens at once through post below.
                mHandler.postDelayed(r, 10 * 60 * 1000);
            }
        };
        mHandler.post(r);
        return contentView;
    }

    @Override
    public void getData() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> map = new HashMap<String, String>();
        // Same routing as the daily K-line: types 1 and 2 use the personal endpoint with different
        // accoType values, and all others use the home trade endpoint.
        switch (marketType) {
            case 1:
                params.setUrl("/rest/usstock/simulation/klinePersonal");
                map.put("accoType", "P");
                break;
            case 2:
                params.setUrl("/rest/usstock/simulation/klinePersonal");
                map.put("accoType", BaseInfo.accoType);
                break;
            default:
                params.setUrl("/rest/app/home/trade");
                break;
        }
        map.put("customer_no", BaseInfo.customer_no);
        // "1d" asks for a single day of points, unlike the range codes used by the daily fragment.
        map.put("type", "1d");
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    if (code.equals("0000")) {
                        list.clear();
                        JSONObject data = object.getJSONObject("data");
                        JSONArray array = data.getJSONArray("kline");
                        // The baseline is set before the points are checked, so the view gets it
                        // even when the array is empty.
                        trendView.setBaseLine(data.getFloatValue("baseline"));
                        if (array.size() != 0) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject temp = array.getJSONObject(i);
                                StockIndicator stock = new StockIndicator();
                                // "x" is a time of day; removing ':' and appending "00" after
                                // DateTool.getYMD() builds a date-time number with zero seconds.
                                // For example, "09:30" becomes the day prefix followed by
                                // "093000".
                                long datetime = Long.parseLong(DateTool.getYMD() + temp.getString("x").replace(":", "") + "00");
                                stock.setDatetime(datetime);
                                stock.setClose(Float.parseFloat(temp.getString("y")));
                                stock.setNowprice(Float.parseFloat(temp.getString("y")));
                                stock.setZdf(temp.getFloatValue("oneday_rate"));
                                stock.setZd(temp.getFloatValue("oneday_profit"));
                                list.add(stock);
                                // Only the last point triggers the parent updates and the redraw.
                                // initStockInfo receives the first point's close as its reference,
                                // and total_trader keeps the latest value as a string.
                                if (i == array.size() - 1) {
                                    BaseInfo.total_trader = temp.getString("y");
                                    String[] price = Utils.dataFormation(Double.parseDouble(temp.getString("y")), 1).split("\\.");
                                    float baserate = temp.getFloatValue("oneday_rate");
                                    float basenumber = temp.getFloatValue("oneday_profit");
                                    ((RealTimeListener) getParentFragment()).onLastDate(Integer.parseInt(price[0]), Integer.parseInt(price[1]), baserate, basenumber);
                                    ((RealTimeListener) getParentFragment()).onDataRefresh(Integer.parseInt(price[0]), Integer.parseInt(price[1]), baserate, basenumber);
                                    trendView.initStockInfo(list.get(0).getClose());
                                    trendView.setTickData(list);// 加载股票数据
                                    trendView.paint();
                                    trendView.invalidate();
                                    break;
                                }
                            }
                        } else {
                            // With no points, the baseline is cut to an int and reported with a
                            // zero fraction, rate and profit.
                            int bigNum = (int) data.getFloatValue("baseline");
                            ((RealTimeListener) getParentFragment()).onLastDate(bigNum, 0, 0, 0);
                            ((RealTimeListener) getParentFragment()).onDataRefresh(bigNum, 0, 0, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(getActivity(), false), params);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending run; without this the ten-minute chain would keep requesting data
        // after the view is gone.
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }
    }
}
