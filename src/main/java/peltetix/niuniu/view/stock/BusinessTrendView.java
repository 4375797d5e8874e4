/*
 * Draws a single price line for a list of ticks into an offscreen RGB_565 bitmap, which onDraw
 * copies to the screen. setTickData stores the list, and repairData derives close, high, low and
 * actualDataLen from it and from preClose, so initStockInfo must be called first. Redraws run
 * onDraw, setupCanvas, rePaint and then drawChart or drawWin; drawChart uses calc_zf for the
 * vertical range and setBaseLine for the midline price. A long press starts tracking mode: moves
 * map x to a tick index, drawQuoteWin reports that tick through RealTimeListener, and ACTION_UP
 * ends tracking and calls backTolatest.
 */
package peltetix.niuniu.view.stock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.inter.MyTouchListener;
import peltetix.niuniu.inter.RealTimeListener;
import peltetix.niuniu.util.Arith;
import peltetix.niuniu.util.DateTool;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.Font;
import peltetix.niuniu.util.Graphics;
import peltetix.niuniu.util.TickUtil;
import peltetix.niuniu.util.Utils;

import java.util.List;

/**
 * 长线视图
 * 
 */
@SuppressLint("ResourceAsColor")
public class BusinessTrendView extends BaseView implements
		GestureDetector.OnGestureListener {

	/**
	 * MINUTES is computed once from step when the field is set (240 / 10 = 24 slots); changing
	 * step later does not change MINUTES.
	 */
	int step = 10;
	private Shader mLinearGradient = null;
	protected int x;
	protected int y;
	protected int width;
	protected int height;

	private Paint paint = null;
	private Paint mpaint = null;
	private Paint spaint = null;
	// 当前股票的类型
	private int stocktype = 0;
	private int stockdigit = 0;
	protected int market = 1;
	protected String stockcode = "000001";
	protected String stockname;

	// 指示器直线的位置
	public boolean isTrackStatus = false;
	protected int trackLineV;
	protected int trackLineH;
	// 指示器数据数组的位置
	protected int isTrackNumber = 0;

	private float preClose = 0;
	private float close = 0;// 收盘
	private float jrkp = 0;// 今日开盘
	private float high = 0;
	private float low = 0;
	private double highamount = 0;
	private double highvolume = 0;
	private double highVolume = 0;
	/**
	 * Placeholder value; drawChart sets SPACE = width / MINUTES, so a 480px wide view gives 20px
	 * per tick.
	 */
	private float SPACE = 1f;
	private int MINUTES = (int) (240.0 / step);
	/**
	 * Gives price_row_num = 4 / 2 = 2 rows above the midline and the same below.
	 */
	private int DIVIDE_COUNT = 4;

	private int topTitleHeight = 0;
	public List<StockIndicator> tickData;
	private MyTouchListener mTouchListener;

	// 上报价格行
	private int price_row_height;
	private int price_row_num;

	private RealTimeListener mListener;
	// 上报价格区域
	private int upQuoteX = 0;
	private int upQuoteY = 0;
	private int upQuoteWidth = 0;
	private int upQuoteHeight = 0;
	// 下报价格区域
	private int downQuoteX = 0;
	private int downQuoteY = 0;
	private int downQuoteWidth = 0;
	private int downQuoteHeight = 0;

	// 上报价格绘画宽度
	private float graphicsQuoteWidth = MINUTES * SPACE;
	private float baseLine;
	// 上下报绘图高度
	private int graphicsQuoteHeight = 0;
	// 坐标文字高度
	private int axisLabelHeight = 0;
	// 实际数据长度
	private int actualDataLen = 0;

	// 最大涨幅
	private double max_zf = 0;
	private double max_zd = 0;
	private int volumeX = 0;
	private String timeTitle = "";

	/**
	 * 是否指数
	 * 
	 * @return
	 */
	public boolean isZs() {
		// drawChart uses this to choose its fallback close value.
		return stocktype == 7 || stocktype == 16 || stocktype == 32
				|| stocktype == 100;
	}

	/**
	 * 是否开放式基金
	 * 
	 * @return
	 */
	public boolean isOpenFund() {
		return stocktype == 5 || stocktype == 15 || stocktype == 35;
	}

	/**
	 * The view itself is the listener; onTouchEvent passes every event here so onLongPress can
	 * fire.
	 */
	private GestureDetector detector = new GestureDetector(this);

	public BusinessTrendView(Context context) {
		super(context);
	}

	public BusinessTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置股票信息
	 * 
	 * @param market
	 * @param stockcode
	 * @param stockname
	 */
	public void setStockInfo(int market, String stockcode, String stockname) {
		this.market = market;
		this.stockcode = stockcode;
		this.stockname = stockname;
	}

	/**
	 * 设置报价基础信息
	 * 
	 * @param preClose
	 */
	public void initStockInfo(float preClose) {
		// Only repairData copies this into close, so it takes effect on the next setTickData call.
		this.preClose = preClose;
	}

	/**
	 * 设置数据
	 * 
	 * @param _tickData
	 */
	public void setTickData(List<StockIndicator> _tickData) {
		// Does not redraw. onDraw rebuilds the bitmap only when it is missing or recycled, so new
		// data appears after paint() or a size change.
		this.tickData = _tickData;
		repairData();
	}

	/**
	 * 当界面变化的时候调用
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.x = 0;
		this.y = 0;
		this.width = w;
		this.height = h;
		// The bitmap is dropped only on a real size change, so the next onDraw allocates one at
		// the new size.
		if (bitmap != null && (w != oldw || h != oldh)) {
			reCycle();
		}
	}

	/** 当系统标定为变化的时候,就会自动调用这个方法 **/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((bitmap == null || bitmap.isRecycled())) {
			setupCanvas();
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else {
			invalidate();
		}
	}

	/**
	 * 初始化画布 要在onDraw()中调用
	 */
	private void setupCanvas() {
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		// 初始化Bitmap
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
		}
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError localOutOfMemoryError) {
			bitmap = null;
			System.gc();
			return;
		}
		mCanvas.setBitmap(bitmap);
		rePaint();
	}

	public void paint() {
		rePaint();
	}

	/**
	 * 重新绘制
	 */
	protected void rePaint() {
		if (mCanvas != null) {
			// Wipes the previous frame before the chart, or the empty placeholder, is drawn again.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (tickData != null && !tickData.isEmpty()) {
				drawChart(mCanvas);
			} else {
				drawWin(mCanvas);
			}

		}
	}

	/**
	 * Placeholder for an empty or null list. It only fills the view with the background colour,
	 * but it still rebuilds paint and mpaint.
	 */
	private void drawWin(Canvas canvas) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setTextSize(dTextSize);

		mPaint.setColor(Color.parseColor("#6A50A7"));
		canvas.drawRect(0, 0, width, height, mPaint);
	}

	/**
	 * 绘图
	 * 
	 * @param canvas
	 */
	private void drawChart(Canvas canvas) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setTextSize(dTextSize);

		mPaint.setColor(Color.parseColor("#6A50A7"));
		canvas.drawRect(0, 0, width, height, mPaint);

		// ************************************************************
		spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spaint.setColor(Color.BLACK);

		// Layout example: height 300 and font height 20 give graphicsQuoteHeight 260 and
		// price_row_height 260 / 2 / 2 = 65, so upQuoteHeight is 130 and the midline sits at y =
		// 150.
		axisLabelHeight = Font.getFontHeight(dTextSize);
		graphicsQuoteWidth = width;
		SPACE = graphicsQuoteWidth / MINUTES;
		topTitleHeight = axisLabelHeight;
		graphicsQuoteHeight = (height - axisLabelHeight - topTitleHeight);

		// 上报价格显示区域
		price_row_num = DIVIDE_COUNT / 2;
		price_row_height = graphicsQuoteHeight / price_row_num / 2;
		calc_zf();

		// 修正指示器索引
		if (!isTrackStatus) {
			isTrackNumber = tickData.size() - 1;
		} else {
			if (isTrackNumber > tickData.size() - 1 || isTrackNumber < 0) {
				isTrackNumber = tickData.size() - 1;
			}
		}
		if (isZs()) {
			if (close == 0) {
				close = 1000;
			}
		} else {
			if (close == 0) {
				close = 1;
			}
		}
		// Pulls low down to close so that the reference price lies inside the range.
		low = Math.min(low, close);
		upQuoteX = 0;
		upQuoteY = topTitleHeight;
		upQuoteWidth = (int) (graphicsQuoteWidth);
		upQuoteHeight = price_row_num * price_row_height;

		// 下报区域
		downQuoteX = 0;
		downQuoteY = topTitleHeight + upQuoteHeight;
		downQuoteWidth = (int) (graphicsQuoteWidth);
		// The lower area mirrors the upper one, so the dashed line at topTitleHeight +
		// upQuoteHeight is the y position of baseLine.
		downQuoteHeight = (upQuoteHeight);

		// 中线虚线
		paint.setColor(Color.parseColor("#ffffff"));
		Graphics.drawDashline(canvas, 0, topTitleHeight + upQuoteHeight,
				downQuoteWidth, topTitleHeight + upQuoteHeight, paint);

		// ************************************************************
		// 上报线*********************************************************
		if (actualDataLen > 0) {
			paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1.0f));

			float yClose = tickData.get(actualDataLen - 1).getNowprice();

			paint.setColor(Color.parseColor("#ffffff"));
			double scale;
			// scale is pixels per unit of price.
			if (baseLine == 0) {
				// A move of close * max_zf reaches the top of the upper area.
				scale = upQuoteHeight / (close * max_zf);
			} else {
				scale = upQuoteHeight / (baseLine * 1.1 - baseLine);
			}
			// 开始点，上下波动的得出的跌幅
			double x1 = upQuoteX;
			double nownewp = tickData.get(0).getNowprice();
			double y1;
			// Prices at or above baseLine are measured upward from the midline, and lower prices
			// downward, using the same scale.
			if (nownewp >= baseLine) {
				double temp = (nownewp - baseLine) * scale;
				y1 = topTitleHeight + upQuoteHeight - temp;
			} else {
				double temp = (baseLine - nownewp) * scale;
				y1 = topTitleHeight + upQuoteHeight + temp;
			}
			Paint paint2 = new Paint();
			paint2.setColor(Color.parseColor("#7d59c8"));

			// 背景点阵
			for (int i = 0; i < height - 40; i += 20) {
				for (int j = 0; j < width; j += 20) {
					RectF re = new RectF(j, i + 4, j + 4, i + 8);
					canvas.drawOval(re, paint2);
				}

			}

			double lastnewp = nownewp;
			// Tick i sits at x = i * SPACE. touchesMoved inverts this with x / SPACE.
			for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
				// 下一个x坐标
				double x2 = upQuoteX + SPACE * i;

				// 获取价格
				nownewp = tickData.get(i).getNowprice();
				// A zero price repeats the previous one, giving a flat segment instead of a drop
				// to the bottom. The first tick gets no such substitution.
				if (nownewp == 0)
					nownewp = lastnewp;

				// 计算Y坐标
				double y2;
				if (nownewp >= baseLine) {
					double temp = (nownewp - baseLine) * scale;
					y2 = topTitleHeight + upQuoteHeight - temp;
				} else {
					double temp = (baseLine - nownewp) * scale;
					y2 = topTitleHeight + upQuoteHeight + temp;
				}

				lastnewp = nownewp;

				canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);

				mLinearGradient = new LinearGradient((float) x1, 0, (float) x2,
						topTitleHeight + upQuoteHeight + downQuoteHeight,
						Color.parseColor("#ECF5FB"),
						Color.parseColor("#ECF5FB"), Shader.TileMode.CLAMP);
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);
				spaint.setStyle(Paint.Style.FILL);
				x1 = x2;
				y1 = y2;
			}

		}

		// 十字线指示器

		if (isTrackStatus) {
			// Drawn last so that the crosshair overlays the price line.
			drawQuoteWin(canvas, isTrackNumber);
		}

	}

	/**
	 * 绘制十字线文字弹出窗
	 * 
	 * @param canvas
	 * @param idx
	 */
	public void drawQuoteWin(Canvas canvas, int idx) {

		// Any exception is printed and swallowed. For example, a formatted price without a '.'
		// makes priceStr[1] throw, so no callback is made.
		try {
			// 竖线
			canvas.save();
			paint.setColor(Color.parseColor("#b7b7b7"));
			canvas.drawLine(trackLineV, 0, trackLineV, height, paint);
			canvas.restore();

			// 坐标文字高度
			int bgH = axisLabelHeight;

			mpaint.setColor(Color.parseColor("#b7b7b7"));
			int gap = 0;
			// Labels for the first three ticks are left-aligned to the right of the line. Later
			// ones are right-aligned to its left, so the text stays on screen.
			if (idx < 3) {
				mpaint.setTextAlign(Paint.Align.LEFT);
				gap = 5;
			} else {
				mpaint.setTextAlign(Paint.Align.RIGHT);
				gap = -5;
			}

			// This size persists on mpaint only until drawChart creates a new mpaint on the next
			// redraw.
			mpaint.setTextSize(mTextSize * 0.8f);
			// 时间
			timeTitle = DateTool.getHHmm(tickData.get(idx).getDatetime() + "");
			canvas.drawText(timeTitle, trackLineV + gap, bgH - 15, mpaint);

			float price = tickData.get(idx).getNowprice();

			String[] priceStr = DecimalUtil.dataDoubleFormation(price).split(
					"\\.");
			// Pads the fraction to two digits: "12.5" is reported as 12 and 50.
			if (priceStr[1].length() == 1) {
				priceStr[1] = priceStr[1] + "0";
			}
			// The first tick is not reported to the listener.
			if (idx == 0) {

			} else {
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

	// 对数据进行修复处理
	private void repairData() {
		// close always restarts from preClose. An empty list returns before high and low are
		// touched, so they keep their previous values.
		close = preClose;

		actualDataLen = tickData.size();
		int len = tickData.size();
		if (len == 0) {
			return;
		}
		high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()),
				tickData.get(0).getHigh(), close);
		// A zero low on the first tick is left out, so it cannot drag the minimum down to zero.
		if (tickData.get(0).getLow() == 0) {
			low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()),
					close);
		} else {
			low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()),
					tickData.get(0).getLow(), close);
		}

	}

	// 计算涨幅
	private void calc_zf() {

		// max_zd is the half-range in price units and max_zf is that half-range as a fraction of
		// close; drawChart divides by close * max_zf when no baseLine is set. The default is one
		// digit step per price row. If that step is below 0.01% of close, it is scaled from close
		// instead.
		if (close <= 0) {
			close = 1f;
		}
		double scales = Utils.getDigitNumber(this.stocktype);
		if (((double) scales) / ((double) close) < 0.0001d) {
			this.max_zd = (0.0001d * ((double) close)) * ((double) this.price_row_num);
		} else {
			this.max_zd = scales * ((double) this.price_row_num);
		}
		// With a flat or missing range, the default half-range is kept as it is.
		if (this.high == 0.0f || this.low == 0.0f || this.close == 0.0f
				|| this.high == this.low) {
			this.max_zf = this.max_zd / ((double) this.close);
			return;
		}
		this.max_zd = Arith.max(this.high - this.close,
				this.close - this.low, this.max_zd);
		this.max_zf = Arith.max(this.high - this.close,
				this.close - this.low, this.max_zd)
				/ ((double) this.close);
		double zt;
		if (scales == 0.01d) {
			zt = Arith.div(Math.round(((double) this.close) * 1.1d * 100.0d),
					100.0d, 2);
		} else {
			zt = Arith.div(Math.round(((double) this.close) * 1.1d * 1000.0d),
					1000.0d, 3);
		}
		// A range that stays under 10% after stretching is widened by 5%, so 0.03 becomes 0.0315.
		// If the stretch would cross 10%, the range is set exactly to zt, which is close * 1.1
		// rounded to 2 or 3 decimals. A range of 10% or more is left unchanged.
		if (this.max_zf < 0.1d && this.max_zf * 1.05d < 0.1d) {
			this.max_zf *= 1.05d;
			this.max_zd *= 1.05d;
		} else if (this.max_zf < 0.1d && this.max_zf * 1.05d > 0.1d) {
			this.max_zf = (zt - ((double) this.close)) / ((double) this.close);
			this.max_zd = zt - ((double) this.close);
		}
	}

	/**
	 * With a null or empty list it returns early, leaving isTrackStatus as it was.
	 */
	public void touchesEnded(MotionEvent event) {
		if (tickData == null) {
			return;
		}
		if (tickData.size() == 0) {
			return;
		}

		isTrackStatus = false;
		rePaint();
		invalidate();

		// 结束十字线的时候刷新数据到默认
		if (mListener != null) {
			mListener.backTolatest();
		}
	}

	/**
	 * Moves are ignored unless tracking. With SPACE 20, x = 130 gives idx 6 and a line at x = 120,
	 * so the line snaps to a tick. Positions past either end clamp to the first or last tick.
	 */
	public void touchesMoved(MotionEvent event) {

		if (isTrackStatus) {

			// 判断是否越界, 横向不判断
			int x = (int) event.getX();
			int y = (int) event.getY();
			// 修改横坐标
			int idx = (int) (x / SPACE);
			if (idx >= this.actualDataLen || idx < 0) {

				if (idx < 0) {
					idx = 0;
					this.isTrackNumber = idx;
					this.trackLineV = 0;
				}
				if (idx >= this.actualDataLen) {
					this.isTrackNumber = this.actualDataLen - 1;
					this.trackLineV = (int) (SPACE * (this.actualDataLen - 1));
				}
			} else {
				// trackLineH changes only while the finger is between the label strips.
				if (x >= 0 || x <= width) {
					trackLineV = (int) (idx * SPACE);
				}
				if (y > axisLabelHeight && y < height - axisLabelHeight) {
					trackLineH = (int) y;
				}
				this.isTrackNumber = idx;
			}
			rePaint();
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first. Returning true keeps the gesture coming to this
		// view.
		detector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchesMoved(event);
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchListener != null) {
				// actionUp is sent before tracking ends and before backTolatest.
				mTouchListener.actionUp();
			}
			touchesEnded(event);

			break;
		default:
			break;
		}
		return true;
	}

	// 回收画布资源
	public void reCycle() {
		// drawChart creates a new paint, and with bitmap null the next onDraw allocates a fresh
		// one.
		paint = null;
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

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

	// 使用长按事件
	@Override
	public void onLongPress(MotionEvent e) {
		if (tickData == null) {
			return;
		}
		if (tickData.size() == 0) {
			return;
		}
		// 先进入十字线状态
		isTrackStatus = true;
		// 通知界面自变量控件悬停
		if (mTouchListener != null) {
			mTouchListener.onLongPress();
		}
		// 刷新数据
		touchesMoved(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void setRealTimeListener(RealTimeListener listener) {
		mListener = listener;
	}

	public void setBaseLine(float baseLine) {
		// This price is drawn on the midline; 0 makes drawChart scale by close * max_zf instead.
		this.baseLine = baseLine;
	}

	public void setMyTouchListener(MyTouchListener listener) {
		mTouchListener = listener;
	}
}
