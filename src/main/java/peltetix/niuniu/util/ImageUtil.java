/*
 * Loads images in three tiers. It checks a static in-memory LruCache shared by all instances, then
 * a file under BaseInfo.sdPath named from the URL, then an HTTP GET. Network results are saved to
 * file and cached. display() reads the URL from the view's tag and can round corners.
 * downLoalerImages preloads a list and reports each finished index through Callback. display()
 * overwrites instance fields on every call, so DownloadTask copies the view and URL when it is
 * created.
 */
package peltetix.niuniu.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import peltetix.niuniu.base.BaseInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ImageUtil {

	/**
	 * 缓存上限：应用程序最大可用内存的1/4
	 */
	private static final long MAX_SIZE = Runtime.getRuntime().maxMemory() / 4;

	//LruCache：Least Rencently used（最近最少使用算法）
	public static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>((int) MAX_SIZE) {
		// Sizes are counted in bytes to match the byte-based limit. Example: a 100x100 ARGB_8888
		// bitmap has 400-byte rows, which gives 40,000.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	ImageView imageView;
	List<String> imagesList;
	Callback callback;
	Activity activity;
	/**
	 * Checked before each image in the batch. Setting it stops the loop and suppresses
	 * onAllFinish.
	 */
	public boolean cancelAllTask = false;
	/**
	 * 0 shows images square. Any other value is passed to toRoundCorner and stays on this instance
	 * for later display calls.
	 */
	public float pixels = 0;


	String imageUrl;

	public void display(ImageView image) {
		//tag是图片的url
		imageUrl = image.getTag().toString();
		if (imageUrl == null || imageUrl.equals("") || image == null) {
			return;
		}
		this.imageView = image;
		// The cache holds unrounded bitmaps, so rounding is redone on each display.
		Bitmap bitmap = imageCache.get(imageUrl);
		if (bitmap != null) {
			if (pixels == 0) {
				image.setImageBitmap(bitmap);
			} else {
				Bitmap roundBitmap = toRoundCorner(bitmap, pixels);
				image.setImageBitmap(roundBitmap);
			}
		} else {
			try {
				bitmap = loadImageFromFile(getImageName(imageUrl));
				if (bitmap != null) {
					if (pixels == 0) {
						image.setImageBitmap(bitmap);
					} else {
						Bitmap roundBitmap = toRoundCorner(bitmap, pixels);
						image.setImageBitmap(roundBitmap);
					}
					// Copies the file hit into memory so the next display skips disk.
					imageCache.put(imageUrl, bitmap);
					return;
				}
			} catch (OutOfMemoryError error) {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			new DownloadTask().execute(imageUrl);
		}
	}

	public void display(ImageView image, float pixels) {
		this.pixels = pixels;
		display(image);

	}

	/**
	 * 从SDCARD根据图片名获取图片
	 * @param imageName
	 * @return
	 */

	public Bitmap loadImageFromFile(String imageName) {
		// The image name is appended directly, so sdPath is expected to end with a separator.
		String filePath = BaseInfo.sdPath + imageName;
		File dirFile = new File(filePath);
		if (!dirFile.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 传递过来的是地址,根据url地址截取图片名称.
	 */
	public static String getImageName(String url) {
		String name = null;
		if (url == null) {
			return null;
		}
		if (url.contains("=")) {
			name = url.substring(url.lastIndexOf("=") + 1, url.length());
			name = name + ".jpg";
		} else {
			name = url.substring(url.lastIndexOf("/") + 1, url.length());
		}

		return name;
	}

	/**
	 * 下载图片
	 * @param imagesList 图片地址列表
	 */
	public void downLoalerImages(List<String> imagesList, Activity activity, Callback callback) {
		// These fields replace those of any earlier batch on this instance.
		this.callback = callback;
		this.imagesList = imagesList;
		this.activity = activity;
		new DownLoaderImagesTask().execute();
	}

	/**
	 * 异步任务DownloaderImagesTask
	 */
	public class DownLoaderImagesTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Each URL tries memory, then file, then network, and publishes its index once found.
			// An exception skips only that URL.
			for (int i = 0; i < imagesList.size(); i++) {
				try {
					if (cancelAllTask) {
						return null;
					}
					Bitmap mBitmap;
					mBitmap = imageCache.get(imagesList.get(i));
					if (mBitmap != null) {
						publishProgress(i);
					} else {
						mBitmap = loadImageFromFile(getImageName(imagesList.get(i)));
						if (mBitmap != null) {
							imageCache.put(imagesList.get(i), mBitmap);
							publishProgress(i);
						} else {
							InputStream is = getImageStream(imagesList.get(i));
							try {
								mBitmap = BitmapFactory.decodeStream(is);
							} finally {
								if (is != null) {
									is.close();
								}
							}
							saveFile(mBitmap, getImageName(imagesList.get(i)));
							imageCache.put(imagesList.get(i), mBitmap);
							publishProgress(i);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the index of the image just loaded.
			int progress = values[0];
			if (callback != null) {
				callback.onFinish(progress);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A cancelled batch never reports completion.
			if (!cancelAllTask) {
				if (callback != null) {
					callback.onAllFinish();
				}

			}
		}
	}

	/**
	 * 回调接口
	 */
	public interface Callback {
		public void onAllFinish();

		public void onFinish(int progress);
	}

	/**
	 * 异步任务DownloadTask
	 */
	public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Both fields are copied when the task is constructed, before later display() calls
		 * overwrite them.
		 */
		private final ImageView targetView = imageView;
		private final String targetUrl = imageUrl;

		@Override
		public Bitmap doInBackground(String... params) {
			// This local shadows the imageUrl field.
			String imageUrl = params[0];
			Bitmap mBitmap = null;
			try {
				InputStream is = getImageStream(imageUrl);
				try {
					mBitmap = BitmapFactory.decodeStream(is);
				} finally {
					if (is != null) {
						is.close();
					}
				}
				saveFile(mBitmap, getImageName(imageUrl));
				imageCache.put(imageUrl, mBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBitmap;
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			// The bitmap is applied only if the view still carries the URL it was requested for.
			// Example: a recycled row now tagged with URL B ignores a late result for URL A.
			if (bitmap != null && targetView.getTag() != null && targetView.getTag().equals(targetUrl)) {
				if (pixels == 0) {
					targetView.setImageBitmap(bitmap);
				} else {
					Bitmap roundBitmap = toRoundCorner(bitmap, pixels);
					targetView.setImageBitmap(roundBitmap);
				}
			}
		}
	}

	/**
	 * 获取网络图片的流
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect time is limited, to 10 seconds. Any response other than 200 returns
		// null instead of a stream.
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 保存图片到SDCard文件夹下
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		if (bm != null) {
			File directory = new File(BaseInfo.sdPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File myCaptureFile = new File(BaseInfo.sdPath + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			try {
				if (fileName.endsWith("png")) {
					bm.compress(Bitmap.CompressFormat.PNG, 90, bos);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				}
				bos.flush();
			} finally {
				bos.close();
			}
		}

	}

	/**
	 * 保存图片到imgPath文件夹下
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveFileIndata(Bitmap bm, String fileName) throws IOException {
		File directory = new File(BaseInfo.imgPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		File myCaptureFile = new File(BaseInfo.imgPath + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			if (bm != null) {
				if (fileName.endsWith("png")) {
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}

				bos.flush();
			}
		} finally {
			bos.close();
		}

	}

	/**
	 * 将图片转化成圆角图片
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		if (pixels == 0) {
			return bitmap;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only this color's alpha affects the result, because SRC_IN keeps the bitmap's own colors
		// inside the mask.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels * 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		//　去掉下面的代码就得到有边钜的图片
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, src, paint);
		return output;
	}

	/***缩放图片
	 * bgimage表示的是需要缩放的图片，
	 * newWidth和newHeight表示的是希望缩放的宽度和高度。
	 * 先把bgimage赋值到一个bitmap对象中，使用getWidth和
	 * getHeight方法获取到它的宽度和高度。然后再声明一个
	 * Matrix类的对象matrix，这是一个矩阵，所有对图片的放
	 * 大、缩小所进行的操作都是在矩阵当中进行的。接下来计算
	 * 出宽和高的缩放比，然后调用matrix的postScale方法
	 * 设置缩放比，再调用Bitmap.createBitmap方法来生成一
	 * 张新的图片，这样就完成了图片的缩放功能。
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) { // 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight(); // 创建操作图片用的matrix对象
		Matrix matrix = new Matrix(); // 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height; // 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// Width and height scale independently, so the aspect ratio is not kept. Example: 200x100
		// scaled to 100x100 uses factors 0.5 and 1.0. Filtering is on for smoother scaling.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

}
