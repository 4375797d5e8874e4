/*
 * Shows the details of one order passed in through the intent extras and lets the user cancel it.
 * onCreate binds the views in initViews, reads the order id, the market type (default 2) and a
 * serialized CancelStockBean, then setData fills every label from that bean without a network
 * call. The cancel button posts a revoke request, and a "0000" reply switches both the screen and
 * the bean to the cancelled state. getEntrusDetail requests the same order from the server and
 * rebuilds the type, time and status labels from the reply.
 */
package peltetix.niuniu.activity.del;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.CancelStockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;

import java.util.HashMap;
import java.util.Map;

public class EntrusDetailActivity extends BaseActivity {
    private TextView tv_detail_stockname;
    private TextView tv_detail_stockcode;
    private TextView tv_detail_type;
    private TextView tv_detail_time;
    private TextView tv_detail_status;
    private TextView tv_detail_amount;
    private TextView tv_detail_cost;
    private Button btn_detail_revoke;
    private RelativeLayout rl_detail_cost;
    /**
     * Comes from the "market_type" extra, or 2 when that key is absent; it decides the accoType
     * sent with each request.
     */
    private int marketType;
    private String orderID;
    /**
     * setData and revokeUsaStock read this bean from the extras, and a successful cancel writes
     * its status field.
     */
    private CancelStockBean item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessdetail);

        // The views must be bound before setData runs, because setData writes into them.
        initViews();
        Bundle bundle = getIntent().getExtras();
        // Without extras, orderID and item stay null and marketType keeps the int default 0.
        if (bundle != null) {
            orderID = bundle.getString("orderID", "");
            marketType = bundle.getInt("market_type", 2);
            item = (CancelStockBean) bundle.getSerializable("CancelStockBean");
        }
        setData();
    }

    /**
     * @Description:赋值
     */
    private void setData() {
        // item must be non-null here; every value shown comes from the bean as it was passed in.
        tv_detail_stockname.setText(item.name);
        tv_detail_stockcode.setText("(" + item.symbol + ")");
        // The type label joins side and order type: side "B" gives 买入 and any other side, null
        // included, gives 卖出; ordType 1 then appends -市价 and any other value appends -限价. For
        // example, side "S" with ordType 2 gives 卖出-限价.
        String status;
        if ("B".equals(item.side))
            status = "买入";
        else
            status = "卖出";
        status = status + (item.ordType == 1 ? "-市价" : "-限价");

        tv_detail_type.setText(status);
        tv_detail_time.setText(item.orderTime);
        // ordStatus is a numeric string, and a non-numeric value makes parseInt throw
        // NumberFormatException. Only code 0 shows the cancel button, and codes other than 0, 2, 4
        // and 8 leave the status text and button as the layout set them.
        switch (Integer.parseInt(item.ordStatus)) {
            case 0://未成交
                tv_detail_status.setText("未成交");
                btn_detail_revoke.setVisibility(View.VISIBLE);
                break;
            case 2://全部成交
                tv_detail_status.setText("全部成交");
                btn_detail_revoke.setVisibility(View.GONE);
                break;
            case 4://撤单
                tv_detail_status.setText("撤单");
                btn_detail_revoke.setVisibility(View.GONE);
                break;
            case 8://拒绝
                tv_detail_status.setText("拒绝");
                btn_detail_revoke.setVisibility(View.GONE);
                break;
        }
        tv_detail_amount.setText(item.orderQty);
        // Limit orders show limitPrice, parsed to a double, formatted by DecimalUtil and prefixed
        // with $. Market orders hide the whole price row instead.
        if (item.ordType != 1) {//如果是限价
            tv_detail_cost.setText("$" + DecimalUtil.dataDoubleFormation(Double.parseDouble(item.limitPrice)));
        } else {
            rl_detail_cost.setVisibility(View.GONE);
        }
    }

    /**
     * @Description:初始化布局控件
     */
    private void initViews() {
        initTitle();
        // This follows initTitle; the header fields used from here on are inherited from
        // BaseActivity.
        rl_headbackground.setBackgroundColor(Color.parseColor("#7d59c8"));
        tx_title.setText("委托详情");
        btn_left.setText("返回");
        tx_title.setTextColor(Color.parseColor("#ffffff"));
        btn_left.setTextColor(Color.parseColor("#ffffff"));
        btn_right.setText("");

        // The bounds are set to the drawable's minimum size because setCompoundDrawables draws
        // only within bounds that have already been set.
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);


        tv_detail_stockname = (TextView) findViewById(R.id.tv_detail_stockname);
        tv_detail_stockcode = (TextView) findViewById(R.id.tv_detail_stockcode);
        tv_detail_type = (TextView) findViewById(R.id.tv_detail_type);
        tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
        tv_detail_status = (TextView) findViewById(R.id.tv_detail_status);
        tv_detail_amount = (TextView) findViewById(R.id.tv_detail_amount);
        tv_detail_cost = (TextView) findViewById(R.id.tv_detail_cost);
        btn_detail_revoke = (Button) findViewById(R.id.btn_detail_revoke);
        rl_detail_cost = (RelativeLayout) findViewById(R.id.rl_detail_cost);
        // A tap sends the revoke request for item at once, with no confirmation step.
        btn_detail_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeUsaStock();
            }
        });

    }


    /**
     * Requests this order's detail by orderID. accoType is "P" when marketType is 1 and
     * BaseInfo.accoType otherwise, so the default of 2 sends BaseInfo.accoType.
     */
    public void getEntrusDetail() {
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/usstock/simulation/orderDetail");
        Map<String, String> map = new HashMap<>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("accoType", marketType == 1 ? "P" : BaseInfo.accoType);
        map.put("orderId", orderID + "");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                // Only a "0000" code touches the screen. Type, time and status are rebuilt with
                // the same rules as setData, and the cancel button's visibility is left as it was.
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0000")) {
                        JSONObject jsonData = object.getJSONObject("data");
                        String lastQty = jsonData.getString("lastQty");
                        String lastPx = jsonData.getString("lastPx");
                        String isoTimeRestingOrderExpires = jsonData.getString("isoTimeRestingOrderExpires");
                        String rateAsk = jsonData.getString("rateAsk");
                        String side = jsonData.getString("side");
                        String autoStop = jsonData.getString("autoStop");
                        String cumQty = jsonData.getString("cumQty");
                        String execType = jsonData.getString("execType");
                        String grossTradeAmt = jsonData.getString("grossTradeAmt");
                        String commission = jsonData.getString("commission");
                        String internalMemo = jsonData.getString("internalMemo");
                        String timeInForce = jsonData.getString("timeInForce");
                        String createdWhen = jsonData.getString("createdWhen");

                        int ordType = jsonData.getIntValue("ordType");
                        String rateBid = jsonData.getString("rateBid");

                        int ordStatus = jsonData.getIntValue("ordStatus");

                        String status;
                        if ("B".equals(side))
                            status = "买入";
                        else
                            status = "卖出";
                        status = status + (ordType == 1 ? "-市价" : "-限价");
                        tv_detail_type.setText(status);
                        tv_detail_time.setText(createdWhen);

                        switch (ordStatus) {
                            case 0://未成交
                                tv_detail_status.setText("未成交");
                                break;
                            case 2://全部成交
                                tv_detail_status.setText("全部成交");
                                break;
                            case 4://撤单
                                tv_detail_status.setText("撤单");
                                break;
                            case 8://拒绝
                                tv_detail_status.setText("拒绝");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        WebServiceTask mServiceTask = new WebServiceTask(this, false);
        executWebTask(mServiceTask, params);
    }

    /**
     * @Description:撤单
     */
    private void revokeUsaStock() {
        // Here accoType is BaseInfo.accoType only for marketType 2 and "P" for any other value.
        // The order id comes from item.orderID, not from the orderID extra.
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/usstock/simulation/revoke");
        Map<String, String> map = new HashMap<>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
        map.put("orderId", item.orderID);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    // On success item.status becomes 4, the code setData labels as 撤单, so other
                    // code holding the same bean can see the new state. The button is hidden to
                    // stop a second revoke.
                    if (code.equals("0000")) {
                        item.status = 4;
                        tv_detail_status.setText("撤单");
                        btn_detail_revoke.setVisibility(View.GONE);
                        Toast.makeText(EntrusDetailActivity.this, msg, 200).show();
                    } else {
                        Toast.makeText(EntrusDetailActivity.this, msg, 200).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EntrusDetailActivity.this, "撤单结果未知，请稍后查看委托状态", Toast.LENGTH_SHORT).show();
                }
            }
        };
        WebServiceTask mServiceTask = new WebServiceTask(this);
        executWebTask(mServiceTask, params);

    }

}
