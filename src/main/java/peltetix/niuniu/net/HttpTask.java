/*
 * Starts an AsyncTask only when NetUtil reports a network: each executeProxy checks connectivity,
 * then calls execute or executeOnExecutor, or else shows a dialog leading to system settings and
 * returns null. Subclasses supply doInBackground and get a String result.
 */
package peltetix.niuniu.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import peltetix.niuniu.R;
import peltetix.niuniu.application.ApplicationContext;

import java.util.concurrent.Executor;

public abstract class HttpTask<Params> extends AsyncTask<Params, Void, String>{
	public Context context;
	
	public HttpTask(Context context) {
		if(context!=null) {
			this.context = context;
		}
	}
	/**
	 * With isShow false, context stays null, so executeProxy returns null when offline without
	 * showing any dialog.
	 */
	public HttpTask(Context context,boolean isShow) {
		if(context!=null) {
			if(isShow) {
				this.context = context;
			}
		}
	}
	
	public void showNoNetWork(){
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle("提示").setMessage("当前无网络").setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	// Above API level 10 this opens the general settings screen; older levels launch
            	// the wireless settings activity directly by component name.
            	if(Build.VERSION.SDK_INT>10){
            		context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            	}else{
            		Intent intent = new Intent();
            		intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
            		context.startActivity(intent);
            	}
            }}).setNegativeButton("知道了", null).show();
    } 

	/**
	 * The check uses the application context, so it works even when context is null. A null return
	 * means the task was never started.
	 */
	public final AsyncTask<Params, Void, String> executeProxy(Params... params) {
		if(NetUtil.checkNet(ApplicationContext.getAppContext()))
			return super.execute(params);
		else {
			if(context!=null) {
				showNoNetWork();
			}
			return null;
		}
	}

	public final AsyncTask<Params, Void, String> executeProxy(Executor exec,Params... params) {
		if(NetUtil.checkNet(ApplicationContext.getAppContext()))
			return super.executeOnExecutor(exec, params);
		else {
			if(context!=null) {
				showNoNetWork();
			}
			return null;
		}
	}
}
