/*
 * Shows a trading account's summary for one of three markets, chosen by the "market_type" extra:
 * China, a simulated US account and a real US account. Each load first fills the views from text
 * cached in preferences under a per-market key prefix (A, P or T). It then requests fresh figures
 * from the web service. The response callbacks overwrite the views, redraw the yield wheel and
 * write the new text back to the same cache keys. The symbol and marketType set in onCreate are
 * read by every callback, and last_profit_rateStr must be assigned before setData runs.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.view.HintInfoDialog;
import peltetix.niuniu.view.RefreshLayout;
import peltetix.niuniu.view.wheelindicatorview.WheelIndicatorItem;
import peltetix.niuniu.view.wheelindicatorview.WheelIndicatorView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener; initView registers it on the RefreshLayout, and loads
 * also start on first layout and on every resume.
 */
public class AccountActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    WheelIndicatorView wliv_cycleprog;
    TextView tv_yield;
    TextView tv_yesternum;
    TextView tv_smallnum;
    TextView tx_total_profit_big;
    TextView tx_total_profit_small;
    TextView tx_totoal_account;
    TextView tx_stock_value;
    TextView tx_available_money;
    TextView tx_float_profit;
    TextView tv_yesterday;
    TextView tv_bduser;
    Button btn_jiebang;
    LinearLayout ll_bduser;
    ImageView img_info;

    /**
     * Total yield rate text with two decimals, last written by whichever account response arrived.
     * setData reads this field, so each callback assigns it before calling setData.
     */
    String last_profit_rateStr;
    /**
     * Currency prefix put before every amount that is shown or cached; onCreate changes it to "$"
     * for any market other than China.
     */
    private String symbol="￥";

    public final int ANIMATION_DURATION = 1200;
    public final int INNER_BACKGROUND_CIRCLE_COLOR = Color.argb(255, 220, 220, 220);
    private RefreshLayout swipe_zhxq_container;
    /**
     * Created on the first tap of the info icon and then reused, so it keeps the symbol that was
     * in effect at that time.
     */
    private HintInfoDialog dialog;

    /**
     * Read once from the launching intent in onCreate, with 0 when the extra is absent. It selects
     * the branch in getInfo, the cache key prefix and the accoType sent for US accounts.
     */
    private int marketType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // initView() runs before the market type is read below, but the getInfo() it schedules is
        // only posted and runs after onCreate returns, so it already sees marketType
        // and symbol.
        initView();
        marketType = getIntent().getExtras().getInt("market_type", 0);
        // Every market type other than TYPE_CHINA gets the dollar symbol, including both US types.
        if (marketType == BaseInfo.TYPE_CHINA) {
            symbol="￥";
        } else {
            symbol="$";
        }
    }

    @Override
    protected void onResume() {
        // Posting to the container defers the work until the view is attached and laid out, so
        // setRefreshing(true) can show the spinner. getInfo then repaints the cached values and
        // sends the requests each time the screen comes back to the foreground.
        swipe_zhxq_container.post(new Runnable() {
            @Override
            public void run() {
                swipe_zhxq_container.setRefreshing(true);
                getInfo();
            }
        });
        super.onResume();
    }

    /**
     * Paints the cached text first, so the screen is filled before any response arrives; defaults
     * such as "￥0.00" or "$0.00" apply when nothing is cached yet. It then starts the market's
     * requests and sets which rows are shown. China shows yesterday's profit but hides the unbind
     * button and the bound-user row. The simulated US account hides both the yesterday row and the
     * binding controls. The real US account hides yesterday's profit but shows the bound user and
     * the unbind button. Any other market type sends no request.
     */
    private void getInfo() {
        if (marketType == BaseInfo.TYPE_CHINA) {
            tv_yield.setText(PreferencesUtil.get(this, "Alast_profit_rateStr", "0.00"));
            tx_float_profit.setText(PreferencesUtil.get(this, "Atx_float_profit", "￥0.00"));
            tx_totoal_account.setText(PreferencesUtil.get(this, "Atx_totoal_account", "￥0.00"));
            tx_stock_value.setText(PreferencesUtil.get(this, "Atx_stock_value", "￥0.00"));
            tx_available_money.setText(PreferencesUtil.get(this, "Atx_available_money", "￥0.00"));

            // The total is split across two views, the symbol with the integer part and then the
            // fraction with its leading dot, matching how the callbacks split cur_money.
            tx_total_profit_big.setText(PreferencesUtil.get(this, "Asum_money1", "￥0"));
            tx_total_profit_small.setText(PreferencesUtil.get(this, "Asum_money2", ".00"));

            tv_yesternum.setText(PreferencesUtil.get(this, "Alast_profit1", "0"));
            tv_smallnum.setText(PreferencesUtil.get(this, "Alast_profit2", ".00"));

            // China needs two requests. getAccountInfo fills the yield, yesterday's profit and the
            // wheel, while getLast fills the four amounts and the total, so the two callbacks
            // write to different views.
            getAccountInfo();
            getLast();

            btn_jiebang.setVisibility(View.GONE);
            ll_bduser.setVisibility(View.GONE);
        } else if (marketType == BaseInfo.TYPE_USA) {
            tv_yield.setText(PreferencesUtil.get(this, "Plast_profit_rateStr", "0.00"));
            tx_float_profit.setText(PreferencesUtil.get(this, "Ptx_float_profit", "$0.00"));
            tx_totoal_account.setText(PreferencesUtil.get(this, "Ptx_totoal_account", "$0.00"));
            tx_stock_value.setText(PreferencesUtil.get(this, "Ptx_stock_value", "$0.00"));
            tx_available_money.setText(PreferencesUtil.get(this, "Ptx_available_money", "$0.00"));

            tx_total_profit_big.setText(PreferencesUtil.get(this, "Psum_money1", "$0"));
            tx_total_profit_small.setText(PreferencesUtil.get(this, "Psum_money2", ".00"));

            getUsAccountInfo();

            tv_yesternum.setVisibility(View.GONE);
            tv_smallnum.setVisibility(View.GONE);
            tv_yesterday.setVisibility(View.GONE);
            ll_bduser.setVisibility(View.GONE);
            btn_jiebang.setVisibility(View.GONE);
        } else if (marketType == BaseInfo.TYPE_TRUE_USA) {
            tv_yield.setText(PreferencesUtil.get(this, "Tlast_profit_rateStr", "0.00"));
            tx_float_profit.setText(PreferencesUtil.get(this, "Ttx_float_profit", "$0.00"));
            tx_totoal_account.setText(PreferencesUtil.get(this, "Ttx_totoal_account", "$0.00"));
            tx_stock_value.setText(PreferencesUtil.get(this, "Ttx_stock_value", "$0.00"));
            tx_available_money.setText(PreferencesUtil.get(this, "Ttx_available_money", "$0.00"));

            tx_total_profit_big.setText(PreferencesUtil.get(this, "Tsum_money1", "$0"));
            tx_total_profit_small.setText(PreferencesUtil.get(this, "Tsum_money2", ".00"));

            getUsAccountInfo();

            tv_yesternum.setVisibility(View.GONE);
            tv_smallnum.setVisibility(View.GONE);
            tv_yesterday.setVisibility(View.GONE);
            ll_bduser.setVisibility(View.VISIBLE);
            btn_jiebang.setVisibility(View.VISIBLE);
        }
    }

    //获取美股信息
    private void getUsAccountInfo() {
        // Serves both US market types with a JSON body of customer_no and accoType. HTML escaping
        // is turned off in Gson so that characters such as & or = in the values are sent as they
        // are, not as unicode escapes.
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/usstock/simulation/accountDetail");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        // The real US account sends the stored BaseInfo.accoType; the simulated one always sends
        // "P".
        map.put("accoType", marketType == BaseInfo.TYPE_TRUE_USA ? BaseInfo.accoType : "P");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject jsonObject1 = JSONObject.parseObject(result);
                    // Only code "0000" updates anything. Any other code leaves the cached text on
                    // screen and shows no message.
                    if (jsonObject1.getString("code").equals("0000")) {
                        JSONObject jsonObject = jsonObject1.getJSONObject("data");
                        // Each amount string is parsed to a double, formatted by
                        // trans2CurrencyFormat and then prefixed with the symbol.
                        tx_float_profit.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_profit"))));//浮动盈亏
                        tx_totoal_account.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_cash"))));//总资产
                        tx_stock_value.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_stock"))));//股票市值
                        tx_available_money.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_freez"))));//可用资金

                        last_profit_rateStr = DecimalUtil.decDigits(jsonObject.getString("pl_rate"), 2);//总收益率

                        tv_yield.setText(last_profit_rateStr);
                        // cur_money is cut to two decimals and split at the point. If decDigits
                        // gives "1234.50", sum_money is {"1234", "50"}: the big view shows the
                        // symbol plus 1234 as formatted by trans2CurrencyFormat2, and the small
                        // view shows ".50".
                        String sum_money[] = DecimalUtil.decDigits(jsonObject.getString("cur_money"), 2).split("\\.");
                        tx_total_profit_big.setText(symbol+ DecimalUtil.trans2CurrencyFormat2(Double.parseDouble(sum_money[0])));
                        tx_total_profit_small.setText("." + sum_money[1]);
                        // The wheel is passed the magnitude of the rate; inside setData the sign
                        // only chooses the colour.
                        setData(Math.abs(Float.parseFloat(last_profit_rateStr)));
                        // The cache prefix follows the market, T for the real US account and P
                        // otherwise. The big total is cached as the symbol plus the bare integer
                        // part, not the trans2CurrencyFormat2 text shown on screen.
                        if (marketType == BaseInfo.TYPE_TRUE_USA) {
                            PreferencesUtil.put(AccountActivity.this, "Tlast_profit_rateStr", last_profit_rateStr);
                            PreferencesUtil.put(AccountActivity.this, "Ttx_float_profit", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_profit"))));
                            PreferencesUtil.put(AccountActivity.this, "Ttx_totoal_account", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_cash"))));
                            PreferencesUtil.put(AccountActivity.this, "Ttx_stock_value", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_stock"))));
                            PreferencesUtil.put(AccountActivity.this, "Ttx_available_money", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_freez"))));
                            PreferencesUtil.put(AccountActivity.this, "Tsum_money1", symbol + sum_money[0]);
                            PreferencesUtil.put(AccountActivity.this, "Tsum_money2", "." + sum_money[1]);
                        } else {
                            PreferencesUtil.put(AccountActivity.this, "Plast_profit_rateStr", last_profit_rateStr);
                            PreferencesUtil.put(AccountActivity.this, "Ptx_float_profit", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_profit"))));
                            PreferencesUtil.put(AccountActivity.this, "Ptx_totoal_account", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_cash"))));
                            PreferencesUtil.put(AccountActivity.this, "Ptx_stock_value", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_stock"))));
                            PreferencesUtil.put(AccountActivity.this, "Ptx_available_money", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_freez"))));
                            PreferencesUtil.put(AccountActivity.this, "Psum_money1", symbol + sum_money[0]);
                            PreferencesUtil.put(AccountActivity.this, "Psum_money2", "." + sum_money[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block clears the spinner on every outcome, including a
                    // non-"0000" code or an exception thrown while parsing.
                    if (swipe_zhxq_container.isRefreshing()) {
                        swipe_zhxq_container.setRefreshing(false);
                    }
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }


    /*
    * 查询账户最新持仓信息
    * */
    public void getLast() {
        // For the China account only, this fills the four amounts and the split total from the
        // latest-position endpoint and caches them under the A prefix. It leaves the yield and the
        // wheel to getAccountInfo. Its callback is the one that clears the refresh spinner for the
        // China market.
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/customer/stock/account/last");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject jsonObject1 = JSONObject.parseObject(result);
                    if (jsonObject1.getString("code").equals("0000")) {
                        JSONObject jsonObject = jsonObject1.getJSONObject("data");

                        tx_float_profit.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_profit"))));//浮动盈亏
                        tx_totoal_account.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_cash"))));//总资产
                        tx_stock_value.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_stock"))));//股票市值
                        tx_available_money.setText(symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_freez"))));//可用资金

                        // Same split as in getUsAccountInfo: the integer part goes to the big view
                        // and the two decimals, after a dot, to the small one.
                        String sum_money[] = DecimalUtil.decDigits(jsonObject.getString("cur_money"), 2).split("\\.");
                        tx_total_profit_big.setText(symbol+ DecimalUtil.trans2CurrencyFormat2(Double.parseDouble(sum_money[0])));
                        tx_total_profit_small.setText("." + sum_money[1]);

                        // The cached text already includes the symbol, so getInfo can set it on
                        // the views unchanged on the next load.
                        PreferencesUtil.put(AccountActivity.this, "Atx_float_profit", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_profit"))));
                        PreferencesUtil.put(AccountActivity.this, "Atx_totoal_account", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_cash"))));
                        PreferencesUtil.put(AccountActivity.this, "Atx_stock_value", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_stock"))));
                        PreferencesUtil.put(AccountActivity.this, "Atx_available_money", symbol + DecimalUtil.trans2CurrencyFormat(Double.parseDouble(jsonObject.getString("cur_freez"))));
                        PreferencesUtil.put(AccountActivity.this, "Asum_money1", symbol + sum_money[0]);
                        PreferencesUtil.put(AccountActivity.this, "Asum_money2", "." + sum_money[1]);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Clears the spinner even if getAccountInfo's response is still pending, since
                    // that callback never clears it.
                    if (swipe_zhxq_container.isRefreshing()) {
                        swipe_zhxq_container.setRefreshing(false);
                    }
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }

    /*
    * 查询账户详情
    * */
    private void getAccountInfo() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.setUrl("/rest/customer/stock/account/deatil");
        Map<String, String> map = new HashMap<>();
        map.put("customer_no", BaseInfo.customer_no);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject jsonObject1 = JSONObject.parseObject(result);
                    String msg = jsonObject1.getString("msg");
                    if (jsonObject1.getString("code").equals("0000")) {
                        JSONObject jsonObject = jsonObject1.getJSONObject("data");
                        last_profit_rateStr = DecimalUtil.decDigits(jsonObject.getString("pl_rate"), 2);//总收益率
                        tv_yield.setText(last_profit_rateStr);
                        // last_profit is split like the totals, so "-12.34" shows as "-12" and
                        // ".34", with the minus sign in the integer view.
                        String last_profit[] = DecimalUtil.decDigits(jsonObject.getString("last_profit"), 2).split("\\.");
                        tv_yesternum.setText(last_profit[0]);
                        tv_smallnum.setText("." + last_profit[1]);
                        // A negative profit from yesterday is drawn red, and zero or positive is
                        // green. The wheel in setData uses the opposite scheme, light red for a
                        // non-negative rate.
                        if (Double.parseDouble(jsonObject.getString("last_profit")) < 0) {
                            tv_yesternum.setTextColor(Color.parseColor("#ff0000"));
                            tv_smallnum.setTextColor(Color.parseColor("#ff0000"));
                        } else {
                            tv_yesternum.setTextColor(Color.parseColor("#21ce99"));
                            tv_smallnum.setTextColor(Color.parseColor("#21ce99"));
                        }
                        // Runs after last_profit_rateStr is assigned above, because setData reads
                        // that field, not its argument, for the sign and the filled percent.
                        setData(Math.abs(Float.parseFloat(last_profit_rateStr)));

                        PreferencesUtil.put(AccountActivity.this, "Alast_profit_rateStr", last_profit_rateStr);
                        PreferencesUtil.put(AccountActivity.this, "Alast_profit1", last_profit[0]);
                        PreferencesUtil.put(AccountActivity.this, "Alast_profit2", "." + last_profit[1]);

                    } else {
                        // msg was read before the code check, so the server's text is ready here.
                        Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }

    /*
    * 设置日收益率圆圈
    * */
    private void setData(float value) {
        WheelIndicatorItem runningActivityIndicatorItem;
        String prolostStr = DecimalUtil.decDigits(last_profit_rateStr, 0);
        // Integer.parseInt rejects a decimal point, which is why decDigits is asked for zero
        // digits first.
        int percentageOfExerciseDone = Integer.parseInt(prolostStr);
        if (Double.parseDouble(last_profit_rateStr) >= 0) {
            runningActivityIndicatorItem = new WheelIndicatorItem(value, getResources().getColor(R.color.lightred));
        } else {
            runningActivityIndicatorItem = new WheelIndicatorItem(value, getResources().getColor(R.color.green));
        }
        wliv_cycleprog.setFilledPercent(Math.abs(percentageOfExerciseDone));
        wliv_cycleprog.setItems(Collections.singletonList(runningActivityIndicatorItem));
        wliv_cycleprog.startItemsAnimation();
    }

    /**
     * Binds the views, sets up the title bar fields inherited from BaseActivity through initTitle,
     * wires the info dialog and the unbind button, and starts the first load.
     */
    private void initView() {
        initTitle();
        tx_title.setText("账户详情");
        btn_left.setText("返回");
        btn_right.setText("");
        btn_right.setVisibility(View.GONE);
        img_info = (ImageView) findViewById(R.id.img_info);
        Drawable drawable1 = getResources().getDrawable(R.drawable.iv_back);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not appear.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable1, null, null, null);
        wliv_cycleprog = (WheelIndicatorView) findViewById(R.id.wliv_cycleprog);
        tv_yield = (TextView) findViewById(R.id.tv_yield);
        tv_yesternum = (TextView) findViewById(R.id.tv_yesternum);
        tv_smallnum = (TextView) findViewById(R.id.tv_smallnum);
        tx_total_profit_big = (TextView) findViewById(R.id.tx_total_profit_big);
        tx_total_profit_small = (TextView) findViewById(R.id.tx_total_profit_small);
        tx_totoal_account = (TextView) findViewById(R.id.tx_totoal_account);
        tx_stock_value = (TextView) findViewById(R.id.tx_stock_value);
        tx_available_money = (TextView) findViewById(R.id.tx_available_money);
        tx_float_profit = (TextView) findViewById(R.id.tx_float_profit);
        tv_yesterday = (TextView) findViewById(R.id.tv_yesterday);
        btn_jiebang = (Button) findViewById(R.id.btn_jiebang);
        tv_bduser = (TextView) findViewById(R.id.tv_bduser);
        ll_bduser = (LinearLayout) findViewById(R.id.ll_bduser);
        // The bound-user row shows the cached account name, or nothing when none is stored.
        tv_bduser.setText(PreferencesUtil.get(this, "account", ""));

        img_info.setVisibility(View.VISIBLE);
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once with the symbol current at the first tap, then shown again on later
                // taps.
                if (dialog == null) {
                    dialog = new HintInfoDialog(AccountActivity.this,symbol);
                }
                dialog.show();
            }
        });

        btn_jiebang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unbinding clears the real US account's identity both in memory and in
                // preferences. It then resets every T-prefixed cache key to its zero default, so
                // the next real US screen starts empty.
                BaseInfo.usTrueEname = "";
                BaseInfo.accoType = "";
                PreferencesUtil.put(AccountActivity.this, "usTrueEname", BaseInfo.usTrueEname);
                PreferencesUtil.put(AccountActivity.this, "accoType", BaseInfo.accoType);

                PreferencesUtil.put(AccountActivity.this, "Tlast_profit_rateStr","0.00");
                PreferencesUtil.put(AccountActivity.this, "Ttx_float_profit","$0.00");
                PreferencesUtil.put(AccountActivity.this, "Ttx_totoal_account","$0.00");
                PreferencesUtil.put(AccountActivity.this, "Ttx_stock_value","$0.00");
                PreferencesUtil.put(AccountActivity.this, "Ttx_available_money","$0.00");

                PreferencesUtil.put(AccountActivity.this, "Tsum_money1", "$0");
                PreferencesUtil.put(AccountActivity.this, "Tsum_money2", ".00");
                // Sets the business fragment's static marketType before MainActivity is opened
                // with that tab selected.
                BusinesFragment.marketType = 2;
                //设置初始化页面fragment
                Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                intent.putExtra("main_activity_init_fragment", R.id.rd_business);
                startActivity(intent);
            }
        });


        // This first load is posted for the same reason as in onResume: the spinner can only be
        // shown once the container has been laid out.
        swipe_zhxq_container = (RefreshLayout) findViewById(R.id.swipe_zhxq_container);
        swipe_zhxq_container.setOnRefreshListener(this);
        swipe_zhxq_container.post(new Runnable() {
            @Override
            public void run() {
                swipe_zhxq_container.setRefreshing(true);
                getInfo();
            }
        });

    }

    @Override
    public void onRefresh() {
        // The pull gesture has already shown the spinner, so only getInfo runs, after a one-second
        // delay, and the response callbacks clear the spinner.
        swipe_zhxq_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInfo();
            }
        }, 1000);
    }
}
