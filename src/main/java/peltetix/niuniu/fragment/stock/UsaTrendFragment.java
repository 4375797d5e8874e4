/*
 * Shows an intraday trend chart for one stock and picks its data source by the market type passed
 * in the arguments. For market types 1 and 2 it loads a minute series from a web service, keeping
 * a successful reply in a short-lived cache, then builds one slot per minute on a pool thread. It
 * hands that list to the chart, which redraws on the main thread through mHandler. For any other
 * market type it first requests a tick series over a socket, then polls a live quote every 5
 * seconds, redraws, and broadcasts each quote locally. onPause cancels everything pending on
 * mHandler, and onResume restarts socket polling once tick data exists.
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
import peltetix.niuniu.util.TimeUtil;
import peltetix.niuniu.view.stock.UsaTrendView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsaTrendFragment extends BaseFragment {

    public View contentView;
    /**
     * Per-minute points drawn by the chart, set by the tick socket response or rebuilt in place by
     * resolveKline on a pool thread.
     */
    private List<StockIndicator> mIndicatorList;
    private UsaTrendView trendView = null;
    /**
     * Latest quote parsed on the socket path; it is also the extra sent with each local broadcast.
     */
    private RealTime realTime;
    private String code = "600000";
    private String name = "浦发银行";
    private byte market = 1;
    /**
     * 1 or 2 selects the web-service path; anything else, including the default 0, selects the
     * socket path.
     */
    private int marketType;
    private CSocket cSocket;
    /**
     * Built once and executed again on every poll, so each poll sends the same request bytes.
     */
    private CSocket rSocket;
    /**
     * Bound to the main looper so chart drawing triggered from pool threads runs on the UI thread;
     * message 0 carries float[]{latest price, close}.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Index 0 is the latest price and index 1 the close value, in the order
                        // resolveKline builds them.
                        float[] prices = (float[]) msg.obj;
                        trendView.paint();
                        trendView.invalidate();
                        if (getActivity() instanceof RealTimeListener) {
                            ((RealTimeListener) getActivity()).onLastPrice(prices[0], prices[1]);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // One Intent is reused; each successful quote overwrites its "realtime" extra before it is
        // broadcast.
        intent = new Intent("niuniu.stockdetail.refresh");
        // Without arguments the defaults stay and marketType is 0, so the socket path is taken.
        if(getArguments()!=null){
            market = getArguments().getByte("market");
            code = getArguments().getString("code");
            marketType = getArguments().getInt("market_type",0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView=inflater.inflate(R.layout.usa_trend_view, container, false);
        trendView = (UsaTrendView) contentView.findViewById(R.id.zrviewtrend2);
        // name is never read from the arguments, so the chart always gets the default name.
        trendView.setStockInfo(market, code, name);
        // The host activity must implement RealTimeListener and MyTouchListener, or these casts
        // throw ClassCastException.
        trendView.setRealTimeListener((RealTimeListener)getActivity());
        trendView.setMyTouchListener((MyTouchListener)getActivity());
        return  contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(marketType == 1 || marketType == 2){
            getStockKLineOfUsa();
        }else{
            getStockKLineOfChina();
        }
    }

    private void getStockKLineOfChina() {
        byte[] sendData = RealTimeReqPackage.getRealTimeRequest(code, market);
        // Each poll's response replaces realTime and redraws against the current mIndicatorList.
        rSocket = new CSocket(sendData, new SocketResponseHandler() {

            @Override
            public void onSuccess(byte[] content) {
                super.onSuccess(content);
                try {
                    realTime = RealTimeRespPackage.doResponse(content);
                    // While trendView.isTrackStatus is set the poll result is dropped, not queued.
                    if (trendView != null && !trendView.isTrackStatus) {
                        trendView.initStockInfo(1, 1,
                                realTime.close);
                        trendView.setTickData(mIndicatorList, realTime);
                        trendView.paint();
                        trendView.invalidate();
                        intent.putExtra("realtime", realTime);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Runs on every failed poll, so a lost connection shows a toast each cycle.
                Toast.makeText(mActivity, "请求失败，请检查网络！", Toast.LENGTH_SHORT)
                        .show();
            }

        });

        // Reschedules itself after each run; only the removeCallbacksAndMessages call in onPause
        // stops it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // 每5秒请求一次实时数据
                mApp.getThreadPool().execute(rSocket);
                // The next run is scheduled whether or not the previous request has returned.
                mHandler.postDelayed(mRunnable, 5000);
            }
        };

        byte[] tickData = TrendReqPackage.doRequest(code, market);
        cSocket = new CSocket(tickData, new SocketResponseHandler() {

            @Override
            public void onSuccess(byte[] content) {
                super.onSuccess(content);
                mIndicatorList = TrendRespPackage.doResponse(content);
                mHandler.post(mRunnable);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the runnable is never posted, so no polling happens and onResume will
                // not start it either.
                super.onFailure(error, content);
            }

        });
        mApp.getThreadPool().execute(cSocket);
    }

    /**
     * A successful response is cached under the stock code with a lifetime of 2*60. A reload inside
     * that window parses the cached string instead of calling the service.
     */
    private void getStockKLineOfUsa(){
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/usstock/simulation/kline");
        Map<String,String> map = new HashMap<String,String>();
        map.put("customer_no", BaseInfo.customer_no);
        // Sends BaseInfo.accoType only when BusinesFragment.marketType is 2 and usTrueEname is
        // non-empty; every other case sends "P".
        map.put("accoType", BusinesFragment.marketType==2?("".equals(BaseInfo.usTrueEname)? "P":BaseInfo.accoType):"P");
        map.put("symbol", code);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                JSONObject jsonObj = JSONObject.parseObject(result);
                // Only replies with code "0000" are cached; other replies still reach
                // resolveKline, which ignores them.
                if(jsonObj != null && "0000".equals(jsonObj.getString("code"))){
                    ASimpleCache.get(getActivity()).put(code,result,2*60);
                }
                resolveKline(result);
            }
        };
        // The cache is checked first, so the listener above runs only when there is no cached
        // string.
        String result = ASimpleCache.get(getActivity()).getAsString(code);
        if(result == null || "".equals(result)){
            executWebTask(new WebServiceTask(getActivity(),false),params);
        }else{
            resolveKline(result);
        }
    }


    /**
     * Parses the reply on a pool thread, pads the list with one close-only slot per minute,
     * overwrites slots with real points, then asks mHandler to redraw.
     */
    private void resolveKline(final String result){
        mApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = JSONObject.parseObject(result);
                String code = jsonObj.getString("code");

                if("0000".equals(code)){
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    // The same list object is reused across calls, so a view already holding it
                    // sees the rebuilt contents.
                    if(mIndicatorList == null){
                        mIndicatorList = new ArrayList<StockIndicator>();
                    }else{
                        mIndicatorList.clear();
                    }
                    // Item times ("x") come with minutes and tradeStartTime with seconds; both
                    // become yyyyMMddHHmmss numbers for setDatetime.
                    SimpleDateFormat fromDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    SimpleDateFormat fromDf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat toDf = new SimpleDateFormat("yyyyMMddHHmmss");
                    JSONArray jsonArray = jsonData.getJSONArray("list");
                    JSONObject jsonItem;
                    // The same close value goes into every slot, padded or real.
                    float close = jsonData.getFloatValue("close");
                    int i;
                    String tradeStartTime = jsonData.getString("tradeStartTime");
                    try {
                        // An empty list returns from run, so nothing is drawn and no message is
                        // sent.
                        if(jsonArray.size() == 0) return;
                        // 先按分钟补齐从开盘到最后一条数据的空点
                        jsonItem = jsonArray.getJSONObject(jsonArray.size()-1);
                        // The last item's time fixes how many minute slots are padded.
                        Date date = fromDf.parse(jsonItem.getString("x"));
                        String time = toDf.format(date);
                        int minutePast = TimeUtil.minutePast(tradeStartTime,time);
                        Calendar c = Calendar.getInstance();
                        c.setTime(fromDf2.parse(tradeStartTime));
                        // Inclusive bound: a minutePast of 2 gives three slots, at the start time
                        // and at start plus 1 and 2 minutes.
                        for(i=0;i<=minutePast;i++){
                            if(i>0){
                                c.add(Calendar.MINUTE,1);
                            }
                            StockIndicator item = new StockIndicator();
                            item.setDatetime(Long.parseLong(toDf.format(c.getTime())));
                            item.setClose(close);
                            mIndicatorList.add(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    for (i = 0; i < jsonArray.size(); i++) {
                        try {
                            jsonItem = jsonArray.getJSONObject(i);
                            StockIndicator item = new StockIndicator();
                            Date date = fromDf.parse(jsonItem.getString("x"));
                            String datetime = toDf.format(date);
                            item.setDatetime(Long.parseLong(datetime));
                            item.setClose(close);
                            item.setNowprice(jsonItem.getFloatValue("y"));
                            item.setZdf(jsonItem.getFloatValue("per"));
                            item.setZd(jsonItem.getFloatValue("amount"));

                            item.tradeStartTime = tradeStartTime;

                            // The real point replaces the padded slot at its minute index;
                            // negative indices are skipped.
                            int index = TimeUtil.minutePast(tradeStartTime,datetime);
                            if(index >= 0){
                                mIndicatorList.remove(index);
                                mIndicatorList.add(index,item);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if(mIndicatorList.size() > 0){
                        // Taken from the final slot, which is a close-only placeholder unless a
                        // real point replaced it.
                        float lastedPrice = mIndicatorList.get(mIndicatorList.size()-1).getNowprice();
                        float closePrice = mIndicatorList.get(mIndicatorList.size()-1).getClose();
                        float[] prices = {lastedPrice,closePrice};
                        trendView.initStockInfo(1, 1,closePrice);
                        // An empty RealTime is passed because this path has no live quote.
                        trendView.setTickData(mIndicatorList, new RealTime());
                        if(mHandler != null){
                            // The view is configured here on the pool thread; paint and invalidate
                            // wait for message 0 on the main thread.
                            Message  msg = new Message();
                            msg.obj = prices;
                            msg.what = 0;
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
        if (mHandler != null && mRunnable != null && mIndicatorList != null) {
            // Restarts polling after a pause, once tick data has arrived. mRunnable is non-null
            // only on the socket path, so the web path never polls.
            mHandler.removeCallbacks(mRunnable);
            // Removing first leaves a single pending run instead of stacking another one on each
            // resume.
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            // A null token clears every pending callback and message, including the polling
            // runnable and any queued redraw.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
