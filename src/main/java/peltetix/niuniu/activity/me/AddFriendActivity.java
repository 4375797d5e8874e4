/*
 * Shows a share panel whose icons post a fixed invitation text through ShareSNSUtil's shareWX and
 * shareQQZone. A single onClick handles every registered view by its id, and any id without its
 * own case closes the screen.
 */
package peltetix.niuniu.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.util.ShareSNSUtil;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_esc, iv_wx, iv_wfriends, iv_qzone, iv_weibo;
	private LinearLayout ll_esc;
	private ShareSNSUtil share;
	private String userID = "";
	private String content = "你还没用过角鹰这个炒股软件吗？你out了。下载地址拿去不谢";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_friends);
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sets a fade animation for the transition that follows when the panel stops being in
		// front.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wx:
			// The only difference from the iv_wfriends case is the third argument, false here and
			// true there. The last argument is passed empty in both.
			share.shareWX(content, R.drawable.ic_launcher, false, "");
			break;
		
		case R.id.iv_wfriends:
			share.shareWX(content, R.drawable.ic_launcher, true, "");
			break;
		
		case R.id.iv_qzone:
			share.shareQQZone(content, "");
			break;
		
		case R.id.iv_weibo:
			
			break;
		
		// ll_esc and iv_esc have no case of their own, so this default branch is what makes them
		// close the screen.
		default:
			finish();
			break;
		}
	}
	
	private void initView(){
		// share is created before any listener is attached, so onClick never sees it null.
		share = new ShareSNSUtil(this);
		ll_esc = (LinearLayout) findViewById(R.id.ll_esc);
		iv_esc = (ImageView) findViewById(R.id.iv_esc);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		iv_wfriends = (ImageView) findViewById(R.id.iv_wfriends);
		iv_qzone = (ImageView) findViewById(R.id.iv_qzone);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		
		ll_esc.setOnClickListener(this);
		iv_esc.setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		iv_wfriends.setOnClickListener(this);
		iv_qzone.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
	}
}
