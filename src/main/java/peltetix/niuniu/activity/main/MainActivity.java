/*
 * Hosts the app's four main tabs in one fragment container and starts its background work at
 * launch. It restores saved login fields into BaseInfo, starts push registration and a version
 * check, and runs socket requests on the application thread pool. Finance data is fetched at most
 * once per calendar day. An MD5 list then drives the stock-code refresh: the SH list is checked
 * first and the SZ list after it, each downloaded only when its saved MD5 differs. flagChecked
 * records which tab's fragment is shown; the tab, back-key and resume logic all read or set it.
 */
package peltetix.niuniu.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.fragment.FindFragment;
import peltetix.niuniu.fragment.MarketFragment;
import peltetix.niuniu.fragment.MyFragment;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.CodeListReqPackage;
import peltetix.niuniu.net.socket.FinanceReqPackage;
import peltetix.niuniu.net.socket.FinanceRespPackage;
import peltetix.niuniu.net.socket.MD5ReqPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;
import peltetix.niuniu.service.MyPushIntentService;
import peltetix.niuniu.util.LoadManager;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StockUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity{

	private FragmentManager fragmentManager = this.getSupportFragmentManager();
	private RadioButton rd_business,rd_choice,rd_my,rd_find;
	private boolean isExit;
	private PushAgent mPushAgent;
	public static final String KEY_INIT_FRAGMENT = "main_activity_init_fragment"; 
	/**
	 * Holds the id of the radio button whose fragment is shown. onChange compares against it to
	 * skip re-replacing, and changeCheckState uses it to restore the check after a login redirect.
	 */
	private int flagChecked;
	/**
	 * Counts business-tab openings while logged in and is mirrored into BaseInfo.del_number. It is
	 * only incremented while it is 5 or less, so it stops at 6 (5 becomes 6, then 6 fails the
	 * check).
	 */
	public int del_number = 0;
	
	/**
	 * Lines of the MD5 response, filled in the request callback: index 0 is compared with the
	 * saved "shmd5" and index 1 with "szmd5".
	 */
	private String[] md5s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The saved login is restored only when "isLogin" equals "0"; otherwise the BaseInfo
		// fields are left untouched.
		if("0".equals(PreferencesUtil.get(this, "isLogin", ""))){
			BaseInfo.isLogin 		= true;
			BaseInfo.app_sign	 	= PreferencesUtil.get(this, "user_app_sign", "");
			BaseInfo.customer_no	= PreferencesUtil.get(this, "user_mobile", "");
			BaseInfo.image 			= PreferencesUtil.get(this, "user_imageurl", "");			
			BaseInfo.userSex 		= PreferencesUtil.get(this, "user_sex", "");	
			BaseInfo.id_card 		= PreferencesUtil.get(this, "user_id_card", "");	
			BaseInfo.email 			= PreferencesUtil.get(this, "user_email", "");
			BaseInfo.ename 			= PreferencesUtil.get(this, "ename", "");	
			BaseInfo.usEname		= PreferencesUtil.get(this, "usename", "");
			BaseInfo.userName 		= PreferencesUtil.get(this, "user_name", "");
			BaseInfo.usTrueEname 	= PreferencesUtil.get(this, "usTrueEname", "");
			BaseInfo.accoType 		= PreferencesUtil.get(this, "accoType", "");
		}	
		initView();
		// Matches the MarketFragment that initView places in the container.
		flagChecked = R.id.rd_choice;
		setLisenter();
		checkUpdate();
		initFinanceCSocket();
		mApp.getThreadPool().execute(new CSocket(MD5ReqPackage.getMd5Request(), new SocketResponseHandler(){
			@Override
			public void onSuccess(byte[] body) {
				super.onSuccess(body);
				// The body is split on newlines before the chain starts, so getSHStockList and
				// getSZStockList read md5s only after it is set.
				md5s = new String(body).split("\n");
				getSHStockList();
			}
		}));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent); // 保存新的intent，供onResume中的getIntent()读取
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		//根据intent中的参数切换到指定的tab
		int id = getIntent().getIntExtra(KEY_INIT_FRAGMENT, 0);  
		if (id != 0) {  
		  // Resets the extra so a later onResume with the same intent does not switch tabs again.
		  getIntent().putExtra(KEY_INIT_FRAGMENT, 0);   
		  tabChecked(id);
		}
		
		//注册成功跳转到我的频道
		String tofromlogin = PreferencesUtil.getHomePage("from_register");
		if(tofromlogin.equals("true")){
			MyFragment mMyFragment = new MyFragment();
			if(flagChecked != R.id.rd_my){  				//当前不是我的页面时才切换
				flagChecked = R.id.rd_my;  
				//提交 
                fragmentManager.beginTransaction().replace(R.id.container, mMyFragment).commitAllowingStateLoss();  
                rd_my.setChecked(true);
			}
			// Resetting the flag makes the jump to the my tab happen once per registration.
			PreferencesUtil.setHomePage("from_register", "false");
		}
	}

	private void setLisenter(){
		mPushAgent = PushAgent.getInstance(this);  
		mPushAgent.onAppStart();  
		mPushAgent.enable(ApplicationContext.mRegisterCallback);//推送服务
		
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		getDeviceToken();
	}
	
	private void getDeviceToken(){
		String device_token = UmengRegistrar.getRegistrationId(this);
		// An empty token means registration has not finished yet. Message 1 calls this method
		// again after 5000 ms, so it keeps retrying until a token is returned.
		if(device_token.length()==0){
			handler.sendEmptyMessageDelayed(1, 5*1000);
		}else{
			LogUtils.i("device_token="+device_token);
			PushAgent.getInstance(this).setPushIntentServiceClass(MyPushIntentService.class); 
			PreferencesUtil.setPref("device_token",device_token);
		}
	}
	
	/**
	 * Message 1 drives the device-token retry loop; other messages are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getDeviceToken();
				break;

			default:
				break;
			}
		};
	};
	
	private void initFinanceCSocket(){
		//每天只请求一次财务数据，成功后把本次更新的日期保存到sp中
		String finaceDate = PreferencesUtil.getPref("finace");
		// Each day formats to a distinct eight-digit string, so comparing it with the saved value
		// allows one request per calendar day.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		final String  today = df.format(new Date());
		if(!today.equals(finaceDate)){
				byte[] sendData = FinanceReqPackage.getFinanceRequest();
				CSocket financeSocket = new CSocket(sendData,new SocketResponseHandler(){
					@Override
					public void onSuccess(byte[] is) {
						super.onSuccess(is);
						try {
							List<Stock> financeList = FinanceRespPackage.doResponse(is);
							StockUtil.saveFinance(financeList);
							// The date is saved only after parsing and saving succeed, so a failed
							// response is requested again on the next launch.
							PreferencesUtil.setPref("finace",today);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mApp.getThreadPool().execute(financeSocket);
		}
	}
	
	private void getSZStockList(){
		//判断深市是否更新;
		if(!md5s[1].equals(PreferencesUtil.getPref("szmd5"))){  //不等于
			// The argument is 0 here and 1 in getSHStockList, one value for each market's code
			// list.
			byte[] sendData2 = CodeListReqPackage.getCodeListRequest((short) 0);
			CSocket cSocket = new CSocket(sendData2,new SocketResponseHandler(){
				@Override
				public void onSuccess(byte[] body) {
					super.onSuccess(body);
					try {
						String result = new String(body,"GBK");
						// updated or inserted row by row: the REST code table may have saved the rows already
						StockUtil.updateStock("SZ",result);
						// The MD5 is stored only after updateStock returns, so a failed update is
						// retried the next time the MD5 list is fetched.
						PreferencesUtil.setPref("szmd5",md5s[1]);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mApp.getThreadPool().execute(cSocket);
		}
		
	}
	
	/**
	 * The SZ check always follows the SH one, either directly when SH is unchanged or from the SH
	 * success callback. If the SH update throws, the SZ check is skipped for that run.
	 */
	private void getSHStockList(){
		
		
		//判断沪市是否更新;
		if(md5s[0].equals(PreferencesUtil.getPref("shmd5"))){
			getSZStockList();
		}else{
			byte[] sendData2 = CodeListReqPackage.getCodeListRequest((short) 1);
			CSocket cSocket = new CSocket(sendData2,new SocketResponseHandler(){
				@Override
				public void onSuccess(byte[] body) {
					super.onSuccess(body);
					try {
						String result = new String(body,"GBK");
						// updated or inserted row by row: the REST code table may have saved the rows already
						StockUtil.updateStock("SH",result);
						PreferencesUtil.setPref("shmd5",md5s[0]);	
						getSZStockList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mApp.getThreadPool().execute(cSocket);
		}
	}
	
	@SuppressLint("NewApi")
	private <Params>void initView() {
		// Uses commit rather than commitAllowingStateLoss because this runs from onCreate.
		fragmentManager.beginTransaction().replace(R.id.container, new MarketFragment()).commit();
		// An empty "isFirstLogin" marks the first launch. It is set to "false" before
		// LoginActivity opens, so the login screen is forced only once.
		if(StringUtils.isNull(PreferencesUtil.getPref("isFirstLogin"))){
			PreferencesUtil.setPref("isFirstLogin", "false");
			Intent intent  = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		
		rd_business = (RadioButton) this.findViewById(R.id.rd_business);
		rd_choice 	= (RadioButton) this.findViewById(R.id.rd_choice);
		rd_my 		= (RadioButton) this.findViewById(R.id.rd_my);
		rd_find 	= (RadioButton) this.findViewById(R.id.rd_find);
		
		//让按钮的宽度等于高度
		ViewTreeObserver vto = rd_business.getViewTreeObserver();
		// All four buttons share the one LayoutParams object, with width set to rd_business's
		// height. The listener stays registered and runs on every layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			public void onGlobalLayout() {
				ViewGroup.LayoutParams para = rd_business.getLayoutParams(); 
				if(para.width == rd_business.getHeight()) return; // already square: setting it again would lay out anew
				para.width = rd_business.getHeight();
				rd_business.setLayoutParams(para);
				rd_choice.setLayoutParams(para);
				rd_my.setLayoutParams(para);
				rd_find.setLayoutParams(para);
				
			}
		});
		
	}

	private void tabChecked(int id){
		View view = this.findViewById(id);
		// performClick goes through the button's normal click handling, the same path as a user
		// tap.
		if(view!= null && view instanceof RadioButton){
			((RadioButton)view).performClick();
		}
	}
	
	/**
	 * The market and my tabs skip the transaction when already shown, while the business and find
	 * tabs always replace the container with a new fragment.
	 */
	public void onChange(View v){
		if(v == null){
			return;
		}
		
		switch (v.getId()) {
		case R.id.rd_choice: 
			MarketFragment mMarketFragment = new MarketFragment();
			if(flagChecked != R.id.rd_choice){  //当前不是行情页面时才切换
				flagChecked = R.id.rd_choice;  
				//提交 
                fragmentManager.beginTransaction().replace(R.id.container, mMarketFragment).commitAllowingStateLoss();  
				}
		break;
		case R.id.rd_business: 
			// Logged-out users go to LoginActivity instead, and flagChecked keeps its old value.
			if(!BaseInfo.isLogin){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				// Re-checks the button of the tab still displayed, so the checked button matches
				// the fragment.
				changeCheckState(flagChecked);
			}else{
				flagChecked = R.id.rd_business;
				if(del_number <=5){
					del_number  +=1;
					BaseInfo.del_number = del_number;
				}
				fragmentManager.beginTransaction().replace(R.id.container, new BusinesFragment()).commitAllowingStateLoss();
			}
			break;
		case R.id.rd_my: 
			MyFragment mMyFragment = new MyFragment();
			if(flagChecked != R.id.rd_my){  
				flagChecked = R.id.rd_my;  
				fragmentManager.beginTransaction().replace(R.id.container, mMyFragment).commitAllowingStateLoss();
			}
			break;
		case R.id.rd_find: 
			flagChecked = R.id.rd_find;
			fragmentManager.beginTransaction().replace(R.id.container, new FindFragment()).commitAllowingStateLoss();
			break;
		}
		   
	}
	
	private void changeCheckState(int id){
		switch (id) {
		case R.id.rd_choice: 
			rd_choice.setChecked(true);
		break;
		case R.id.rd_business: 
			rd_business.setChecked(true);
		break;
		case R.id.rd_find: 
			rd_find.setChecked(true);
			break;
		case R.id.rd_my: 
			rd_my.setChecked(true);
			break;
		}
	}
    
    /**
     * Clears isExit when the delayed message arrives, which closes the 2000 ms window for a second
     * back press.
     */
    Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
    	
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
    		// The first back press only arms the exit and shows a toast; a second press within
    		// 2000 ms sends a home intent. That moves the app to the background rather than
    		// finishing this activity.
    		if (!isExit) {
    			isExit = true;
    			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
    					.show();
    			mHandler.sendEmptyMessageDelayed(0, 2000);
    		} else {
    			Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.addCategory(Intent.CATEGORY_HOME);
    			startActivity(intent);
    		}
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    	// Back key-down events are consumed here, so the default back handling never runs for
    	// them.
    	return true;
    	}
    
	public void checkUpdate() {
		VersionUtil.checkVersion(this, false,  new VersionUtil.OnCheckVersionListener() {
			
			@Override
			public void onCheckVersion(String content, String forceupdate, int filesize) {
				// A forceupdate value of "1" passes true to LoadManager; any other value passes
				// false.
				if(forceupdate.equals("1")){
					new LoadManager(MainActivity.this,true,filesize,content);
				}else{
					new LoadManager(MainActivity.this,false,filesize,content);
				}
				
			}
		});
	}
	
}
