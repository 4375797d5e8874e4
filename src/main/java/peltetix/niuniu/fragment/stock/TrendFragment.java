/*
 * Shows an intraday trend chart for one stock in a TrendView2 and keeps it current. Arguments read
 * in onCreate pick the stock and the data source. Market types 1 and 2 load a single JSON kline
 * reply from a web service; any other value loads tick data over a socket and then polls a
 * real-time quote every 5 seconds. Both paths fill the shared mIndicatorList, hand it to the view
 * and repaint. The socket path also broadcasts each quote locally, while the web path parses on
 * the thread pool and hands the repaint to a main-thread Handler through message 0.
 */
package peltetix.niuniu.fragment.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.RealTimeReqPackage;
import peltetix.niuniu.net.socket.RealTimeRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.net.socket.TrendReqPackage;
import peltetix.niuniu.net.socket.TrendRespPackage;
import peltetix.niuniu.util.ASimpleCache;
import peltetix.niuniu.view.stock.TrendView2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：走势图
 */

public class TrendFragment extends BaseFragment{

    /**
     * Defaults used when no arguments are given; onCreate replaces market and code, but name is
     * only set here and is passed to the view as it stands.
     */
    private String code = "600000";
    private String name = "浦发银行";
    private byte market = 1;
    private TrendView2 trendView = null;
    private List<StockIndicator> mIndicatorList;
    /**
     * Read from the "market_type" argument with default 0; 1 or 2 selects the web-service kline
     * path in onActivityCreated, and any other value selects the socket path.
     */
    private int marketType;
    public View contentView;
    private Intent intent;
    /**
     * cSocket fetches the tick list once; rSocket fetches the real-time quote, and the same
     * rSocket instance is run again on every poll.
     */
    private CSocket cSocket, rSocket;
    private RealTime realTime;
    private Handler mHandler;
    /**
     * Set only in getStockKLineOfChina; it runs rSocket and re-posts itself, forming the 5-second
     * quote loop.
     */
    private Runnable mRunnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so that work finished on pool threads can reach the view; only
        // what 0 is handled, and it expects a float[] of {latest price, close} in obj.
        mHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        float[] prices = (float[]) msg.obj;
                        trendView.paint();
                        trendView.invalidate();
                        // The host is told the latest price only if it implements
                        // RealTimeListener; the chart is repainted either way.
                        if(getActivity()instanceof RealTimeListener){
                            ((RealTimeListener) getActivity()).onLastPrice(prices[0], prices[1]);
                        }
                        break;

