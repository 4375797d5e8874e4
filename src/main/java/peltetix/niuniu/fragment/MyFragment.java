/*
 * Builds the account screen, whose layout switches between a logged-in and a logged-out state read
 * from BaseInfo.isLogin on every onResume. When logged in, onResume starts three server requests:
 * profile, unread message count and balance query. Their callbacks fill text views and write
 * shared BaseInfo fields that later scroll, resume and click handling read back. A DampView pull
 * gesture drives a progress counter and reloads the profile, and its scroll offset fades the
 * header and switches title and icons between white and gray sets. All clicks go through one
 * onClick that lets some targets open for anyone, opens the rest only when logged in, and
 * otherwise sends the user to LoginActivity.
 */
package peltetix.niuniu.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.cash.DriveWealthStatementActivity;
import peltetix.niuniu.activity.cash.FundsManagementActivity;
import peltetix.niuniu.activity.del.UsHistoryTradeActivity;
import peltetix.niuniu.activity.find.FansActivity;
import peltetix.niuniu.activity.find.FouseOnActivity;
import peltetix.niuniu.activity.login.ImitateActivity;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.main.MainActivity;
import peltetix.niuniu.activity.me.AccountActivity;
import peltetix.niuniu.activity.me.InviteActivity;
import peltetix.niuniu.activity.me.MyBankcardActivity;
import peltetix.niuniu.activity.me.MyChargeActivity;
import peltetix.niuniu.activity.me.MyDeliveryActivity;
import peltetix.niuniu.activity.me.MyFeedback1Activity;
import peltetix.niuniu.activity.me.MySettingActivity;
import peltetix.niuniu.activity.me.NewsCollectActivity;
import peltetix.niuniu.activity.me.NiuBiActivity;
import peltetix.niuniu.activity.me.NoticeActivity;
import peltetix.niuniu.activity.me.PersonalInfoActivity;
import peltetix.niuniu.activity.me.SignActivity;
import peltetix.niuniu.base.BaseFragment;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.CircleProgress;
import peltetix.niuniu.view.CustomDialogView;
import peltetix.niuniu.view.DampView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The title view, the two header buttons, mActivity and executWebTask are used here but not
 * declared in this class, so they come from the base class; initview assigns the header views
 * before anything else touches them.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    ImageView riv_head;
    TextView tv_ordernum, tv_rechargenum, tv_cardnum, tv_niubi;
    LinearLayout ll_my_recharge, ll_mybankcard, ll_invite, ll_advice, ll_myaccount,
            ll_acount_money, ll_bottom, ll_customer_service, ll_news, ll_fans, ll_concern, ll_niubi;
    private LinearLayout ll_usamyaccount;
    TextView tv_yield_num, tv_concern, tv_acountmoney, tv_fans;
    TextView tv_continuation, tv_account;
    Button btn_login, btn_sign;
    View ll_background;
    DampView dpv_me;
    RelativeLayout rl_login, rl_unlogin, rl_headbackground, rl_mydelivery, rl_usamydelivery_true;
    /**
     * DriveWealthstatement is a view reference despite the capital letter; onResume shows it only
     * when BaseInfo.usTrueEname is non-empty.
     */
    private RelativeLayout DriveWealthstatement, rl_usamydelivery, rl_usamydeliverydetail_true;
    ProgressBar prgb_download;
    private CircleProgress cpg_head;
    /**
     * Last scroll offset in dp, written by the DampView scroll listener; messageCount compares it
     * with 110, the same threshold at which onScroll switches to the gray icon set, so the bell it
     * picks matches the current header colour.
     */
    int dPscrollY = 0;
    boolean fromSignFlag = false;
    /**
     * Starts as an empty string so it is never null before the first profile response; setMyData
     * overwrites it with the "invite_friends" value.
     */
    String invate_number = "";
    /**
     * Raw "avail_blc" string from the balance query, forwarded as the "niubi" extra to
     * NiuBiActivity; it stays null until a query returns code "0000".
     */
    String niubi_number;
    private TextView tv_usaaccount;

    /**
     * Order matters: initview must bind every view before setData and setListener attach callbacks
     * to dpv_me and click listeners to the bound views, or those calls would hit null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initview(view);
        setData();
        setListener();
        return view;
    }

    /**
     * Posts customer_no to the message-count endpoint and, on code "0000", stores the sum of
     * system and trade message counts in BaseInfo.total_msg as a string. The bell icon is then
     * chosen from that total and the current scroll offset: plain or dotted, white or gray.
     * changeWhite and changeGray later read the same BaseInfo.total_msg, so the dot survives
     * header colour changes. Any other code shows the server msg in a dialog titled "提示".
     */
    private void messageCount() {
        WebServiceParams param = new WebServiceParams();
        param.setUrl("/rest/customer/message/count");
        Map<String, String> map = new HashMap<String, String>();

        map.put("customer_no", BaseInfo.customer_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        param.jsonDatas = gson.toJson(map);
        param.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject ob = JSONObject.parseObject(result);
                    String code = ob.getString("code");
                    String msg = ob.getString("msg");
                    if (code.equals("0000")) {
                        JSONObject obdata = ob.getJSONObject("data");
                        int total_sys_msg = obdata.getIntValue("total_msg_sys");
                        int total_msg_trade = obdata.getIntValue("total_msg_trade");

                        // The two ints are added before the empty string is appended because
                        // evaluation runs left to right, so 3 system and 2 trade messages give
                        // "5", not "32".
                        BaseInfo.total_msg = total_sys_msg + total_msg_trade + "";
                        // Only an exact total of "0" selects the plain bell; any positive total
                        // selects the dotted iv_smallbell1 variants.
                        if (BaseInfo.total_msg.equals("0")) {
                            if (dPscrollY > 110) {
                                Drawable leftDrawable = mActivity.getResources().getDrawable(
                                        R.drawable.iv_smallbell_gray);
                                leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
                                btn_left.setCompoundDrawables(leftDrawable, null, null, null);

                            } else {
                                Drawable leftDrawable = mActivity.getResources().getDrawable(
                                        R.drawable.iv_smallbell);
                                leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
                                btn_left.setCompoundDrawables(leftDrawable, null, null, null);
                            }
                        } else {
                            if (dPscrollY > 110) {
                                Drawable leftDrawable = mActivity.getResources().getDrawable(
                                        R.drawable.iv_smallbell1_gray);
                                leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
                                btn_left.setCompoundDrawables(leftDrawable, null, null, null);
                            } else {
                                Drawable leftDrawable = mActivity.getResources().getDrawable(
                                        R.drawable.iv_smallbell1);
                                leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
                                btn_left.setCompoundDrawables(leftDrawable, null, null, null);
                            }
                        }

                    } else {
                        new CustomDialogView(mActivity, "提示", msg, null, false, 1).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(mActivity, false), param);
    }

    /**
     * 获取用户信息
     */
    private void getPersonInfo() {
        // Sends customer_no and app_sign to the home endpoint and hands the "data" object to
        // setMyData on code "0000"; other codes show the server msg as a toast. This is called
        // both from onResume and from the DampView onLoading callback, so it must leave the pull
        // view ready for another pull in every case.
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder()
                .create();
        params.setUrl("/rest/app/home");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        map.put("app_sign", BaseInfo.app_sign);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject ob = JSONObject.parseObject(result);
                    String code = ob.getString("code");
                    String msg = ob.getString("msg");
                    if (code.equals("0000")) {
                        JSONObject obdata = ob.getJSONObject("data");
                        setMyData(obdata);
                    } else {
                        Toast.makeText(mActivity, msg, 200).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the spinner is hidden even when parsing throws; 80
                // ms later setFlagDown(true) is called on the DampView, the same call the 2000 ms
                // reset path in setData makes.
                prgb_download.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dpv_me.setFlagDown(true);
                    }
                }, 80);
            }
        };
        executWebTask(new WebServiceTask(getActivity(), false), params);
    }

    /**
     * Copies the profile fields into the views and into BaseInfo. User name, sign state, cash,
     * yield, counts and the two account names all come from this one object, and the views it sets
     * here decide later click targets.
     */
    protected void setMyData(JSONObject obdata) throws JSONException {
        BaseInfo.userName = obdata.getString("user_name");
        // An empty or missing user_name falls back to the "个人中心" title, the same fallback onResume
        // and initview use.
        if (!StringUtils.isNull(obdata.getString("user_name"))) {
            tx_title.setText(obdata.getString("user_name"));
        } else {
            tx_title.setText("个人中心");
        }
        String signSta = obdata.getString("sign_flag");
        // Only the exact value "0" counts as not signed; any other value marks the user as signed
        // in BaseInfo.isSign, which onResume reads to label btn_sign.
        if (signSta.equals("0")) {
            btn_sign.setText("立即签到");
            BaseInfo.isSign = false;
        } else {
            btn_sign.setText("已签到");
            BaseInfo.isSign = true;
        }
        // The raw cur_cash is shown first; it is replaced by the two-decimal DecimalUtil form
        // below only when ename is also non-empty.
        BaseInfo.available_money = obdata.getString("cur_cash");
        tv_acountmoney.setText(obdata.getString("cur_cash"));
        if (!StringUtils.isNull(obdata.getString("interest_money"))) {
            // Rounded half-up to two places and printed as a double, so "3.14159" becomes "3.14%"
            // while "7.5" stays "7.5%" because doubleValue drops the trailing zero.
            double d1 = Double.parseDouble(obdata.getString("interest_money"));
            BigDecimal bd = new BigDecimal(d1);
            double result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            tv_yield_num.setText(result + "%");
        } else {
            tv_yield_num.setText("0%");
        }
        tv_concern.setText(obdata.getIntValue("favorite_count") + "");
        tv_fans.setText(obdata.getIntValue("fans_count") + "");
        invate_number = obdata.getString("invite_friends");
        // tv_account visibility is more than display: onClick opens ImitateActivity for
        // ll_myaccount while it is VISIBLE and AccountActivity once both cur_cash and ename are
        // present and it has been hidden.
        if ((!StringUtils.isNull(obdata.getString("cur_cash")))&&!StringUtils.isNull(obdata.getString("ename"))){
            BaseInfo.available_money = obdata.getString("cur_cash");
            tv_acountmoney.setText(DecimalUtil.decDigits(obdata.getString("cur_cash"), 2));
            tv_account.setVisibility(View.GONE);
        }else {
            tv_account.setVisibility(View.VISIBLE);
        }
        BaseInfo.ename = obdata.getString("ename");
        BaseInfo.usEname = obdata.getString("usename");
        // The rl_usamydelivery row is hidden when usename is empty; otherwise it is shown and
        // tv_usaaccount is made INVISIBLE, keeping its space in the layout.
        if (StringUtils.isNull(BaseInfo.usEname)){
            rl_usamydelivery.setVisibility(View.GONE);
        }else {
            rl_usamydelivery.setVisibility(View.VISIBLE);
            tv_usaaccount.setVisibility(View.INVISIBLE);
        }
        // onResume makes rl_mydelivery visible before this response arrives, so an empty ename
        // hides it again only once the reply is processed; there is no branch here that shows it.
        if (StringUtils.isNull(obdata.getString("ename"))){
            rl_mydelivery.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view from the inflated layout and prepares the header: both buttons lose their
     * text and get compound icons, 24 dp for the bell and 25 dp for settings, with 15 dp outer
     * margins. The initial white title and white icons match the unscrolled state that changeWhite
     * keeps.
     */
    private void initview(View v) {
        rl_headbackground = (RelativeLayout) v.findViewById(R.id.rl_headbackground);
        tx_title = (TextView) v.findViewById(R.id.tx_title);
        btn_left = (Button) v.findViewById(R.id.btn_left);
        btn_right = (Button) v.findViewById(R.id.btn_right);
        ll_usamyaccount = (LinearLayout) v.findViewById(R.id.ll_usamyaccount);
        rl_usamydelivery = (RelativeLayout) v.findViewById(R.id.rl_usamydelivery);
        tv_usaaccount = (TextView) v.findViewById(R.id.tv_usaaccount);
        tx_title.setText("个人中心");
        tx_title.setTextColor(Color.rgb(255, 255, 255));
        btn_right.setText("");
        btn_left.setText("");
        Drawable leftDrawable = getResources().getDrawable(
                R.drawable.iv_smallbell);
        leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
        btn_left.setCompoundDrawables(leftDrawable, null, null, null);
        // The cast requires the header buttons to sit directly in a RelativeLayout; another parent
        // type would throw ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_left
                .getLayoutParams();
        params.setMargins(Utils.Dp2Px(mActivity, 15), 0, 0, 0);
        btn_left.setLayoutParams(params);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.iv_setting);
        rightDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 25), Utils.Dp2Px(mActivity, 25));
        btn_right.setCompoundDrawables(null, null, rightDrawable, null);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btn_right
                .getLayoutParams();
        params1.setMargins(0, 0, Utils.Dp2Px(mActivity, 15), 0);
        btn_right.setLayoutParams(params1);
        ll_my_recharge = (LinearLayout) v.findViewById(R.id.ll_my_recharge);
        ll_mybankcard = (LinearLayout) v.findViewById(R.id.ll_mybankcard);
        rl_mydelivery = (RelativeLayout) v.findViewById(R.id.rl_mydelivery);
        rl_usamydelivery_true = (RelativeLayout) v.findViewById(R.id.rl_usamydelivery_true);
        btn_login = (Button) v.findViewById(R.id.btn_login);
        rl_unlogin = (RelativeLayout) v.findViewById(R.id.rl_unlogin);
        rl_login = (RelativeLayout) v.findViewById(R.id.rl_login);
        tv_ordernum = (TextView) v.findViewById(R.id.tv_ordernum);
        tv_rechargenum = (TextView) v.findViewById(R.id.tv_rechargenum);
        tv_cardnum = (TextView) v.findViewById(R.id.tv_cardnum);
        ll_niubi = (LinearLayout) v.findViewById(R.id.ll_niubi);
        tv_niubi = (TextView) v.findViewById(R.id.tv_niubi);
        ll_invite = (LinearLayout) v.findViewById(R.id.ll_invite);
        ll_advice = (LinearLayout) v.findViewById(R.id.ll_advice);
        riv_head = (ImageView) v.findViewById(R.id.riv_head);
        ll_background = v.findViewById(R.id.ll_background);
        dpv_me = (DampView) v.findViewById(R.id.dpv_me);
        // The DampView is given ll_background as its head view before setData registers the
        // progress callbacks on it.
        dpv_me.setHeadView(ll_background);
        cpg_head = (CircleProgress) v.findViewById(R.id.cpg_head);
        prgb_download = (ProgressBar) v.findViewById(R.id.prgb_download);
        ll_myaccount = (LinearLayout) v.findViewById(R.id.ll_myaccount);
        ll_acount_money = (LinearLayout) v.findViewById(R.id.ll_acount_money);
        tv_acountmoney = (TextView) v.findViewById(R.id.tv_acountmoney);
        ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
        tv_yield_num = (TextView) v.findViewById(R.id.tv_yield_num);
        tv_fans = (TextView) v.findViewById(R.id.tv_fans);
        tv_concern = (TextView) v.findViewById(R.id.tv_concern);
        tv_account = (TextView) v.findViewById(R.id.tv_account);
        ll_customer_service = (LinearLayout) v.findViewById(R.id.ll_customer_service);
        ll_news = (LinearLayout) v.findViewById(R.id.ll_news);
        // Only the default colour of the colour state list is used, as the paint colour of the
        // avatar ring.
        ColorStateList stateList = mActivity.getBaseContext().getResources()
                .getColorStateList(R.color.circleprogress);
        cpg_head.mCircleAttribute.setPaintColor(stateList.getDefaultColor());
        btn_sign = (Button) v.findViewById(R.id.btn_sign);
        ll_concern = (LinearLayout) v.findViewById(R.id.ll_concern);
        ll_fans = (LinearLayout) v.findViewById(R.id.ll_fans);
        rl_usamydeliverydetail_true = (RelativeLayout) v.findViewById(R.id.rl_usamydeliverydetail_true);
        DriveWealthstatement = (RelativeLayout) v.findViewById(R.id.DriveWealthstatement);
    }

    /**
     * The logged-in branch first starts the three asynchronous requests, then sets views from
     * cached BaseInfo values (sign state, image, user name, usTrueEname) so the screen shows the
     * last known data until the replies overwrite it. The logged-out branch hides every account
     * row, the sign button and the balances and restores the default title and avatar.
     * super.onResume runs only after all of this.
     */
    @Override
    public void onResume() {
        if (BaseInfo.isLogin) {
            getPersonInfo();
            messageCount();
            findNowCattleCurrency();
            btn_sign.setVisibility(View.VISIBLE);
            if (BaseInfo.isSign) {
                btn_sign.setText("已签到");
            } else {
                btn_sign.setText("立即签到");
            }
            rl_unlogin.setVisibility(View.GONE);
            rl_login.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            tv_rechargenum.setVisibility(View.VISIBLE);
            tv_cardnum.setVisibility(View.VISIBLE);

            tv_niubi.setVisibility(View.VISIBLE);
            rl_usamydeliverydetail_true.setVisibility(View.VISIBLE);
            rl_mydelivery.setVisibility(View.VISIBLE);
            rl_usamydelivery.setVisibility(View.VISIBLE);
            // With a stored image, the URL is set as the view tag and the size as 200 dp in pixels
            // before display is called; without one, the default circle avatar is used.
            if(!StringUtils.isNull(BaseInfo.image)){
                ImageUtil imgUtil = new ImageUtil();
                cpg_head.setTag(BaseInfo.image);
                imgUtil.pixels = Utils.Dp2Px(mActivity, 200);
                imgUtil.display(cpg_head);
            } else {
                Drawable img = mActivity.getResources().getDrawable(
                        R.drawable.iv_person_circle);
                cpg_head.setImageDrawable(img);
            }
            if (!StringUtils.isNull(BaseInfo.userName)) {
                tx_title.setText(BaseInfo.userName);
            } else {
                tx_title.setText("个人中心");
            }
            if(!StringUtils.isNull(BaseInfo.usTrueEname)){
                DriveWealthstatement.setVisibility(View.VISIBLE);
            } else {
                DriveWealthstatement.setVisibility(View.GONE);
            }
        } else {
            btn_sign.setVisibility(View.GONE);
            rl_unlogin.setVisibility(View.VISIBLE);
            rl_login.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            tv_rechargenum.setVisibility(View.GONE);
            tv_cardnum.setVisibility(View.GONE);
            tv_account.setVisibility(View.INVISIBLE);
            tv_niubi.setVisibility(View.GONE);
            DriveWealthstatement.setVisibility(View.GONE);
            rl_usamydeliverydetail_true.setVisibility(View.GONE);
            rl_mydelivery.setVisibility(View.GONE);
            rl_usamydelivery.setVisibility(View.GONE);
            tx_title.setText("个人中心");
            Drawable img = mActivity.getResources().getDrawable(
                    R.drawable.iv_person_circle);
            cpg_head.setImageDrawable(img);
        }
        super.onResume();
    }
    //查询牛比
    private void findNowCattleCurrency() {
        // Queries the balance for customer_no. On code "0000", tv_niubi is reformatted only when
        // avail_blc is non-empty, but niubi_number is assigned unconditionally, so it can be null
        // or empty when onClick passes it on. Other codes and parse errors leave the previous text
        // in place.
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder()
                .create();
        params.setUrl("/rest/vgold/query");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {
            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject ob = JSONObject.parseObject(result);
                    String Code = ob.getString("code");
                    if (Code.equals("0000")) {
                        JSONObject data = ob.getJSONObject("data");
                        if (!StringUtils.isNull(data.getString("avail_blc"))) {
                            tv_niubi.setText(DecimalUtil.trans2CurrencyFormat2(Double.parseDouble(data.getString("avail_blc"))));
                        }
                        niubi_number = data.getString("avail_blc");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(getActivity(), false), params);
    }

    /**
     * Both "0000" and "9999" are handled the same: BaseInfo.isSign becomes true and SignActivity
     * opens for result with request code 66 and the server msg as "sign_msg", using a fade
     * transition. btn_sign is not relabelled here; the next onResume sets its text from
     * BaseInfo.isSign, and the following profile reply resets it from sign_flag.
     */
    private void sign() {
        WebServiceParams param = new WebServiceParams();
        param.setUrl("/rest/vgold/sign");
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_no", BaseInfo.customer_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        param.jsonDatas = gson.toJson(map);
        param.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {
                    JSONObject ob = JSONObject.parseObject(result);
                    String code = ob.getString("code");
                    if (code.equals("9999") || code.equals("0000")) {
                        BaseInfo.isSign = true;
                        Intent intent = new Intent(mActivity, SignActivity.class);
                        intent.putExtra("sign_msg", ob.getString("msg"));
                        startActivityForResult(intent, 66);
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executWebTask(new WebServiceTask(getActivity(), true), param);
    }

    /**
     * Registers this fragment as click listener for every clickable view and installs the DampView
     * scroll listener that drives header transparency and colour.
     */
    private void setListener() {
        ll_fans.setOnClickListener(this);
        ll_concern.setOnClickListener(this);
        DriveWealthstatement.setOnClickListener(this);
        btn_sign.setOnClickListener(this);
        dpv_me.scrollListener = new DampView.DampScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                // Scroll values arrive in pixels and are converted to dp, so the thresholds below
                // behave the same on every screen density.
                dPscrollY = Utils.Px2Dp(mActivity, scrollY);
                // Integer arithmetic maps 0 to 130 dp onto alpha 0 to 255: 65 dp gives 65 * 255 /
                // 130 = 127, about half opaque white, and anything from 130 dp up is clamped to
                // fully opaque.
                int tempY = dPscrollY * 255 / 130;
                if (tempY > 255) tempY = 255;
                rl_headbackground.setBackgroundColor(Color.argb(tempY, 255, 255, 255));
                // The six branches reduce to two outcomes: below 110 dp the white set, from 110 dp
                // on the gray set, matching the 110 threshold in messageCount.
                if (dPscrollY < 30) {
                    changeWhite();
                } else if (dPscrollY < 70) {
                    changeWhite();
                } else if (dPscrollY < 110) {
                    changeWhite();
                } else if (dPscrollY < 125) {
                    changeGray();
                } else if (dPscrollY < 140) {
                    changeGray();
                } else {
                    changeGray();
                }
            }
        };
        ll_myaccount.setOnClickListener(this);
        ll_usamyaccount.setOnClickListener(this);
        ll_invite.setOnClickListener(this);
        ll_niubi.setOnClickListener(this);
        ll_advice.setOnClickListener(this);
        ll_news.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        cpg_head.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        ll_my_recharge.setOnClickListener(this);
        ll_mybankcard.setOnClickListener(this);
        rl_mydelivery.setOnClickListener(this);
        rl_usamydelivery_true.setOnClickListener(this);
        ll_customer_service.setOnClickListener(this);
        rl_usamydelivery.setOnClickListener(this);
        rl_usamydeliverydetail_true.setOnClickListener(this);
    }

    /**
     * Sets the title to white and picks the white bell, plain when the stored message total is "0"
     * or the user is logged out and dotted otherwise, plus the white settings icon, using the same
     * 24 dp and 25 dp bounds as initview.
     */
    private void changeWhite() {
        tx_title.setTextColor(Color.rgb(255, 255, 255));
        if (BaseInfo.total_msg.equals("0") || !BaseInfo.isLogin) {
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.iv_smallbell);
            leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
            btn_left.setCompoundDrawables(leftDrawable, null, null, null);
        } else {
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.iv_smallbell1);
            leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
            btn_left.setCompoundDrawables(leftDrawable, null, null, null);
        }

        Drawable rightDrawable = getResources().getDrawable(R.drawable.iv_setting);
        rightDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 25), Utils.Dp2Px(mActivity, 25));
        btn_right.setCompoundDrawables(null, null, rightDrawable, null);
    }

    /**
     * Mirror of changeWhite for a scrolled header: gray bell chosen by the same total and login
     * test, gray title rgb(102, 102, 102) and the gray settings icon.
     */
    private void changeGray() {
        if (BaseInfo.total_msg.equals("0") || !BaseInfo.isLogin) {
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.iv_smallbell_gray);
            leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
            btn_left.setCompoundDrawables(leftDrawable, null, null, null);
        } else {
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.iv_smallbell1_gray);
            leftDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 24), Utils.Dp2Px(mActivity, 24));
            btn_left.setCompoundDrawables(leftDrawable, null, null, null);
        }
        tx_title.setTextColor(Color.rgb(102, 102, 102));
        Drawable rightDrawable = getResources().getDrawable(R.drawable.iv_setting_gray);
        rightDrawable.setBounds(0, 0, Utils.Dp2Px(mActivity, 25), Utils.Dp2Px(mActivity, 25));
        btn_right.setCompoundDrawables(null, null, rightDrawable, null);

    }

    /**
     * The outer switch handles targets that open without login: login, fans, settings, avatar,
     * follow list, sign, feedback and the dialer. Every other id falls to default, which opens its
     * screen only when logged in and otherwise starts LoginActivity instead.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("where", "myfragment");
                startActivity(intent);
                break;
            case R.id.ll_fans:
                intent = new Intent(mActivity, FansActivity.class);
                intent.putExtra("where", "myfragment");
                startActivity(intent);
                break;
            case R.id.btn_right:
                intent = new Intent(mActivity, MySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.cpg_head:
                intent = new Intent(mActivity, PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_concern:

                intent = new Intent(mActivity, FouseOnActivity.class);
                intent.putExtra("where", "myfragment");
                startActivity(intent);
                break;
            // btn_sign is reachable only when logged in because onResume hides it otherwise, so
            // sign always has a customer_no to send.
            case R.id.btn_sign:
                sign();
                break;
            case R.id.ll_advice:
                intent = new Intent(mActivity, MyFeedback1Activity.class);
                startActivity(intent);
                break;
            case R.id.ll_customer_service:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                startActivity(intent);
                break;


            default:
                if (BaseInfo.isLogin) {
                    switch (v.getId()) {
                        case R.id.btn_left:
                            intent = new Intent(mActivity, NoticeActivity.class);
                            startActivity(intent);
                            break;
                        // Only an exactly empty usTrueEname takes the first branch, which sets the
                        // static BusinesFragment.marketType to 2 before opening MainActivity on
                        // the rd_business tab; null or a non-empty name opens AccountActivity with
                        // market_type 2.
                        case R.id.rl_usamydelivery_true:
                            if ("".equals(BaseInfo.usTrueEname)) {
                                BusinesFragment.marketType = 2;
                                intent = new Intent(getActivity(), MainActivity.class);
                                intent.putExtra("main_activity_init_fragment", R.id.rd_business);
                            } else {
                                intent = new Intent(getActivity(), AccountActivity.class);
                                intent.putExtra("market_type", 2);
                            }
                            startActivity(intent);
                            break;
                        case R.id.rl_usamydeliverydetail_true:
                            intent = new Intent(mActivity, FundsManagementActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.DriveWealthstatement:
                            intent = new Intent(getActivity(), DriveWealthStatementActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.ll_myaccount:
                            // Relies on setMyData having set tv_account: VISIBLE means no funded
                            // account, so the ImitateActivity path is taken; both targets get
                            // market_type 0.
                            if (tv_account.getVisibility() == View.VISIBLE){
                                intent = new Intent(mActivity, ImitateActivity.class);
                            }else {
                                intent = new Intent(mActivity, AccountActivity.class);
                            }
                            intent.putExtra("market_type", 0);
                            startActivity(intent);
                            break;
                        case R.id.rl_mydelivery:
                            intent = new Intent(mActivity, MyDeliveryActivity.class);
                            intent.putExtra("market_type", 0);
                            startActivity(intent);
                            break;
                        case R.id.ll_usamyaccount:
                            // Same choice for market_type 1, keyed on BaseInfo.usEname: only an
                            // exactly empty string selects ImitateActivity.
                            if ("".equals(BaseInfo.usEname)){
                                intent = new Intent(mActivity, ImitateActivity.class);
                            }else {
                                intent = new Intent(mActivity, AccountActivity.class);
                            }
                            intent.putExtra("market_type", 1);
                            startActivity(intent);
                            break;
                        case R.id.rl_usamydelivery:
                            intent = new Intent(getActivity(), UsHistoryTradeActivity.class);
                            intent.putExtra("market_type", 1);
                            intent.putExtra("from","myfragment");
                            startActivity(intent);
                            break;
                        case R.id.ll_my_recharge:
                            intent = new Intent(mActivity, MyChargeActivity.class);
                            startActivity(intent);
                            break;

                        case R.id.ll_mybankcard:
                            intent = new Intent(mActivity, MyBankcardActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.ll_niubi:
                            intent = new Intent(mActivity, NiuBiActivity.class);
                            // niubi_number is whatever the last balance query stored and may still
                            // be null if that query has not returned.
                            intent.putExtra("niubi",niubi_number);
                            startActivity(intent);
                            break;
                        case R.id.ll_news:
                            intent = new Intent(mActivity, NewsCollectActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.ll_invite:
                            intent = new Intent(mActivity, InviteActivity.class);
                            startActivity(intent);
                            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Logged-out taps on any login-only target land here; only the bell adds a
                    // "where" extra, "MyFragmentNotice".
                    intent = new Intent(mActivity, LoginActivity.class);
                    if (v.getId() == R.id.btn_left) {
                        intent.putExtra("where", "MyFragmentNotice");
                    }

                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Connects the DampView pull gesture to this fragment: addChange advances a 0 to 100 progress
     * value, onLoading shows the spinner and reloads the profile, and resetChange zeroes the
     * progress, returns the old value and, 2000 ms later, hides the spinner and calls
     * setFlagDown(true) again.
     */
    private void setData() {
        dpv_me.setChengeProgressListener(new DampView.ChangeProgress() {

            @Override
            public void addChange() {
                // The value is incremented first and clamped after, so at 100 it briefly becomes
                // 101 and is set back to 100; from 99 it reaches 100 and stays.
                dpv_me.setProgress(dpv_me.getProgress() + 1);
                if (dpv_me.getProgress() > 100)
                    dpv_me.setProgress(100);
            }

            @Override
            public int resetChange() {
                // The progress is read before being zeroed so the caller receives the value
                // reached during the pull, for example 100 after a full pull.
                int lastProgress = dpv_me.getProgress();
                dpv_me.setProgress(0);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        prgb_download.setVisibility(View.GONE);
                        dpv_me.setFlagDown(true);
                    }
                }, 2000);
                return lastProgress;
            }

            @Override
            public void onLoading() {
                getPersonInfo();
                prgb_download.setVisibility(View.VISIBLE);
            }

        });
    }
}
