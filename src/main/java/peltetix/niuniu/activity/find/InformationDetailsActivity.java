/*
 * Shows one article by loading a local HTML template into a WebView and, once that page has
 * finished loading, filling it through javascript: calls with the article body, labels, title line
 * and comments fetched from the server. The article id comes from the launching intent and is
 * reused by every request, the share link and the comment screen. A bottom bar offers comment,
 * share and favorite buttons. Favorite state is held in attentionFlag: it is set from the server
 * on create, flipped at once on click, and rolled back by the add/remove callbacks when the server
 * does not return code 0000. Vertical finger movement, tracked in dispatchTouchEvent, slides that
 * bar in and out.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.login.LoginActivity;
import peltetix.niuniu.activity.me.ShareActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.CustomDialogView;

import java.util.HashMap;
import java.util.Map;

public class InformationDetailsActivity extends BaseActivity implements View.OnClickListener{

	WebView wb_information_details;
	/**
	 * Prefix for the share link; onClick appends the article id to it.
	 */
	private final String ARTICLE_URL = BaseInfo.url + "/article/";
	private String articleId;								//文章id
	ImageView ivbtn_collect;
	ImageView ivbtn_share;
	ImageView ivbtn_talk;
	/**
	 * Whether the article is currently shown as a favorite; onClick reads it to choose add or
	 * remove, and isFavorite and the add/remove callbacks overwrite it from server replies.
	 */
	boolean attentionFlag = false;
	String content;
	String comment;
	/**
	 * Holds the most recent login prompt so its confirm listener can dismiss it; each new prompt
	 * replaces it.
	 */
	CustomDialogView dialog;
	/**
	 * Last Y position, in dp, that dispatchTouchEvent compares moves against; it is updated on a
	 * press and whenever a move passes the 5 dp threshold.
	 */
	int lastYevent = 0;
	/**
	 * Count of consecutive small steps with Y increasing; the bar shows once it passes 3.
	 */
	int timeCountDown = 0;                   //下降计数
	/**
	 * Count of consecutive small steps with Y decreasing; the bar hides once it passes 3.
	 */
	int timeCountUp = 0;                    //上升计数                
	
	LinearLayout ll_collect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_details);
		// Read once here; every request, the share URL and the comment screen use this value.
		articleId = getIntent().getStringExtra("id");
		initViews();
		
		//设置底部按钮的点击事件
		setListener();
		
		//检查是否已关注
		isFavorite();
	}
	
	private void initViews() {
		initTitle();
		
		// An absent or unknown where value leaves the title unchanged.
		if(!StringUtils.isNull(getIntent().getStringExtra("where"))){
			String intentStr = getIntent().getStringExtra("where");
			if(intentStr.equals("zhuoying")){
				tx_title.setText("角鹰专栏");
			}else if(intentStr.equals("stocklesson")){
				tx_title.setText("股票课堂");
			}else if(intentStr.equals("businessskill")){
				tx_title.setText("买卖技巧");
			}else if(intentStr.equals("jinritoutiao")){
				tx_title.setText("今日头条");
			}else if(intentStr.equals("interest")){
				tx_title.setText("我感兴趣的");
			}
		}
		
		btn_left.setText("返回");
		
		btn_right.setText("");
		// setBounds is needed because setCompoundDrawables draws nothing for a drawable without
		// bounds.
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable,null,null,null);
		wb_information_details = (WebView)findViewById(R.id.wb_information_details);
		wb_information_details.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must be on for the javascript: URLs used to fill the template.
        wb_information_details.getSettings().setJavaScriptEnabled(true);
		wb_information_details.loadUrl("file:///android_asset/newsDetail.html");
		wb_information_details.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Requests start only once the template has loaded, because the javascript: calls
				// they make target functions on that page; the URL check ignores any other page.
				if(url.equals("file:///android_asset/newsDetail.html")){
					getdetails();
					getComment();
				}
			}
		});
		
		ivbtn_talk = (ImageView)findViewById(R.id.ivbtn_talk);
		ivbtn_share = (ImageView)findViewById(R.id.ivbtn_share);
		ivbtn_collect = (ImageView)findViewById(R.id.ivbtn_collect);
		ll_collect = (LinearLayout)findViewById(R.id.ll_collect);
		
	}
	
	/**
	 * Runs after initViews, which must have found the three buttons first.
	 */
	private void setListener(){
		ivbtn_collect.setOnClickListener(this);
		ivbtn_talk.setOnClickListener(this);
		ivbtn_share.setOnClickListener(this);
	}
	
	//获取文章详情
	private void getdetails(){
		// Posts the article id and app signature as JSON. On code 0000 the data object is pushed
		// into the page in three javascript: calls: body with background picture, labels, then
		// title, date and author. Any other code leaves the page as is, and a JSONException is
		// only logged.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/article/detail");
		Map<String,String> map = new HashMap<String, String>();
		map.put("id", articleId);
		map.put("app_sign", BaseInfo.app_sign);
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(result);
					String retcode = jsonObject.getString("code");
					if(retcode.equals("0000")){
						JSONObject article = jsonObject.getJSONObject("data");
						
						//解析文章内容
						content = article.getString("content");
						String contentTemp = escapeJs(content);
						// The empty bottom div is appended after escaping, so it reaches the page
						// as markup.
						contentTemp = contentTemp+"<div class=\"bottom\"></div>";
						String background_pic = escapeJs(article.getString("background_pic"));
						// Both values go inside single-quoted JS arguments, which is why each
						// passed through escapeJs.
						String jsCallJava = "javascript:updateArticleContent('"+background_pic+"','"+contentTemp+"')";
						wb_information_details.loadUrl(jsCallJava);
						
						//解析文章标签
						JSONArray labelList = article.getJSONArray("interestNameList");
						// Labels are skipped for an empty list. Example: labels a and b build
						// 'a','b', and dropping the final comma gives updateLable('a','b').
						if(labelList.size()>0){
							String lable = "";
							for(int i=0;i<labelList.size();i++){
								lable = lable+"'"+escapeJs(labelList.getString(i))+"'"+",";
							}
							// The list has at least one entry here, so there is always a trailing
							// comma to remove.
							lable = lable.substring(0, lable.length()-1);
							String jsCallJavalable = "javascript:updateLable("+lable+")";
							wb_information_details.loadUrl(jsCallJavalable);
						}
						
						//解析标题时间作者
						String title = article.getString("title");
						title = escapeJs(title);
						String dateTime = escapeJs(article.getString("last_modify_time"));
						String author = escapeJs(article.getString("author"));
						jsCallJava = "javascript:updateTitleDateAndAuthor('"+title+"','"+dateTime+"','"+author+"')";
						wb_information_details.loadUrl(jsCallJava);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		};

		executWebTask(new WebServiceTask(this), params);
	}

	//转义字符串,以便放入js的单引号参数中
	private static String escapeJs(String value){
		// Escapes text for a single-quoted JS string inside a javascript: URL. Backslashes are
		// doubled first so the backslashes added by later replacements are not doubled again;
		// example: it's plus a newline becomes it\'s\n with literal backslashes. Percent becomes
		// \x25 so the sign is not read as a URL escape when the URL loads. Null returns null,
		// which the callers' concatenation turns into the text null.
		if(value == null){
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("%", "\\x25");
	}

	//获取文章评论
	private void getComment(){
		// Fetches all comments for the article with an empty status. For a non-empty list it sends
		// the count, then one updateCommentData call per comment (image, user name, date, text) in
		// the order returned; an empty list adds nothing to the page.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/article/getComment");
		Map<String,String> map = new HashMap<String, String>();
		map.put("article_id", articleId);
		map.put("status", "");
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(result);
					String retcode = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if(retcode.equals("0000")){
						JSONArray commentList = jsonObject.getJSONArray("data");
						if(commentList.size()>0){
							//展示评论总数
							String jsCallJava = "javascript:updateCommentCount('"+commentList.size()+"')";
							wb_information_details.loadUrl(jsCallJava);
							//解析评论数据
							
	 						for(int i=0;i<commentList.size();i++){
	 							JSONObject comment = (JSONObject) commentList.get(i);
	 							LogUtils.i("aaaaae"+comment.getString("image"));
								String jsCallJavacomment = "javascript:updateCommentData('"+escapeJs(comment.getString("image"))+
										"','"+escapeJs(comment.getString("user_name"))+
										"','"+escapeJs(comment.getString("create_date"))+
										"','"+escapeJs(comment.getString("comment_content"))+"')";
								wb_information_details.loadUrl(jsCallJavacomment);
	 						}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		executWebTask(new WebServiceTask(this, false), params);
	}
	
	//是否已关注
	private void isFavorite(){
		// Asks the server whether this customer has favorited the article and sets attentionFlag
		// and the collect icon to match; only the exact string true in data.is_favorite counts as
		// favorited. Called from onCreate, before the template has loaded.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/article/isFavorite");
		Map<String,String> map = new HashMap<String, String>();
		map.put("article_id", articleId);
		map.put("customer_no", BaseInfo.customer_no);      
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(result);
					String retcode = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if("0000".equals(retcode)){
						JSONObject dataJson = jsonObject.getJSONObject("data");
						if(dataJson.getString("is_favorite").equals("true")){
							attentionFlag = true;
							ivbtn_collect.setBackgroundResource(R.drawable.ivbtn_collect1);;
						}else{
							attentionFlag = false;
							ivbtn_collect.setBackgroundResource(R.drawable.ivbtn_collect);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		executWebTask(new WebServiceTask(this, false), params);
	}
	
	//关注
	private void addFavorite(){
		// Called after onClick has already shown the favorited icon and set the flag. Code 0000
		// toasts the server message; any other code is taken as not logged in, so the icon and
		// flag go back to not favorited and the login prompt appears.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/article/addFavorite");
		Map<String,String> map = new HashMap<String, String>();
		map.put("article_id", articleId);
		map.put("customer_no", BaseInfo.customer_no);      
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(result);
					String retcode = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if("0000".equals(retcode)){
						Toast.makeText(InformationDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();;
					}
					else{
						ivbtn_collect.setBackgroundResource(R.drawable.ivbtn_collect);
						attentionFlag = false;
						//弹出登录注册框
						dialog = new CustomDialogView(InformationDetailsActivity.this, "登录提示", "抱歉,请先登录或者注册！", null, true, 1);
						dialog.show();
						dialog.btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(InformationDetailsActivity.this,LoginActivity.class);
								intent.putExtra("where", "Business_find");
								startActivity(intent);
								dialog.dismiss();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}
	
	
	//取消关注
	private void removeFavorite(){
		// Mirror of addFavorite: the icon was already cleared by onClick, so a non-0000 reply
		// restores the favorited icon and flag and shows the login prompt.
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/app/article/removeFavorite");
		Map<String,String> map = new HashMap<String, String>();
		map.put("article_id", articleId);
		map.put("customer_no", BaseInfo.customer_no);      
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(result);
					String retcode = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					if("0000".equals(retcode)){
						Toast.makeText(InformationDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else{
						ivbtn_collect.setBackgroundResource(R.drawable.ivbtn_collect1);
						attentionFlag = true;
						//弹出登录注册框
						dialog = new CustomDialogView(InformationDetailsActivity.this, "登录提示", "抱歉,请先登录或者注册！", null, true, 1);
						dialog.show();
						dialog.btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(InformationDetailsActivity.this,LoginActivity.class);
								intent.putExtra("where", "Business_find");
								startActivity(intent);
								dialog.dismiss();
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

	    // Watches vertical movement to show or hide the bottom bar, then always passes the event
	    // on so the WebView still scrolls and the buttons still get taps.
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	//获取触摸下的Y坐标
	        	int location = Utils.Px2Dp(this, event.getY());
	        	lastYevent = location;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	//比较上次的Y坐标和当前Y坐标: 差值超过15立即显示/隐藏底栏, 超过5时连续多次才显示/隐藏, 并设置上次的Y坐标为当前Y坐标
	        	if(lastYevent+15<Utils.Px2Dp(this, event.getY())){
	        		timeCountUp = 0;
	        		lastYevent = Utils.Px2Dp(this, event.getY());
	        		timeCountDown = 0;
	        		if(ll_collect.getVisibility() == View.GONE){
	        			ll_collect.setVisibility(View.VISIBLE);
	        			Animation myAnimation = AnimationUtils.loadAnimation(this,
	        					R.anim.bottom_notice);
	        			ll_collect.startAnimation(myAnimation);
	        		}
	        	}else if(lastYevent-15>Utils.Px2Dp(this, event.getY())){
	        		timeCountDown = 0;
	        		lastYevent = Utils.Px2Dp(this, event.getY());
	        		timeCountUp = 0;
	        		if(ll_collect.getVisibility() == View.VISIBLE){
	        			Animation myAnimation = AnimationUtils.loadAnimation(this,
	        					R.anim.bottom_notice1);
    					ll_collect.startAnimation(myAnimation);
	        			ll_collect.setVisibility(View.GONE);
	        		}
	        	}
	        	else if(lastYevent+5<Utils.Px2Dp(this, event.getY())){
	        		timeCountUp = 0;
	        		lastYevent = Utils.Px2Dp(this, event.getY());
	        		timeCountDown = timeCountDown+1;
	        		if(timeCountDown>3){
	        			timeCountDown = 0;
	        			if(ll_collect.getVisibility() == View.GONE){
	            			ll_collect.setVisibility(View.VISIBLE);
	            			Animation myAnimation = AnimationUtils.loadAnimation(this,
	            					R.anim.bottom_notice);
	            			ll_collect.startAnimation(myAnimation);
	        		}
	        		}
	        	}else if(lastYevent-5>Utils.Px2Dp(this, event.getY())){
	        		// Mirror of the case above with Y decreasing: four such steps in a row hide
	        		// the bar, and each resets the other streak.
	        		timeCountDown = 0;
	        		lastYevent = Utils.Px2Dp(this, event.getY());
	        		timeCountUp = timeCountUp+1;
	        		if(timeCountUp>3){
	        			timeCountUp = 0;
	        			if(ll_collect.getVisibility() == View.VISIBLE){
	        			Animation myAnimation = AnimationUtils.loadAnimation(this,
	        					R.anim.bottom_notice1);
	   					ll_collect.startAnimation(myAnimation);
	        			ll_collect.setVisibility(View.GONE);
	        			}
	        		}
	        	}
	            break;
	        case MotionEvent.ACTION_UP:
	            break;
	    }
	    return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses for the comment screen; the old list is cleared
		// in the page before getComment refills it, so entries are not shown twice.
		if(requestCode == 1 && resultCode == 1){
			//刷新评论
			wb_information_details.loadUrl("javascript:clearComment()");
			getComment();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every bottom button requires login; without it only the prompt appears and no action
		// runs.
		if(!BaseInfo.isLogin){
			dialog = new CustomDialogView(InformationDetailsActivity.this, "登录提示", "抱歉,请先登录或者注册！", null, true, 1);
			dialog.show();
			dialog.btn_cusdialog_affirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InformationDetailsActivity.this,LoginActivity.class);
					intent.putExtra("where", "Business_find");
					startActivity(intent);
					dialog.dismiss();
				}
			});
		}else{
			switch (v.getId()) {
			case R.id.ivbtn_talk:    //评论
				Intent intent = new Intent(InformationDetailsActivity.this, CommentActivity.class);
				intent.putExtra("id", articleId);
				// Started for a result so onActivityResult can reload the comments.
				startActivityForResult(intent,1);
				break;
			case R.id.ivbtn_share:    //分享
				Intent shareIntent = new Intent(InformationDetailsActivity.this, ShareActivity.class);
				// Share link is ARTICLE_URL followed by the article id.
				shareIntent.putExtra("shareUrl", ARTICLE_URL+""+articleId);
				startActivity(shareIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.ivbtn_collect:   //收藏
				// The icon and flag change before the server replies; the add/remove callbacks
				// undo this when the reply code is not 0000.
				if(attentionFlag == false){
					addFavorite();
					v.setBackgroundResource(R.drawable.ivbtn_collect1);
					attentionFlag = true;
				}else{
					removeFavorite();
					v.setBackgroundResource(R.drawable.ivbtn_collect);
					attentionFlag = false;
				}
				break;
			default:
				break;
			}
		}
	}
}