                    default:
                        break;
                }

            }
        };
        // One Intent object is reused for every quote broadcast, and each successful quote
        // overwrites its "realtime" extra before sending.
        intent = new Intent("niuniu.stockdetail.refresh");
        if (getArguments() != null) {
            market = getArguments().getByte("market");
            code = getArguments().getString("code");
            marketType = getArguments().getInt("market_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.zr_trend_view, container, false);
        trendView = (TrendView2) contentView.findViewById(R.id.zrviewtrend2);
        trendView.setStockInfo(market, code, name);
        // Both casts need the host activity to implement RealTimeListener and MyTouchListener, or
        // a ClassCastException is thrown here.
        trendView.setRealTimeListener((RealTimeListener) getActivity());
        trendView.setMyTouchListener((MyTouchListener) getActivity());
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (marketType == 1 || marketType == 2) {
            getStockKLineOfUsa();
        }else{
            getStockKLineOfChina();
        }
    }

    private void getStockKLineOfChina() {
        final byte[] sendData = RealTimeReqPackage.getRealTimeRequest(code, market);
        //开启行情socket
        rSocket = new CSocket(sendData, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                try {
                    realTime = RealTimeRespPackage.doResponse(data);
                    // The parsed quote is always stored in realTime, but the view is updated and
                    // the broadcast sent only while isTrackStatus is false.
                    if (null != trendView && !trendView.isTrackStatus){
                        // The quote's close becomes the chart's reference price, and the tick list
                        // from the first request is paired with the new quote.
                        trendView.initStockInfo(1, 1, realTime.close);
                        trendView.setTickData(mIndicatorList, realTime);
                        trendView.paint();
                        trendView.invalidate();
                        intent.putExtra("realtime", realTime);
                        // Receivers of niuniu.stockdetail.refresh inside the app get the same
                        // RealTime through the local broadcast.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(mActivity, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }

        });

        // Each run queues one quote request on the pool and schedules the next run 5000 ms later,
        // so quotes arrive about every 5 seconds until the Handler's callbacks are removed.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mApp.getThreadPool().execute(rSocket);
                mHandler.postDelayed(mRunnable, 5000L);
            }
        };

        final byte[] tickData = TrendReqPackage.doRequest(code, market);
        //开启走势tick图socket, 首次请求执行完成后再执行请求行情的socket
        cSocket = new CSocket(tickData, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                // Each quote hands mIndicatorList to the view, so the tick list must exist first;
                // for that reason the quote loop is posted only here, after the tick reply is
                // parsed.
                mIndicatorList = TrendRespPackage.doResponse(data);
                mHandler.post(mRunnable);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
        mApp.getThreadPool().execute(cSocket);
    }

    private void getStockKLineOfUsa() {
        WebServiceParams params = new WebServiceParams();
        final Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/usstock/simulation/kline");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        // accoType is "P" unless BusinesFragment.marketType is 2 and BaseInfo.usTrueEname is
        // non-empty, in which case BaseInfo.accoType is sent; for example, marketType 1 always
        // gives "P".
        map.put("accoType",BusinesFragment.marketType == 2?"".equals(BaseInfo.usTrueEname)?"P":BaseInfo.accoType:"P");
        map.put("symbol", code);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                // A successful reply is cached under the stock code for 2 * 60 = 120 seconds. A
                // non-empty cached result skips the request below.
                if ("0000".equals(JSONObject.parseObject(result).getString("code"))) {
                    ASimpleCache.get(getActivity()).put(code, result, 2 * 60);
                }
                resolveKline(result);
            }
        };

        // An empty cached string counts as a miss, the same as null.
        String result = ASimpleCache.get(getActivity()).getAsString(code);
        if (result != null && !"".equals(result)) {
            resolveKline(result);
        } else {
            executWebTask(new WebServiceTask(getActivity(), true), params);
        }
    }

    private void resolveKline(final String result) {
        // Parsing runs on the thread pool; the view is repainted later on the main thread through
        // mHandler.
        mApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = JSONObject.parseObject(result);
                String code = jsonObj.getString("code");
                if (!"0000".equals(code)) {
                    return;
                }

                JSONObject jsonData = jsonObj.getJSONObject("data");
                // The list is emptied and refilled rather than replaced, so rows from an older
                // reply never stay mixed with the new ones.
                if (mIndicatorList == null) {
                    mIndicatorList = new ArrayList<StockIndicator>();
                } else {
                    mIndicatorList.clear();
                }
                JSONArray jsonArray = jsonData.getJSONArray("list");
                // The reply's single close is copied into every row as its reference price.
                float close = jsonData.getFloatValue("close");
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        StockIndicator item = new StockIndicator();
                        SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // A timestamp in yyyy-MM-dd HH:mm form becomes the 14-digit number
                        // yyyyMMddHHmmss with seconds 00. A row that fails to parse is skipped and
                        // the loop goes on.
                        Date time = fromDf.parse(jsonItem.getString("x"));
                        SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
                        item.setDatetime(Long.parseLong(toDf.format(time)));
                        item.setClose(close);
                        item.setNowprice(jsonItem.getFloatValue("y"));
                        item.setZdf(jsonItem.getFloatValue("per"));
                        item.setZd(jsonItem.getFloatValue("amount"));
                        mIndicatorList.add(item);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // This check sits outside the try, so it runs on the final index even when
                    // that row failed to parse, and then it uses the last row that did parse. With
                    // an empty list array the loop never runs and no repaint is sent.
                    if (i == jsonArray.size() - 1) {
                        float lastedPrice = mIndicatorList.get(mIndicatorList.size() - 1).getNowprice();
                        float closePrice = mIndicatorList.get(mIndicatorList.size() - 1).getClose();
                        // prices holds {latest price, close} of the last row, the pair the
                        // handler's case 0 passes to onLastPrice.
                        float[] prices = {lastedPrice, closePrice};
                        trendView.initStockInfo(1, 1, mIndicatorList.get(mIndicatorList.size() - 1).getClose());
                        // An empty RealTime goes with the ticks because this path has no live
                        // quote.
                        trendView.setTickData(mIndicatorList, new RealTime());
                        if(mHandler != null) {
                            Message msg = new Message();
                            msg.obj = prices; msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // mRunnable is set only on the socket path, so US stocks are not polled. Posting restarts
        // the 5-second quote loop once the trend reply has started it.
        if (null != mHandler && null != mRunnable && null != mIndicatorList) {
            // Removing first keeps a single copy of the loop if the runnable is still queued.
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping all callbacks and messages stops the quote loop and discards any repaint
        // message not yet handled.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
