/*
 * Shows the detail screen for one US stock. It takes the StockBean and market type from the
 * launching intent, builds a pager of chart fragments, and posts a quote request whose reply fills
 * the price fields, the favourite icon and the holdings strip. Price callbacks from the chart side
 * redraw the large and small price digits and the change line, coloured by sign. Buy, sell and
 * favourite taps go to the login screen when BaseInfo.isLogin is false. Otherwise they open the
 * trade screen or send add/delete favourite requests. The fields isFavor, volStock, closePrice and
 * lastedPrice are shared between the network callbacks, the price callbacks and the click
 * handlers.
 */
package peltetix.niuniu.activity.choice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.cash.CashGuide_itemActivity;
import peltetix.niuniu.activity.del.BusinessBuyActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.adapter.FragmentAdapter;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.stock.UsaMonthKFragment;
import peltetix.niuniu.fragment.stock.UsaTrendFragment;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.NoScrollViewPager;
import peltetix.niuniu.view.RefreshLayout2;
import peltetix.niuniu.view.RiseNumTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launching intent must carry a StockBean under "stock", because initFragments, setData and
 * every request read bean without a null check.
 */
public class UsStockDetailActivity extends BaseActivity implements RealTimeListener, MyTouchListener, SwipeRefreshLayout.OnRefreshListener {
    private StockBean bean;
    TextView tx_stockcode;
    public TextView tx_zd;
    public TextView tx_money_type, tx_point;
    public RiseNumTextView tv_price_big, tv_price_small;
    public NoScrollViewPager viewpager;
    public boolean isOntouch = false;
    RadioGroup rg_time;
    Button btn_buy, btn_sell;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private TextView tv_us_qsp;   //前收盘
    private TextView tv_us_kpj;   //开盘价
    private TextView tv_us_zdj;  //最低价
    private TextView tv_us_zgj;  //最高价
    private TextView tv_us_ljcjl; //累计成交量
    private TextView tv_us_sz;   //市值
    private TextView tv_us_syl;  //市盈率
    private TextView tv_us_mgsy; //每股收益
    TextView tv_urlInvestor;
    String urlInvestor;
    /**
     * A lastedPrice of zero means no live price has arrived yet; onLastPrice uses that value to
     * tell its first call from later ones.
     */
    public float lastedPrice = 0, closePrice = 0;
    /**
     * Display strings for the holdings strip, index-aligned with mName. They hold placeholders
     * until initHoldInfo overwrites all eight from the server's "hold" object.
     */
    private String[] mImgIds = new String[]{"0股", "0.00",
            "0.00", "0股", "0.00", "0.00", "0.00", "0"};
    /**
     * Labels for the holdings strip. The loop in initHoldInfo walks mImgIds.length and reads mName
     * at the same index, so both arrays must stay the same length.
     */
    private String[] mName = new String[]{"持仓股数", "股票市值", "平均成本", "可用股数",
            "总盈亏（$）", "总盈亏%", "今日盈亏（$）", "持仓占比%"};
    private LinearLayout groupView;
    private HorizontalScrollView hs_layout;
    private RefreshLayout2 swipe_container;//下拉刷新
    /**
     * 更新行情广播action
     */
    public final static String ACTION_QUOTE_REFRESH = "niuniu.stockdetail.refresh";
    public static int buyFlag = 0;

    /**
     * "1" when the stock is in the user's favourites, "0" otherwise. The btn_right handler reads
     * it to choose between deleting and adding.
     */
    String isFavor = "0";
    /**
     * Held share count, sent to the trade screen as "vol". It stays 0 until a stock detail reply
     * contains a non-empty "hold" object.
     */
    private int volStock = 0;

