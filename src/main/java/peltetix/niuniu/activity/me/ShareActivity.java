/*
 * Shows an invite and share panel. onCreate builds the views and reads the share link from the
 * EXTRA_SHARE_URL extra, which stays "" when absent. All six views send clicks to one onClick.
 * onClick passes the fixed content text and shareUrl to a ShareSNSUtil method for each icon and
 * finishes on the other views. The weibo path shares only from the completion callback of
 * loginWithThirdparty.
 */
package peltetix.niuniu.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.util.ShareSNSUtil;

/**
 * 邀请好友弹窗
 *
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Callers put the link to share under this key.
     */
    public static final String EXTRA_SHARE_URL = "shareUrl";

    private LinearLayout ll_esc;
    private ImageView iv_esc;
    private ImageView iv_wx;
    private ImageView iv_wfriends;
    private ImageView iv_qzone;
    private ImageView iv_weibo;

    private ShareSNSUtil share;

    /**
     * Nothing in this class assigns userID, so both the login and the share calls receive "".
     */
    private String userID = "";
    private String content = "三分钟极速开户，轻松玩转全球资本市场，非常适合中国股民的美股平台，下载角鹰JOIN体验一流投资吧！";
    private String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_friends);
        initView();

        // getExtras returns null when the activity is started without extras, as
        // ShareFriendsActivity does. shareUrl then keeps "".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareUrl = bundle.getString(EXTRA_SHARE_URL, "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Overriding the transition here makes the panel fade out when it is left.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wx:
                // The two WX icons differ only in the boolean passed as the third argument.
                share.shareWX(content, R.drawable.ic_launcher, false, shareUrl);
                break;

            case R.id.iv_wfriends:
                share.shareWX(content, R.drawable.ic_launcher, true, shareUrl);
                break;

            case R.id.iv_weibo:
                // SINA first goes through loginWithThirdparty. shareSNS runs only inside
                // onOauthComplete, so no share happens unless that callback fires.
                share.loginWithThirdparty(SHARE_MEDIA.SINA, userID, new ShareSNSUtil.OnOauthCompleteListener() {
                    @Override
                    public void onOauthComplete(Bundle value) {
                        share.shareSNS(SHARE_MEDIA.SINA, userID, content, R.drawable.ic_launcher, shareUrl);
                    }
                });
                break;

            case R.id.iv_qzone:
                share.shareQQZone(content, shareUrl);
                break;

            // Only ll_esc and iv_esc reach this branch, since they are the only other views given
            // this listener. Tapping either closes the panel.
            default:
                this.finish();
                break;
        }
    }

    private void initView() {
        // share is created before any listener is attached, so onClick never sees it as null.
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
