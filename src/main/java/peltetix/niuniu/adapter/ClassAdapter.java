/*
 * Binds news items to list rows (title, digest, relative publish time) and loads each row's image
 * in the background. getView first looks in the shared LruCache, keyed by image URL. On a miss it
 * starts a BitmapTask on the application's thread pool, unless the recycled ImageView already has
 * a task for the same URL. While the task runs, the view shows a placeholder AsyncDrawable that
 * weakly references the task. The task downloads and decodes the image and caches it, and
 * onPostExecute shows it only if the view's current drawable still points at that task. mTasks
 * records started tasks so cancelAllTask can stop them.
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
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe ListView适配器
 */
public class ClassAdapter extends BaseAdapter {

	Context context; 					// 上下文对象
	List<NewsBean> beans;				// 数据集合
	/**
	 * Tasks are added when started and removed when cancelled for a URL change or when their
	 * result is shown; a task that fails or decodes nothing stays in the list.
	 */
	private List<BitmapTask> mTasks = new ArrayList<ClassAdapter.BitmapTask>();
	/**
	 * Decoded once here and shared by every placeholder AsyncDrawable.
	 */
	private Bitmap mLoadingBitmap;		// 默认的占位符图像
	private ApplicationContext mApp;
	/**
	 * Supplied by the caller and keyed by image URL, so the same cache can outlive this adapter.
	 */
	private LruCache<String, BitmapDrawable> mMemoryCache;
	
	/**
	 * @describe 构造函数
	 */
	public ClassAdapter(Context context, List<NewsBean> beans, LruCache<String, BitmapDrawable> mBitmapCache) {
		super();
		this.context = context;
		this.beans = beans;
		mMemoryCache = mBitmapCache;
		mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_default);
		// The application object must be an ApplicationContext, because its thread pool runs the
		// downloads.
		mApp = (ApplicationContext) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the NewsBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(context, convertView,
				R.layout.item_find_item, parent, position);
		NewsBean bean = beans.get(position);

		ImageView iv_news =	(ImageView) holder.getViewID(R.id.iv_news);
		TextView tv_title = (TextView)holder.getViewID(R.id.tv_title);
		TextView tv_content = (TextView)holder.getViewID(R.id.tv_content);
		TextView tv_content_time = (TextView)holder.getViewID(R.id.tv_content_time);
		
