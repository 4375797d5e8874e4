/*
 * Draws an intraday price line into an off-screen RGB_565 bitmap and copies that bitmap to the
 * screen in onDraw. Callers set the stock type, digit count and prior close with initStockInfo,
 * then hand over ticks with setTickData, whose repairData step derives high and low around the
 * prior close. onDraw rebuilds the bitmap whenever it is missing or its size differs from the
 * view. rePaint then either fills the view white when there are no ticks or calls drawChart.
 * drawChart uses calc_zf to size the price range so that the prior close sits at mid-height.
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

/**
 * 行情切换分时走势图
 */
public class TrendView3 extends BaseView {
	private Shader mLinearGradient = null;
	private Paint paint = null;
	private Paint mpaint = null;
	private Paint spaint = null;

	protected int x;
	protected int y;

	int width;
	int height;

	private int stocktype = 0;
	private int stockdigit = 0;

	protected int market = 1;
	protected String stockcode = "000001";
	protected String stockname;
	public List<StockIndicator> tickData = new ArrayList<StockIndicator>();
	private float preClose = 0;
	private float close = 0;
	private float high = 0;
	private float low = 0;
	private double scale = 45;
	/** 相邻两个点之间的水平间距 */
	private float SPACE = 1;

	private int MINUTES = 240;
	/** 标题栏的高度0 */
	private int topTitleHeight = 0;

	/**
	 * 昨收线的坐标
	 */

	private int upQuoteX = 0;

	private int upQuoteHeight = 0;

	private int downQuoteWidth = 0;
	private int downQuoteHeight = 0;

	/**
	 * 完整走势图的长度和高度
	 */
	private float graphicsQuoteWidth = MINUTES * SPACE;
	private int graphicsQuoteHeight = 0;
	/**
	 * 一个红绿方块所占的高度
	 */
	private int price_row_height ;
	/**
	 * 第一段有几行
	 */
	private int price_row_num = 2;

	private int actualDataLen = 0;
	private double max_zf = 0;
	private double max_zd = 0;

	public TrendView3(Context context) {
		super(context);
	}

	public TrendView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True for stock types 7, 16, 32 and 100; drawChart uses it to fall back to a close of 1000
	 * instead of 1 when close is zero.
	 */
	public boolean isZs() {
		return (stocktype == 7) || (stocktype == 16)
				|| (stocktype == 32) || (stocktype == 100);

	}

	/** 基金的判断 */
	public boolean isOpenFund() {
		return (stocktype == 5) || (stocktype == 15)
				|| (stocktype == 35);
	}

	public void setStockInfo(int market, String stockcode, String stockname) {
		this.market = market;
		this.stockcode = stockcode;
		this.stockname = stockname;
	}

	/**
	 * 设置行情详情的大家初始值
	 * 
	 * @param stockType
	 */
	public void initStockInfo(int stockType, int _stockdigit, float preClose) {
		this.stocktype = stockType;
		this.stockdigit = _stockdigit;
		this.preClose = preClose;
	}

