/*
 * Shows a market-quote screen: a header with three index quotes and an expandable list of three
 * ranked stock groups, each row holding a small intraday trend chart. All data comes from socket
 * requests run on the app's thread pool. One request fills the index header. Three ranking
 * requests run in a chain, each success handler starting the next. The first response shows its
 * group alone; the last rebuilds all three groups and then sends one trend request per listed
 * stock, drawing the result into that row's chart. The refresh repeats every five minutes while
 * the fragment is resumed and also runs on pull-to-refresh; tapping an index or a stock opens the
 * detail screen.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.choice.StockDetailActivity;
import peltetix.niuniu.adapter.MyBaseExpandableListAdapter;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.CSocket2;
import peltetix.niuniu.net.socket.FenleiReqPackage;
import peltetix.niuniu.net.socket.FenleiRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.net.socket.SocketResponseHandler2;
import peltetix.niuniu.net.socket.TrendReqPackage;
import peltetix.niuniu.net.socket.TrendRespPackage;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.ScreenUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.ExpandListViewInScrollView;
import peltetix.niuniu.view.HintDialogView;
import peltetix.niuniu.view.RefreshLayout;
import peltetix.niuniu.view.stock.TrendView5;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择页面
 */
public class ChooseFragment extends BaseFragment {
    /**
     * Group titles, set only inside the matching ranking handlers, so a group added before its
     * response arrives has a null title.
     */
    private String title1;
    private String title2;
    private String title3;
    /**
     * Sockets of the three-step ranking chain. A is built and run by initShASocket; B and C are
     * only built, and run when the previous step succeeds, so they must be assigned before A's or
     * B's success handler fires.
     */
    private CSocket cSocketShA;
    private CSocket cSocketShB;
    private CSocket cSocketShC;
    LinearLayout ll_sh_index;
    LinearLayout ll_sz_index;
    LinearLayout ll_sy_index;
    RefreshLayout rf_layout;
    ExpandListViewInScrollView lv_quotation;
    private MyBaseExpandableListAdapter myBaseExpandableListAdapter;
    /**
     * Backing lists shared by reference with the adapter created in initView; they are refilled in
     * place, never replaced, so the adapter keeps seeing the current data.
     */
    private ArrayList<String> parentData = new ArrayList<>();
    private ArrayList<List<Stock>> childData = new ArrayList<>();
    /**
     * Latest ranking results for groups one to three, replaced whole by each response.
     */
    private List<Stock> datas1 = new ArrayList<>();
    private List<Stock> datas2 = new ArrayList<>();
    private List<Stock> datas3 = new ArrayList<>();
    View view;
    Handler mHandler = new Handler();
    /**
     * View ids for the three header rows, as price and description pairs; row i shows the i-th
     * stock returned by getCategory, matching the three codes it requests.
     */
    int[][] ids = new int[][]{
            {R.id.tx_price_1, R.id.tx_desc_1},
            {R.id.tx_price_2, R.id.tx_desc_2},
            {R.id.tx_price_3, R.id.tx_desc_3},
    };

    /**
     * Full refresh that reposts itself, so it runs once on resume and then every 1000*60*5 =
     * 300000 ms (five minutes) until onPause removes it.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            getCategory();
            initShASocket();
            initShBSocket();
            initShCSocket();
            mHandler.postDelayed(r, 1000 * 60 * 5);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Posting rather than calling directly starts the refresh loop; each resume restarts it
        // after onPause cleared the pending run.
        mHandler.post(r);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView must come before setListener, since the listeners are attached to the views it
        // looks up.
        view = inflater.inflate(R.layout.activity_quotation3, container, false);
        initView(view);
        setListener();
        getFocus(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First-run hint: while the preference reads empty the search hint is shown, and the
        // preference is then written as "1" so the branch is skipped afterwards.
        if ("".equals(PreferencesUtil.getPref("hint_searchstock"))) {
            HintDialogView pop = new HintDialogView(getActivity(), R.drawable.hint_rightsearch);
            pop.showAtLocation(0, ScreenUtil.dip2px(getActivity(), 41.0F));
            PreferencesUtil.setPref("hint_searchstock", "1");
        }
    }

    private void getFocus(View view) {
        View view1 = view.findViewById(R.id.tx_price_1);
        view1.setFocusableInTouchMode(true);
    }

    /**
     * Sends one trend request per stock in every group and draws each reply into the chart of the
     * list row at the computed position.
     */
    public void getTickData() {
        for (int i = 0; i < childData.size(); i++) {
            List<Stock> stocks = childData.get(i);
            for (int j = 0; j < stocks.size(); j++) {
                // Each group takes one header row plus its stock rows, a stride of 11; for example
                // group 1, stock 0 gives 1*11 + 0 + 1 = 12.
                int position = i * 11 + j + 1; //加上头布局
                Stock stock = stocks.get(j);
                byte[] tickData = TrendReqPackage.doRequest(stock.zqdm, (byte) stock.market);
                CSocket2 cSocket = new CSocket2(tickData, position, i, new SocketResponseHandler2() {
                    @Override
                    public void onSuccess(byte[] data, int position, int group) {
                        // Only a row that currently has a view is drawn; a null view skips the
                        // reply.
                        View view = lv_quotation.getChildAt(position);
                        if (view != null) {
                            List<StockIndicator> indicator = TrendRespPackage.doResponse(data);
                            // An empty trend reply leaves the chart as it was.
                            if (indicator.size() == 0) return;
                            MyBaseExpandableListAdapter.ChildViewHolder vh = (MyBaseExpandableListAdapter.ChildViewHolder) view.getTag();
                            TrendView5 trendView = vh.trd3_quotation;
                            // The last indicator's close is passed to the chart setup before the
                            // full tick list is set and painted.
                            StockIndicator stock = indicator.get(indicator.size() - 1);
                            trendView.initStockInfo(1, 1, stock.getClose());
                            trendView.setTickData(indicator);
                            trendView.paint();
                            trendView.invalidate();
                        }
                    }
                });
                mApp.getThreadPool().execute(cSocket);
            }
        }
    }


