/*
 * Turns an incoming push into a tappable system notification. The "body" extra is parsed as JSON
 * into a UMessage and a click is recorded for it. The type, arctile_id, column_id and url extras
 * then choose what the notification opens. The notification id is arctile_id. Any exception, such
 * as bad JSON or an arctile_id that is not an integer, is caught and printed, so no notification
 * appears.
 */
package peltetix.niuniu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.find.InformationDetailsActivity;
import peltetix.niuniu.activity.me.BusinessNoticeActivity;
import peltetix.niuniu.activity.me.MessageDetailActivity;
import peltetix.niuniu.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			// 取得消息体
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			// Runs before any notification is built, so the click is recorded even if building or
			// posting the notification fails later.
			UTrack.getInstance(context).trackMsgClick(msg);
			String title = msg.title;
			String text = msg.text;
			// 自定义消息的数据
			Map<String, String> extra = msg.extra;
			// Each default applies when the key is missing or extra is null. Pushes without an
			// arctile_id all use id 0, so they share request code 0 and notification id 0 and
			// replace one another.
			String type = "0";
			String arctile_id = "0";
			String column_id = "0";
			String url = "";
			if (extra != null) {
				if (extra.containsKey("type")) {
					type = extra.get("type");
				}
				if (extra.containsKey("arctile_id")) {
					arctile_id = extra.get("arctile_id");
				}
				if (extra.containsKey("column_id")) {
					column_id = extra.get("column_id");
				}
				if (extra.containsKey("url")) {
					url = extra.get("url");
				}
			}
			//type=0,arctile_id=0,column_id=0,url=
			LogUtils.d("type=" + type + ",arctile_id=" + arctile_id + ",column_id=" + column_id + ",url=" + url);
			//发布notifaction
			NotificationManager nManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			long when = System.currentTimeMillis();
			// 设置各类属性
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = title;// 要显示的通知内容
			notification.when = when;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;

			Intent intentContent = new Intent();
			// Example: type "1", column_id "2" and arctile_id "15" open InformationDetailsActivity
			// with extras column_id "2" and id "15". The request code and notification id are both
			// 15.
			if (type.equals("0")) {
				//type=0,则跳转到业务通知
				intentContent.setClass(this, BusinessNoticeActivity.class);
			} else if (type.equals("1")) {
				//type=1,则按column_id跳转到对应的详情页
				if (column_id.equals("1")) {
					intentContent.setClass(this, MessageDetailActivity.class);
				} else if (column_id.equals("2")) {
					intentContent.setClass(this, InformationDetailsActivity.class);
				} else {
					intentContent.setClass(this, BusinessNoticeActivity.class);
				}
			} else if (type.equals("2") && TextUtils.isEmpty(url)) {
				intentContent.setClass(this, BusinessNoticeActivity.class);
			} else if (type.equals("2")) {
				//type=2，则跳转到URL
				Uri uri = Uri.parse(url);
				// Replaces the whole intent with a view action on the URL, so the system chooses
				// the app that handles it.
				intentContent = new Intent(Intent.ACTION_VIEW, uri);
			}

			// These extras are added on every branch, including the URL view intent.
			intentContent.putExtra("column_id", column_id);
			intentContent.putExtra("id", arctile_id);
			// Required because the activity is started from a service context, which has no task
			// of its own.
			intentContent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The request code is the message's own id, so each message keeps its own PendingIntent
			// and extras; FLAG_UPDATE_CURRENT refreshes only a repeat of the same id.
			PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(arctile_id), intentContent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The builder produces a new notification that carries only the icon over from the
			// object created above. Unlike that object, it also sets a content title, text and tap
			// intent.
			notification = new Notification.Builder(this).setSmallIcon(notification.icon).setTicker(title).setWhen(when).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setContentTitle(title).setContentText(text).setContentIntent(pIntent).build();
			// 把Notification传递给NotificationManager
			nManager.notify(Integer.parseInt(arctile_id), notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
