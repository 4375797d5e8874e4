/*
 * Shows the version prompt as soon as it is constructed, and accepting it opens a progress dialog
 * and runs the download on the application's thread pool. The worker writes the file to disk and
 * reports each step to mHandler as a message. mHandler updates or dismisses the dialogs and starts
 * the installer on the thread that built this object. The worker checks cancelUpdate, set by the
 * 取消 button, before each read.
 */
package peltetix.niuniu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import peltetix.niuniu.R;
import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.base.BaseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update dialog: on "立即更新" it downloads the APK at BaseInfo.DOWNLOADURL into
 * BaseInfo.sdPath with a progress dialog, then starts its install. A forced update can be neither
 * declined nor cancelled.
 */
public class LoadManager {
	/**
	 * What codes mHandler receives from the download thread: progress, done, and failed.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private boolean force;
	private int fileSize;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/**
	 * Percent from 0 to 100, written by the download thread before each DOWNLOAD message.
	 */
	private int progress;
	private boolean cancelUpdate = false;
	private File apkFile = new File(BaseInfo.sdPath, "niuniu.apk");

	/**
	 * Bound to the Looper of the constructing thread, so LoadManager must be built on a thread
	 * that has one, such as the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public LoadManager(Context context, boolean force, int fileSize, String content) {
		this.mContext = context;
		this.force = force;
		this.fileSize = fileSize;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(content);
		// A forced prompt ignores back and outside taps, and it has no negative button, so
		// accepting is the only way out.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		builder.setView(v);
		// Back never closes the progress dialog, so it closes only on 取消, when that button exists,
		// or on a handler message.
		builder.setCancelable(false);
		if (!force) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelUpdate = true;
				}
			});
		}
		// mDownloadDialog is set before the worker starts, so the handler's dismiss always finds
		// it.
		mDownloadDialog = builder.show();
		((ApplicationContext) mContext.getApplicationContext()).getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		});
	}

	private void downloadApk() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(BaseInfo.DOWNLOADURL).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			int length = conn.getContentLength();
			// Without a Content-Length the connection reports -1, so the caller's fileSize is used
			// instead.
			if (length <= 0) {
				length = fileSize;
			}
			is = conn.getInputStream();
			apkFile.getParentFile().mkdirs();
			fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			long count = 0;
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// If both lengths are 0 or less, progress stays 0 rather than dividing by zero.
				if (length > 0) {
					// count is a long so count * 100 cannot overflow on large files, e.g.
					// 2,048,000 of 4,096,000 bytes gives 50.
					progress = (int) (count * 100 / length);
				}
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			// The stream is closed before DOWNLOAD_FINISH, so the installer reads a fully flushed
			// file.
			fos.close();
			is.close();
			conn.disconnect();
			// A cancelled download sends no message, so the installer is not launched.
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from connecting through writing, dismisses the dialog and shows a
			// toast.
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		} finally {
			// These closes matter when an exception skipped the ones above; repeating a close
			// after a normal finish does no harm.
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