		BitmapDrawable bitmapDrawable = getBitmapDrawable(bean.imgUrl); 
		// On a cache hit any older task on a recycled view is left running, but its result is
		// dropped: the view's drawable is no longer an AsyncDrawable, so getAttachedImgView
		// returns null.
		if (bitmapDrawable != null) {
			iv_news.setImageDrawable(bitmapDrawable);
		}else if(cancelPotentialNetWork(bean.imgUrl, iv_news)){
			iv_news.setImageDrawable(null);
			BitmapTask task = new BitmapTask(iv_news);
			// The placeholder carries the task so later binds and onPostExecute can find which
			// download owns this view.
			AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),mLoadingBitmap, task);
			iv_news.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(mApp.getThreadPool(), bean.imgUrl);
			mTasks.add(task);
		}
		
		tv_title.setText(bean.title);
		if(!StringUtils.isNull(bean.digest)) {
			// Commas become spaced bars, e.g. "a,b" shows as "a  |  b"; an empty digest clears the
			// text so a recycled row does not keep stale content.
			tv_content.setText(bean.digest.replaceAll(",", "  |  "));
		}else {
			tv_content.setText("");
		}
		
		// With no publish time the text is cleared, so a recycled row does not keep its previous
		// value.
		if(!StringUtils.isNull(bean.publish_time)) {
			tv_content_time.setText(TimeUtil.timePast(bean.publish_time));
		}else {
			tv_content_time.setText("");
		}
		
		return holder.getConvertView();
	}
	
	/**
	 * 加入缓存
	 */
	private void addToLruCache(String url, BitmapDrawable drawable) {
		// Only stores when the URL is absent, so an existing cached drawable is kept.
		if (getBitmapDrawable(url) == null) {
			mMemoryCache.put(url, drawable);
		}
	}
	
	/**
	 * 获取缓存
	 */
	private BitmapDrawable getBitmapDrawable(String url) {
		return mMemoryCache.get(url);
	}
	
	/**
	 * 取消所有正在下载或等待下载的任务
	 */
	public void cancelAllTask() {
		if (mTasks != null) {
			for (BitmapTask task : mTasks) {
				// With cancel(false) a running download finishes, but AsyncTask then skips
				// onPostExecute; tasks are not removed from mTasks.
				task.cancel(false);
			}
		}
	}

	/**
	 * 取消正在下载的任务
	 */
	public boolean cancelPotentialNetWork(String url, ImageView imgView) {
		// Returns true when the caller should start a new download. Example: the view holds a task
		// for URL A and the row now wants B, so the task is cancelled and true is returned;
		// wanting A again returns false.
		boolean flag = true;
		BitmapTask bitmapTask = getBitmapWorkerTask(imgView);
		if (bitmapTask != null) {
			String bitUrl = bitmapTask.imgUrl;
			// imgUrl stays null until doInBackground starts, so a still-queued task is cancelled
			// even if it targets the same URL.
			if ((bitUrl == null) || (!bitUrl.equals(url))) {
				bitmapTask.cancel(true);
				mTasks.remove(bitmapTask);
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 获取与该ImageView相关联的BitmapTask
	 */
	private BitmapTask getBitmapWorkerTask(ImageView imgView) {
		if (imgView != null) {
			Drawable drawable = imgView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapTask();
			}
		}
		// Null for a null view, a drawable that is not an AsyncDrawable, or a task already
		// collected.
		return null;
	}

	/**
	 * 自定义BitmapDrawable
	 */
	class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder does not keep a finished or cancelled task alive.
		 */
		private WeakReference<BitmapTask> bitmapTaskWeakReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapTask bitmapTask) {
			super(res, bitmap);
			bitmapTaskWeakReference = new WeakReference<ClassAdapter.BitmapTask>(
					bitmapTask);
		}

		public BitmapTask getBitmapTask() {
			return bitmapTaskWeakReference.get();
		}
	}

	/**
	 * 下载图片实际操作的异步任务
	 */
	class BitmapTask extends AsyncTask<String, Void, BitmapDrawable> {
		WeakReference<ImageView> imgViewWeakReference;
		String imgUrl;

		public BitmapTask(ImageView imgView) {
			imgViewWeakReference = new WeakReference<ImageView>(imgView);
		}

		/**
		 * 获取该Task对应的ImageView
		 */
		public ImageView getAttachedImgView() {
			// Returns the view only while its drawable still references this task, which filters
			// out rows reused for another item.
			ImageView imgView = imgViewWeakReference.get();
			BitmapTask bitmapTask = getBitmapWorkerTask(imgView);
			if (this == bitmapTask) {
				return imgView;
			}
			return null;
		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			HttpURLConnection conn = null;
			InputStream is = null;
			BitmapDrawable drawable = null;

			try {
				// Written on the background thread and read from the UI thread by
				// cancelPotentialNetWork.
				imgUrl = params[0];
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				is = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// decodeStream yields null for undecodable data, so nothing is cached and null is
				// returned.
				if (bitmap != null) {
					drawable = new BitmapDrawable(context.getResources(), bitmap);
					addToLruCache(imgUrl, drawable);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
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

			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			ImageView imgView = getAttachedImgView(); // imgView进行复用时，AsyncDrawable(mLoadingBitmap)以及BitmapTask都被重新建立，因此BitmapTask与
														// ImageView的对应关系被改变
			if (imgView != null && drawable != null) {
				imgView.setImageDrawable(drawable);
				mTasks.remove(this);
			}
		}
	}
}
