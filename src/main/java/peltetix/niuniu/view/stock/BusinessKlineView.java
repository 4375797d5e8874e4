/*
 * Draws a stock's price line over a dotted purple background into an offscreen bitmap, which
 * onDraw then copies to the screen. initData supplies a map of indicator lists. rePaint reads the
 * "K" list, settles the bar count, finds the price range with calcMaxMin, sizes the bar slots and
 * draws the line with drawMAIN. While tracking, it also draws the track line and date with
 * drawQuoteWin. Touch events go to a GestureDetector: a long press starts tracking, moves shift
 * the tracked bar, and lifting the finger ends tracking. setupCanvas must have created mCanvas
 * before rePaint can draw anything.
 */
package peltetix.niuniu.view.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.Font;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 绘制价格走势折线的View，长按时显示追踪线和对应日期
 **/
public class BusinessKlineView extends BaseView implements GestureDetector.OnGestureListener {


	protected int height;
	private Paint paint = null;
	private Paint tPaint = null;

	public String period = "day";
	/**
	 * Recomputed in each rePaint so that every bar fits the width; spaceWidth stays fixed at 1 px.
	 */
	private double shapeWidth = 9;
	private double spaceWidth = 1;

	private int klineX = 0;
	private int axisLabelWidth = 20;
	private int axisLabelHeight = 20;
	private int klineWidth = 0;
	/**
	 * Set by onLongPress and cleared by touchesEnded; it gates both touchesMoved and drawing the
	 * track overlay.
	 */
	public boolean isTrackStatus = false;
	/**
	 * Bar count in use, synced to the data length in rePaint; actualPos is the first visible bar,
	 * shifted as bars are added.
	 */
	public int actualDataLen = 0;
	public int actualPos = 0;
	private int visualKLineCount = 0;
	private int visualPos = 0;
	/**
	 * Pixel offset of the tracking line from klineX.
	 */
	private int trackLineV;
	private int isTrackNumber = 0;

	/**
	 * If this is not "volume", its list length can shorten the bar count in rePaint.
	 */
	private String indicatorType = "MACD";
	/**
	 * Key of the list whose length sets how many points drawMAIN connects; the prices themselves
	 * come from "K".
	 */
	private String mainIndicatorType = "ma";

	public final static int MIN_SHAPE_WIDTH = 1;

	public final static int MAX_SHAPE_WIDTH = 37;

	public final static int MIN_SPACE_WIDTH = 0;

	public final static int MAX_SPACE_WIDTH = 18;

	/**
	 * Filled by calcMaxMin; highPrice and lowPrice sit symmetrically around averagePrice.
	 */
	private double averagePrice;
	private double highPrice;
	private double lowPrice;
	private int klineHeight;

	private HashMap<String, List<StockIndicator>> klineData;

	public BusinessKlineView(Context context) {
		super(context);
		// Without this, onDraw would not run for this view.
		this.setWillNotDraw(false);
		detector = new GestureDetector(this);
	}

