/*
 * Shows one historical order. onCreate reads a serialized UsTrueHistoryBean, a ready-made type
 * label and the market type from the extras, sets the status text and which rows are visible from
 * the bean's status, then calls getEntrusDetail. That request fetches the order from the server
 * and fills in the times, quantities, rejection reason and prices. The reply handler reads
 * ordType, so ordType must be set before the request goes out. Market orders take their price from
 * the bean; limit orders take it from the reply.
 */
package peltetix.niuniu.activity.del;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import peltetix.niuniu.bean.UsTrueHistoryBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;

import java.util.HashMap;
import java.util.Map;

public class HistoryDetailActivity extends BaseActivity {

    private TextView tv_detail_stockname;
    private TextView tv_detail_stockcode;
    private TextView tv_detail_type;
    private TextView tv_detail_time;
    private TextView tv_detail_status;
    private TextView tv_detail_amount;
    private TextView tv_detail_dealtime;
    private TextView tv_detail_dealamount;
    private RelativeLayout rl_yitrade;
    private RelativeLayout rl_yitradecash;
    private RelativeLayout rl_yitradetime;
    private TextView tv_detail_dealcost;
    private TextView tv_detail_cost;
    private View v_ACCDEN;
    private LinearLayout rl_ACCDEN;
    private String stocksymbol;
    private String stockname;
    /**
     * This order type string is parsed with Integer.parseInt both in onCreate and in the reply
     * handler.
     */
    private String ordType;
    private String detail_type;
    /**
     * This is a boxed Double copied from the bean; string concatenation turns a null value into
     * the text "null".
     */
    private Double lastPx;
    /**
     * This status code string is compared against "4", "8", "2" and "0" to choose the labels and
     * visible rows.
     */
    private String ordStatus;
    private TextView tv_ACCDEN;
    private String orderID;
    private int marketType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historydetail);
        initViews();
        Bundle bundle = getIntent().getExtras();
        // All of onCreate after this block relies on the extras; item, its ordStatus and its
        // ordType must be non-null.
        if (bundle != null) {
            orderID = bundle.getString("orderID", "");
            UsTrueHistoryBean item = (UsTrueHistoryBean) bundle.getSerializable("UsTrueHistoryBean");
            ordStatus = item.ordStatus;
            ordType = item.ordType;

            stockname = item.name;
            stocksymbol = item.symbol;
            lastPx = item.lastPx;
            // The caller passes the type label already built; it is not derived from the bean
            // here.
            detail_type = bundle.getString("tv_detail_type","");
            marketType = bundle.getInt("market_type", 2);
        }

        tv_detail_type.setText(detail_type);
        // Of the four handled codes, only "2" keeps the three executed-trade rows visible, and
        // only "8" shows the rejection-reason divider and row. For example, "4" hides both groups
        // and shows 已撤单. Any other code sets no status text and leaves the layout defaults.
        if (ordStatus.equals("4")) {
            rl_yitrade.setVisibility(View.GONE);
            rl_yitradecash.setVisibility(View.GONE);
            rl_yitradetime.setVisibility(View.GONE);
            tv_detail_status.setText("已撤单");
            v_ACCDEN.setVisibility(View.GONE);
            rl_ACCDEN.setVisibility(View.GONE);
        } else if (ordStatus.equals("8")) {
            rl_yitrade.setVisibility(View.GONE);
            rl_yitradecash.setVisibility(View.GONE);
            rl_yitradetime.setVisibility(View.GONE);
            v_ACCDEN.setVisibility(View.VISIBLE);
            rl_ACCDEN.setVisibility(View.VISIBLE);
            tv_detail_status.setText("已拒绝");
        } else if (ordStatus.equals("2")) {
            tv_detail_status.setText("已成交");
            v_ACCDEN.setVisibility(View.GONE);
            rl_ACCDEN.setVisibility(View.GONE);
        } else if (ordStatus.equals("0")) {
            rl_yitrade.setVisibility(View.GONE);
            rl_yitradecash.setVisibility(View.GONE);
            rl_yitradetime.setVisibility(View.GONE);
            tv_detail_status.setText("未成交");
            v_ACCDEN.setVisibility(View.GONE);
            rl_ACCDEN.setVisibility(View.GONE);
        }
        tv_detail_stockname.setText(stockname);
        tv_detail_stockcode.setText(" ( "+stocksymbol+" ) ");
        // Market orders (ordType 1) show the bean's lastPx unformatted. Limit orders get their
        // price later from the server reply.
        if (Integer.parseInt(ordType) == 1){
            tv_detail_cost.setText(""+lastPx);

        }
        // This is called last, after ordType and the visibility rules are set, because the reply
        // handler reads ordType and fills rows that may already be hidden.
        getEntrusDetail();
    }

    private void initViews() {
        initTitle();

        rl_headbackground.setBackgroundColor(Color.parseColor("#7d59c8"));
        tx_title.setText("交易详情");
        btn_left.setText("返回");
        tx_title.setTextColor(Color.parseColor("#ffffff"));
        btn_left.setTextColor(Color.parseColor("#ffffff"));
        btn_right.setText("");

        Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);

        tv_detail_stockname = (TextView) findViewById(R.id.tv_detail_stockname);
        tv_detail_stockcode = (TextView) findViewById(R.id.tv_detail_stockcode);
        tv_detail_type = (TextView) findViewById(R.id.tv_detail_type);
        tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
        tv_detail_status = (TextView) findViewById(R.id.tv_detail_status);
        tv_detail_amount = (TextView) findViewById(R.id.tv_detail_amount);
        tv_detail_dealtime = (TextView) findViewById(R.id.tv_detail_dealtime);
        tv_detail_dealamount = (TextView) findViewById(R.id.tv_detail_dealamount);
        rl_yitrade = (RelativeLayout) findViewById(R.id.rl_yitrade);
        rl_yitradecash = (RelativeLayout) findViewById(R.id.rl_yitradecash);
        rl_yitradetime = (RelativeLayout) findViewById(R.id.rl_yitradetime);
        tv_detail_dealcost = (TextView) findViewById(R.id.tv_detail_dealcost);
        tv_detail_cost = (TextView) findViewById(R.id.tv_detail_cost);
        v_ACCDEN = findViewById(R.id.v_ACCDEN);
        tv_ACCDEN = (TextView) findViewById(R.id.tv_ACCDEN);
        rl_ACCDEN = (LinearLayout) findViewById(R.id.rl_ACCDEN);

    }

    private void getEntrusDetail() {
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/usstock/simulation/orderDetail");
        Map<String, String> map = new HashMap<>();
        map.put("customer_no", BaseInfo.customer_no);
        // accoType is BaseInfo.accoType only when the market_type extra is 2 and usTrueEname is
        // non-empty, and "P" otherwise. For example, market_type 2 with usTrueEname "" sends "P".
        map.put("accoType", marketType == 2 ? "".equals(BaseInfo.usTrueEname) ? "P" : BaseInfo.accoType : "P");
        map.put("orderId", orderID + "");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    // A code other than "0000" is ignored without notice; only a parse failure
                    // shows the 获取交易详情失败 toast.
                    if (code.equals("0000")) {
                        JSONObject jsonData = object.getJSONObject("data");
                        tv_detail_time.setText(jsonData.getString("createdWhen"));
                        tv_detail_dealtime.setText(jsonData.getString("executedWhen"));
                        tv_ACCDEN.setText(jsonData.getString("ordRejReason"));
                        // The order quantity gets the 股 suffix, while cumQty below is shown
                        // without a unit.
                        tv_detail_amount.setText(jsonData.getString("orderQty") + "股");
                        tv_detail_dealamount.setText(jsonData.getString("cumQty"));
                        // ordType 2 formats limitPrice with trans2CurrencyFormat. ordType 1 keeps
                        // the lastPx set in onCreate, and any other type shows no price.
                        if (Integer.parseInt(ordType) == 2){
                            tv_detail_cost.setText(DecimalUtil.trans2CurrencyFormat(jsonData.getDouble("limitPrice").doubleValue()));
                        }
                        // dealPrice goes through dataDoubleFormation, the formatter
                        // EntrusDetailActivity uses for limit prices.
                        String grossTradeAmt = DecimalUtil.dataDoubleFormation(jsonData.getDoubleValue("dealPrice"));

                        tv_detail_dealcost.setText(grossTradeAmt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HistoryDetailActivity.this, "获取交易详情失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        WebServiceTask mServiceTask = new WebServiceTask(this, false);
        executWebTask(mServiceTask, params);
    }
}
