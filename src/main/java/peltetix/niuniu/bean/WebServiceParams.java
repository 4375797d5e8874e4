/*
 * Request settings for WebServiceTask: result listeners, target URL, image and text parameter
 * maps, and a JSON body that starts empty.
 */
package peltetix.niuniu.bean;

import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.net.WebServiceTask;

import java.util.Map;

public class WebServiceParams {
	public WebServiceTask.OnResultListener listener;
	public WebServiceTask.OnResultListener2 listener2;
	/**
	 * Copied from BaseInfo.url when the object is built.
	 */
	public String url = BaseInfo.url;
	public Map<String,String> images;
	public Map<String,String> textParams;
	public String jsonDatas="";
	/**
	 * Always appends to BaseInfo.url, not to the current url, so a second call replaces the path
	 * instead of adding to it: setUrl("/a") then setUrl("/b") leaves BaseInfo.url + "/b".
	 */
	public void setUrl(String path){
		this.url=BaseInfo.url+path;
	}
}