	/**
	 * Keeps the caller's list reference and recomputes high and low, but schedules no redraw; the
	 * new data appears after paint() or a bitmap rebuild.
	 */
	public void setTickData(List<StockIndicator> _tickData) {

		this.tickData = _tickData;

		repairData();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		x = 0;
		y = 0;
		this.width = w;
		this.height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is rebuilt when it is missing, recycled or a different size from the last
		// onSizeChanged, so a resize repaints on its own.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width
				|| bitmap.getHeight() != height) {
			setupCanvas();
		}

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else {
			// Bitmap allocation failed, so another draw pass is requested to retry.
			invalidate();
		}
	}

	private void setupCanvas() {
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			System.gc();
			return;
		}

		mCanvas.setBitmap(bitmap);
		rePaint();

	}


	/**
	 * Redraws into the existing bitmap only; before the first setupCanvas mCanvas is null and this
	 * does nothing.
	 */
	public void paint() {
		rePaint();

	}

	protected void rePaint() {
		if (mCanvas != null) {
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if ((tickData == null) || tickData.isEmpty()) {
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
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, mPaint);

	}

	private void drawChart(Canvas canvas) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// 分时线的宽度
		paint.setStrokeWidth(1);
		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setTextSize(dTextSize);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width + 50, height, mPaint);
		spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spaint.setColor(Color.BLACK);
		graphicsQuoteWidth = width;
		/**
		 * 一个点所占的宽度 SPACE是 画布宽度除了 一共有多少点(一般是交易时间的分钟数的总数)
		 */
		SPACE = graphicsQuoteWidth / MINUTES;
		graphicsQuoteHeight = height;
		// With height 400, price_row_height is 400/2/2 = 100 and upQuoteHeight is 200, which puts
		// the prior-close dashed line at mid-height.
		price_row_height = graphicsQuoteHeight / price_row_num / 2;
		// 计算最大涨幅
		calc_zf();
		if (isZs()) {
			if (close == 0)
				close = 1000.0f;
		} else {
			if (close == 0) {
				close = 1f;
			}
		}
		 // Keeps low at or below the baseline.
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
			float lastPrice = tickData.get(actualDataLen - 1).getNowprice();
			// The whole line is red when the last price is at or above the prior close, green
			// otherwise.
			if (lastPrice >= close) {
				paint.setColor(Color.parseColor("#ff0000"));
			} else {
				paint.setColor(getResources().getColor(R.color.green));
			}

			/**
			 * 计算缩放比 = 第一段的高度(price_row_height*price_row_num) / (close*max_zf)
			 */
			scale = upQuoteHeight / (close * max_zf);
			double x1 = upQuoteX;
			double nownewp = tickData.get(0).getNowprice();
            // A zero first price is drawn at the baseline; later zero prices repeat the previous
            // price, so gaps show as flat segments.
            if(nownewp==0)
                nownewp= close;
			double temp;
			double y1;
			double x2;
			double y2;
			double lastnewp = nownewp;
			if (nownewp >= close) {
				temp = (nownewp - close) * scale;
				y1 = topTitleHeight + upQuoteHeight - temp;
			} else {
				temp = (close - nownewp) * scale;
				y1 = topTitleHeight + upQuoteHeight + temp;
			}
			// Bounded by both the stored length and the list's current size, because the list is
			// shared with the caller and may have shrunk since repairData.
			for (int i = 1; (i < actualDataLen) && (i < tickData.size()); i++) {
				x2 = upQuoteX + SPACE * i;
				nownewp = tickData.get(i).getNowprice();
                if(nownewp==0)
                    nownewp = lastnewp;
				if (nownewp >= close) {
					temp = (nownewp - close) * scale;
					y2 = topTitleHeight + upQuoteHeight - temp;

				} else {
					temp = (close - nownewp) * scale;
					y2 = topTitleHeight + upQuoteHeight + temp;

				}
				lastnewp = nownewp;
				canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
				mLinearGradient = new LinearGradient(
						(float) x1,
						0,
						(float) x2,
						(topTitleHeight + upQuoteHeight + downQuoteHeight),
						Color.parseColor("#ECF5FB"),
						Color.parseColor("#ECF5FB"),
						Shader.TileMode.CLAMP);
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);// 消除锯齿
				spaint.setStyle(Paint.Style.FILL); // 绘笔样式 填充

				x1 = x2;
				y1 = y2;
			}
		}
	}



	/* 以昨收为基准，计算最高最低价 */
	private void repairData() {
		// high is the largest of the tick high from TickUtil, the first tick's high and close. low
		// works the same way with lows, but skips the first tick's low when it is zero.
		close = preClose;
		actualDataLen = tickData.size();
		if (actualDataLen != 0) {
			high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()),tickData.get(0).getHigh(), close);
			if (tickData.get(0).getLow() == 0) {
				/*
				 * 最高最低由最高最低价和价格线中的最高最低决定
				 */
				low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()), close);
			} else {
				/*
				 * 最高最低由最高最低价和价格线中的最高最低决定
				 */
				low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()), tickData.get(0).getLow(), close);
			}
		}
	}

	/**
	 * 计算最高涨幅 以及区间差 最高上升就是 最高点 - 昨收 最高涨幅 = 最高上升 / 昨收
	 */
	private void calc_zf() 
	{
		// The floor range max_zd is twice the value from Utils.getDigitNumber, or 0.0002·close
		// when that value is below 0.0001 of close. Example: value 0.01 and close 10 give rate
		// 0.001, so max_zd is 0.02.
		if (close <= 0)
			close = 1.0f;
		double scales = Utils.getDigitNumber(stocktype);
		double tmpRate = scales / close;
		if (tmpRate < 0.0001) 
		{
			max_zd = (0.0001 * close * price_row_num);
		}
		else 
		{
			max_zd = (scales * price_row_num);
		}
		if (((high == 0) || (low == 0) || (close == 0) || (high == low))) {
			// Without a usable high/low spread the range is just the floor: 0.02/10 = 0.002.
			max_zf = max_zd / close;
		} else {

			// Example: high 10.3, low 9.8, close 10 give max_zd 0.3 and max_zf 0.03. zt is
			// close·1.1 rounded to 2 or 3 decimals, here 11.00.
			max_zd = Arith.max(high - close, close - low, max_zd);
			max_zf = Arith.max(high - close, close - low, max_zd) / close;
			double zt = 0;
			if(scales == 0.01){
				zt= Arith.div((double) (Math.round(close * 1.1 * 100.0)), 100.0, 2);	
			}else{
				zt= Arith.div((double) (Math.round(close * 1.1 * 1000.0)), 1000.0, 3);
			}

			/** 小于10%时相应增加5%的动态幅度，超过10%则取涨停价 */
			if (max_zf < 0.10 && max_zf * 1.05 < 0.10) {
				max_zf = max_zf * 1.05;
				max_zd = max_zd * 1.05;
			} else if (max_zf < 0.10 && max_zf * 1.05 > 0.10) {
				max_zf = (zt - close) / close;
				max_zd = zt - close;
			}

		}

	}

	/**
	 * Frees the bitmap; the next onDraw finds it null and rebuilds and repaints it.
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
