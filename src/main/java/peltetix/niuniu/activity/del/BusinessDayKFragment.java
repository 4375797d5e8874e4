/*
 * Loads an account's historical value series from a web service and draws it as a daily K-line.
 * onCreate turns the "peroid" argument into a request range code, and onCreateView binds the view
 * and starts getData. The response callback then runs a fixed sequence: it fills kline, reports
 * the last point to the parent, pads the series with modifyData, builds klineData with
 * Quote.calKlineHistory, and calls refreshKline after a 50 ms delay. The parent fragment is cast
 * to RealTimeListener and MyTouchListener, so it must implement both.
 */
package peltetix.niuniu.activity.del;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import peltetix.niuniu.util.Quote;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.stock.BusinessKlineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单资产详情的K线
 */
public class BusinessDayKFragment extends BaseFragment {
    private BusinessKlineView klineView = null;

    /**
     * Points in the order the server sends them, which modifyData assumes is oldest first. The
     * list is cleared on each successful response, and padding is inserted at its front.
     */
    private List<StockIndicator> kline = new ArrayList<StockIndicator>();
    /**
     * Output of Quote.calKlineHistory; refreshKline draws only once this map holds a "K" entry.
     */
    private HashMap<String, List<StockIndicator>> klineData = new HashMap<String, List<StockIndicator>>();

    private View contentView;

    /**
     * peroid is replaced from the fragment arguments in onCreate, while mainIndicatorType keeps
     * "ma" and is passed both to the indicator calculation and to the view.
     */
    private String peroid = "day", mainIndicatorType = "ma";

    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    private static String indicatorType = "volume";

    private int marketType;

    /**
     * Range code sent as "type", which also sets the padding length in modifyData; it stays "1m"
     * when there are no arguments or the period is not recognised.
     */
    String type="1m";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_business_dayk, container, false);
        initKlineView();
        getData();
        return contentView;
    }

    private void initKlineView() {
        klineView = (BusinessKlineView) contentView.findViewById(R.id.zrviewkline);
        // Each cast throws ClassCastException unless the parent fragment implements that
        // interface.
        klineView.setRealTimeListener((RealTimeListener) getParentFragment());
        klineView.setMyTouchListener((MyTouchListener) getParentFragment());
    }

    /**
     * 绘制日线历史数据图形
     */
    public void refreshKline() {
        // Before the first successful response klineData is the empty map from the field
        // initialiser, so nothing is drawn.
        if (klineData == null || !klineData.containsKey("K")) {

            return;

        }
        this.klineView.setPeriod(peroid);
        this.klineView.setIndicatorType(indicatorType);
        this.klineView.setMainIndicatorType(mainIndicatorType);
        this.klineView.initData(klineData);
        this.klineView.paint();
        this.klineView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key; then no branch below matches and
            // type stays "1m".
            this.peroid = getArguments().getString("peroid");
            marketType = getArguments().getInt("market_type", 0);
            // day maps to 1m, week to 3m, month to 6m and year to 1y.
            if ("day".equals(this.peroid)) {
                this.type = "1m";
            } else if ("week".equals(this.peroid)) {
                this.type = "3m";
            } else if ("month".equals(this.peroid)) {
                this.type = "6m";
            } else if ("year".equals(this.peroid)) {
                this.type = "1y";
            }
        }
    }

    @Override
    public void getData() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, String> map = new HashMap<String, String>();
        // Types 1 and 2 use the same personal endpoint and differ only in accoType: "P" for 1,
        // BaseInfo.accoType for 2. Any other value, including the default 0, uses the home trade
        // endpoint with no accoType.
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
        map.put("type", type);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // Only code "0000" is handled; any other code leaves kline, klineData and the
                    // chart unchanged.
                    if (code.equals("0000")) {
                        kline.clear();
                        JSONObject data = object.getJSONObject("data");
                        JSONArray array = data.getJSONArray("kline");
                        if (array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = array.getJSONObject(i);
                                StockIndicator stock = new StockIndicator();
                                // "x" is a date string with dashes; removing them gives a
                                // yyyyMMdd-style number, which modifyData parses back with the
                                // same pattern.
                                long datetime = Long.parseLong(temp.getString("x").replace("-", ""));
                                stock.setDatetime(datetime);
                                stock.setClose(Float.parseFloat(temp.getString("y")));
                                stock.setNowprice(Float.parseFloat(temp.getString("y")));
                                stock.setZdf((float) temp.getDouble("oneday_rate"));
                                stock.setZd((float) temp.getDouble("oneday_profit"));
                                kline.add(stock);
                                // For the last point, the formatted value is split at the decimal
                                // point into integer and fraction parts for the parent, so the
                                // formatted string needs a '.' for price[1] to exist.
                                if (i == array.length() - 1) {
                                    String[] price = Utils.dataFormation(Double.parseDouble(temp.getString("y")), 1).split("\\.");
                                    float baserate = (float) temp.getDouble("oneday_rate");
                                    float basenumber = (float) temp.getDouble("oneday_profit");
                                    ((RealTimeListener) getParentFragment()).onLastDate(Integer.parseInt(price[0]), Integer.parseInt(price[1]), baserate, basenumber);
                                    ((RealTimeListener) getParentFragment()).onDataRefresh(Integer.parseInt(price[0]), Integer.parseInt(price[1]), baserate, basenumber);
                                }
                            }
                            // Padding uses the response baseline and runs before the indicator
                            // calculation, so indicators cover the padded series.
                            float baseline = (float) data.getDouble("baseline");
                            modifyData(baseline);
                            klineData = Quote.calKlineHistory(kline, mainIndicatorType, indicatorType);
                            // Drawing waits 50 ms on a Handler bound to the looper of the thread
                            // running this callback.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    refreshKline();
                                }
                            }, 50);
                        } else {
                            ((RealTimeListener) getParentFragment()).onLastDate(0, 0, 0, 0);
                            ((RealTimeListener) getParentFragment()).onDataRefresh(0, 0, 0, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(getActivity(), false), params);
    }

    //补齐交易日数据
    public void modifyData(float baseline) {
        // An empty series gets no padding, because there is no first date to count back from.
        if (kline.size() != 0) {
            // Target length is 22 points per month of range: 1m gives 22, 3m gives 66, 6m gives
            // 132 and 1y gives 264. For example, 1m with 15 points adds 7 entries, and a series
            // already at or above the target adds none.
            int num = 22;
            if (type.equals("3m")) {
                num = num * 3;
            }
            if (type.equals("6m")) {
                num = num * 6;
            }
            if (type.equals("1y")) {
                num = num * 12;
            }

            Calendar calendar = new GregorianCalendar();

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            try {
                // Counting starts from the oldest point (index 0) and steps back one calendar day
                // per entry, weekends included. Each entry goes in at index 0, so the list stays
                // oldest first.
                Date daystart = df.parse("" + kline.get(0).getDatetime());
                calendar.setTime(daystart);
                int count = num - kline.size();
                for (int i = 1; i <= count; i++) {

                    // GregorianCalendar is lenient by default, so day 0 rolls over to the last day
                    // of the previous month.
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);

                    StockIndicator stock = new StockIndicator();
                    long datetime = Long.parseLong(df.format(calendar.getTime()));
                    stock.setDatetime(datetime);
                    // Padded points are flat at the baseline; zdf and zd keep StockIndicator's
                    // defaults.
                    stock.setClose(baseline);
                    stock.setNowprice(baseline);
                    kline.add(0, stock);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
