/*
 * Binds NewsBean items to list rows that show an image, a title, a digest and a relative publish
 * time, and holds the machinery for loading row images off the main thread. A BitmapTask downloads
 * one URL, decodes it and stores it in the LruCache the caller passed in. When it finishes, it
 * sets the image on its ImageView only if that view still holds an AsyncDrawable pointing back to
 * the same task, which keeps recycled rows from showing another row's picture.
 * cancelPotentialNetWork and cancelAllTask stop outstanding tasks through mTasks.
 */
package peltetix.niuniu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.bean.NewsBean;
import peltetix.niuniu.util.CommonViewHolder;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	Context context;
	List<NewsBean> beans;
	private Bitmap mLoadingBitmap;
	private ApplicationContext mApp;
	/**
	 * Shared with the caller and keyed by image URL, so drawables cached here are seen by whoever
	 * owns the cache.
	 */
	private LruCache<String, BitmapDrawable> mMemoryCache;
	/**
	 * Tasks that cancelAllTask will cancel; a task leaves this list when its image is applied or
	 * when cancelPotentialNetWork cancels it.
	 */
	private List<BitmapTask> mTasks;
	
	public NewsAdapter(Context context, List<NewsBean> beans,LruCache<String, BitmapDrawable> mBitmapCache) {
		mTasks = new ArrayList<BitmapTask>();
		this.context = context;
		this.beans = beans;
		mMemoryCache = mBitmapCache;
		
    	// Placeholder decoded once per adapter rather than once per row.
    	mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_default);
		mApp = (ApplicationContext) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the NewsBean; callers wanting the bean must index
		// beans.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(context, convertView, R.layout.item_find_item, parent, position);
		final NewsBean bean = beans.get(position);

		ImageView viewID = (ImageView) holder.getViewID(R.id.iv_news);
		// Whatever ImageUtil.imageCache holds for this URL is set, replacing the image left on a
		// recycled row.
		viewID.setImageBitmap(ImageUtil.imageCache.get(bean.imgUrl));
		TextView tv_title = (TextView) holder.getViewID(R.id.tv_title);
		TextView tv_content = (TextView) holder.getViewID(R.id.tv_content);
		TextView tv_content_time = (TextView) holder.getViewID(R.id.tv_content_time);
		tv_title.setText(bean.title);
		if (!StringUtils.isNull(bean.digest)) {
			// Commas become a spaced bar, e.g. "a,b" shows as "a  |  b"; an empty digest clears
			// the text so a recycled row keeps nothing old.
			tv_content.setText(bean.digest.replaceAll(",", "  |  "));
		} else {
			tv_content.setText("");
		}
		
		// With an empty publish_time the text is cleared, so a reused row does not keep its earlier
		// time.
		if(!StringUtils.isNull(bean.publish_time)){
		tv_content_time.setText(TimeUtil.timePast(bean.publish_time));
		} else {
			tv_content_time.setText("");
		}
	
		return holder.getConvertView();
	}
	
	class BitmapTask extends AsyncTask<String, Void, BitmapDrawable>{
		String imgUrl;
		WeakReference<ImageView> imgViewWeakReference;  //弱引用

		public BitmapTask(ImageView imgView) {
			imgViewWeakReference = new WeakReference<ImageView>(imgView);
		}
		
		//其实是获取与此task绑定的ImageView
		public ImageView getAttachedImgView(){
			ImageView imgView = imgViewWeakReference.get();
			//与下载完成的imgView输入的task进行对比，看是否一致，如不一致则有图片乱的现象
			BitmapTask bitmapTask = getBitmapWorkerTask(imgView);
			if (this == bitmapTask) {
				return imgView;
			}else {
				return null;
			}
		}
		
		@Override
		protected BitmapDrawable doInBackground(String... params) {
			BitmapDrawable bitmapDrawable = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				// imgUrl is set only once the background work starts, so until then
				// cancelPotentialNetWork sees null and cancels the task.
				imgUrl = params[0];
				URL url = new URL(params[0]);
				conn = (HttpURLConnection)url.openConnection();
				is = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
				// Cached before returning, so later lookups by URL find it even if the view has
				// moved on; an entry already cached for the URL is kept.
				addToLruCache(imgUrl, bitmapDrawable);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// The stream is closed before the connection is dropped; a failure while closing
				// is only logged.
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return bitmapDrawable;
		}
		
		@Override
		protected void onPostExecute(BitmapDrawable result) {
			// Null when the view was collected or now belongs to another task, so a late result is
			// dropped.
			ImageView imgView = getAttachedImgView();
			if (imgView != null && result != null) {
				imgView.setImageDrawable(result);
				// The task leaves mTasks only on this path, where an image was actually applied.
				mTasks.remove(this);
			}
				
		}
	}
	
	
	private void addToLruCache(String key ,BitmapDrawable drawable){
		// Checks first, so a drawable already cached under the same URL is not replaced.
		if (getBitmapDrawable(key) == null) {
			mMemoryCache.put(key, drawable);
		}
	}
	
	//从LruCache取
	private BitmapDrawable getBitmapDrawable(String key){
		return mMemoryCache.get(key);
	}
	
	//取消所有下载任务
	public void cancelAllTask(){
		if (mTasks != null) {
			for (BitmapTask task : mTasks) {
				// cancel(false) lets a running download finish, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so no image is applied.
				task.cancel(false);
			}
		}
	}
	
	//如果url一样，不取消task
	public boolean cancelPotentialNetWork(String url ,ImageView  imgView){
		BitmapTask bitmapTask = getBitmapWorkerTask(imgView);
		if (bitmapTask != null) {
			String imgUrl = bitmapTask.imgUrl;
			// A task with no URL yet, or a different one, is interrupted and dropped. E.g. a view
			// loading URL A that is asked for B returns true, while asking for A again returns
			// false because that download is already under way.
			if (imgUrl == null || !imgUrl.equals(url)) {
				bitmapTask.cancel(true);
				mTasks.remove(bitmapTask);
			}else {
				//任务相同
				return false;
			}
		}
		// Also true when the view has no pending task at all.
		return true;
	}
	
	private BitmapTask getBitmapWorkerTask(ImageView imgView){
		if (imgView != null) {
			Drawable drawable = imgView.getDrawable();
			// Only an AsyncDrawable carries a task link; any other drawable, or none, gives null.
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable  = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapTask();
			}
		}
		return null;
	}
	
	
	class AsyncDrawable extends BitmapDrawable{
		/**
		 * Held weakly so the drawable does not keep a finished or cancelled task alive;
		 * getBitmapTask returns null once the task is collected.
		 */
		private WeakReference<BitmapTask> bitmapTaskWeakReference;  //弱引用
		
		public AsyncDrawable(Resources res, Bitmap bitmap,BitmapTask bitmapTask) {
			super(res, bitmap);
			bitmapTaskWeakReference = new WeakReference<BitmapTask>(bitmapTask);
		}
		
		public BitmapTask getBitmapTask(){
			return bitmapTaskWeakReference.get();
		}
	}

}
