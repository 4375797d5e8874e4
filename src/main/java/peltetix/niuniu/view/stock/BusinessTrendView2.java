/*
 * Draws a stock's intraday price line into an offscreen RGB_565 bitmap, and onDraw copies that
 * bitmap to the screen. Callers pass the previous close to initStockInfo before calling
 * setTickData, because repairData copies preClose into close and takes high and low from the
 * ticks. onSizeChanged records the size, and the bitmap is built lazily on the next draw.
 * drawChart places each tick vertically relative to close, scaled by the range that calc_zf picks.
 * With no ticks, only the background rectangle is painted.
 */
package peltetix.niuniu.view.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.util.Arith;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.Graphics;
import peltetix.niuniu.util.TickUtil;
import peltetix.niuniu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BusinessTrendView2 extends BaseView {

	protected int x, y;
	int width, height;
	int step = 10;

	private Shader mLinearGradient = null;
	private Paint paint = null, mpaint = null, spaint = null;
	private int stocktype = 1;
	public List<StockIndicator> tickData = new ArrayList<StockIndicator>();
	private float preClose = 0, close = 0, high = 0, low = 0;
	private double scale = 45;

	private float SPACE = 1;// 每一隔一分钟的间距
	/**
	 * This is computed once from step at field initialisation, so it is 240 / 10 = 24 points
	 * across the chart width.
	 */
	private int MINUTES = 240 / step;// 实际每一交易日多少条数据

	private int topTitleHeight = 0;

	private int upQuoteX = 0;
	private int upQuoteHeight = 0;

	private int downQuoteWidth = 0;
	private int downQuoteHeight = 0;

	private float graphicsQuoteWidth = MINUTES * SPACE;
	private int graphicsQuoteHeight = 0;

	private int price_row_num = 2;// 价格的线数

	private int actualDataLen = 0;// 实际数据条数

	private double max_zf = 0, max_zd = 0;

	private int price_row_height;

	public BusinessTrendView2(Context context) {
		super(context);
	}

	public BusinessTrendView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initStockInfo(float mpreClose) {
		this.preClose = mpreClose;
	}

	public void setTickData(List<StockIndicator> _tickData) {
		this.tickData = _tickData;
		repairData();
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.x = 0;
		this.y = 0;
		this.width = w;
		this.height = h;
		// Dropping the bitmap makes the next onDraw rebuild it at the new size.
		if (bitmap != null && (w != oldw || h != oldh)) {
			reCycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			setupCanvas();
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else {
			// A null bitmap here means allocation failed, so another draw is requested to retry.
			invalidate();
		}
	}

	private void setupCanvas() {
		if (this.mCanvas == null) {
			this.mCanvas = new android.graphics.Canvas();
		}
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		// On OutOfMemoryError the bitmap stays null and the method returns before anything is
		// painted.
		try {
			bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			System.gc();
			return;
		}
		this.mCanvas.setBitmap(bitmap);
		rePaint();

	}

	public void paint() {
		rePaint();
	}

	/**
	 * This renders into the offscreen bitmap only, so the view shows the result on its next
	 * onDraw.
	 */
	protected void rePaint() {
		if (mCanvas != null) {
			// The bitmap is cleared first so nothing from the previous frame survives.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (tickData == null || tickData.isEmpty()) {
				drawWin(mCanvas);
			} else {
				drawChart(mCanvas);
			}
		}
	}

	public void drawWin(Canvas canvas) {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setTextSize(dTextSize);
		mPaint.setColor(Color.parseColor("#6A50A7"));
		canvas.drawRect(0, 0, width, height, mPaint);
	}

	private void drawChart(Canvas canvas) {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setTextSize(dTextSize);
		mPaint.setColor(Color.parseColor("#6A50A7"));
		canvas.drawRect(0, 0, width + 50, height, mPaint);// 画矩形

		spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spaint.setColor(Color.BLACK);

		graphicsQuoteWidth = width;
		// Points are spread evenly across the width, so a width of 480 gives 480 / 24 = 20 px per
		// point.
		SPACE = graphicsQuoteWidth / MINUTES;
		graphicsQuoteHeight = height;
		// The price area is half the height, and its bottom edge is the close baseline. For
		// example, a height of 201 gives 201 / 2 / 2 = 50, so upQuoteHeight is 100.
		price_row_height = graphicsQuoteHeight / price_row_num / 2;

		calc_zf();
		low = Math.min(low, close);

		upQuoteX = 0;
		upQuoteHeight = price_row_num * price_row_height;

		downQuoteWidth = (int) graphicsQuoteWidth;
		downQuoteHeight = upQuoteHeight;

		paint.setColor(Color.parseColor("#d6d6d8"));
		Graphics.drawDashline(canvas, 0, topTitleHeight + upQuoteHeight, downQuoteWidth, topTitleHeight + upQuoteHeight,
				paint);

		if (actualDataLen > 0) {
			paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
			// The line is red when the latest price is at or above close, and green otherwise.
			float lastPrice = tickData.get(actualDataLen - 1).getNowprice();
			if (lastPrice >= close) {
				paint.setColor(Color.parseColor("#ff0000"));
			} else {
				paint.setColor(getResources().getColor(R.color.green));
			}

			// Half the chart height spans close * max_zf in price. With close 10, max_zf 0.05 and
			// upQuoteHeight 100, scale is 200 px per unit, so a price of 10.2 is drawn at y = 100
			// - 40 = 60.
			scale = upQuoteHeight / (close * max_zf);

			double x = upQuoteX;
			double y = 0;
			double nownewp = 0;
			nownewp = tickData.get(0).getNowprice();
			// A zero first price is drawn at close, and later zero prices repeat the previous
			// price.
			if (nownewp == 0) {
				nownewp = close;
			}
			double lastnewp = nownewp;
			if (nownewp >= close) {
				double temp = (nownewp - close) * scale;
				y = topTitleHeight + upQuoteHeight - temp;
			} else {
				double temp = (close - nownewp) * scale;
				y = topTitleHeight + upQuoteHeight + temp;
			}

			for (int i = 1; i < actualDataLen; i++) {
				// This guards against the list shrinking after repairData counted it.
				if (i >= tickData.size()) {
					break;
				}
				double currX = upQuoteX + SPACE * i;
				double currY = 0;
				nownewp = tickData.get(i).getNowprice();
				if (nownewp == 0)
					nownewp = lastnewp;
				if (nownewp >= close) {
					double temp = (nownewp - close) * scale;
					currY = topTitleHeight + upQuoteHeight - temp;
				} else {
					double temp = (close - nownewp) * scale;
					currY = topTitleHeight + upQuoteHeight + temp;
				}
				lastnewp = nownewp;

				canvas.drawLine((int) x, (int) y, (int) currX, (int) currY, paint);

				mLinearGradient = new LinearGradient((float) x, 0, (float) currX,
						topTitleHeight + upQuoteHeight + downQuoteHeight, Color.parseColor("#ECF5FB"),
						Color.parseColor("#ECF5FB"), Shader.TileMode.CLAMP);
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);
				spaint.setStyle(Paint.Style.FILL);
				x = currX;
				y = currY;
			}

		}

	}

	private void repairData() {
		// close is taken from preClose here, so initStockInfo has to be called before setTickData.
		close = preClose;
		actualDataLen = tickData.size();
		if (actualDataLen == 0) {
			return;
		}
		high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()), tickData.get(0).getHigh(), close);
		// The first tick's low is considered only when it is nonzero, so a zero never becomes the
		// low.
		if (tickData.get(0).getLow() == 0) {
			low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()), close);
		} else {
			low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()), tickData.get(0).getLow(), close);
		}
	}

	/**
	 * 计算涨跌幅
	 */
	private void calc_zf() {

		// Forcing close to at least 1 keeps the divisions below away from zero.
		if (close <= 0) {
			close = 1;
		}

		double scales = Utils.getDigitNumber(stocktype);
		// The minimum range is price_row_num steps of the digit size for stocktype, or 0.0001 *
		// close per row when that step is tiny relative to close.
		if (scales / close < 0.0001) {
			max_zd = close * 0.0001 * price_row_num;
		} else {
			max_zd = scales * price_row_num;
		}

		if (high == 0 || low == 0 || close == 0 || high == low) {
			max_zf = max_zd / close;

		} else {
			max_zd = Arith.max(high - close, close - low, max_zd);
			// max_zd already includes both extremes, so this equals max_zd / close.
			max_zf = Arith.max(high - close, close - low, max_zd) / close;
			double zt;
			// zt is close raised by 10%, rounded to 2 or 3 decimals depending on the digit size.
			if (scales == 0.01) {
				zt = Arith.div(Math.round(close * 1.1 * 100), 100, 2);
			} else {
				zt = Arith.div(Math.round(close * 1.1 * 1000), 1000, 3);
			}

			// A range under 10% gets 5% padding, unless padding would pass 10%, in which case it
			// is capped at zt. For example, close 10 with high 10.4 becomes 0.04 * 1.05 = 0.042,
			// while 0.098 would become (11 - 10) / 10 = 0.1.
			if (max_zf < 0.1 && max_zf * 1.05 < 0.1) {
				max_zf *= 1.05;
				max_zd *= 1.05;
			} else if (max_zf < 0.1 && max_zf * 1.05 > 0.1) {
				max_zf = (zt - close) / close;
				max_zd = zt - close;
			}
		}
	}

	/**
	 * Frees the bitmap so the next onDraw allocates and repaints a new one.
	 */
	public void reCycle() {
		paint = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
}