    /**
     * With the default 1, the detail request sends accoType "P"; any other value sends
     * BaseInfo.accoType instead. The value is also forwarded to the trade screen.
     */
    private int marketType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usstock_detail);
        // When the intent has no extras, bean stays null and marketType keeps its default of 1.
        if (getIntent().getExtras() != null) {
            bean = (StockBean) getIntent().getSerializableExtra("stock");
            marketType = getIntent().getExtras().getInt("market_type", 1);
        }
        initView();
        // Posting defers the first load until the refresh layout is attached, so the spinner can
        // show. The finally block of the request callback clears it again.
        swipe_container.post(new Runnable() {
            @Override
            public void run() {
                swipe_container.setRefreshing(true);
                getUsaStockDetail(false);
            }
        });
        // Order matters here. initView must run first because the later steps use its views, and
        // initFragments must fill fragmentList before setData hands it to the adapter.
        setListener();
        initFragments();
        setData();

    }


    private void initView() {

        initTitle();
        tx_stockcode = (TextView) findViewById(R.id.tx_stockcode);
        tx_zd = (TextView) findViewById(R.id.tx_zd);
        tx_money_type = (TextView) findViewById(R.id.tx_money_type);
        tx_point = (TextView) findViewById(R.id.tx_point);
        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
        rg_time = (RadioGroup) findViewById(R.id.rg_time);
        tv_price_small = (RiseNumTextView) findViewById(R.id.tv_price_small);
        tv_price_big = (RiseNumTextView) findViewById(R.id.tv_price_big);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_sell = (Button) findViewById(R.id.btn_sell);
        tv_us_qsp = (TextView) findViewById(R.id.tv_us_qsp);
        tv_us_kpj = (TextView) findViewById(R.id.tv_us_kpj);
        tv_us_zdj = (TextView) findViewById(R.id.tv_us_zdj);
        tv_us_zgj = (TextView) findViewById(R.id.tv_us_zgj);
        tv_us_ljcjl = (TextView) findViewById(R.id.tv_us_ljcjl);
        tv_us_sz = (TextView) findViewById(R.id.tv_us_sz);
        tv_us_syl = (TextView) findViewById(R.id.tv_us_syl);
        tv_us_mgsy = (TextView) findViewById(R.id.tv_us_mgsy);
        hs_layout = (HorizontalScrollView) findViewById(R.id.hs_layout);
        groupView = (LinearLayout) findViewById(R.id.middle_layout);
        swipe_container = (RefreshLayout2) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        tv_urlInvestor = (TextView) findViewById(R.id.tv_urlInvestor);

    }


    /**
     * 初始fragment
     */
    private void initFragments() {

        // The trend chart gets the code, the market parsed to a byte from bean.getMarket(), which
        // must be an integer string, and a market_type fixed at 1 rather than the marketType
        // field.
        Bundle bundle = new Bundle();
        bundle.putString("code", bean.stockcode);
        bundle.putByte("market", (byte) Integer.parseInt(bean.getMarket()));
        bundle.putInt("market_type", 1);
        UsaTrendFragment fragment = new UsaTrendFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        UsaMonthKFragment fragmentK1m = new UsaMonthKFragment();
        Bundle bundle_1m = new Bundle();
        // The key is spelled "peroid"; a Bundle lookup only succeeds when the receiving fragment
        // uses exactly this spelling.
        bundle_1m.putString("peroid", "1m");
        bundle_1m.putString("code", bean.stockcode);
        fragmentK1m.setArguments(bundle_1m);
        fragmentList.add(fragmentK1m);
        UsaMonthKFragment fragmentK3m = new UsaMonthKFragment();
        Bundle bundle_3m = new Bundle();
        bundle_3m.putString("peroid", "3m");
        bundle_3m.putString("code", bean.stockcode);
        fragmentK3m.setArguments(bundle_3m);
        // Insertion order fixes the pager positions: 0 is the trend chart, 1 is the "1m" chart and
        // 2 is the "3m" chart, which the radio listener maps to.
        fragmentList.add(fragmentK3m);
    }

    private void setData() {
        // setListener has already run, so this check also fires the radio listener, which moves
        // the pager to position 0.
        rg_time.check(R.id.rd_hour);
        String name = bean.stockname;
        // A 20-character name keeps its first 16 characters plus "...", which gives 19 characters.
        // Names of 16 characters or fewer pass unchanged.
        if (name.length() > 16) {
            name = name.substring(0, 16) + "...";
        }
        tx_title.setText(name);
        tx_stockcode.setText(bean.stockcode);
        // A new adapter over the same fragmentList is created on every call. onRefresh calls this
        // method again, so each refresh replaces the previous adapter.
        FragmentManager fm = getSupportFragmentManager();
        FragmentAdapter adapter = new FragmentAdapter(fm, fragmentList);
        viewpager.setAdapter(adapter);
    }

    /**
     * Called from onCreate and again on every pull-to-refresh. Each setter replaces the earlier
     * listener instead of adding a second one.
     */
    private void setListener() {
        swipe_container.setOnRefreshListener(this);

        btn_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseInfo.isLogin) {
                    Intent intent_buy = new Intent(UsStockDetailActivity.this, BusinessBuyActivity.class);
                    intent_buy.putExtra("market", bean.getMarket());
                    intent_buy.putExtra("name", bean.stockname);
                    intent_buy.putExtra("symbol", bean.stockcode);
                    // The price sent is bean.lasted from the launching intent, not lastedPrice,
                    // which the price callbacks keep updating.
                    intent_buy.putExtra("price", bean.lasted);
                    intent_buy.putExtra("vol", volStock);
                    // "where" and "type" are both "1" for a buy; the sell handler sends "2" for
                    // both, and its other extras are the same.
                    intent_buy.putExtra("where", "1");
                    intent_buy.putExtra("type", "1");
                    intent_buy.putExtra("market_type", marketType);
                    startActivity(intent_buy);
                    UsStockDetailActivity.this.overridePendingTransition(R.anim.activity_open, 0);

                } else {
                    Intent intent = new Intent(UsStockDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_sell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseInfo.isLogin) {
                    Intent intent_buy = new Intent(UsStockDetailActivity.this, BusinessBuyActivity.class);
                    intent_buy.putExtra("market", bean.getMarket());
                    intent_buy.putExtra("name", bean.stockname);
                    intent_buy.putExtra("symbol", bean.stockcode);
                    intent_buy.putExtra("price", bean.lasted);
                    intent_buy.putExtra("vol", volStock);
                    intent_buy.putExtra("where", "2");
                    intent_buy.putExtra("type", "2");
                    intent_buy.putExtra("market_type", marketType);
                    startActivity(intent_buy);
                    UsStockDetailActivity.this.overridePendingTransition(R.anim.activity_open, 0);
                } else {
                    Intent intent = new Intent(UsStockDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The favourite toggle only reads isFavor here. The icon and the flag change only
                // when the add or delete request returns code "0000".
                if (BaseInfo.isLogin) {
                    if (isFavor.equals("1")) {
                        delFavorSotck();
                    } else {
                        addChoice();
                    }
                } else {
                    Intent intent = new Intent(UsStockDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps radio ids to pager positions; an id that matches no case leaves position at
                // 0.
                int position = 0;
                switch (checkedId) {
                    case R.id.rd_hour:
                        position = 0;
                        break;
                    case R.id.rd_day:
                        position = 1;
                        break;
                    case R.id.rd_week:
                        position = 2;
                        break;
                    case R.id.rd_month:
                        position = 3;
                        break;
                    case R.id.rd_year:
                        position = 4;
                        break;
                }
                viewpager.setCurrentItem(position, true);
            }
        });

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio group in step with swipes. RadioGroup.check ignores an id that
                // is already checked, so this listener and the radio listener do not keep
                // triggering each other.
                switch (position) {
                    case 0:
                        rg_time.check(R.id.rd_hour);
                        break;
                    case 1:
                        rg_time.check(R.id.rd_day);
                        break;
                    case 2:
                        rg_time.check(R.id.rd_week);
                        break;
                    case 3:
                        rg_time.check(R.id.rd_month);
                        break;
                    case 4:
                        rg_time.check(R.id.rd_year);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sends customer_no, symbol and accoType as JSON. The isShow flag is passed straight to the
     * WebServiceTask constructor, and the reply is handled in the listener below.
     */
    public void getUsaStockDetail(final boolean isShow) {
        WebServiceParams params = new WebServiceParams();
        params.setUrl("/rest/usstock/simulation/stockDetail");
        Map<String, String> map = new HashMap<>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("symbol", bean.stockcode);
        map.put("accoType", marketType == 1 ? "P" : BaseInfo.accoType);
        // Disabling HTML escaping keeps characters such as '=' or '&' literal in the JSON body
        // instead of turning them into unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    // Any code other than "0000" leaves every field as it was; only the spinner is
                    // cleared, in the finally block.
                    if (object.getString("code").equals("0000")) {
                        object = object.getJSONObject("data");
                        // closePrice is kept in a field because backTolatest and onLastPrice
                        // compute the change and the change ratio against it.
                        closePrice = (float) object.getDoubleValue("yesterdayClose");
                        tv_us_qsp.setText(DecimalUtil.trans2CurrencyFormat(closePrice));
                        tv_us_kpj.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("openPrice")));
                        tv_us_zdj.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("lowPrice")));
                        tv_us_zgj.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("highPrice")));
                        // The unit suffix is appended to the formatted number without any scaling,
                        // so the server value must already be in that unit. Market cap on the next
                        // lines works the same way.
                        tv_us_ljcjl.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("cumulativeVolume"))+"万");
                        tv_us_mgsy.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("earningsPerShare")));
                        tv_us_syl.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("peRatio")));
                        tv_us_sz.setText(DecimalUtil.trans2CurrencyFormat(object.getDoubleValue("marketCap"))+"亿");

                        urlInvestor = object.getString("urlInvestor");
                        // A missing "urlInvestor" hides the link. The click handler reads the
                        // field when tapped, so a later refresh changes where the link goes.
                        if(urlInvestor==null){   //未获取到投资者信息跳转链接
                            tv_urlInvestor.setVisibility(View.GONE);
                        }else{
                            tv_urlInvestor.setVisibility(View.VISIBLE);
                            tv_urlInvestor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(UsStockDetailActivity.this, CashGuide_itemActivity.class);
                                    intent.putExtra("url_no", 3);
                                    intent.putExtra("urlInvestor", urlInvestor);
                                    intent.putExtra("titlename", "投资者关系");
                                    startActivity(intent);
                                }
                            });
                        }
                        // fastjson's getBooleanValue gives false for a missing key, so a reply
                        // without "isfree" shows the stock as not a favourite. Both branches also
                        // sync the stored history favour state through StockUtil.
                        if (object.getBooleanValue("isfree")) {
                            btn_right.setBackgroundResource(R.drawable.ico_favor_1);
                            isFavor = "1";
                            StockUtil.updateHistoryFavorState(BaseInfo.customer_no, bean.stockcode, bean.getMarket(), isFavor);
                        } else {
                            btn_right.setBackgroundResource(R.drawable.ico_favor_0);
                            isFavor = "0";
                            StockUtil.updateHistoryFavorState(BaseInfo.customer_no, bean.stockcode, bean.getMarket(), isFavor);
                        }
                        // object now points at the "hold" sub-object. When it is null or empty,
                        // the holdings strip and the sell button are hidden, so selling is only
                        // offered while shares are held.
                        object = object.getJSONObject("hold");

                        if (object != null && object.size() > 0) {

                            initHoldInfo(object);
                            hs_layout.setVisibility(View.VISIBLE);
                            btn_sell.setVisibility(View.VISIBLE);
                        } else {
                            btn_sell.setVisibility(View.GONE);
                            hs_layout.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a success, a non-"0000" code or a JSON parse error, so the
                    // spinner is never left on by those paths.
                    if (swipe_container.isRefreshing()) {
                        swipe_container.setRefreshing(false);
                    }
                }
            }
        };
        executWebTask(new WebServiceTask(this, isShow), params);
    }

    /**
     * Removes the stock from the user's favourites by customer number, code and market. Only a
     * "0000" reply flips the icon and isFavor to "0"; any other reply keeps the current state.
     */
    private void delFavorSotck() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.setUrl("/rest/customer/stock/delete");
        Map<String, String> map = new HashMap<>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("stock_code", bean.stockcode);
        map.put("trade_market", bean.getMarket());
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    if (object.getString("code").equals("0000")) {
                        btn_right.setBackgroundResource(R.drawable.ico_favor_0);
                        isFavor = "0";
                        StockUtil.updateHistoryFavorState(BaseInfo.customer_no, bean.stockcode, bean.getMarket(), isFavor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this, false), params);
    }

    /**
     * Adds the stock to favourites with its name, type and an empty attention price. This request
     * uses a default Gson, so HTML escaping stays on here, unlike the other two requests.
     */
    private void addChoice() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();
        params.setUrl("/rest/customer/stock/add");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("stock_code", bean.stockcode);
        map.put("stock_name", bean.stockname);
        map.put("stock_type", bean.tradetype);
        map.put("trade_market", bean.getMarket());
        map.put("attention_price", "");
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    if (object.getString("code").equals("0000")) {
                        btn_right.setBackgroundResource(R.drawable.ico_favor_1);
                        isFavor = "1";
                        StockUtil.updateHistoryFavorState(BaseInfo.customer_no, bean.stockcode, bean.getMarket(), isFavor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(this, false), params);
    }


    @Override
    public void onDataRefresh(int bigNum, int smallNum, float zdf, float zd) {
        // Live ticks already arrive split into integer and fractional digits, so they go straight
        // to the display.
        setValueOnTextView(bigNum, smallNum, zdf, zd);

    }

    @Override
    public void onLastDate(int bigNum, int smallNum, float zdf, float zd) {

    }

    /**
     * Rebuilds the display from the stored prices. With lastedPrice 12.34 and closePrice 12.00, zd
     * is 0.34 and zdf is about 0.0283. A closePrice of 0 makes zdf an infinite or NaN float rather
     * than throwing.
     */
    @Override
    public void backTolatest() {
        float zd = lastedPrice - closePrice;
        float zdf = zd / closePrice;
        // The split needs a dot in the formatted string. If formatting gives "12.05", the parts
        // are 12 and 5, and the small digit view pads 5 back to "05".
        String[] price = Utils.dataFormation(lastedPrice, 1).split("\\.");
        setValueOnTextView(Integer.parseInt(price[0]), Integer.parseInt(price[1]), zdf, zd);
    }

    private void setValueOnTextView(int bigNum, int smallNum, float zdf, float zd) {
        // Both RiseNumTextViews animate to their targets. formatWith("00") pads the fractional
        // part to two digits.
        tv_price_big.endWith(bigNum).start();
        tv_price_small.endWith(smallNum).formatWith("00").start();
        String zdfs = Utils.dataFormation(zdf, 6);
        String zds = Utils.dataFormation(zd, 1);
        // The change and the change ratio share one TextView, separated by four spaces.
        tx_zd.setText(new StringBuilder().append(zds).append("    ").append(zdfs).toString());

        // A change of zero counts as a rise and is drawn in #f94a69 with the other rises; only
        // negative changes turn the five views green.
        if (zd >= 0) {
            tx_zd.setTextColor(Color.parseColor("#f94a69"));
            tv_price_big.setTextColor(Color.parseColor("#f94a69"));
            tv_price_small.setTextColor(Color.parseColor("#f94a69"));
            tx_money_type.setTextColor(Color.parseColor("#f94a69"));
            tx_point.setTextColor(Color.parseColor("#f94a69"));
        } else {
            tx_zd.setTextColor(getResources().getColor(
                    R.color.green));
            tv_price_big.setTextColor(getResources().getColor(
                    R.color.green));
            tv_price_small.setTextColor(getResources().getColor(
                    R.color.green));
            tx_money_type.setTextColor(getResources().getColor(
                    R.color.green));
            tx_point.setTextColor(getResources().getColor(
                    R.color.green));

        }
    }

    private void initHoldInfo(JSONObject object) {
        try {
            // Each value is formatted with DecimalUtil.dataDoubleFormation into the slot whose
            // label sits at the same index in mName.
            mImgIds[0] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("hold_num"));
            // The held count is read separately as an int so it can go to the trade screen as
            // "vol".
            volStock = object.getIntValue("hold_num");
            mImgIds[1] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("price"));
            mImgIds[2] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("hold_cost"));
            mImgIds[3] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("able_num"));
            mImgIds[4] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("prolost"));
            mImgIds[5] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("prolost_rate"));
            mImgIds[6] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("hold_price"));
            mImgIds[7] = DecimalUtil.dataDoubleFormation(object.getDoubleValue("per"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing first keeps repeated refreshes from appending a second set of eight cells.
        groupView.removeAllViews();
        for (int i = 0; i < mImgIds.length; i++) {
            getLayoutInflater();
            // Inflating with attachToRoot false picks up the parent's layout params without
            // attaching the view. The explicit addView below then adds each cell exactly once.
            View mview = LayoutInflater.from(UsStockDetailActivity.this).inflate(R.layout.child_layout_stockdetails, groupView, false);
            TextView img = (TextView) mview.findViewById(R.id.id_index_gallery_item_image);
            img.setText(mImgIds[i]);
            TextView txt = (TextView) mview.findViewById(R.id.id_index_gallery_item_text);
            txt.setText(mName[i]);
            groupView.addView(mview);
        }
    }

    @Override
    public void onLongPress() {
        viewpager.setNoScroll(true);
        isOntouch = true;
    }

    @Override
    public void actionUp() {
        viewpager.setNoScroll(false);
        isOntouch = false;

    }

    @Override
    public void onLastPrice(float last, float close) {
        if (lastedPrice == 0) {
            closePrice = close;
            lastedPrice = last;
            String[] price = Utils.dataFormation(lastedPrice, 1).split("\\.");
            float zd = lastedPrice - closePrice;
            float zdf = zd / closePrice;
            setValueOnTextView(Integer.valueOf(price[0]), Integer.valueOf(price[1]), zdf, zd);

        } else {
            lastedPrice = last;
        }

    }

    @Override
    public void onRefresh() {
        swipe_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUsaStockDetail(false);
                setListener();
                setData();
                swipe_container.setRefreshing(false);
            }
        }, 1000);
    }

}
