/*
 * Shows the account's open orders in a list. onResume shows the refresh indicator and calls
 * openOrder, and a pull-to-refresh calls openOrder again after one second. On success the response
 * replaces the rows of the shared data list in place and notifies the adapter; if no rows remain,
 * an empty-state text appears. Error codes and parse failures show a dialog, and the refresh
 * indicator is cleared after every parse attempt.
 */
package peltetix.niuniu.activity.del;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.BusinessEntrustAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前委托
 */
public class BusinessEntrustActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The same list instance is given to the adapter in setData and changed in place by openOrder;
     * assigning a new list would disconnect it from the adapter.
     */
    private List<CancelStockBean> data;
    private ListView lv_entrust;
    private BusinessEntrustAdapter adapter;
    /**
     * Empty-state text, hidden when a response arrives and shown again only if data ends up empty.
     */
    TextView tv_zwnr;
    private CustomDialogView dialog;

    private int marketType;
    private RefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrust);
        // initView must run before setData, which uses lv_entrust. marketType is read before
        // setData because the adapter receives it, and it defaults to 2 when the extra is missing.
        initView();
        marketType = getIntent().getIntExtra("market_type", 2);
        setData();
    }

    private void initView() {
        initTitle();
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first; otherwise the icon would have no size.
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);
        btn_left.setText("返回");
        tx_title.setText("委托中");
        btn_right.setVisibility(View.GONE);
        lv_entrust= (ListView) findViewById(R.id.lv_entrust);
        tv_zwnr = (TextView) findViewById(R.id.tv_zwnr);
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_wt_container);
        swipeLayout.setOnRefreshListener(this);
    }

    private void setData() {
        data=new ArrayList<CancelStockBean>();
        adapter=new BusinessEntrustAdapter(this,marketType,data);
        lv_entrust.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the layout's queue, so the indicator is shown and the request starts after
        // onResume returns, on every resume.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                openOrder();
            }
        });
    }

    public void openOrder() {
        WebServiceParams params = new WebServiceParams();
        Map<String, String> map = new HashMap<String, String>();
        params.setUrl("/rest/usstock/live/openOrder");
        // marketType 1 sends "P"; every other value sends BaseInfo.accoType.
        map.put("accoType", marketType==1?"P":BaseInfo.accoType);
        map.put("customer_no", BaseInfo.customer_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    tv_zwnr.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // Read before the code is checked, so a response without "msg" goes to the
                    // catch branch even when the code is "0000".
                    String msg = object.getString("msg");
                    if (code.equals("0000")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Old rows are cleared only on code "0000"; any other code keeps them and
                        // shows the server msg in a dialog.
                        data.clear();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every field is required. A missing key throws in the middle of
                                // the loop, leaving a partly filled list that the catch branch
                                // still displays.
                                JSONObject temp = (JSONObject) jsonArray.get(i);
                                CancelStockBean dDeal = new CancelStockBean();
                                dDeal.name = temp.getString("name");
                                dDeal.side = temp.getString("side");
                                dDeal.ordStatus = temp.getString("ordStatus");
                                dDeal.orderQty = temp.getString("orderQty");
                                dDeal.orderTime = temp.getString("orderTime");
                                dDeal.orderID = temp.getString("orderID");
                                dDeal.limitPrice = temp.getString("limitPrice");
                                dDeal.symbol = temp.getString("symbol");
                                dDeal.ordType = temp.getInt("ordType");
                                data.add(dDeal);
                            }
                        }
                        if (data.isEmpty()) {
                            tv_zwnr.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        new CustomDialogView(BusinessEntrustActivity.this, "提示", msg, null, false, 1).show();
                    }
                } catch (JSONException e) {
                    // Whatever rows data still holds are shown, followed by a generic load-failure
                    // dialog.
                    e.printStackTrace();
                    if (data.isEmpty()) {
                        tv_zwnr.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    new CustomDialogView(BusinessEntrustActivity.this, "提示", "数据加载失败，请稍后重试", null, false, 1).show();
                } finally {
                    // Runs after success, error code or JSONException alike, so the indicator
                    // started in onResume or by a pull is always stopped.
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }

    @Override
    public void onRefresh() {
        // The reload starts one second after the pull gesture; the indicator stays visible until
        // the finally block in openOrder clears it.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                openOrder();
            }
        }, 1000);
    }
}
