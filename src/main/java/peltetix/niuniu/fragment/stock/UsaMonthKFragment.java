/*
 * Shows a US stock's kline chart in a UsaKlineView and reloads it every 5 seconds while the
 * fragment is resumed. Arguments set the period, market and code before the view is set up in
 * onCreateView. Each poll, run by the Runnable built in onActivityCreated, gets the kline reply
 * from the cache or the web service. It parses the points into mIndicatorList, turns them into
 * chart series with Quote.calKlineHistory, and signals the main-thread Handler, which pushes the
 * series and indicator settings into the view and repaints. onResume starts the poll and onPause
 * cancels it.
 */
package peltetix.niuniu.fragment.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ASimpleCache;
import peltetix.niuniu.util.Quote;
import peltetix.niuniu.view.stock.UsaKlineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UsaMonthKFragment extends BaseFragment{

    private String stockcode = "600000";
    private String stockname = "浦发银行";
    /**
     * Declared short but filled from a byte argument.
     */
    private short market = 1;
    private UsaKlineView klineView = null;
    public View contentView;
    private Handler mHandler;
    private List<StockIndicator> mIndicatorList;
    /**
     * Series computed by Quote.calKlineHistory; refreshKline draws only when the map holds the key
     * "K".
     */
    private HashMap<String, List<StockIndicator>> klineData = new HashMap<String, List<StockIndicator>>();
    private String peroid = "day";
    /**
     * Static, so the sub-indicator choice is shared by every instance of this fragment.
     */
    private static String indicatorType = "volume";
    private String mainIndicatorType = "ma";
    private Runnable mRunnable;

    /**
     * Sets no arguments, so the field defaults above stay in force unless arguments are added
     * before onCreate.
     */
    public static UsaMonthKFragment newInstance(){
        return new UsaMonthKFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.usa_kline_view, container, false);
        // onCreate has already applied the arguments, so the view is set up with the final code;
        // with an empty code klineView stays null.
        if (!TextUtils.isEmpty(stockcode)) {
            initKlineView();
        }
        return contentView;
    }

    private void getStockKLineOfUsa() {
        WebServiceParams params = new WebServiceParams();
        final Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/usstock/simulation/kline");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("symbol", stockcode);
        // The period is sent as the type, so each period gets its own reply.
        map.put("type", peroid);
        map.put("accoType",BusinesFragment.marketType == 2?"".equals(BaseInfo.usTrueEname)?"P":BaseInfo.accoType:"P");
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                // Each code and period's successful reply is cached separately for 120 seconds. For example, "600000"
                // + "day" gives the key "600000day". Within that window the 5-second poll
                // re-parses the cached text instead of sending a request.
                if ("0000".equals(JSONObject.parseObject(result).getString("code"))) {
                    ASimpleCache.get(getActivity()).put(stockcode+peroid, result, 2*60);
                }
                resolveKline(result);
            }
        };

        String result = ASimpleCache.get(getActivity()).getAsString(stockcode+peroid);
        // An empty cached string is treated as a miss.
        if (result != null && !"".equals(result)) {
            resolveKline(result);
        }else{
            executWebTask(new WebServiceTask(getActivity(), false), params);
        }
    }

    /**
     * Runs on the calling thread; on a cache hit that is the main thread, since the poll runs on
     * mHandler.
     */
    private void resolveKline(String result) {
                JSONObject jsonObj = JSONObject.parseObject(result);
                String code = jsonObj.getString("code");
                // Any code other than "0000" leaves the list and klineData unchanged and sends no
                // refresh.
                if (!"0000".equals(code)){
                    return;
                }

                JSONObject jsonData = jsonObj.getJSONObject("data");
                if (mIndicatorList == null) {
                    mIndicatorList = new ArrayList<StockIndicator>();
                }else{
                    mIndicatorList.clear();
                }
                // Both formats are built once per reply and reused for every row.
                SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date time;

            JSONArray jsonArray = jsonData.getJSONArray("list");
            // Every row gets a copy of the reply's tradeStartTime.
            String tradeStartTime = jsonData.getString("tradeStartTime");
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        StockIndicator item = new StockIndicator();
                        // A row with a bad time or a missing field is caught below and skipped,
                        // and the remaining rows still load.
                        time = fromDf.parse(jsonItem.getString("x"));
                        String end = toDf.format(time);
                        item.setDatetime(Long.parseLong(end));
                        // Each point's own y is its close, current price, high and low (the reply has no others).
                        item.setClose(jsonItem.getFloatValue("y"));
                        item.setHigh(jsonItem.getFloatValue("y"));
                        item.setLow(jsonItem.getFloatValue("y"));
                        item.setNowprice(jsonItem.getFloatValue("y"));
                        item.setZdf(jsonItem.getFloatValue("per"));
                        item.setZd(jsonItem.getFloatValue("amount"));
                        item.tradeStartTime = tradeStartTime;
                        mIndicatorList.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                try {
                    // If calKlineHistory throws, klineData keeps the previous series and no
                    // refresh is sent.
                    klineData = Quote.calKlineHistory(mIndicatorList, mainIndicatorType, indicatorType);
                    mHandler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }

    private void initKlineView() {
        klineView = (UsaKlineView) contentView.findViewById(R.id.zrviewkline);
        klineView.setFocusable(true);
        klineView.requestFocus(); // 获取焦点
        klineView.setStockInfo(market, stockcode, stockname);
        klineView.setPeriod(peroid);
        klineView.setIndicatorType(indicatorType);
        klineView.setMainIndicatorType(mainIndicatorType);
        // Both casts need the host activity to implement RealTimeListener and MyTouchListener.
        klineView.setRealTimeListener((RealTimeListener) getActivity());
        klineView.setMyTouchListener((MyTouchListener) getActivity());
    }

    private void refreshKline() {
        // Without a "K" series nothing is drawn and the previous chart stays on screen.
        if(klineData!=null && klineData.containsKey("K")){
            // The current period and indicator types are pushed again before initData, so the view
            // matches the data just computed.
            klineView.setPeriod(peroid);
            klineView.setIndicatorType(indicatorType);
            klineView.setMainIndicatorType(mainIndicatorType);
            klineView.initData(klineData);
            klineView.paint();
            klineView.invalidate();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // Arguments override the defaults; the period also forms part of the cache key.
            peroid = getArguments().getString("peroid");
            market = getArguments().getByte("market");
            stockcode = getArguments().getString("code");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any message, whatever its what, triggers refreshKline on the main thread.
        mHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refreshKline();
            }
        };
        // Each run fetches once and schedules the next run 5000 ms later.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                getStockKLineOfUsa();
                mHandler.postDelayed(mRunnable, 5000L);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears every callback, so each resume starts a single poll loop, beginning at
        // once.
        if (null != mHandler && null != mRunnable)
            mHandler.post(mRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mHandler) {
            // Removing all callbacks and messages stops the poll and drops any refresh not yet
            // handled.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
