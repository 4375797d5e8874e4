/*
 * Shows a dialog-style screen that applies for a simulated trading account in one of two markets,
 * picked by the "market_type" extra. A value of 1 selects the US layout and
 * /rest/usstock/simulation/apply; any other value selects the mainland layout and
 * /rest/mimic/stock/apply. The OK button posts the customer number with product_type "5". On a
 * "0000" reply, data.ename is kept in BaseInfo and in preferences under a key for that market.
 * Mainland success opens OpeningQuotationSucessfulActivity, while US success just closes. Back
 * returns to MyInterestedActivity or sets BusinesFragment.marketType, depending on the "from"
 * extra.
 */
package peltetix.niuniu.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 申请模拟盘
 */
public class ImitateActivity extends BaseActivity {
    Button btn_ok;
    LinearLayout ll_cancel;
    /**
     * Stays 0 when there are no extras or the key is absent; onCreate, the OK handler and
     * onBackPressed all branch on this one field.
     */
    private int marketType; // 大陆或美股 0或1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.Theme_Translucent);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            marketType = this.getIntent().getExtras().getInt("market_type", 0);
        }
        // The layout must be set before initView, because initView's lookups, such as btn_ok,
        // search whichever layout was chosen.
        if (marketType == 1) {
            setContentView(R.layout.dialog_imitate_usa);
        } else {
            setContentView(R.layout.dialog_imitate);
        }
        initView();
        setListener();
    }

    private void initView() {
        // // 主页以外页面的标题
        initTitle();
        // // 修改左边按钮的样式：清除默认样式
        btn_left.setText("");
        // Both title buttons lose their text, and only the right one gets the close icon, so the
        // right button acts as the dialog's close control.
        btn_right.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.iv_x);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        btn_right.setCompoundDrawables(null, null, drawable, null);

        // 修改title的文字
        tx_title.setText("申请模拟盘");

        btn_ok = (Button) findViewById(R.id.btn_ok);

    }

    private void setListener() {

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing this way only finishes; it skips the navigation and the BusinesFragment
                // update that onBackPressed performs.
                finish();

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (marketType == 1) {
                    applyUsaAccount();
                } else {
                    applyChinaAccount();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // isNull is checked before equals, so a missing "from" extra falls to the else branch.
        if (!StringUtils.isNull(this.getIntent().getStringExtra("from"))
                && this.getIntent().getStringExtra("from")
                .equals("MyInterestedActivity")) {
            Intent intent = new Intent(ImitateActivity.this,
                    MyInterestedActivity.class);
            startActivity(intent);

        } else {
            // marketType 0 restores BusinesFragment.lastUSMarketType; any other value, for example
            // 1, writes 2.
            BusinesFragment.marketType = marketType == 0 ? BusinesFragment.lastUSMarketType
                    : 2;
        }

        finish();
    }

    /**
     * 功能描述:大陆：申请模拟账户
     */
    protected void applyChinaAccount() {
        WebServiceParams params = new WebServiceParams();
        // Uses default Gson settings, unlike GetVerificationCodeActivity, so HTML-sensitive
        // characters are escaped.
        Gson gson = new GsonBuilder().create();

        params.setUrl("/rest/mimic/stock/apply");

        Map<String, String> map = new HashMap<String, String>();
        map.put("app_sign", "");
        map.put("customer_no", BaseInfo.customer_no);
        // 5-模拟盘
        map.put("product_type", "5");

        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {

                try {
                    // Parsed with fastjson; its JSONException, thrown for unparsable text, shows a
                    // generic failure toast instead of the server message.
                    JSONObject json = JSONObject.parseObject(result);
                    String code = json.getString("code");
                    String msg = json.getString("msg");

                    if (code.equals("0000")) {
                        String ename = json.getJSONObject("data").getString(
                                "ename");

                        // Kept both in the static BaseInfo field for the running process and in
                        // preferences under "ename" so it survives a restart.
                        BaseInfo.ename = ename;

                        PreferencesUtil.put(ImitateActivity.this, "ename",
                                ename);

                        Intent intent = new Intent(ImitateActivity.this,
                                OpeningQuotationSucessfulActivity.class);
                        if (!StringUtils.isNull(ImitateActivity.this.getIntent()
                                .getStringExtra("from"))
                                && ImitateActivity.this.getIntent()
                                .getStringExtra("from")
                                .equals("MyInterestedActivity")) {
                            // Coming from MyInterestedActivity, the success screen receives
                            // from="register" instead of the original value.
                            intent.putExtra("from", "register");
                        }
                        startActivity(intent);

                        // Finishing here means back from the success screen does not return to
                        // this dialog.
                        ImitateActivity.this.finish();

                    } else {

                        Toast.makeText(ImitateActivity.this, msg, 200).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ImitateActivity.this, "申请失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        WebServiceTask task = new WebServiceTask(ImitateActivity.this);
        executWebTask(task, params);
    }

    /**
     * 功能描述:美股：申请模拟账户
     */
    private void applyUsaAccount() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().create();

        params.setUrl("/rest/usstock/simulation/apply");

        Map<String, String> map = new HashMap<String, String>();
        map.put("app_sign", "");
        map.put("customer_no", BaseInfo.customer_no);
        map.put("product_type", "5"); // 5:模拟交易

        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {

                try {
                    JSONObject json = JSONObject.parseObject(result);
                    String code = json.getString("code");
                    String msg = json.getString("msg");

                    if (code.equals("0000")) {
                        String usesname = json.getJSONObject("data").getString("ename");

                        // The US name goes to its own field and the "usename" key, so it never
                        // overwrites the mainland "ename" value.
                        BaseInfo.usEname = usesname;

                        PreferencesUtil.put(ImitateActivity.this, "usename", usesname);

                        ImitateActivity.this.finish();
                    } else {

                        Toast.makeText(ImitateActivity.this, msg, 200).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ImitateActivity.this, "申请失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        WebServiceTask task = new WebServiceTask(ImitateActivity.this);
        executWebTask(task, params);
    }

}
