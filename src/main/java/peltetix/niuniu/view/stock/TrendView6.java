/*
 * Plots a full-session intraday price line against time into an offscreen bitmap, then blits the
 * bitmap in onDraw. initStockInfo supplies the previous close, and setTickData stores the ticks
 * and derives close, high and low through repairData. calc_zf turns that range into a vertical
 * scale around close. drawChart then places each tick horizontally by minutes elapsed since its
 * trade start, using TimeUtil.minutePast, across 390 slots. Painting is lazy: onDraw builds the
 * bitmap when it is missing or recycled, and onSizeChanged rebuilds it right away when one already
 * exists.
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
import peltetix.niuniu.util.TimeUtil;
import peltetix.niuniu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrendView6 extends BaseView {

	// 渐变
	private Shader mLinearGradient = null;

	/**
	 * With step 1, filterTickData would keep every tick, and the first and last ones twice.
	 */
	int step = 1;
	
	// 画笔
	private Paint paint = null;

	// 画笔
	private Paint mpaint = null;

	// 画笔
	private Paint spaint = null;

	private int stocktype = 0;

	protected int market = 1;

	protected String stockcode = "000001";

	protected String stockname;

	/**
	 * Keeps the caller's own list object, so later changes by the caller, or clearTickData, act on
	 * that list.
	 */
	private List<StockIndicator> tickData = new ArrayList<StockIndicator>();

	private float preClose = 0;

	private float close = 0;

	private float high = 0;

	private float low = 0;

	private double scale = 45;

	private float SPACE = (float) 1;

	/**
	 * One slot per minute, 390 in all; SPACE becomes width / 390, e.g. 780 px gives 2 px per
	 * minute.
	 */
	private int MINUTES = 390;

	private int topTitleHeight = 0;

	private int upQuoteX = 0;

	private int upQuoteHeight = 0;

	private int downQuoteWidth = 0;

	private int downQuoteHeight = 0;

	private float graphicsQuoteWidth = SPACE * MINUTES;

	private int graphicsQuoteHeight = 0;

	private int price_row_num = 2;

	private int price_row_height;

	/**
	 * Size at the last setTickData; the caller's list may later differ, so reads below take the
	 * smaller of the two.
	 */
	private int actualDataLen = 0;

	private double max_zf = 0;

	private double max_zd = 0;

	int width, height;

	protected int x, y;

	/**
	 * Matches type codes 7, 16, 32 and 100, which select a fallback close of 1000 in drawChart.
	 */
	public boolean isZs() {
		return this.stocktype == 7
				|| this.stocktype == 16
				|| this.stocktype == 32
				|| this.stocktype == 100;
	}

	public boolean isOpenFund() {
		return this.stocktype == 5
				|| this.stocktype == 15
				|| this.stocktype == 35;
	}

	public void setStockInfo(int market, String stockCode, String stockName) {
		this.market = market;
		this.stockcode = stockCode;
		this.stockname = stockName;
	}

	/**
	 * Call before setTickData so repairData sees the new previous close; the digit argument is
	 * dropped.
	 */
	public void initStockInfo(int stocktype, int digit, float preclose) {
		this.stocktype = stocktype;
		this.preClose = preclose;
	}

	/**
	 * The list is not thinned through filterTickData here; every tick becomes a point.
	 */
	public void setTickData(List<StockIndicator> tickData) {
		this.tickData = tickData;
		repairData();
	}

	/**
	 * Empties the shared list itself; the next rePaint then draws only the blank frame.
	 */
	public void clearTickData() {
		tickData.clear();
	}

	public TrendView6(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrendView6(Context context) {
		super(context);
	}

	/**
	 * Rebuilds immediately only when a bitmap already exists and both sides are positive;
	 * otherwise the first onDraw creates it.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.x = 0;
		this.y = 0;
		this.width = w;
		this.height = h;
		if ((this.bitmap != null) && (w > 0) && (h > 0))
			setupCanvas();
	}

	/**
	 * A null bitmap after a failed allocation triggers invalidate, which retries setupCanvas on
	 * the next frame.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((this.bitmap == null) || (this.bitmap.isRecycled()))
			setupCanvas();
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.mPaint);
		} else {
			invalidate();
		}
	}

	/**
	 * Any old bitmap is recycled before a new RGB_565 one of the current size is allocated. On
	 * OutOfMemoryError it returns with bitmap null and skips painting.
	 */
	private void setupCanvas() {
		if (this.mCanvas == null) {
			this.mCanvas = new Canvas();
		}
		if ((this.bitmap != null) && (!this.bitmap.isRecycled())){
			this.bitmap.recycle();
		}
		try {
			this.bitmap = Bitmap.createBitmap(this.width, this.height,
					Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			this.bitmap = null;
			System.gc();
			return;
		}
		this.mCanvas.setBitmap(this.bitmap);
		rePaint();
	}

	public void paint() {
		rePaint();
	}

	/**
	 * Needs mCanvas from setupCanvas; before that, paint() is a no-op.
	 */
	protected void rePaint() {
		if (this.mCanvas == null)
			return;
		this.mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		if ((this.tickData == null) || (this.tickData.isEmpty()))
			drawWin(this.mCanvas);
		else
			drawChart(this.mCanvas);
	}

	public void drawWin(Canvas g) {
		this.paint = new Paint(1);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(1);

		this.mpaint = new Paint();
		this.mpaint.setTypeface(Typeface.DEFAULT);
		this.mpaint.setAntiAlias(true);
		this.mpaint.setTextAlign(Paint.Align.LEFT);
		this.mpaint.setStyle(Paint.Style.STROKE);
		this.mpaint.setTextSize(dTextSize);
		mPaint.setColor(Color.WHITE);
		g.drawRect(0, 0, width, height, mPaint);
	}

	/**
	 * Layout fields are recomputed from the current width and height on each call.
	 */
	private void drawChart(Canvas g) {
		this.paint = new Paint(1);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(1);

		this.mpaint = new Paint();
		this.mpaint.setTypeface(Typeface.DEFAULT);
		this.mpaint.setAntiAlias(true);
		this.mpaint.setTextAlign(Paint.Align.LEFT);
		this.mpaint.setStyle(Paint.Style.FILL);
		this.mpaint.setTextSize(dTextSize);
		mPaint.setColor(Color.WHITE);
		g.drawRect(0, 0, width + 50, height, mPaint);

		spaint = new Paint(1);
		spaint.setColor(Color.BLACK);

		this.graphicsQuoteWidth = this.width;
		this.SPACE = (this.graphicsQuoteWidth / this.MINUTES);
		this.graphicsQuoteHeight = this.height;
		// Integer division halves the height twice; height 400 gives 100, and the midline sits at
		// 200.
		this.price_row_height = (this.graphicsQuoteHeight / this.price_row_num / 2);

		calc_zf();

		if (isZs()) {
			if (this.close == 0.0F)
				this.close = 1000.0F;
		} else if (this.close == 0.0F)
			this.close = 1.0F;
		this.low = Math.min(this.low, this.close);

		this.upQuoteX = 0;
		this.upQuoteHeight = (this.price_row_num * this.price_row_height);
		this.downQuoteWidth = (int) this.graphicsQuoteWidth;
		this.downQuoteHeight = this.upQuoteHeight;

		this.paint.setColor(Color.parseColor("#d6d6d8"));
		Graphics.drawDashline(g, 0, topTitleHeight + this.upQuoteHeight,
				this.downQuoteWidth, topTitleHeight + this.upQuoteHeight,
				this.paint);
		// With no points, only the dashed close line is drawn.
		if (this.actualDataLen <= 0) {
			return;
		}

		paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1.0f));

		// 按最新价与昨收比较选线色
		float limit = tickData.get(Math.min(actualDataLen, tickData.size()) - 1).getNowprice();
		// Red when the latest point is at or above close, green resource colour when below.
		if (limit >= close) {
			paint.setColor(Color.parseColor("#ff0000"));
		} else {
			paint.setColor(getResources().getColor(R.color.green));
		}

		// Example: a 200 px half-height with close 20 and max_zf 0.05 gives 200 / 1.0 = 200 px per
		// unit of price.
		scale = upQuoteHeight / (close * this.max_zf);
		// 横坐标按开盘后经过的分钟数定位
		int begin = TimeUtil.minutePast(tickData.get(0).tradeStartTime,
				tickData.get(0).getDatetime() + "");
		// The first point starts at its own minute offset rather than at the left edge, so a
		// series beginning 30 minutes in starts at x = 30 * SPACE.
		double x1 = this.upQuoteX + this.SPACE * begin;
		// A zero price is replaced by close for the first point and by the previous point's price
		// afterwards, so gaps draw flat.
		double nownewp = tickData.get(0).getNowprice();
		if (nownewp == 0) {
			nownewp = this.close;
		}
		double lastnewp = nownewp;
		double y1 = 0;
		if (nownewp >= this.close) {
			double temp = (nownewp - this.close) * scale;
			y1 = (topTitleHeight + this.upQuoteHeight - temp);
		} else {
			double temp = (this.close - nownewp) * scale;
			y1 = (topTitleHeight + this.upQuoteHeight + temp);
		}
		double x2 = 0;
		double y2 = 0;
		// Each point's x comes from its minutes past trade start; consecutive points are joined
		// straight, so skipped minutes become one longer segment.
		for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
			int minute = TimeUtil.minutePast(tickData.get(i).tradeStartTime,
					tickData.get(i).getDatetime() + "");
			x2 = (this.upQuoteX + this.SPACE * minute);
			nownewp = tickData.get(i).getNowprice();
			if (nownewp == 0) {
				nownewp = lastnewp;
			}
			if (nownewp >= this.close) {
				double temp = (nownewp - this.close) * scale;
				y2 = (topTitleHeight + this.upQuoteHeight - temp);
			} else {
				double temp = (this.close - nownewp) * scale;
				y2 = (topTitleHeight + this.upQuoteHeight + temp);
			}
			lastnewp = nownewp;
			g.drawLine((int) x1, (int) y1, (int) x2, (int) y2, this.paint);

			mLinearGradient = new LinearGradient((float) x1, 0, (float) x2,
					topTitleHeight + this.upQuoteHeight + this.downQuoteHeight,
					Color.parseColor("#ECF5FB"), Color.parseColor("#ECF5FB"),
					Shader.TileMode.CLAMP);

			spaint.setShader(mLinearGradient);
			spaint.setAntiAlias(true);
			spaint.setStyle(Paint.Style.FILL);

			x1 = x2;
			y1 = y2;
		}
	}

	// 计算最高价、最低价
	private void repairData() {
		// close is reset from preClose each time, undoing any fallback drawChart applied earlier.
		this.close = this.preClose;
		this.actualDataLen = this.tickData.size();

		if (this.actualDataLen == 0) {
			return;
		}
		// High is the largest of the scanned highs, the first tick's own high, and close, so the
		// range always includes close.
		this.high = Arith.max(TickUtil.gethighPrice(tickData,
				tickData.size()), tickData.get(0).getHigh(), this.close);
		// When the first tick reports a low of zero, that value is left out so it cannot drag the
		// range to zero.
		if (tickData.get(0).getLow() == 0) {
			this.low = Arith.min(TickUtil.getlowPrice(tickData,
					tickData.size()), this.close);
		} else {
			this.low = Arith.min(TickUtil.getlowPrice(tickData,
					tickData.size()), tickData.get(0).getLow(), this.close);
		}
	}

	private void calc_zf() {
		if (this.close <= 0.0F) {
			this.close = 1;
		}
		double scales = Utils.getDigitNumber(stocktype);

		// The minimum span is price_row_num price steps, or 0.0001 * close * 2 when the step is
		// tiny relative to close.
		if (scales / this.close < 0.0001) {
			this.max_zd = (0.0001 * this.close * this.price_row_num);
		} else {
			this.max_zd = (scales * this.price_row_num);
		}

		// Zero or equal high and low leave max_zf at the minimum span divided by close, which
		// keeps scale finite.
		if ((this.high == 0.0F) || (this.low == 0.0F) || (this.close == 0.0F)
				|| (this.high == this.low)) {
			this.max_zf = (this.max_zd / this.close);
			return;
		}
		// Example: close 20, high 20.6 and low 19.5 give max_zd = 0.6 and max_zf = 0.03.
		this.max_zd = Arith.max(this.high - this.close, this.close
				- this.low, this.max_zd);
		this.max_zf = (Arith.max(this.high - this.close,
				this.close - this.low, this.max_zd) / this.close);
		// For close 20 with a 0.01 step, zt = round(22.0 * 100) / 100 = 22.00.
		double zt;// 几个点的涨跌停
		if (scales == 0.01) {
			zt = Arith.div(Math.round(this.close * 1.10 * 100), 100, 2);
		} else {
			zt = Arith.div(Math.round(this.close * 1.10 * 1000), 1000, 3);
		}

		// Adds 5% headroom while the span stays under 10%; 0.03 becomes 0.0315. A span that would
		// cross 10% snaps to the limit, (zt - close) / close. Spans already at 10% or more stay
		// unchanged.
		if ((this.max_zf < 0.10) && (this.max_zf * 1.05 < 0.10)) {
			this.max_zf *= 1.05;
			this.max_zd *= 1.05;
		} else if ((this.max_zf < 0.10) && (this.max_zf * 1.05 > 0.10)) {

			this.max_zf = ((zt - this.close) / this.close);
			this.max_zd = (zt - this.close);

		}
	}

	/**
	 * Nulls the bitmap so a later onDraw allocates a new one.
	 */
	public void reCycle() {
		this.paint = null;
		if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		System.gc();
	}
	
	/**
	 * Keeps the first and last ticks and each step-th tick; a tick can be added twice when it is
	 * both an end and a step multiple.
	 */
	public List<StockIndicator> filterTickData(List<StockIndicator> tickData) {
		List<StockIndicator> list = new ArrayList<StockIndicator>();
		for (int i = 0; i < tickData.size(); i++) {
			if (i == 0 || i == tickData.size() - 1) {
				list.add(tickData.get(i));
			}
			if ((i + 1) % step == 0) {
				list.add(tickData.get(i));
			}
		}
		return list;
	}

}