	public BusinessKlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		detector = new GestureDetector(this);
	}

	public void setIndicatorType(String indicatorType2) {
		this.indicatorType = indicatorType2;

	}

	public void setMainIndicatorType(String mainIndicatorType2) {
		this.mainIndicatorType = mainIndicatorType2;
	}

	public void setPeriod(String periodType) {
		this.period = periodType;
	}

	/**
	 * Stores the map only; nothing is drawn until paint or rePaint runs.
	 */
	public void initData(HashMap<String, List<StockIndicator>> klineData) {
		this.klineData = klineData;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;
		// Rebuilds the bitmap at the new size only if one already exists; otherwise onDraw creates
		// it lazily.
		if (this.bitmap != null && w > 0 && h > 0) {
			this.setupCanvas();
			if (this.bitmap != null)
				rePaint();
		}
	}

	public void drawQuoteWin(Canvas canvas, int idx) {
		try {
			canvas.save();
			paint.setColor(Color.parseColor("#888888"));
			canvas.drawLine(klineX + trackLineV, 0, klineX + trackLineV, height,
					paint);
			canvas.restore();

			List<StockIndicator> tickData = klineData.get("K");
			int gap;
			int bgH = axisLabelHeight;

			Paint mpaint = new Paint();
			mpaint.setColor(Color.parseColor("#888888"));
			// Bars in the first 15% get left-aligned text nudged right, the rest right-aligned
			// text nudged left, so the label stays inside the view; with 100 bars, index 10 is
			// left-aligned.
			if (idx < tickData.size() * 0.15) {
				mpaint.setTextAlign(Paint.Align.LEFT);
				gap = 5;
			} else {
				mpaint.setTextAlign(Paint.Align.RIGHT);
				gap = -5;
			}
			mpaint.setTextSize(mTextSize * 0.8f);

			// 绘制成交时间
			String timeTitle = tickData.get(idx).getDatetime() + "";
			SimpleDateFormat df_to = null;

			SimpleDateFormat df_from = null;
			Date date = null;

				df_to = new SimpleDateFormat("yyyy-MM-dd");

				df_from = new SimpleDateFormat("yyyyMMdd");

			date = df_from.parse(timeTitle);
			timeTitle = df_to.format(date);

			// 20 matches klineX, so the label hugs the track line, in the top label band.
			canvas.drawText(timeTitle, trackLineV + 20 + gap, bgH - 15, mpaint);

			float price = tickData.get(idx).getClose();
			// Splits the formatted close into integer and fraction parts; a single fraction digit
			// is padded, so "12.5" is reported as 12 and 50.
			String priceStr[] = DecimalUtil.dataDoubleFormation(price).split(
					"\\.");

			if (priceStr[1].length() == 1) {// 不足两位小数后验证
												// 加0 业务逻辑
				priceStr[1] = priceStr[1] + "0";
			} 

			// Bar 0 never triggers onDataRefresh.
			if (idx != 0) {
				float zd = tickData.get(idx).getZd();
				float zdf = tickData.get(idx).getZdf();

				if (mListener != null)
					mListener.onDataRefresh(Integer.valueOf(priceStr[0]),
							Integer.valueOf(priceStr[1]), zdf, zd);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the loop length from ma but the prices from maK, so maK needs at least as many entries
	 * as ma. Each point is centred in its slot: x = klineX + spaceWidth + shapeWidth/2 + i × slot.
	 */
	private void drawMAIN(Canvas canvas, List<StockIndicator> ma,
			double shapeWidth, double spaceWidth,
			List<StockIndicator> maK) {

		double x1 = klineX + spaceWidth + shapeWidth / 2;
		double y1 = 0;


		double rate = 0;
		double yellowY;
		int i;
		int halfHeight = klineHeight / 2;
		double tempY;
		int len = ma == null ? 0 : ma.size();

		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));

		// 背景点阵
		Paint paint2 = new Paint();
		paint2.setColor(Color.parseColor("#7d59c8"));
		// Dots are 4 px ovals on a grid of 20 px rows and 15 px columns, stopping 40 px above the
		// bottom; drawn before the empty check so the background shows without data.
		for (i = 0; i < height - 4 * 10; i = i + 4 * 5) {

			for (int j = 0; j < width; j = j + 15) {
				RectF re = new RectF(j, i + 4, j + 4, i + 8);
				canvas.drawOval(re, paint2);
			}
		}

		if (highPrice - averagePrice != 0) {
			// Maps highPrice to axisLabelHeight and averagePrice to the middle of the plot; with
			// halfHeight 100, average 10 and high 12, rate is 50, so a price of 11 lands 50 px
			// above the middle. When all prices are equal, rate stays 0 and the line is flat at
			// the middle.
			rate = halfHeight / (highPrice - averagePrice);
		}

		if (len == 0 || maK.isEmpty())
			return;

		double yel = maK.get(0).getNowprice();
		y1 = axisLabelHeight + halfHeight - (yel - averagePrice) * rate;

		for (i = 1; i < len; i++) {

			yel = maK.get(i).getNowprice();

			tempY = (yel - averagePrice) * rate;

			
				yellowY = axisLabelHeight + halfHeight - tempY;

			double x2 = x1 + spaceWidth + shapeWidth;

			canvas.drawLine((float) x1, (float) y1, (float) x2, (float) yellowY, paint);

			y1 = yellowY;
			x1 = x2;

		}

	}

	/**
	 * Scans the first actualDataLen "K" prices from index 0 for high, low and sum, then widens the
	 * range to the larger deviation: prices 8, 10 and 15 give average 11, gap 4, range 7 to 15.
	 * With actualDataLen 0, the double division yields NaN.
	 */
	private void calcMaxMin() {
		double high = 0;
		double low = 0;
		double sum = 0;
		double tempY = 0;

		if (actualDataLen > 0) {
			high = klineData.get("K").get(0).getNowprice();
			low = klineData.get("K").get(0).getNowprice();

		}

		for (int i = 0; i < actualDataLen; i++) {

			tempY = klineData.get("K").get(i).getNowprice();
			
				if (tempY > high) {
					high = tempY;
				}

				if (tempY < low) {
					low = tempY;
				}
					sum = sum + (tempY);
		}

		averagePrice = sum / actualDataLen;
		double gap = Math.max(high - averagePrice, averagePrice - low);

		highPrice = averagePrice + gap;
		lowPrice = averagePrice - gap;

	}

	// 手指放开时触发
	public void touchesEnded(MotionEvent event) {
		if (klineData == null)
			return;
		List<StockIndicator> tickData = klineData.get("K");
		if (tickData != null) {
			// ////////////////////////
			// 结束追踪
			if (tickData.size() == 0)
				return;

			// Clears tracking and redraws without the overlay, then tells the listener to return
			// to the latest data.
			this.isTrackStatus = false;
			rePaint();
			invalidate();

			if (this.mListener != null) {
				this.mListener.backTolatest();
			}

		}
	}

	// 手指移动时触发
	public void touchesMoved(MotionEvent event) {
		int mouseX = (int) event.getX();

		if (this.isTrackStatus == false)// 处于追踪状态 才进入touchesMoved
			return;

		// ////////////////////////
		// 追踪
		double sep = shapeWidth + spaceWidth;
		// 1-based slot under the finger, clamped to [1, actualDataLen]; drawMAIN draws from bar 0.
		// With klineX 20, slot 5 and mouseX 47: 27 / 5 + 1 = 6.4 → 6.
		visualPos = (int) (((mouseX - klineX) / sep) + 1.0);
		if (visualPos >= actualDataLen) {
			visualPos = actualDataLen;
		} else if (visualPos < 1) {
			visualPos = 1;
		}

		// idx is 0-based; the trackLineV formula below equals drawMAIN's x for bar idx, spaceWidth
		// + shapeWidth/2 + idx × slot.
		int idx = visualPos - 1;
		// The line is left in place when the finger is left of the plot.
		if (mouseX > klineX) {
			trackLineV = (int) ((visualPos) * (shapeWidth + spaceWidth) - (shapeWidth / 2));
		}

		// 防止索引超出数据长度
		if (idx < actualDataLen) {
			isTrackNumber = idx;
		} else {
			isTrackNumber = actualDataLen - 1;
		}

		rePaint();
		invalidate();// 调用这个android才会执行onDraw

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first so long presses are detected; the detector's
		// result is ignored.
		detector.onTouchEvent(event);
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			touchesMoved(event);
			break;
		case MotionEvent.ACTION_UP:
			
			if (this.mTouchListener != null)
				this.mTouchListener.actionUp();

			this.touchesEnded(event);
			break;

		default:
			break;
		}
		// Returning true keeps the rest of the gesture flowing to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A rebuilt bitmap holds only the background until the next rePaint.
		if (this.bitmap == null || this.bitmap.isRecycled()) {
			this.setupCanvas();
		}

		if (bitmap != null)
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		else
			// 位图创建失败，重新请求绘制
			invalidate();

	}

	private void setupCanvas() {
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		if (this.bitmap != null)
			this.bitmap.recycle();
		try {
			// RGB_565 uses two bytes per pixel; on OutOfMemoryError, bitmap is left null so onDraw
			// keeps retrying.
			bitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			System.gc();
			return;
		}

		this.mCanvas.setBitmap(bitmap);
		mPaint.setColor(Color.parseColor("#6A50A7"));
		mPaint.setStyle(Paint.Style.FILL);
		this.mCanvas.drawRect(0, 0, width, height, mPaint);// 长方形

	}

	/**
	 * Draws into the bitmap only; the screen shows it on the next onDraw.
	 */
	public void paint() {
		this.rePaint();
	}

	protected void rePaint() {
		if (this.mCanvas == null)
			return;

		mPaint.setColor(Color.parseColor("#6A50A7"));
		mPaint.setStyle(Paint.Style.FILL);
		this.mCanvas.drawRect(0, 0, width, height, mPaint);// 长方形

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		tPaint = new Paint();
		tPaint.setStyle(Paint.Style.FILL);
		tPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tPaint.setAntiAlias(true);
		tPaint.setTextSize(dTextSize);

		// Without "K" data only the background is painted.
		if (this.klineData == null || !klineData.containsKey("K"))
			return;

		int len = klineData.get("K").size();

		if (!indicatorType.equals("volume")) {
			if ((klineData.containsKey(indicatorType))) {
				int k = klineData.get(indicatorType).size();
				// With 100 "K" bars, an indicator of 98 bars lowers len to 98, but one of 99
				// leaves it at 100.
				if (k < len - 1) {
					len = k;
				}
			}
		}

		if (actualDataLen == 0) {
			this.actualDataLen = len;
		} else {

			// actualDataLen follows len. New bars push actualPos forward by the same amount,
			// e.g. 100 → 103 bars moves the start by 3.
			if (actualDataLen < len) {
				int delta = len - actualDataLen;
				actualPos = actualPos + delta;
				actualDataLen += delta;
			} else if (actualDataLen > len) {
				actualDataLen = len;
			}
		}

		// Pulls actualPos back so the visible window ends inside the data; with 100 bars, 60
		// visible and actualPos 50, it becomes 40.
		if ((actualPos + visualKLineCount) >= actualDataLen) {

			actualPos = (actualDataLen - visualKLineCount) > 0 ? (actualDataLen - visualKLineCount)
					: 0;
		}

		klineWidth = (width - axisLabelWidth);
		// Uses the shapeWidth left by the previous pass, which is 9 on the first pass.
		visualKLineCount = (int) ((klineWidth - spaceWidth) / (spaceWidth + shapeWidth));

		calcMaxMin();
		// 计算各项的高度好展示图形

		axisLabelHeight = Font.getFontHeight(dTextSize);

		klineX = axisLabelWidth;
		klineHeight = height - axisLabelHeight * 2;

		// Width 420 gives klineWidth 400; minus 20 leaves 380, and with 100 bars shapeWidth is
		// (380 − 100) / 100 = 2.8.
		shapeWidth = ((double) (klineWidth - axisLabelWidth) - spaceWidth
				* len)
				/ len;// 实体宽度=(可用宽度-间隔总宽度)/k线根数

		drawMAIN(mCanvas, klineData.get(mainIndicatorType),
				shapeWidth, spaceWidth, klineData.get("K"));

		// Drawn last so the overlay sits on top of the line.
		if (isTrackStatus) {
			drawQuoteWin(mCanvas, isTrackNumber);
		}

	}

	/**
	 * onTouchEvent ignores the detector's return value, so these false returns do not change event
	 * delivery.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		if (klineData == null)
			return;
		List<StockIndicator> tickData = klineData.get("K");
		if (tickData == null)
			return;

		// ////////////////////////
		// 滑动追踪
		if (tickData.size() == 0)// 没有数据时不进入追踪
			return;

		// Starts tracking only when "K" has bars, then calls touchesMoved with the press event so
		// the line appears under the finger at once.
		this.isTrackStatus = true;
		if (this.mTouchListener != null)
			this.mTouchListener.onLongPress();

		touchesMoved(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	private GestureDetector detector;
	/**
	 * Receives price parts from drawQuoteWin and backTolatest from touchesEnded.
	 */
	private RealTimeListener mListener;
	/**
	 * Notified of long presses and of finger lifts.
	 */
	private MyTouchListener mTouchListener;

	public void setRealTimeListener(RealTimeListener mListener) {
		this.mListener = mListener;
	}

	public void setStockInfo(int market, String stockcode, String stockname) {

	}
	public void setMyTouchListener(MyTouchListener mTouchListener) {
		this.mTouchListener = mTouchListener;
	}

}