    /**
     * Third step of the ranking chain: on success it rebuilds the list with all three groups and
     * ends the refresh spinner. It only builds the socket; B's success handler runs it.
     */
    private void initShCSocket() {
        ArrayList<String> zqlbList = new ArrayList<>();
        // The same four type codes are sent in all three ranking requests; the requests differ
        // only in the first two arguments.
        String item1 = "1", item3 = "11", item5 = "31", item6 = "34";
        zqlbList.add(item1);
        zqlbList.add(item3);
        zqlbList.add(item5);
        zqlbList.add(item6);
        byte[] sendData = FenleiReqPackage.getFenleiByTypeRequest((short) 12, (short) 1,
                1, 10, zqlbList);
        cSocketShC = new CSocket(sendData, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                // Parse or UI errors are printed and swallowed, so a bad reply leaves the spinner
                // running and the earlier list in place.
                try {
                    datas3 = FenleiRespPackage.doResponse(data);
                    title3 = "振幅榜";
                    setMyAdapter();
                    rf_layout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtils.e(content);
                // Any failure in the chain stops the spinner, and later steps are not started.
                rf_layout.setRefreshing(false);
            }
        });
    }

    /**
     * Second step: stores the losers list and starts the third step; it does not touch the list
     * view, so the screen shows only group one until step three succeeds.
     */
    private void initShBSocket() {
        ArrayList<String> zqlbList = new ArrayList<>();
        String item1 = "1", item3 = "11", item5 = "31", item6 = "34";
        zqlbList.add(item1);
        zqlbList.add(item3);
        zqlbList.add(item5);
        zqlbList.add(item6);
        byte[] sendData = FenleiReqPackage.getFenleiByTypeRequest((short) 10, (short) 0,
                1, 10, zqlbList);
        cSocketShB = new CSocket(sendData, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                try {
                    datas2 = FenleiRespPackage.doResponse(data);
                    title2 = "跌幅榜";
                    mApp.getThreadPool().execute(cSocketShC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtils.e(content);
                rf_layout.setRefreshing(false);
            }
        });
    }

    /**
     * First step: on success it shows the gainers group alone, then starts the second step. Unlike
     * the other two builders, it runs its own socket right away.
     */
    private void initShASocket() {
        ArrayList<String> zqlbList = new ArrayList<>();
        String item1 = "1", item3 = "11", item5 = "31", item6 = "34";
        zqlbList.add(item1);
        zqlbList.add(item3);
        zqlbList.add(item5);
        zqlbList.add(item6);
        byte[] sendData = FenleiReqPackage.getFenleiByTypeRequest((short) 10, (short) 1,
                1, 10, zqlbList);
        cSocketShA = new CSocket(sendData, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                try {
                    datas1 = FenleiRespPackage.doResponse(data);
                    title1 = "涨幅榜";
                    setMyFirstAdapter();
                    mApp.getThreadPool().execute(cSocketShB);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtils.e(content);
                rf_layout.setRefreshing(false);
            }
        });
        mApp.getThreadPool().execute(cSocketShA);
    }


    /**
     * Requests the three header indices by market-prefixed code and colours each row by its
     * change.
     */
    private void getCategory() {
        String codeList = "1|000001,0|399001,0|399006";
        byte[] sendData = FenleiReqPackage.getFenleiByCodeRequest((short) 1, (short) 0, codeList);
        CSocket cSocket = new CSocket(sendData, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] data) {
                super.onSuccess(data);
                try {
                    List<Stock> datasm = FenleiRespPackage.doResponse(data);
                    for (int i = 0; i < datasm.size(); i++) {
                        Stock stock = datasm.get(i);
                        int[] sid = ids[i];
                        TextView tx_price = (TextView) view.findViewById(sid[0]);
                        TextView tx_desc = (TextView) view.findViewById(sid[1]);
                        tx_price.setText(Utils.dataFormation(stock.zjcj, 1));
                        // The description joins the change and the change ratio, the ratio scaled
                        // by 100 and given a percent sign.
                        tx_desc.setText(new StringBuilder(String.valueOf(Utils.dataFormation(stock.zd, 1))).append("  ").append(Utils.dataFormation(stock.zf * 100, 1)).append("%").toString());
                        // Only a positive change is red; zero and negative both use the green
                        // colour.
                        if (stock.zd > 0) {
                            tx_price.setTextColor(Color.RED);
                            tx_desc.setTextColor(Color.RED);
                        } else {
                            tx_price.setTextColor(getResources().getColor(R.color.green));
                            tx_desc.setTextColor(getResources().getColor(R.color.green));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mApp.getThreadPool().execute(cSocket);
    }

    private void setListener() {
        // Pull-to-refresh repeats the same steps as the timed refresh but does not reschedule it.
        rf_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategory();
                initShASocket();
                initShBSocket();
                initShCSocket();
            }
        });
        ll_sh_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stock", StockUtil.getStockByCode("000001", "上证指数"));
                startActivity(intent);
            }
        });
        ll_sz_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stock", StockUtil.getStockByCode("399001", "深证成指"));
                startActivity(intent);
            }
        });
        ll_sy_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stock", StockUtil.getStockByCode("399006", "创业板指"));
                startActivity(intent);
            }
        });
        // Copies name, code, type and market of the tapped stock into a StockBean for the detail
        // screen. Returning false leaves further click handling to the list.
        lv_quotation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                List<Stock> lists = childData.get(groupPosition);
                Stock stock = lists.get(childPosition);
                StockBean stockBean = new StockBean();
                stockBean.stockname = stock.zqjc;
                stockBean.stockcode = stock.zqdm;
                stockBean.tradetype = stock.zqlb + "";
                stockBean.setMarket(stock.market + "");
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.putExtra("stock", stockBean);
                startActivity(intent);
                return false;
            }
        });
    }


    private void initView(View view) {
        rf_layout = (RefreshLayout) view.findViewById(R.id.rf_layout);
        lv_quotation = (ExpandListViewInScrollView) view.findViewById(R.id.lv_quotation);
        // The adapter keeps parentData and childData, which the setMy*Adapter methods later
        // refill.
        myBaseExpandableListAdapter = new MyBaseExpandableListAdapter(getActivity(), parentData, childData);
        lv_quotation.setAdapter(myBaseExpandableListAdapter);
        ll_sh_index = (LinearLayout) view.findViewById(R.id.ll_sh_index);
        ll_sz_index = (LinearLayout) view.findViewById(R.id.ll_sz_index);
        ll_sy_index = (LinearLayout) view.findViewById(R.id.ll_sy_index);
    }

    /**
     * Shows the first group alone as soon as it arrives, before the other two requests finish.
     */
    private void setMyFirstAdapter() {
        parentData.clear();
        childData.clear();
        parentData.add(title1);
        childData.add(datas1);
        myBaseExpandableListAdapter.notifyDataSetChanged();
        // The group arrow is hidden, every group is expanded, and group clicks are consumed by
        // returning true, so groups cannot be collapsed.
        lv_quotation.setGroupIndicator(null);
        for (int i = 0; i < parentData.size(); i++) {
            lv_quotation.expandGroup(i);
        }
        lv_quotation.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Rebuilds all three groups in the fixed order gainers, losers, amplitude, which the 11-row
     * stride in getTickData depends on.
     */
    private void setMyAdapter() {
        parentData.clear();
        childData.clear();
        parentData.add(title1);
        parentData.add(title2);
        parentData.add(title3);
        childData.add(datas1);
        childData.add(datas2);
        childData.add(datas3);
        myBaseExpandableListAdapter.notifyDataSetChanged();
        lv_quotation.setGroupIndicator(null);
        for (int i = 0; i < parentData.size(); i++) {
            lv_quotation.expandGroup(i);
        }
        lv_quotation.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Trend requests start only after the rows for all three groups have been laid out.
        getTickData();
    }
}
