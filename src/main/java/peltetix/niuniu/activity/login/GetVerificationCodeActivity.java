/*
 * Resets the login password for the phone number passed in the "phone1" extra, using an SMS
 * verification code and a new password typed twice. Input is checked locally, then posted through
 * WebServiceTask; only a "0000" response code moves on to LoginActivity. A 120-second TimeCount
 * started in onCreate shows the remaining seconds on tv_money. When it ends, tv_money becomes a
 * link that asks for a fresh SMS code and restarts the same countdown. Both back paths return to
 * ForginPwdActivity, and onDestroy cancels the timer.
 */
package peltetix.niuniu.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.Md5Encrypt;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 获取验证码界面
 */
public class GetVerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    EditText et_verification_code; //验证码的输入框
    EditText et_new_pwd; //新密码的输入框
    EditText et_confirm_pwd;//再次输入密码确认的输入框
    Button btn_confirm_submit;//确认提交控件
    String phonenumber; //接收上个界面传过来的电话号码
    TextView tv_mobile; //显示电话号码的控件
    /**
     * 显示倒计时及重新获取验证码的控件
     */
    private TextView tv_money;
    /**
     * Built in initView and started in onCreate; the same instance is restarted for each resend,
     * since CountDownTimer.start can be called again.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.LoginTranslucent);
        setContentView(R.layout.activity_get_vericationcode);
        initView();
        setListener();
        // Must come after initView, because time stays null until initView creates it.
        time.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
        // writing to tv_money after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    private void setListener() {
        btn_left.setOnClickListener(this);
        btn_confirm_submit.setOnClickListener(this);

    }

    private void initView() {
        initTitle();
        btn_left.setText("找回密码");
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_left.setCompoundDrawables(drawable, null, null, null);
        // 120000 ms in 1000 ms steps gives roughly one onTick per second for two minutes.
        time = new TimeCount(120000, 1000);//倒计时

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btn_confirm_submit = (Button) findViewById(R.id.btn_confirm_submit);

        // The same extra is read again in changloginpwd and getSmsCode, so the number shown is the
        // number sent.
        phonenumber = getIntent().getStringExtra("phone1");

        tv_mobile.setText(phonenumber);
    }

    @Override
    public void onBackPressed() {
        // After the default handling, ForginPwdActivity is started explicitly, so back leads to
        // that screen.
        super.onBackPressed();
        Intent intent = new Intent(GetVerificationCodeActivity.this, ForginPwdActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left://左边返回

                Intent intent = new Intent(GetVerificationCodeActivity.this, ForginPwdActivity.class);
                startActivity(intent);
                finish();

                break;

            case R.id.btn_confirm_submit:


                // Checks run in order, and each failure shows one toast and breaks out of the
                // switch, so only the first problem is reported.
                if (StringUtils.isNull(et_verification_code.getText().toString())) {
                    Toast.makeText(GetVerificationCodeActivity.this, "请输入验证码！", 200).show();
                    break;
                }
                if (StringUtils.isNull(et_new_pwd.getText().toString())) {
                    Toast.makeText(GetVerificationCodeActivity.this, "请输入新密码！", 200).show();
                    break;
                }
                if (StringUtils.isNull(et_confirm_pwd.getText().toString())) {
                    Toast.makeText(GetVerificationCodeActivity.this, "请确认新密码！", 200).show();
                    break;
                }
                if (!et_confirm_pwd.getText().toString().equals(et_new_pwd.getText().toString())) {

                    Toast.makeText(GetVerificationCodeActivity.this, "请确认两次输入密码一致！", 200).show();
                    break;
                }
                // Only the confirm field is measured, which is enough because it already equals
                // the new-password field here; lengths 6 to 16 pass, so 5 fails and 16 passes.
                if (!(et_confirm_pwd.getText().toString().length() <= 16 && et_confirm_pwd.getText().toString().length() >= 6)) {
                    Toast.makeText(GetVerificationCodeActivity.this, "密码必须在6~16位之间", 200).show();
                    break;
                }
                changloginpwd();

                break;

            default:

                break;

        }

    }

    /**
     * 功能描述:修改密码
     */
    private void changloginpwd() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.setUrl("/rest/customer/loginpwd/reset");

        Map<String, String> map = new HashMap<String, String>();
        map.put("message_code", et_verification_code.getText().toString());
        map.put("customer_no", getIntent().getStringExtra("phone1"));
        // The server receives the Md5Encrypt.md5 result of the password, not the typed text.
        map.put("login_pwd", Md5Encrypt.md5(et_confirm_pwd.getText().toString()));

        params.jsonDatas = gson.toJson(map);

        // Called with the raw response string, which is expected to be JSON with "code" and "msg".
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {


                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String codeString = jsonObject.getString("code");
                    // On "0000" the server message is shown and LoginActivity replaces this
                    // screen; any other code only shows the message and keeps the form.
                    if (codeString.equals("0000")) {
                        Toast.makeText(GetVerificationCodeActivity.this, jsonObject.getString("msg"), 200).show();
                        Intent intent = new Intent(GetVerificationCodeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(GetVerificationCodeActivity.this, jsonObject.getString("msg"), 500).show();
                    }

                } catch (JSONException e) {
                    // A response that isn't valid JSON, or lacks "code" or "msg", is only logged
                    // and the user sees nothing.
                    e.printStackTrace();
                }

            }
        };
        WebServiceTask task = new WebServiceTask(this);
        task.execute(params);
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        WebServiceParams params = new WebServiceParams();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        params.setUrl("/rest/sendsms/findpwd");

        Map<String, String> map = new HashMap<String, String>();
        // The request carries only the phone number; the toast reports the server message whatever
        // the code.
        map.put("phone", getIntent().getStringExtra("phone1"));

        params.jsonDatas = gson.toJson(map);
        params.listener = new WebServiceTask.OnResultListener() {

            @Override
            public void onGetResult(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // "msg" is read before "code", so a response missing "msg" ends in the catch
                    // before the code is checked.
                    String message = jsonObject.getString("msg");
                    String codeString = jsonObject.getString("code");

                    if (codeString.equals("0000")) {
                        Toast.makeText(GetVerificationCodeActivity.this, jsonObject.getString("msg"), 200).show();
                    } else {
                        Toast.makeText(GetVerificationCodeActivity.this, message, 0).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        WebServiceTask task = new WebServiceTask(this);
        task.execute(params);

    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_money.setText("点击获取验证码");
            // Clicks are re-enabled only here; onTick turns them off again once the timer
            // restarts.
            tv_money.setClickable(true);
            tv_money.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks for a new code and restarts the countdown straight away, so a second
                    // tap is blocked until the next onFinish.
                    getSmsCode();
                    time.start();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_money.setClickable(false);
            // Integer division drops the fraction: 119500 ms left shows "(119s)".
            tv_money.setText("(" + millisUntilFinished / 1000 + "s)");
        }
    }

}
