/*
 * A centered dialog, 90% of screen width, that links an external account profile to a phone
 * number. The code button asks the server to text a verification code to the entered number. The
 * affirm button posts the number, the code and the profile held in BaseInfo.third to the binding
 * endpoint. On a "0000" reply it fills the BaseInfo session fields and some preferences, calls the
 * listener and closes; any other code shows the server's msg in a toast. Both requests go through
 * WebServiceTask and answer in OnResultListener callbacks.
 */
package peltetix.niuniu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogView1 extends Dialog {
	private Context context;
	public Button btn_affirm;
	/**
	 * Called without a null check after a successful binding, so it must be supplied through the
	 * two-argument constructor.
	 */
	private OnAffirmClickListener listener;
	private Button bn_code;
	EditText et_mobile;
	EditText et_code;

	public CustomDialogView1(Context context, OnAffirmClickListener listener) {
		// Only this constructor sets context and listener; onCreate casts context to Activity.
		this(context, R.style.SecurityQuitdialog);
		this.context = context;
		this.listener = listener;
	}

	public CustomDialogView1(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_weixin);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 90% of the screen width, truncated; e.g. 1080 pixels gives 972.
		lp.width = (int) (dm.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setGravity(Gravity.CENTER); // 显示在中间

		initView();
		setListener();
	}

	public interface OnAffirmClickListener {
		/**
		 * 点击确定按钮后的回调
		 */
		public void clickAffirmButton();
	}

	private void initView() {
		btn_affirm = (Button) findViewById(R.id.btn_affirm);
		bn_code = (Button) findViewById(R.id.bn_code);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);

	}

	private void setListener() {
		bn_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getPhoneCode();
			}
		});
		btn_affirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bindThirdUser();
			}
		});
	}

	public void getPhoneCode() {
		WebServiceParams p = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		p.setUrl("/rest/sendsms/register");
		Map<String, String> map = new HashMap<String, String>();
		// The number is sent exactly as typed, with no format check; an empty field goes out as
		// "".
		map.put("phone", et_mobile.getText().toString());
		p.jsonDatas = gson.toJson(map);
		p.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					// Only failure codes give feedback; success is silent. A reply without "code"
					// or "msg" throws JSONException, which is printed and ignored.
					if (!object.getString("code").equals("0000")) {
						Toast.makeText(getContext(), object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		WebServiceTask w = new WebServiceTask(getContext());
		w.execute(p);
	}

	public void bindThirdUser() {
		WebServiceParams p = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		p.setUrl("/rest/customer/third/binding");
		Map<String, String> map = new HashMap<String, String>();
		// BaseInfo.third must already hold the profile; every value is sent as a string in one
		// flat JSON object.
		map.put("source", BaseInfo.third.source);
		map.put("id", BaseInfo.third.openid);
		map.put("phone", et_mobile.getText().toString());
		map.put("sms_code", et_code.getText().toString());
		map.put("sex", BaseInfo.third.sex);
		map.put("nick_name", BaseInfo.third.nickname);
		map.put("head_image", BaseInfo.third.headimgurl);
		p.jsonDatas = gson.toJson(map);
		p.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					if (object.getString("code").equals("0000")) {
						JSONObject js = object.getJSONObject("data");
						// user_name updates memory and preferences only when StringUtils.isNull
						// returns false for it; otherwise the earlier value stays.
						if (!StringUtils.isNull(js.getString("user_name"))) {
							BaseInfo.userName = js.getString("user_name");
							PreferencesUtil.setPref("user_name",
									js.getString("user_name"));
						}
						// Avatar and sex come from the local profile, not the reply, and only the
						// avatar is written to preferences.
						BaseInfo.image = BaseInfo.third.headimgurl;
						PreferencesUtil.setPref("image", BaseInfo.image);
						BaseInfo.userSex = BaseInfo.third.sex;
						BaseInfo.isLogin = true;
						// getString throws if phone, app_sign or ename is missing. The catch then
						// leaves the fields set so far updated and the dialog open.
						BaseInfo.customer_no = js.getString("phone");
						BaseInfo.app_sign = js.getString("app_sign");
						if (!StringUtils.isNull(js.getString("ename"))) {
							BaseInfo.ename = js.getString("ename");
						}
						// The listener runs before dismiss, while the dialog is still showing.
						listener.clickAffirmButton();
						dismiss();
					} else {
						Toast.makeText(getContext(), object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		WebServiceTask w = new WebServiceTask(getContext());
		w.execute(p);
	}
}
