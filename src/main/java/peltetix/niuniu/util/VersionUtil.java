package peltetix.niuniu.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

import java.util.HashMap;
import java.util.Map;

public class VersionUtil {

	public interface OnCheckVersionListener {
		void onCheckVersion(String content, String forceupdate, int filesize);
	}

	public static String getAppVersionName() {
		Context context = ApplicationContext.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Asks BaseInfo.updateUrl for the latest version. The reply's data holds version_name, content,
	 * forceupdate, filesize and url. When version differs from this app's version name, url is kept
	 * in BaseInfo.DOWNLOADURL and the listener gets content, forceupdate and filesize; otherwise,
	 * with showTip, a toast says the app is up to date.
	 */
	public static void checkVersion(final Context context, final boolean showTip, final OnCheckVersionListener listener) {
		WebServiceParams params = new WebServiceParams();
		params.url = BaseInfo.updateUrl;
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", getAppVersionName());
		params.jsonDatas = new Gson().toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (!"0000".equals(json.getString("code"))) {
						return;
					}
					JSONObject data = json.getJSONObject("data");
					if (!data.getString("version_name").equals(getAppVersionName())) {
						BaseInfo.DOWNLOADURL = data.getString("url");
						listener.onCheckVersion(data.getString("content"), data.getString("forceupdate"), data.getInt("filesize"));
					} else if (showTip) {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(context, showTip).executeProxy(params);
	}
}
