/*
 * Drives a stock order form: it loads the current price and either available cash or held shares,
 * keeps the total and the maximum affordable quantity in step with the quantity and price fields,
 * and submits the order through a two-step confirmation. Intent extras pick the path: marketType 0
 * gets its quote over CSocket and uses the /rest/mimic endpoints, while 1 and 2 use the
 * /rest/usstock endpoints. Tapping btn_buy only validates and reveals the hint panel with
 * isVisible set to 1. An upward swipe caught in onTouchEvent then goes through checkCalendar
 * (marketType 0) or straight to makeDeal. makeDeal posts handler message 0 after one second to
 * call buy or buyUsa, and a successful reply posts message 1 two seconds later, which shows
 * success and opens MainActivity. The popup under btn_right sets oderType and whether the price
 * field can be edited.
 */
package peltetix.niuniu.activity.del;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.RealTimeReqPackage;
import peltetix.niuniu.net.socket.RealTimeRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the intent extras market_type, type, symbol, name, vol, where and market. The network
 * callbacks, the text watchers and the click handlers share several fields, most of all
 * availabelMoney and the two edit fields, so the order in which responses arrive decides what the
 * info line shows.
 */
public class BusinessBuyActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_stock_number;
    private EditText et_stock_price;
    private Button btn_buy;
    private ImageButton imgbtn_cut, imgbtn_add;
    private ImageView iv_delect;
    private TextView tv_buy_all_price;
    /**
     * direct holds the "type" extra. "1" makes each price arrival start a cash lookup and a
     * max-quantity line, "2" shows the held-shares line, and buy sends it unchanged as "direct".
     */
    private String stockName, stockCode, direct;
    /**
     * Held share count. It comes from the "vol" extra, or from getStockInfo when marketType is 0,
     * direct is "2" and the extra gave 0.
     */
    private int vol;
    private TextView tv_buysell_info, tv_gs_price, tv_money, tv_money1;
    RelativeLayout rl_gs;
    /**
     * Text shown in tv_gs_price, recomputed by the quantity watcher on every edit, whatever the
     * marketType.
     */
    private String gsValue;
    private View v_xian1;
    /**
     * x1/y1 are recorded on ACTION_DOWN and x2/y2 on ACTION_UP. Only the vertical pair decides the
     * swipe.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    /**
     * 1 only after btn_buy passed its checks and showed rl_hint. An upward swipe submits only in
     * that state, and makeDeal and the failure branches reset it to 0 so one swipe cannot start
     * two orders.
     */
    int isVisible = 0;
    private RelativeLayout rl_hint;
    private RelativeLayout rl_layout1, rl_layout2;
    private ImageView iv_loading, riv_buy, iv_buy_success;
    private TextView tv_buy_msg;
    /**
     * Stays 0 until stockAccountInquiry or usaAccountInfo succeeds. Until then the balance check
     * in onClick and the max-quantity math in totalPri/totalUsaPri work against 0.
     */
    private double availabelMoney;
    private PopupWindow mPopupWindow;
    private TextView tv_limit, tv_market;
    /**
     * Set when btn_right shows the popup, cleared by the popup's dismiss listener or by a second
     * btn_right tap.
     */
    private boolean isPopShow = false;
    private String symbol;
    /**
     * Defaults to 0 when the extra is absent. 0 versus 1/2 picks quote source, endpoints, currency
     * sign and validation. 2 also changes the title and the accoType sent.
     */
    private int marketType = 0;
    /**
     * Sent as "orderType". It starts at 2, matching the tv_limit item shown as selected in
     * onCreate, and tv_market switches it to 1.
     */
    private int oderType = 2;
    boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setData, which writes into the views it binds. initPopWindow
        // must run before the two color lines, because tv_limit and tv_market only exist once the
        // popup layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_stock);
        initView();
        initPopWindow();
        setListener();
        setData();
        // Marks the tv_limit item as selected on start, in line with oderType's initial value 2.
        tv_limit.setTextColor(getResources().getColor(R.color.white));
        tv_market.setTextColor(getResources().getColor(R.color.lightblack));
    }

    private void setData() {
        // With no extras, marketType stays 0 and direct, stockCode, stockName stay null, so only
        // the marketType 0 path with no holdings or cash line remains.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            marketType = bundle.getInt("market_type", 0);
            direct = getIntent().getStringExtra("type");
            stockCode = getIntent().getStringExtra("symbol");
            stockName = getIntent().getStringExtra("name");
            vol = getIntent().getIntExtra("vol", 0);
        }
        // marketType 2 gets the "实盘" titles and every other value the "模拟" ones. A "where" of "1"
        // picks the buy title, any other value the sell title.
        if (marketType == 2) {
            if (getIntent().getStringExtra("where").equals("1")) {
                tx_title.setText("实盘买入");
            } else {
                tx_title.setText("实盘卖出");
            }
        } else {
            if (getIntent().getStringExtra("where").equals("1")) {
                tx_title.setText("模拟买入");
            } else {
                tx_title.setText("模拟卖出");
            }
        }
        // The tv_gs_price row and its divider are shown only for marketType 1 and 2.
        if (marketType != 0) {
            rl_gs.setVisibility(View.VISIBLE);
            v_xian1.setVisibility(View.VISIBLE);
        } else {
            rl_gs.setVisibility(View.GONE);
            v_xian1.setVisibility(View.GONE);
        }
        symbol = marketType == 0 ? "￥" : "$";
        tv_money.setText(symbol);
        tv_money1.setText(symbol);
        // Markets 1 and 2 always fetch the price over REST and, when selling, show the vol extra
        // as given, even 0. Only marketType 0 refetches a zero holding through getStockInfo.
        if (marketType == 1 || marketType == 2) {
            refreshUsaStockPrice(stockCode);
            if ("2".equals(direct)) {
                String div = "您共持有<font color=\"#7D59C8\">" + vol + "股</font><font color=\"#31d2ff\">(" + stockName
                        + ")" + stockCode + "</font>";
                tv_buysell_info.setText(Html.fromHtml(div));
            }
        } else {
            if ("2".equals(direct)) {
                if (vol == 0) {
                    getStockInfo();
                } else {
                    String div = "您共持有<font color=\"#7D59C8\">" + vol + "股</font><font color=\"#31d2ff\">(" + stockName
                            + ")" + stockCode + "</font>";
                    tv_buysell_info.setText(Html.fromHtml(div));
                }
            }
            // The "market" extra must be a numeric string, since it is parsed into a Short for the
            // quote request.
            refreshAStockPrice(stockCode, new Short(getIntent().getStringExtra("market")));
        }
    }

    /**
     * Swaps btn_left's text for a 24dp icon and widens it to 45dp, labels btn_right as the
     * order-type trigger, then binds the form views. The last four lines set the same editable,
     * centered price state with visible +/- buttons that tv_limit restores later.
     */
    private void initView() {
        initTitle();
        btn_left.setText("");
        Drawable drawable1 = getResources().getDrawable(R.drawable.iv_business_delect);
        drawable1.setBounds(0, 0, Utils.Dp2Px(this, 24), Utils.Dp2Px(this, 24));
        btn_left.setCompoundDrawables(drawable1, null, null, null);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) btn_left.getLayoutParams();
        leftParams.width = DensityUtil.dip2px(this, 45);
        btn_left.setLayoutParams(leftParams);

        btn_right.setText("交易类型");
        btn_right.setTextColor(Color.parseColor("#7D59C7"));

        et_stock_number = (EditText) findViewById(R.id.et_stock_number);
        iv_delect = (ImageView) findViewById(R.id.iv_delect);
        tv_buy_all_price = (TextView) findViewById(R.id.tv_buy_all_price);
        et_stock_price = (EditText) findViewById(R.id.et_stock_price);
        tv_buysell_info = (TextView) findViewById(R.id.tv_buysell_info);
        tv_gs_price = (TextView) findViewById(R.id.tv_gs_price);
        rl_gs = (RelativeLayout) findViewById(R.id.rl_gs);
        v_xian1 = (View) findViewById(R.id.v_xian1);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        rl_hint = (RelativeLayout) findViewById(R.id.ll_hint);
        rl_layout1 = (RelativeLayout) findViewById(R.id.rl_layout1);
        rl_layout2 = (RelativeLayout) findViewById(R.id.rl_layout2);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        riv_buy = (ImageView) findViewById(R.id.riv_buy);
        iv_buy_success = (ImageView) findViewById(R.id.iv_buy_success);
        tv_buy_msg = (TextView) findViewById(R.id.tv_buy_msg);
        imgbtn_cut = (ImageButton) findViewById(R.id.imgbtn_cut);
        imgbtn_add = (ImageButton) findViewById(R.id.imgbtn_add);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money1 = (TextView) findViewById(R.id.tv_money1);
        imgbtn_cut.setVisibility(View.VISIBLE);
        imgbtn_add.setVisibility(View.VISIBLE);
        et_stock_price.setGravity(Gravity.CENTER_HORIZONTAL);
        et_stock_price.setEnabled(true);
    }

    private void setListener() {
        btn_buy.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        iv_delect.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        imgbtn_cut.setOnClickListener(this);
        imgbtn_add.setOnClickListener(this);
        // Quantity watcher: trims a leading zero, refreshes the total and the gs value on every
        // change.
        et_stock_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps a lone leading zero out of whole numbers. "05" has a second character "5",
                // not ".", so the field is reset to "0" with the cursor after it. That setText
                // runs the watcher again with "0", which is one character long and left alone.
                // "0.5" passes untouched.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_stock_number.setText(s.subSequence(0, 1));
                        et_stock_number.setSelection(1);
                        return;
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads both fields rather than the Editable, so the total uses the current price.
                // For example 200 shares at 10.5 gives 2100, formatted by
                // DecimalUtil.dataDoubleFormation.
                String buyNum = et_stock_number.getText().toString();
                String buyPrice = et_stock_price.getText().toString();
                if (StringUtils.isNull(buyNum)) {
                    iv_delect.setVisibility(View.GONE);
                    tv_buy_all_price.setText("0.00");
                } else if (StringUtils.isNull(buyPrice)) {
                    tv_buy_all_price.setText("0.00");
                } else {
                    double allMoney = Double.parseDouble(buyNum) * Double.parseDouble(buyPrice);
                    tv_buy_all_price.setText(DecimalUtil.dataDoubleFormation(allMoney));
                    iv_delect.setVisibility(View.VISIBLE);
                }
                // An empty quantity counts as 0 for the gs value below, which then falls to the
                // fixed branch.
                if ("".equals(buyNum)) {
                    buyNum = "0";
                }
                Double buyNumValue = Double.parseDouble(buyNum);
                // Above 396 the gs value is quantity × 0.0125, e.g. 400 gives 5.0. At 396 or below
                // it is the fixed "4.95". Since 396 × 0.0125 = 4.95, the two branches meet at the
                // threshold.
                if (buyNumValue > 396) {
                    Double gsvalue = Double.parseDouble(buyNum) * 0.0125;
                    gsValue = DecimalUtil.trans2CurrencyFormat(gsvalue);
                    tv_gs_price.setText(gsValue);
                } else {
                    gsValue = "4.95";
                    tv_gs_price.setText(gsValue);
                }
            }
        });

        et_stock_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Price floor: while the field is not being typed in, empty or below 0.01 becomes
                // "0.01". Partial input such as "." waits for more digits. The setText fires this
                // watcher again; the second pass sees "0.01" and only recomputes.
                String priceText = et_stock_price.getText().toString();
                if (!StringUtils.isNull(priceText) && !isNumber(priceText)) {
                    return;
                }
                if (!et_stock_price.hasFocus() && (StringUtils.isNull(priceText)
                        || Double.parseDouble(priceText) < 0.01)) {
                    et_stock_price.setText("0.01");
                }
                // The price quotes also land here through setText, so totals and the max-quantity
                // line refresh when a price arrives. marketType 0 gets the 100-share rounding of
                // totalPri, the others the yongJin deduction of totalUsaPri.
                if (marketType == 0) {
                    totalPri();
                } else {
                    totalUsaPri();
                }
            }
        });
    }

    /**
     * Builds the order-type popup once. Touchable, outside-touchable and focusable together with a
     * fully transparent background let a tap outside close it, and every dismissal clears
     * isPopShow so btn_right can show it again.
     */
    private void initPopWindow() {
        View mMenuView = LayoutInflater.from(this).inflate(R.layout.toast_bugstyle, null);
        tv_limit = (TextView) mMenuView.findViewById(R.id.tv_limit);
        tv_market = (TextView) mMenuView.findViewById(R.id.tv_market);
        tv_limit.setOnClickListener(this);
        tv_market.setOnClickListener(this);
        mPopupWindow = new PopupWindow(mMenuView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopShow = false;
            }
        });
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.update();
    }

    /**
     * Used only for marketType 0, from the swipe. It asks /rest/mimic/trade/allow with no body and
     * calls makeDeal only on code "0000". Any other code shows the server msg and leaves the hint
     * panel up with isVisible still 1, so the user can swipe again.
     */
    private void checkCalendar() {
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/mimic/trade/allow");
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");

                    if (code.equals("0000")) {
                        makeDeal();
                    } else {
                        Toast.makeText(BusinessBuyActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this, false), params);
    }

    /**
     * Swaps the form for the progress panel and starts the spinner. It clears isVisible first so
     * further swipes are ignored. Message 0, posted one second later, performs the actual submit.
     */
    private void makeDeal() {
        rl_layout1.setVisibility(View.GONE);
        rl_layout2.setVisibility(View.VISIBLE);
        isVisible = 0;
        Animation animation = AnimationUtils.loadAnimation(BusinessBuyActivity.this, R.anim.view_rotate);
        iv_loading.setAnimation(animation);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Created on the main thread, so both cases run there and may touch views. Message 0 comes
     * from makeDeal and submits by market. Message 1 comes from buy/buyUsa after a "0000" reply
     * and carries the server msg in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (marketType == 1 || marketType == 2) {
                        buyUsa();
                    } else {
                        buy();
                    }
                    break;
                case 1:
                    iv_loading.setVisibility(View.GONE);
                    riv_buy.setVisibility(View.GONE);
                    iv_buy_success.setVisibility(View.VISIBLE);
                    tv_buy_msg.setText("委托成功");
                    Toast.makeText(BusinessBuyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BusinessBuyActivity.this, MainActivity.class);
                    intent.putExtra("main_activity_init_fragment", R.id.rd_business);
                    // BusinesFragment.marketType is static, set before startActivity so the
                    // business tab opened by the extra above can read which market was traded.
                    BusinesFragment.marketType = marketType;
                    startActivity(intent);
                    break;
            }
        }
    };

    public void buy() {
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/mimic/trade/submit");
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_sign", BaseInfo.app_sign);
        map.put("customer_no", BaseInfo.customer_no);
        map.put("ename", BaseInfo.ename);
        map.put("market", getIntent().getStringExtra("market"));
        map.put("symbol", getIntent().getStringExtra("symbol"));
        if ("1".equals(direct)) {
            map.put("direct", "1");
        } else if ("2".equals(direct)) {
            map.put("direct", "2");
        }
        map.put("type", "1");
        map.put("price", et_stock_price.getText().toString());
        map.put("vol", et_stock_number.getText().toString());
        map.put("orderType", "" + oderType);
        map.put("lastp", "0.0");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(map);
        params.jsonDatas = json;
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    String msgString = object.getString("msg");
                    // On success the success screen waits two more seconds through message 1. On
                    // failure the form, btn_buy and isVisible 0 come back, so the user must tap
                    // btn_buy again before another swipe can submit.
                    if (code.equals("0000")) {
                        Message msg = new Message();
                        msg.obj = msgString;
                        msg.what = 1;
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        rl_layout1.setVisibility(View.VISIBLE);
                        rl_layout2.setVisibility(View.GONE);
                        btn_buy.setVisibility(View.VISIBLE);
                        rl_hint.setVisibility(View.GONE);
                        isVisible = 0;
                        Toast.makeText(BusinessBuyActivity.this, msgString, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this, false), params);
    }

    /**
     * Posts the market 1/2 order. It reads "type" from the intent again, the same value as direct.
     * accoType is "P" for marketType 1 and BaseInfo.accoType otherwise, the same choice
     * usaAccountInfo makes for these two markets.
     */
    public void buyUsa() {
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/usstock/simulation/submit");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("symbol", getIntent().getStringExtra("symbol"));
        if (getIntent().getStringExtra("type").equals("1")) {
            map.put("direct", "1");
        } else if (getIntent().getStringExtra("type").equals("2")) {
            map.put("direct", "2");
        }
        map.put("accoType", marketType == 1 ? "P" : BaseInfo.accoType);
        map.put("orderType", "" + oderType);
        map.put("price", et_stock_price.getText().toString());
        map.put("vol", et_stock_number.getText().toString());
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(map);
        params.jsonDatas = json;
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    String code = object.getString("code");
                    String msgString = object.getString("msg");
                    if (code.equals("0000")) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = msgString;
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        rl_layout1.setVisibility(View.VISIBLE);
                        rl_layout2.setVisibility(View.GONE);
                        btn_buy.setVisibility(View.VISIBLE);
                        rl_hint.setVisibility(View.GONE);
                        isVisible = 0;
                        Toast.makeText(BusinessBuyActivity.this, msgString, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this, false), params);
    }

    /**
     * Runs only for marketType 0 when selling with a zero vol extra. It replaces vol with
     * data.hold_num and writes the holdings line, leaving the line empty if the code is not
     * "0000".
     */
    private void getStockInfo() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/customer/mimic/hold/symbol");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("symbol", getIntent().getStringExtra("symbol"));
        String json = gson.toJson(map);
        params.jsonDatas = json;
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    if (object.getString("code").equals("0000")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        vol = jsonObject.getIntValue("hold_num");
                        String div = "您共持有<font color=\"#7D59C8\">" + vol + "股</font><font color=\"#31d2ff\">(" + stockName
                                + ")" + stockCode + "</font>";
                        tv_buysell_info.setText(Html.fromHtml(div));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }

    /**
     * Started after each marketType 0 quote when direct is "1", so the price field already holds
     * the quote when this divides by it. It stores cur_cash for later checks and shows the cash
     * and the largest affordable quantity.
     */
    private void stockAccountInquiry() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/customer/stock/account/last");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        String json = gson.toJson(map);
        params.jsonDatas = json;
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    if (object.getString("code").equals("0000")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        availabelMoney = jsonObject.getDouble("cur_cash");
                        String money = DecimalUtil.dataDoubleFormation(availabelMoney);
                        // Whole shares affordable, rounded down to a multiple of 100 once that is
                        // at least 100. Cash 10000 at price 12.34 gives 810.37, cast to 810, shown
                        // as 800. A result of 85 stays 85, because 0 would fail the ≥ 100 test.
                        int stockNum = (int) (Double.parseDouble(jsonObject.getString("cur_cash")) / Double
                                .parseDouble(et_stock_price.getText().toString()));
                        if (stockNum >= 1 && !StringUtils.isNull(et_stock_price.getText().toString())
                                && Double.parseDouble(et_stock_price.getText().toString()) > 0) {
                            if (stockNum / 100 * 100 >= 100) {
                                stockNum = stockNum / 100 * 100;
                            }
                        }
                        String div = "您当前共计有<font color=\"#7D59C8\">" + symbol + money
                                + "</font>可用资金,最多可购入该股<font color=\"#7D59C8\">" + stockNum + "</font>股";
                        tv_buysell_info.setText(Html.fromHtml(div));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }

    /**
     * Encodes a binary real-time request and runs it on the application thread pool through
     * CSocket. On success the parsed RealTime.lasted goes into the price field, which fires the
     * price watcher. On failure nothing changes and the field keeps its previous text.
     */
    private void refreshAStockPrice(String code, Short market) {
        byte[] SendRealTimeRequest = RealTimeReqPackage.getRealTimeRequest(code, market);
        CSocket mSocket = new CSocket(SendRealTimeRequest, new SocketResponseHandler() {
            @Override
            public void onSuccess(byte[] headerBuffer) {
                super.onSuccess(headerBuffer);
                RealTime realTime = RealTimeRespPackage.doResponse(headerBuffer);
                Float now_price = realTime.lasted;
                // String.valueOf on the Float gives its shortest decimal form, e.g. 12.3f becomes
                // "12.3" rather than "12.30".
                et_stock_price.setText(String.valueOf(now_price));
                if ("1".equals(direct)) {
                    stockAccountInquiry();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
        mApp.getThreadPool().execute(mSocket);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 lets only the first key-down of a held back key finish with the
        // close animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.activity_close);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the quantity fires its watcher, which hides iv_delect and shows a 0.00
            // total.
            case R.id.iv_delect:
                et_stock_number.setText("");
                break;
            // Price minus 0.01, floored at 0.01. An empty or partial field counts as 0, so it
            // becomes 0.01. The float result is passed through Utils.dataFormation and
            // trans2CurrencyFormat before display.
            case R.id.imgbtn_cut:
                String strPriceCut = et_stock_price.getText().toString();
                if (!isNumber(strPriceCut)) {
                    strPriceCut = "0";
                }
                // Float arithmetic: "10.00" gives 9.99, while "0.01" gives 0.0, which the check
                // below lifts back to 0.01.
                float floPriCut = Float.parseFloat(strPriceCut) - 0.01f;
                if (floPriCut <= 0) {
                    floPriCut = 0.01f;
                }
                // The setText runs the price watcher, so totals follow each step.
                et_stock_price.setText(DecimalUtil.trans2CurrencyFormat(Double.parseDouble(Utils.dataFormation(
                        floPriCut, 0))));
                break;
            // Price plus 0.01 with no upper bound; an empty or partial field becomes 0.01.
            case R.id.imgbtn_add:
                String strPriceAdd = et_stock_price.getText().toString();
                if (!isNumber(strPriceAdd)) {
                    strPriceAdd = "0";
                }
                float floPriAdd = Float.parseFloat(strPriceAdd) + 0.01f;
                et_stock_price.setText(DecimalUtil.trans2CurrencyFormat(Double.parseDouble(Utils.dataFormation(
                        floPriAdd, 0))));
                break;
            // Three gates in order: logged in, else LoginActivity; account opened (ename for
            // marketType 0, usEname otherwise), else ImitateActivity with the market type; then
            // the input checks. Passing sends nothing yet, it only reveals the hint panel and arms
            // the swipe.
            case R.id.btn_buy:
                if (BaseInfo.isLogin) {
                    boolean isOpen ;
                    if (marketType == 0) {
                        isOpen = !"".equals(BaseInfo.ename);
                    } else {
                        isOpen = !"".equals(BaseInfo.usEname);
                    }
                    if (isOpen) {
                        if (marketType == 1 || marketType == 2) {
                        } else {
                            // The input checks run only for marketType 0. "where" "1" needs a
                            // quantity, a multiple of 100 (250 % 100 = 50 is rejected), a numeric
                            // price and enough cash. "2" drops the cash check, and any other value
                            // skips all checks.
                            if (getIntent().getStringExtra("where").equals("1")) {
                                if (StringUtils.isNull(et_stock_number.getText().toString())) {
                                    Toast.makeText(BusinessBuyActivity.this, "股票数量不能为空！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (Double.parseDouble(et_stock_number.getText().toString()) % 100 != 0) {
                                    Toast.makeText(BusinessBuyActivity.this, "购买数量必须为100的整数倍！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!isNumber(et_stock_price.getText().toString())) {
                                    Toast.makeText(BusinessBuyActivity.this, "股票价格不能为空！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Cost against the cached balance: 5000 available, 300 shares at
                                // 17 cost 5100, leaving −100, so the order is refused.
                                if (availabelMoney
                                        - Double.parseDouble(et_stock_number.getText().toString())
                                        * Double.parseDouble(et_stock_price.getText().toString()) < 0) {
                                    Toast.makeText(BusinessBuyActivity.this, "可用余额不足!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (getIntent().getStringExtra("where").equals("2")) {
                                if (StringUtils.isNull(et_stock_number.getText().toString())) {
                                    Toast.makeText(BusinessBuyActivity.this, "股票数量不能为空！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (Double.parseDouble(et_stock_number.getText().toString()) % 100 != 0) {
                                    Toast.makeText(BusinessBuyActivity.this, "购买数量必须为100的整数倍！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!isNumber(et_stock_price.getText().toString())) {
                                    Toast.makeText(BusinessBuyActivity.this, "股票价格不能为空！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        // Hides the keyboard before the hint panel appears, so the swipe is made
                        // on the form itself.
                        HideKeyboard(v);
                        btn_buy.setVisibility(View.GONE);
                        rl_hint.setVisibility(View.VISIBLE);
                        isVisible = 1;
                    } else {
                        Intent intent = new Intent(this, ImitateActivity.class);
                        intent.putExtra("market_type", marketType);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(BusinessBuyActivity.this, LoginActivity.class);
                    intent.putExtra("where", "DelFragment");
                    startActivity(intent);
                }
                break;
            case R.id.btn_left:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
            // Restores the editable price and the +/- buttons and sets oderType 2. The price keeps
            // whatever text it has, with no new quote.
            case R.id.tv_limit:
                tv_limit.setTextColor(getResources().getColor(R.color.white));
                tv_market.setTextColor(getResources().getColor(R.color.lightblack));
                imgbtn_cut.setVisibility(View.VISIBLE);
                imgbtn_add.setVisibility(View.VISIBLE);
                et_stock_price.setGravity(Gravity.CENTER_HORIZONTAL);
                et_stock_price.setEnabled(true);
                mPopupWindow.dismiss();
                oderType = 2;
                break;
            // isPopShow is cleared whenever the popup is dismissed. The popup is placed half the
            // button width to the left and 17 px below it.
            case R.id.btn_right:
                if (isPopShow) {
                    isPopShow = false;
                    break;
                }
                mPopupWindow.showAsDropDown(btn_right, -btn_right.getWidth() / 2, 17);
                isPopShow = true;
                break;
            // Locks the price field and hides the steppers, then asks for a fresh quote that later
            // fills the disabled field through setText. oderType becomes 1 at once, before the
            // quote arrives.
            case R.id.tv_market:
                tv_market.setTextColor(getResources().getColor(R.color.white));
                tv_limit.setTextColor(getResources().getColor(R.color.lightblack));
                imgbtn_cut.setVisibility(View.GONE);
                imgbtn_add.setVisibility(View.GONE);
                et_stock_price.setGravity(Gravity.RIGHT);
                et_stock_price.setEnabled(false);
                mPopupWindow.dismiss();
                if (marketType == 1 || marketType == 2) {
                    refreshUsaStockPrice(stockCode);
                } else {
                    refreshAStockPrice(stockCode, new Short(getIntent().getStringExtra("market")));
                }
                oderType = 1;
                break;
        }
    }

    /**
     * The activity gets only the touches no child view consumed. Screen y grows downward, so y1 −
     * y2 > 50 is an upward move of over 50 px: down at y 800 and up at 700 gives 100 and submits,
     * but only while isVisible is 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                if (y1 - y2 > 50 && isVisible == 1) {
                    // Markets 1 and 2 skip the /rest/mimic/trade/allow check and go straight to
                    // the progress panel.
                    if (marketType == 1 || marketType == 2) {
                        makeDeal();
                    } else {
                        checkCalendar();
                    }

                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Static, so it needs only a view for its context and window token. It hides the soft keyboard
     * only when the input method manager reports itself active.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * True for anything Double.parseDouble accepts, including "1e3" or "NaN". False for "" and "."
     * because both throw NumberFormatException.
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Price-watcher work for marketType 0. The total follows the same rules as the quantity
     * watcher. When buying it recomputes the affordable quantity from the cached availabelMoney,
     * and it stops early when the price is empty.
     */
    private void totalPri() {
        String buyNum = et_stock_number.getText().toString();
        String buyPrice = et_stock_price.getText().toString();
        if (StringUtils.isNull(buyNum)) {
            iv_delect.setVisibility(View.GONE);
            tv_buy_all_price.setText("0.00");
        } else if (StringUtils.isNull(buyPrice)) {
            tv_buy_all_price.setText("0.00");
        } else {
            double allMoney = Double.parseDouble(buyNum) * Double.parseDouble(buyPrice);
            tv_buy_all_price.setText(DecimalUtil.dataDoubleFormation(allMoney));
            iv_delect.setVisibility(View.VISIBLE);
        }
        if ("1".equals(direct)) {
            if (StringUtils.isNull(et_stock_price.getText().toString())) {
                return;
            }
            // Same rounding as stockAccountInquiry: cash 5000 at 23 gives 217.39, cast to 217,
            // shown as 200. If fewer than one share fits, the info line keeps its earlier text.
            int stockNum = (int) (availabelMoney / Double.parseDouble(et_stock_price.getText().toString()));
            if (stockNum >= 1 && !StringUtils.isNull(et_stock_price.getText().toString())
                    && Double.parseDouble(et_stock_price.getText().toString()) > 0) {
                if (marketType == 0) {
                    if (stockNum / 100 * 100 >= 100) {
                        stockNum = stockNum / 100 * 100;
                    }
                }
                String div = "您当前共计有<font color=\"#7D59C8\">" + symbol
                        + DecimalUtil.dataDoubleFormation(availabelMoney) + "</font>可用资金,最多可购入该股<font color=\"#7D59C8\">"
                        + stockNum + "</font>股";
                tv_buysell_info.setText(Html.fromHtml(div));
            }
        }
    }

    /**
     * Price-watcher work for markets 1 and 2. Unlike totalPri it needs both fields filled, deducts
     * yongJin before dividing and does no 100-share rounding.
     */
    private void totalUsaPri() {
        String buyNum = et_stock_number.getText().toString();
        String buyPrice = et_stock_price.getText().toString();
        if (StringUtils.isNull(buyNum)) {
            iv_delect.setVisibility(View.GONE);
            tv_buy_all_price.setText("0.00");
        } else if (StringUtils.isNull(buyPrice)) {
            tv_buy_all_price.setText("0.00");
        } else {
            double allMoney = Double.parseDouble(buyNum) * Double.parseDouble(buyPrice);
            tv_buy_all_price.setText(DecimalUtil.dataDoubleFormation(allMoney));
            iv_delect.setVisibility(View.VISIBLE);
        }
        if ("1".equals(direct)) {
            if ("".equals(buyNum) || "".equals(buyPrice)) {
                return;
            }
            double numToBuy = Double.parseDouble(buyNum);
            double priceToBuy = Double.parseDouble(buyPrice);
            double yongJin = 4.95;
            // yongJin follows the same rule as the gs value. Cash 1000, quantity 100 (so 4.95) at
            // price 20 gives (1000 − 4.95) / 20 = 49.75, shown as 49 shares.
            if (numToBuy > 396) {
                yongJin = numToBuy * 0.0125;
            }
            int stockNum = 0;
            // When the cash does not exceed yongJin, stockNum stays 0 and the info line is not
            // rewritten.
            if (availabelMoney - yongJin > 0) {
                stockNum = (int) ((availabelMoney - yongJin) / priceToBuy);
            }
            if (stockNum >= 1 && Double.parseDouble(et_stock_price.getText().toString()) > 0) {
                String div = "您当前共计有<font color=\"#7D59C8\">" + symbol
                        + DecimalUtil.dataDoubleFormation(availabelMoney)
                        + "</font>可用资金,最多可购入该股<font color=\"#7D59C8\">" + stockNum + "</font>股";
                tv_buysell_info.setText(Html.fromHtml(div));
            }
        }
    }

    /**
     * Posts customer_no and symbol. On "0000" it writes data.price into the price field, which
     * runs totalUsaPri through the watcher, and then, when buying, chains usaAccountInfo. Called
     * from setData and from tv_market.
     */
    private void refreshUsaStockPrice(String code) {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/usstock/simulation/lastUSPrice");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("symbol", code);
        String json = gson.toJson(map);
        params.jsonDatas = json;
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    if (object.getString("code").equals("0000")) {
                        JSONObject jsonData = object.getJSONObject("data");
                        et_stock_price.setText(String.valueOf(jsonData.getString("price")));
                        if ("1".equals(direct)) {
                            usaAccountInfo();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this, false), params);
    }

    /**
     * Loads cur_cash for markets 1 and 2 and keeps it in availabelMoney. The first max-quantity
     * line is plain cash ÷ price with no yongJin deduction, until the next quantity or price
     * change runs totalUsaPri with its own count.
     */
    private void usaAccountInfo() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.setUrl("/rest/usstock/simulation/accountDetail");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("accoType", marketType == 2 ? BaseInfo.accoType : "P");
        String json = gson.toJson(map);
        params.jsonDatas = json;
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    if (object.getString("code").equals("0000")) {
                        JSONObject jsonData = object.getJSONObject("data");
                        availabelMoney = jsonData.getDouble("cur_cash");
                        int stockNum = (int) (Double.parseDouble(jsonData.getString("cur_cash")) / Double
                                .parseDouble(et_stock_price.getText().toString()));
                        if (stockNum >= 1 && !StringUtils.isNull(et_stock_price.getText().toString())
                                && Double.parseDouble(et_stock_price.getText().toString()) > 0) {
                        }
                        String div = "您当前共计有<font color=\"#7D59C8\">" + symbol
                                + DecimalUtil.dataDoubleFormation(availabelMoney)
                                + "</font>可用资金,最多可购入该股<font color=\"#7D59C8\">" + stockNum + "</font>股";
                        tv_buysell_info.setText(Html.fromHtml(div));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this), params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages 0 and 1, so a delayed submit or the jump to MainActivity cannot
        // run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
