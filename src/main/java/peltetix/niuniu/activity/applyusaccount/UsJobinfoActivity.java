/*
 * Collects the employment step of a US account application and submits it. onCreate binds the
 * views and creates one popup-click callback that both dropdowns share. It then fills the form
 * from BusinesFragment.mPersonInfo or, if that is null, from a "personInfo" extra. Employment and
 * industry are held as displayed strings and turned back into 1-based codes by their position in
 * employSituation and sectors; the industry and company rows show only for the first employment
 * choice. A "0000" reply copies the submitted values into personInfo and passes it on to
 * AccountInfoActivity.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.PersonInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.fragment.BusinesFragment;
import peltetix.niuniu.inter.OnPopItemClickListener;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.view.SlipButton;
import peltetix.niuniu.view.StringListPopWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 双证券公司获取第三步美投身份信息：即第三页（工作信息）的信息
 */
public class UsJobinfoActivity extends BaseActivity implements View.OnClickListener {
	ListView lv_industry;
	private Button btn_ok;
	private TextView tv_employment_situation,tv_sector;
	private LinearLayout ll_employment_situation,ll_sector,ll_companyname;
	private ImageView img_icon1,img_icon2;
	private RelativeLayout rl_industry;
	private EditText et_compnay_address;
	private SlipButton spbtn_question1,spbtn_question2,spbtn_question3,spbtn_question4,spbtn_question5;
	private PersonInfo personInfo;
	private StringListPopWindow mPopWindow;//自定义列表弹出框 
	private OnPopItemClickListener mPopClickListener;// 接口回调：弹出框内容点击时响应
	/**
	 * Order matters: position i is sent and stored as code i+1, so 受雇|创业 is 1 and 失业中 is 4. Index
	 * 0 is the only choice that shows the industry and company rows.
	 */
	private String[] employSituation = { "受雇|创业", "退休", "学生", "失业中" };	//职业状况dropdown条目
	/**
	 * Position i maps to industry code i+1; for example 金融 at index 4 is code 5, and 其他 is code
	 * 22.
	 */
	private String[] sectors = {"汽车&零件销售",
	"资本货物",
	"建筑",
	"能源",
	"金融",
	"餐饮",
	"政府部门",
	"酒店服务",
	"家政服务",
	"医疗卫生",
	"材料",
	"媒体",
	"制药&生物技术",
	"职业服务",
	"房地产",
	"零售业",
	"软件行业",
	"硬件&设备",
	"通讯",
	"交通",
	"公共事业",
	"其他"};	//行业dropdown条目
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_usjob_info);
		initView();
		setListener();
		// setData runs last because setTxt needs every view from initView; the popup callback
		// created in setListener is only used once a dropdown is tapped.
		setData();
	}
	/**
	 * 从传入的Bundle或BusinesFragment中取得已有的用户信息并展示
	 */
	private void setData() {
		Bundle bundle = getIntent().getExtras();
		// The static BusinesFragment.mPersonInfo takes precedence; the Intent's copy is read only
		// when the static is null, and a null extra leaves the form at its layout defaults.
		if(bundle != null && BusinesFragment.mPersonInfo == null){
			personInfo = (PersonInfo) bundle.getSerializable("personInfo");
			if(personInfo != null){
				setTxt();
			}
		}else if(BusinesFragment.mPersonInfo != null){
			personInfo = BusinesFragment.mPersonInfo;
			setTxt();
		}
	}
	/** 设置当前页展示的内容 */
	private void setTxt() {
		// Codes are 1-based: "2" gives index 1, 退休, and hides the industry and company rows. A
		// null, non-digit or zero code falls back to the first entry without changing row
		// visibility.
		if(!StringUtils.isNull(personInfo.employSituation)&& isNumeric(personInfo.employSituation) && Integer.parseInt(personInfo.employSituation) >= 1){
			int index = Integer.parseInt(personInfo.employSituation) - 1;
			tv_employment_situation.setText(employSituation[index]);
			if(index != 0){
				rl_industry.setVisibility(View.GONE);
				ll_companyname.setVisibility(View.GONE);
			}else {
				rl_industry.setVisibility(View.VISIBLE);
				ll_companyname.setVisibility(View.VISIBLE);
			}
		}else {
			tv_employment_situation.setText(employSituation[0]);
		}
		// A stored industry of "0", as saved after a submit with the rows hidden, fails the >= 1
		// test and shows the first sector.
		if(!StringUtils.isNull(personInfo.industry)&& isNumeric(personInfo.industry) && Integer.parseInt(personInfo.industry) >= 1){
			tv_sector.setText(sectors[Integer.parseInt(personInfo.industry) - 1]);
		}else {
			tv_sector.setText(sectors[0]);
		}
		et_compnay_address.setText(personInfo.employerCompany);
		// Each flag is an int, and any nonzero value turns its switch on.
		spbtn_question1.setState(personInfo.isFinra != 0);//本人/家庭成员是否为美国证券交易所、FINRA或其他证券交易所等的成员、股权或交易人
		spbtn_question2.setState(personInfo.isShareHolder!= 0);//本人/家庭成员/亲属是否为上市公司的控股股东
		spbtn_question3.setState(personInfo.isGovernor!= 0);//本人/家庭成员是否为国际组织/跨国区域性国际组织/外国政府机构或官员
		spbtn_question4.setState(personInfo.isUsCitizen!= 0);//是否持有美国国籍、在美国拥有永久居住权、年居留美国超过183天
		spbtn_question5.setState(personInfo.isTaxPayer != 0);//是否为美国纳税人
	}
	private void setListener() {
		btn_ok.setOnClickListener(this);
		ll_employment_situation.setOnClickListener(this);
		ll_sector.setOnClickListener(this);
		mPopClickListener = new OnPopItemClickListener() {

			@Override
			public void onPopItemClick(int viewId, String item) {
				// The chosen string is written into whichever view has viewId; only the employment
				// label also toggles the industry and company rows.
				TextView txtView = (TextView) findViewById(viewId);
				txtView.setText(item);
				if(viewId == R.id.tv_employment_situation){
					if(item.equals(employSituation[0])){
						rl_industry.setVisibility(View.VISIBLE);
						ll_companyname.setVisibility(View.VISIBLE);
						// An empty sector label is given the first sector, so the now-visible
						// industry row always shows a value.
						if ("".equals(tv_sector.getText().toString())) {
							tv_sector.setText(sectors[0]);
						}
					}else{
						rl_industry.setVisibility(View.GONE);
						ll_companyname.setVisibility(View.GONE);
					}
				}
			}
		};
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_ok: //进行第三步的提交数据
				// Stays -1 while the company row is hidden, so industry becomes 0 and is then sent
				// as an empty string by applyForUsAccount.
				int industryIndex = -1;
				// A label that matches no entry maps to index 0, which is status 1.
				int employmentIndex = getIndexInArray(tv_employment_situation.getText().toString(), employSituation);
				String company_name = "";
				if(ll_companyname.getVisibility() == View.VISIBLE){
					company_name = et_compnay_address.getText().toString();
					String sector = tv_sector.getText().toString() ;
					
					industryIndex = getIndexInArray(sector, sectors);
					// An empty company name stops the submit, because break leaves the switch
					// before applyForUsAccount runs.
					if("".equals(company_name)){
						Toast.makeText(this, "请填写公司名称", 1).show();
						break;
					}				
				}
				// Converts 0-based positions to codes: 退休 with the rows hidden gives (2, 0), and
				// 受雇|创业 with 金融 gives (1, 5).
				applyForUsAccount(employmentIndex + 1 ,industryIndex + 1, company_name);
				
				break;
			
			case R.id.ll_employment_situation:// 职业状况选择点击			
				// A new popup is built on each tap; showPop receives the arrow icon and the label
				// that the shared callback will update.
				mPopWindow = new StringListPopWindow(this,
						200, employSituation);
				mPopWindow.setOnPopItemClickListener(mPopClickListener);// 列表弹出框点击监听
				mPopWindow.showPop(img_icon1, tv_employment_situation);// 列表弹出响应方法
				break;	
						
			case R.id.ll_sector:// 行业选择点击			
				mPopWindow = new StringListPopWindow(this,
						200, sectors);
				mPopWindow.setOnPopItemClickListener(mPopClickListener);// 列表弹出框点击监听
				mPopWindow.showPop(img_icon2, tv_sector);// 列表弹出响应方法
				break;	
		}
	}
	
	
	private void initView() {	
		initTitle();
		rl_headbackground.setBackgroundColor(Color.parseColor("#7d59c8"));
		tx_title.setText("身份信息");
		btn_left.setText("返回");
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		btn_right.setText("");
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		
		ll_companyname = (LinearLayout) findViewById(R.id.ll_companyname);
		et_compnay_address = (EditText) findViewById(R.id.et_compnay_address);
		spbtn_question1 = (SlipButton) findViewById(R.id.spbtn_question1);
		spbtn_question2 = (SlipButton) findViewById(R.id.spbtn_question2);
		spbtn_question3 = (SlipButton) findViewById(R.id.spbtn_question3);
		spbtn_question4 = (SlipButton) findViewById(R.id.spbtn_question4);
		spbtn_question5 = (SlipButton) findViewById(R.id.spbtn_question5);
		rl_industry = (RelativeLayout) findViewById(R.id.rl_industry);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		ll_employment_situation = (LinearLayout) findViewById(R.id.ll_employment_situation);
		tv_employment_situation = (TextView) findViewById(R.id.tv_employment_situation);
		ll_sector = (LinearLayout) findViewById(R.id.ll_sector);
		tv_sector = (TextView) findViewById(R.id.tv_sector);
		img_icon1 = (ImageView) findViewById(R.id.img_icon1);
		img_icon2 = (ImageView) findViewById(R.id.img_icon2);
		
	}
	
	/** <p>提交第三步美投用户数据申请</p>
	 * @param employStatus 职业状况（1-4）
	 * employment_status=1 受雇|创业
	 * employment_status=2 退休
	 * employment_status=3 学生
	 * employment_status=4 失业中
	 * 	
	 * @param industry 行业状态（1-22），为0时传递空字符串
	 * 
	 * @param companyAddress 公司名称
	 */
	private void applyForUsAccount(final int employStatus, final int industry, final String companyAddress) {
		WebServiceParams params=new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/usstock/live/applyStep3");
		Map<String, String> map=new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("employee_status", employStatus+"");
		// An industry code of 0 means the rows were hidden, so an empty string is sent instead.
		map.put("industry", industry == 0 ? "" : industry+"");
		map.put("company_name", companyAddress);
		// Each yes/no answer is read from the switch's isOpen at send time and sent as "1" or "0".
		map.put("finra", spbtn_question1.isOpen ? "1" : "0");
		map.put("shareholder", spbtn_question2.isOpen ? "1" : "0");
		map.put("governor", spbtn_question3.isOpen ? "1" : "0");
		map.put("us_citizen", spbtn_question4.isOpen ? "1" : "0");
		map.put("us_taxpayer", spbtn_question5.isOpen ? "1" : "0");
		
		params.jsonDatas=gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObj = JSONObject.parseObject(result);
				String code = jsonObj.getString("code");
				String msg = jsonObj.getString("msg");
				// The local personInfo is updated only on success, so a rejected submit keeps the
				// earlier values.
				if("0000".equals(code)){	//服务端判断提交数据是否成功
					Intent intent = new Intent(UsJobinfoActivity.this, AccountInfoActivity.class);
					// With no personInfo, the next step opens without a "personInfo" extra.
					if(personInfo != null){//给PersonInfo对象赋上属性
						personInfo.employSituation = employStatus+"";
						// Stored as "0" when the industry row was hidden.
						personInfo.industry = industry+"";
						personInfo.employerCompany = companyAddress;				    
						personInfo.isFinra = spbtn_question1.isOpen ? 1 : 0;
						personInfo.isShareHolder = spbtn_question2.isOpen ? 1 : 0;
						personInfo.isGovernor =spbtn_question3.isOpen ? 1 : 0;
						personInfo.isUsCitizen =spbtn_question4.isOpen ? 1 : 0;
						personInfo.isTaxPayer = spbtn_question5.isOpen ? 1 : 0;
						intent.putExtra("personInfo", personInfo);
					}			 	
					startActivity(intent);	//进到下一步					
				}else{
					Toast.makeText(UsJobinfoActivity.this, msg, 0).show();
				}	
			}
		};
		WebServiceTask task = new WebServiceTask(this);
		executWebTask(task, params);
		
	}
	
	/**
	 * 获取该数据item在字符数组中的值索引，找不到时返回0
	 * @param item
	 * @param array
	 * @return
	 */
	private int getIndexInArray(String item, String[] array){
		// Scans the whole array and keeps the last match. An item found nowhere returns 0, the
		// same as the first entry, so callers cannot tell a miss from a first-entry match.
		int index = 0;
		for(int i = 0; i < array.length;i++){
			if(item.equals(array[i])){
				index = i;
			}
		}
		return index;
	}
	private boolean isNumeric(String str){
		 // The pattern accepts only ASCII digits and, because of the *, also an empty string;
		 // matches() requires the whole string to fit.
		 Pattern pattern = Pattern.compile("[0-9]*"); 
		 return pattern.matcher(str).matches();    
	}
}
