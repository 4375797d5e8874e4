/*
 * Uploads images plus text fields through HttpFileUpload in the background, decrypting the reply
 * when AesUtil.passYesOrNo is "yes"; WebServiceTask.onPostExecute then hands the text to the
 * listener.
 */
package peltetix.niuniu.net;

import android.content.Context;

import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.util.AesUtil;
import peltetix.niuniu.util.LogUtils;

public class UploadImgTask extends WebServiceTask{
	
	public UploadImgTask(Context context) {
		super(context);
	}
	public UploadImgTask(Context context,boolean isShowProgress) {
		super(context);
		this.isShowProgress = isShowProgress;
	}

	@Override
	protected String doInBackground(WebServiceParams... params) {
		String text = "";
		try {
			HttpFileUpload hfu = new HttpFileUpload(params[0].url);
			// Only the single-argument listener is taken from the params, so OnResultListener2 is
			// not called for uploads.
			onResultListener = params[0].listener;
			hfu.fileparams = params[0].images;
			//文本参数
			hfu.textParams = params[0].textParams;
			//发送数据
			byte[] b = hfu.send();
			text = new String(b);
			LogUtils.i("UploadImgTask: return: url="+hfu.location+",text="+text);
			if(AesUtil.passYesOrNo.equals("yes")) {
				//解密
				text = AesUtil.decrypt(text);
				LogUtils.i("解密后: return:url="+hfu.location+",text="+text);
				}
		} catch (Exception e) {
			// Returning null makes onPostExecute skip the listener, so a failed upload gives no
			// callback.
			e.printStackTrace();
			return null;
		}
		return text;  
	}
}
