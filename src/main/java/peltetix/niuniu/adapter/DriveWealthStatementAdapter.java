/*
 * List adapter for account statements, with a name and a download button on each row. A tap sends
 * the customer number, account type and the row's fileKey to the statement endpoint. On code
 * "0000" the Base64 content is written to the external "download" folder, the path is stored on
 * the row's bean, and the file is opened as a PDF. Other codes show the server's msg. The context
 * must be a BaseActivity, because the request runs through its executWebTask.
 */
package peltetix.niuniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.DriveWealthStatementBean;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;

/**
 * 报表列表，每行显示报表名；“下载”按fileKey取回报表文件，存入download目录后打开
 */
public class DriveWealthStatementAdapter extends BaseAdapter {

	private Context mContext;
	private List<DriveWealthStatementBean> list;

	public DriveWealthStatementAdapter(Context context, List<DriveWealthStatementBean> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_america_drivewealthstatementitem, parent,
					false);
		}
		// The bean is final so the click listener keeps the row it was built for, even after the
		// view is recycled for another position.
		final DriveWealthStatementBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.Statementname)).setText(bean.Statementname);
		// The listener is replaced on every call, because a recycled view still holds the previous
		// row's listener.
		convertView.findViewById(R.id.downloadstatement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(bean);
			}
		});
		return convertView;
	}

	private void download(final DriveWealthStatementBean bean) {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/usstock/live/downloadStatement");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("accoType", BaseInfo.accoType);
		map.put("fileKey", bean.fileKey);
		// The request body is the three fields as one flat JSON object.
		params.jsonDatas = new Gson().toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				JSONObject object = JSONObject.parseObject(result);
				// Any code other than "0000", including a missing one, shows the server's msg and
				// writes no file.
				if (!"0000".equals(object.getString("code"))) {
					Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject data = object.getJSONObject("data");
				// A file with the same fileName in this folder is overwritten.
				File dir = new File(Environment.getExternalStorageDirectory(), "download");
				File file = new File(dir, data.getString("fileName"));
				try {
					// The result of mkdirs is not checked; if the folder cannot be made, the
					// FileOutputStream below throws and the save-failed toast is shown.
					dir.mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// The whole decoded file is held in memory before it is written.
						fos.write(Base64.decode(data.getString("content"), Base64.DEFAULT));
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					Toast.makeText(mContext, "报表保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The path is stored only after a successful write, so the fallback toast always
				// shows a real file.
				bean.Statementaddress = file.getAbsolutePath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				try {
					mContext.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					// With no app to view PDFs, the user is at least told where the file was
					// saved.
					Toast.makeText(mContext, "报表已保存到" + bean.Statementaddress, Toast.LENGTH_SHORT).show();
				}
			}
		};
		((BaseActivity) mContext).executWebTask(new WebServiceTask(mContext), params);
	}
}
