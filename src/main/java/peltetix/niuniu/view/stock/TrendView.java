/*
 * Draws an intraday minute chart for one security as an Android view: a price area split at the
 * previous close into an upper and a lower frame, a volume frame beneath it, time labels, and an
 * optional tap-driven track line with a quote tip. A caller first sets the type, digits and
 * previous close with initStockInfo, then passes minute ticks and a live quote to setTickData,
 * whose repairData rebuilds a series of up to 241 trading-minute slots and derives high, low,
 * limit prices and volume peaks. Drawing goes to an off-screen RGB_565 bitmap: onDraw creates it
 * through setupCanvas, rePaint fills it via drawChart or, without ticks, via the bare grid of
 * drawWin, and onDraw then copies it to the screen. Touch handlers move the selected slot and
 * repaint the bitmap before invalidating the view.
 */
package peltetix.niuniu.view.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.util.Arith;
import peltetix.niuniu.util.DateTool;
import peltetix.niuniu.util.Font;
import peltetix.niuniu.util.Graphics;
import peltetix.niuniu.util.TickUtil;
import peltetix.niuniu.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Layout fields below are recomputed from width and height at the start of each drawChart or
 * drawWin pass, while close, high, low, the limit prices and the volume peaks come from
 * repairData, and calc_zf derives the price range from them.
 */
public class TrendView extends BaseView {

	private Shader mLinearGradient = null;
	/**
	 * paint draws grid and data lines, mpaint draws text and spaint fills the shaded areas;
	 * drawChart creates all three anew on each pass, so settings made in one pass do not carry
	 * into the next.
	 */
	private Paint paint = null, mpaint = null, spaint = null;

	private int stocktype = 0; // 股票类型
	private int stockdigit = 0; // 小数位数

	/**
	 * x and y are reset to 0 in onSizeChanged; market is compared with fixed codes in drawChart
	 * and repairData.
	 */
	protected int market = 1, x, y;
	protected String stockcode = "000001"; // 股票代码
	protected String stockname; // 股票名称
	protected int width, height;

	/**
	 * 十字线
	 */
	public boolean isTrackStatus = false;

	/**
	 * 是否已触击了
	 */
	public boolean isTouched = false;
	/**
	 * 用户是否移动了
	 */
	public boolean isTouchMoved = false;
	/**
	 * 滑动底部手指记录
	 */
	private float startPositionX = 0, currentPositionX = 0;
	/**
	 * 滑动左右手指记录
	 */
	private float startPositionY = 0, currentPositionY = 0;
	/**
	 * 十字线水平快照线y坐标
	 */
	protected int trackLineH;
	/**
	 * 十字线垂直快照线x坐标
	 */
	protected int trackLineV;
	/**
	 * 快照线选中的某个数据位置
	 */
	protected int isTrackNumber = 0;

	/**
	 * 昨收价
	 */
	private float preClose = 0;
	/**
	 * 收盘价格
	 */
	private float close = 0;
	
	
	/**
	 * 开盘价
	 */
	private float jrkp = 0;
	/**
	 * 最高
	 */
	private float high = 0;
	/**
	 * 最低
	 */
	private float low = 0;

	/**
	 * Reused scratch value: it holds pixels per price unit while the price and average lines are
	 * drawn, then volume per grid row for the labels, then pixels per volume unit for the volume
	 * fill.
	 */
	private double scale = 0;  //比例
	/**
	 * Top of the volume scale, taken from highamount for index types and from highvolume
	 * otherwise, with a floor applied in drawChart.
	 */
	private double highVolume = 0; // 最高成交量或者最高成交额
	/**
	 * Pixels per minute slot, reset to width / MINUTES on each draw; the touch handlers divide x
	 * by it to find a slot index.
	 */
	private float SPACE = 1f; // 宽度
	/**
	 * Count of intervals across the chart; the slots built by repairData run from index 0 to 240,
	 * so slot 240 lands on the right edge at x = 240 * SPACE = width.
	 */
	private int MINUTES = 240;  //分钟
	/**
	 * Vertical grid lines sit every MINUTES / DIVIDE_COUNT = 60 slots, at indexes 0, 60, 120 and
	 * 180.
	 */
	private int DIVIDE_COUNT = 4; // 水平格子4
	/** 顶部标题的高度 */
	private int topTitleHeight = 0;

	/** 上框坐标 */
	private int upQuoteX = 0;
	private int upQuoteY = 0;
	private int upQuoteWidth = 0;
	private int upQuoteHeight = 0;

	/** 下框坐标 */
	private int downQuoteX = 0;
	private int downQuoteY = 0;
	private int downQuoteWidth = 0;
	private int downQuoteHeight = 0;

	/** 成交量框坐标 */
	private int volumeX = 0;
	private int volumeY = 0;
	private int volumeWidth = 0;
	private int volumeHeight = 0;

	/** 框宽度 */
	private float graphicsQuoteWidth = MINUTES * SPACE;
	/** 框高度 */
	private int graphicsQuoteHeight = 0;

	/** 行情数据 */
	private List<StockIndicator> tickData;

	/**
	 * Height of one text line at dTextSize; it serves as both the top title band and the bottom
	 * time-label band.
	 */
	private int axisLabelHeight = 0;
	private double AxisLabelPrice = 0;
	private double AxisLabelVolume = 0;

	/**
	 * Number of slots to draw, set to the rebuilt tickData size by repairData and reset to 0 by
	 * initStockInfo; the price, average and volume lines are drawn only while it is above 0.
	 */
	private int actualDataLen = 0; // 实际的数据长度

	/** 最大振幅 */
	private double max_zf = 0;
	/** 最大跌幅 */
	private double max_zd = 0;



	private String stime = ""; // 开市时间
	private String etime = ""; // 收盘时间

	/**
	 * Datetime of the selected tick as a digit string; drawQuoteWin reads characters 8 to 11 of it
	 * as hour and minute.
	 */
	private String title2 = "";
	private String title8 = "";
	private int titleBottomMargin = 4;
	private int leftMargin = 3;


	/**
	 * Each price frame is two rows of price_row_height, so the price area is four rows split at
	 * the previous close.
	 */
	private int price_row_num; // 价格的row 格子
	private int price_row_height; // 价格的row 格子

	private int volume_row_num;
	private int volume_row_height;

	/**
	 * Peak volume and peak amount over tickData as computed by TickUtil after each repairData;
	 * drawChart picks one of them as the top of the volume scale.
	 */
	private double highvolume;
	private double highamount;
	
	/**
	 * Limit prices shown at the top and bottom left of the price area; repairData falls back to
	 * the open plus or minus 10% when the quote supplies 0.
	 */
	private float hightop;  //涨停
	private float lowbottom; //跌停

	public TrendView(Context context) {
		super(context);
	}
	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * (是否指数)
	 * 
	 * @return
	 */
	public boolean isZs() {
		// True for the four type codes tested here; index types use amount instead of volume in
		// the volume frame and skip the stock average-price formula.
		if (stocktype == 7 || stocktype == 16
				|| stocktype == 32
				|| stocktype == 100) {
			return true;
		} else
			return false;
	}
	/**
	 * (是否开放式基金)
	 * 
	 * @return
	 */
	public boolean isOpenFund() {
		if (stocktype == 5 || stocktype == 15
				|| stocktype == 35) {
			return true;
		} else
			return false;
	}
	/** 设置股票信息 */
	public void setStockInfo(int market, String stockcode, String stockname) {
		// The code and market are matched against two fixed pairs in drawChart and repairData to
		// decide whether the leading-index line and its extremes are used.
		this.market = market;
		this.stockcode = stockcode;
		this.stockname = stockname;
	}
	/**
	 * 初始化股票信息
	 * 
	 * @param type
	 *            股票类型
	 * @param digit
	 *            小数位数
	 * @param yesterdayLastClose
	 *            昨收
	 */
	public void initStockInfo(int type, int digit, float yesterdayLastClose) {
		// Resets selection, touch flags and the data length; preClose set here is copied into
		// close by repairData, so this call has to come before setTickData for the chart to centre
		// on the right price.
		this.stocktype = type;
		this.stockdigit = digit;
		this.preClose = yesterdayLastClose;

		this.isTrackNumber = 0; // 快照线选中的某个数据位置
		this.actualDataLen = 0;
		this.isTrackStatus = false;
		this.isTouched = false;
		this.isTouchMoved = false;

	}

	public void setTickData(List<StockIndicator> _tickData,RealTime realData) {
		// Takes the supplied list only while tickData is null or empty; once it holds data, later
		// lists are ignored and only the live quote is merged through repairData. A null or empty
		// list leaves an empty list, which rePaint draws as the bare grid unless repairData fills
		// slots.
		if (tickData != null && tickData.size() > 0) {
		} else {
			if (_tickData != null && _tickData.size() > 0) {
				tickData = _tickData;
			} else {
				tickData = new ArrayList<StockIndicator>();
			}
		}
		// Without a quote the series is not rebuilt, so actualDataLen, high, low and the limit
		// prices keep their earlier values.
		if(realData!=null)
			repairData(realData); 	//补齐数据
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stores the new size for the next layout pass; recycling the bitmap makes onDraw build a
		// new one of matching size through setupCanvas.
		this.x = 0;
		this.y = 0;
		this.width = w;
		this.height = h;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 判断图层是否为空.
		if (bitmap == null || bitmap.isRecycled()) {
			// A null or recycled bitmap occurs on the first draw, after a resize and after
			// reCycle.
			setupCanvas();
		}

		if (null != bitmap) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else {
			// Bitmap creation failed for lack of memory, so another draw is scheduled to try
			// again.
			invalidate();
		}
	}

	// 设置画布资源
	private void setupCanvas() {
		// One Canvas is kept and pointed at each new bitmap rather than created per bitmap.
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		try {
			// Uses the width and height stored by onSizeChanged; RGB_565 has no alpha channel and
			// takes two bytes per pixel.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			// Leaving bitmap null makes onDraw call invalidate and retry on a later frame.
			bitmap = null;
			System.gc();
			return;
		}

		// rePaint renders into this bitmap right away, so onDraw can copy it in the same pass.
		mCanvas.setBitmap(bitmap);
		// 通知重画.
		rePaint();
	}

	/**
	 * 重画
	 */
	public void paint() {
		// Redraws only the off-screen bitmap; the caller still needs invalidate for the screen to
		// show it.
		rePaint();
	}

	protected void rePaint() {
		if (mCanvas != null) {
			// CLEAR mode wipes the last frame before either drawing path paints its white
			// background.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
         
			// An empty tick list gives the bare grid; drawChart reads tickData.get(isTrackNumber)
			// and needs at least one element.
			if (tickData != null && !tickData.isEmpty()) {
				drawChart(mCanvas);
			} else {
				drawWin(mCanvas);
			}
		}
	}

	/**
	 * 绘制空的矩形窗口
	 */
	private void drawWin(Canvas canvas) {

		// Draws the same grid geometry as drawChart with no price, average or volume lines and no
		// labels, and leaves the layout fields and SPACE set so touches map to slots before data
		// arrives.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Align.LEFT);
		mpaint.setStyle(Style.STROKE);
		mpaint.setTextSize(dTextSize); // 设置文本大小
		mPaint.setColor(Color.WHITE); // 设置背景颜色
		canvas.drawRect(0, 0, width, height, mPaint); // 画背景

		axisLabelHeight = Font.getFontHeight(dTextSize); // y轴向下到最下标记
															// 比如：9:30
		graphicsQuoteWidth = width;
		SPACE = graphicsQuoteWidth / MINUTES; // 每分钟的宽度

		topTitleHeight = axisLabelHeight; // 顶部标题高度
		// 图形展示框的高度
		graphicsQuoteHeight = height - axisLabelHeight - topTitleHeight;

		price_row_num = 2;
		volume_row_num = price_row_num;

		// Integer division: for height 600 and a text height of 30, graphicsQuoteHeight is 540,
		// each price row 270 / 3 = 90, each price frame 180, and the volume frame takes the
		// remaining 180.
		price_row_height = (graphicsQuoteHeight / price_row_num) / 3;

		volume_row_height = price_row_height;

		// 计算当前的最大振幅
		calc_zf();

		if (isZs()) {
			if (close == 0) {
				close = 1000;
			}
		} else {
			if (close == 0) {
				close = 1;
			}
		}

		// Keeps the previous close inside the low bound that the average lines are clamped to.
		low = Math.min(low, close);

		paint.setColor(getColor(R.color.zr_quote_line));
		canvas.drawLine(graphicsQuoteWidth, topTitleHeight,
				graphicsQuoteWidth, graphicsQuoteHeight + topTitleHeight, paint);

		// 上 框坐标
		upQuoteX = 0;
		upQuoteY = topTitleHeight;
		upQuoteWidth = (int) graphicsQuoteWidth;
		upQuoteHeight = price_row_num * price_row_height;

		// 画上框里面的横线
		for (int i = 0; i < price_row_num; i++) {
			if (i == 0) {
				canvas.drawLine(upQuoteX, upQuoteY + price_row_height * i,
						upQuoteX + upQuoteWidth, upQuoteY + price_row_height
								* i, paint);
			} else {
				Graphics.drawDashline(canvas, upQuoteX, upQuoteY
						+ price_row_height * i, upQuoteX + upQuoteWidth,
						upQuoteY + price_row_height * i, paint);
			}
		}

		// 画上框里面的竖线
		for (int i = 0; i < DIVIDE_COUNT; i++) {
			if (i == 0) {
				canvas.drawLine(upQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						upQuoteY, upQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						upQuoteY + upQuoteHeight, paint);
			} else {
				Graphics.drawDashline(canvas, upQuoteX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, upQuoteY,
						upQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						upQuoteY + upQuoteHeight, paint);
			}
		}

		// 下框里面的坐标
		downQuoteX = 0;
		downQuoteY = topTitleHeight + upQuoteHeight;
		downQuoteWidth = (int) graphicsQuoteWidth;
		downQuoteHeight = upQuoteHeight;

		paint.setColor(getColor(R.color.zr_quote_line));

		// 画下框里面的横线
		for (int i = 0; i < price_row_num; i++) {
			if (i == 0) {
				canvas.drawLine(downQuoteX, downQuoteY + price_row_height * i,
						downQuoteX + downQuoteWidth, downQuoteY
								+ price_row_height * i, paint);
			} else {
				Graphics.drawDashline(canvas, downQuoteX, downQuoteY
						+ price_row_height * i, downQuoteX + downQuoteWidth,
						downQuoteY + price_row_height * i, paint);
			}
		}

		// 画下框里面的竖线
		for (int i = 0; i < DIVIDE_COUNT; i++) {
			if (i == 0) {
				canvas.drawLine(
						downQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						downQuoteY, downQuoteX + MINUTES / DIVIDE_COUNT * SPACE
								* i, downQuoteY + downQuoteHeight + 1, paint);
			} else {
				Graphics.drawDashline(canvas, downQuoteX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, downQuoteY,
						downQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						downQuoteY + downQuoteHeight, paint);
			}
		}

		// 成交量坐标
		volumeX = 0;
		volumeY = topTitleHeight + upQuoteHeight + downQuoteHeight;
		volumeWidth = (int) graphicsQuoteWidth;
		// The volume frame gets whatever height the two price frames leave, which absorbs the
		// rounding of the integer row heights.
		volumeHeight = graphicsQuoteHeight - upQuoteHeight - downQuoteHeight;

		// The loop below skips the row at volume_row_num because the bottom border is drawn
		// separately at graphicsQuoteHeight + topTitleHeight, which equals volumeY + volumeHeight.
		volume_row_height = volumeHeight / volume_row_num;

		paint.setColor(getColor(R.color.zr_quote_line));
		// 画成交量框里面的横线
		for (int i = 0; i <= volume_row_num; i++) {
			if (i == 0) {
				canvas.drawLine(volumeX, volumeY
						+ volume_row_height * i, volumeX + volumeWidth,
						volumeY + volume_row_height * i, paint);
			} else if (i == volume_row_num) {
				// 这里什么都不做的
			} else {
				Graphics.drawDashline(canvas, volumeX, volumeY
						+ volume_row_height * i, volumeX + volumeWidth,
						volumeY + volume_row_height * i, paint);
			}
		}

		// 画成交量框里面的竖线
		for (int i = 0; i < DIVIDE_COUNT; i++) {
			if (i == 0) {
				canvas.drawLine(volumeX + MINUTES / DIVIDE_COUNT * SPACE * i,
						volumeY, volumeX + MINUTES / DIVIDE_COUNT * SPACE * i,
						volumeY + volumeHeight, paint);
			} else {
				Graphics.drawDashline(canvas, volumeX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, volumeY, volumeX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, volumeY
						+ volumeHeight, paint);
			}
		}

		canvas.drawLine(0, graphicsQuoteHeight + topTitleHeight,
				graphicsQuoteWidth, graphicsQuoteHeight + topTitleHeight, paint); // 交易时间所在线
		// The bitmap's last column is width - 1, so the right border is drawn there to stay
		// visible.
		canvas.drawLine(graphicsQuoteWidth - 1, topTitleHeight,
				graphicsQuoteWidth - 1, graphicsQuoteHeight + topTitleHeight,
				paint); // 右边时间的所在线

	}

	/**
	 * 绘制图形
	 * 
	 * @param canvas
	 */
	private void drawChart(Canvas canvas) {
		// Draws one full frame: layout, grid, the price line with its filled area, a second
		// average line, price and percent labels, the volume scale and fill, time labels and, when
		// tracking, the track line with its quote tip.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Align.LEFT);
		mpaint.setStyle(Style.FILL);
		mpaint.setTextSize(dTextSize); // 设置文本大小

		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, mPaint);
		spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spaint.setColor(Color.BLACK);

		axisLabelHeight = Font.getFontHeight(dTextSize); // 坐标文字高度
		graphicsQuoteWidth = width;
		SPACE = graphicsQuoteWidth / MINUTES; // 每分钟的宽度

		topTitleHeight = axisLabelHeight;
		graphicsQuoteHeight = height - axisLabelHeight - topTitleHeight;

		price_row_num = 2; // 总共4 份，分两半 一半 - ，一半为 +
		volume_row_num = price_row_num;

		// Same integer split as drawWin, giving each price frame a third of graphicsQuoteHeight
		// and the volume frame the rest.
		price_row_height = (graphicsQuoteHeight / price_row_num) / 3;

		volume_row_height = price_row_height;

		// 计算当前的最大振幅
		calc_zf();

		// 确定选中的数据位置
		if (!isTrackStatus) {
			// Outside tracking the selection follows the newest slot; while tracking, an index
			// past the end, left over from a longer earlier series, is pulled back to the last
			// slot.
			isTrackNumber = this.tickData.size() - 1;
		} else {
			if (isTrackNumber > (tickData.size() - 1) || isTrackNumber < 0) {
				isTrackNumber = this.tickData.size() - 1;
			}
		}

		mpaint.setColor(getColor(R.color.zr_quote_label));
		// title8 is kept for drawQuoteWin, which runs later in the same pass.
		title8 = String.valueOf(tickData.get(isTrackNumber).getDatetime()); // 选中数据的时间

		int stacktitle = 0;

		if (title8 != null) {
			stacktitle = title8.length();
		}

		mpaint.setTextAlign(Align.CENTER);

		title2 = Utils.dataFormation(
				tickData.get(isTrackNumber).getNowprice(),
				stockdigit);

		if (tickData.get(isTrackNumber).getNowprice() == 0) {
			mpaint.setColor(getColor(R.color.zr_quote_priceen));
		} else if (tickData.get(isTrackNumber).getNowprice() > close) {
			mpaint.setColor(getColor(R.color.zr_quote_priceup));
		} else if (tickData.get(isTrackNumber).getNowprice() < close) {
			mpaint.setColor(getColor(R.color.zr_quote_pricedn));
		} else {
			mpaint.setColor(getColor(R.color.zr_quote_priceen));
		}

		mpaint.setTextAlign(Align.LEFT);
		// 交易数据顶部的均价
		if (!isZs() && market != 5 && market != 6 && market != 7
				&& market != 8 && market != 3) {
			double cjje = tickData.get(isTrackNumber).getAmt();
			int scaleCount = Utils.getCoefficient(stocktype);
			double cjsl = tickData.get(isTrackNumber).getVol() * scaleCount;
			double avePrice = cjsl > 0 ? (cjje / cjsl) : jrkp;

			if (avePrice == 0) {
				mpaint.setColor(getColor(R.color.zr_quote_priceen));
			} else if (avePrice > close) {
				mpaint.setColor(getColor(R.color.zr_quote_priceup));
			} else if (avePrice < close) {
				mpaint.setColor(getColor(R.color.zr_quote_pricedn));
			} else {
				mpaint.setColor(getColor(R.color.zr_quote_priceen));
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

		low = Math.min(low, close);

		paint.setColor(getColor(R.color.zr_quote_line));
		canvas.drawLine(graphicsQuoteWidth, topTitleHeight,
				graphicsQuoteWidth, graphicsQuoteHeight + topTitleHeight, paint);

		upQuoteX = 0;
		upQuoteY = topTitleHeight;
		upQuoteWidth = (int) graphicsQuoteWidth;
		upQuoteHeight = price_row_num * price_row_height;
		for (int i = 0; i < price_row_num; i++) {
			if (i == 0) {
				canvas.drawLine(upQuoteX, upQuoteY + price_row_height * i,
						upQuoteX + upQuoteWidth, upQuoteY + price_row_height
								* i, paint);
			} else {
				Graphics.drawDashline(canvas, upQuoteX, upQuoteY
						+ price_row_height * i, upQuoteX + upQuoteWidth,
						upQuoteY + price_row_height * i, paint);
			}
		}

		// 画上框里面的竖线
		for (int i = 0; i < DIVIDE_COUNT; i++) {
			if (i == 0) {
				// With width 720 and SPACE 3 the four lines fall at x = 0, 180, 360 and 540; only
				// the first is solid.
				canvas.drawLine(upQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						upQuoteY, upQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						upQuoteY + upQuoteHeight, paint);
			} else {
				Graphics.drawDashline(canvas, upQuoteX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, upQuoteY,
						upQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						upQuoteY + upQuoteHeight, paint);
			}
		}

		scale = Arith.div((close * max_zf), price_row_num, stockdigit + 1);

		// 下框里面的坐标
		downQuoteX = 0;
		downQuoteY = topTitleHeight + upQuoteHeight;
		downQuoteWidth = (int) graphicsQuoteWidth;
		downQuoteHeight = upQuoteHeight;

		/** 下框里面的横线 */
		paint.setColor(getColor(R.color.zr_quote_line));
		for (int i = 0; i < price_row_num; i++) {
			if (i == 0) {
				canvas.drawLine(downQuoteX, downQuoteY + price_row_height * i,
						downQuoteX + downQuoteWidth, downQuoteY
								+ price_row_height * i, paint);
			} else {
				Graphics.drawDashline(canvas, downQuoteX, downQuoteY
						+ price_row_height * i, downQuoteX + downQuoteWidth,
						downQuoteY + price_row_height * i, paint);
			}
		}

		// 画下框里面的竖线
		for (int i = 0; i < DIVIDE_COUNT; i++) {
			if (i == 0) {
				canvas.drawLine(
						downQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						downQuoteY, downQuoteX + MINUTES / DIVIDE_COUNT * SPACE
								* i, downQuoteY + downQuoteHeight + 1, paint);
			} else {
				Graphics.drawDashline(canvas, downQuoteX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, downQuoteY,
						downQuoteX + MINUTES / DIVIDE_COUNT * SPACE * i,
						downQuoteY + downQuoteHeight, paint);
			}
		}

		paint.setStrokeWidth(2);

		if (actualDataLen > 0) {

			// Pixels per price unit: the upper frame covers close * max_zf above close, so for
			// close 10, max_zf 0.1 and a 180 px frame, scale is 180 and a price of 10.5 sits 90 px
			// above the frame boundary.
			scale = upQuoteHeight / (close * max_zf);
			Path path = new Path();

			paint.setColor(getColor(R.color.zr_color_fzline));
			double x1 = upQuoteX;
			// A first price of 0 is read as no trade yet, so the line starts at the previous
			// close.
			double nownewp = tickData.get(0).getNowprice();
			if (nownewp == 0) {
				nownewp = close;
			}
			double y1;
			double temp;
			// The boundary between the upper and lower frames, topTitleHeight + upQuoteHeight, is
			// the y of close; higher prices move up and lower prices move down by the same scale.
			if (nownewp >= close) {
				temp = (nownewp - close) * scale;
				y1 = (topTitleHeight + upQuoteHeight) - temp;
			} else {
				temp = (close - nownewp) * scale;
				y1 = (topTitleHeight + upQuoteHeight) + temp;
			}
			double lastnewp = nownewp;
			// The fill path starts at the bottom of the lower frame so that, once closed, it
			// covers the area from the price line down to that edge.
			path.moveTo((float) x1, topTitleHeight + upQuoteHeight + downQuoteHeight);

			double x2, y2;

			// Slot i is drawn at x = i * SPACE; a zero price repeats the previous one so that gaps
			// do not fall to the bottom.
			for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
				x2 = upQuoteX + SPACE * i;

				nownewp = tickData.get(i).getNowprice();
				if (nownewp == 0) {
					nownewp = lastnewp;
				}
				if (nownewp >= close) {
					temp = (nownewp - close) * scale;
					y2 = (topTitleHeight + upQuoteHeight) - temp;
				} else {
					temp = (close - nownewp) * scale;
					y2 = (topTitleHeight + upQuoteHeight) + temp;
				}
				lastnewp = nownewp;
				canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);

				// 绘制渐变色
				mLinearGradient = new LinearGradient((float) x1, 0, (float) x2,
						topTitleHeight + upQuoteHeight + downQuoteHeight,
						Color.parseColor("#ECF5FB"), Color
								.parseColor("#ECF5FB"),
						Shader.TileMode.CLAMP);
				// A new shader is made on each step, but only the one from the last step is in
				// effect when the path is filled after the loop.
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);
				spaint.setStyle(Paint.Style.FILL);
				// The first point joins the path only here, after the move to the bottom-left
				// corner, so the path rises to it before following the line.
				if (i == 1) {
					path.lineTo((float) x1, (float) y1);
				}
				path.lineTo((float) x2, (float) y2);
				x1 = x2;
				y1 = y2;
			}
			// Dropping to the bottom under the last x and closing back to the start encloses the
			// area under the line; with a single slot the loop does not run and the path has no
			// area.
			path.lineTo((float) x1, topTitleHeight + upQuoteHeight + downQuoteHeight);
			path.close();
			canvas.drawPath(path, spaint);

			if (isZs()) {
				// For the two fixed code and market pairs the second line follows each slot's
				// leading-index value; other index types get a volume-weighted running average
				// instead.
				if ((market == 1 && "000001"
						.equals(stockcode))
						|| (market == 0 && "399001"
								.equals(stockcode))) {

					paint.setColor(getColor(R.color.zr_color_fzavepriceline));
					x1 = upQuoteX;

					// Each value is clamped between the day's low and high, which calc_zf sized
					// the frames to hold.
					double avePrice = tickData.get(0).getLeadIndex();
					// 均价指数
					if ((avePrice > high)) {
						avePrice = high;
					}
					if (avePrice < low) {
						avePrice = low;
					}
					if (avePrice >= close) {
						temp = (avePrice - close) * scale;
						y1 = (topTitleHeight + upQuoteHeight) - temp;
					} else {
						temp = (close - avePrice) * scale;
						y1 = (topTitleHeight + upQuoteHeight) + temp;
					}
					// This loop runs over the whole list rather than actualDataLen; after
					// repairData both have the same length.
					int len = tickData.size();
					for (int i = 1; i < len; i++) {
						x2 = upQuoteX + SPACE * i;
						avePrice = tickData.get(i).getLeadIndex();
						if ((avePrice > high)) {
							avePrice = high;
						}
						if (avePrice < low) {
							avePrice = low;
						}
						if (avePrice >= close) {
							temp = (avePrice - close) * scale;
							y2 = (topTitleHeight + upQuoteHeight) - temp;
						} else {
							temp = (close - avePrice) * scale;
							y2 = (topTitleHeight + upQuoteHeight) + temp;
						}
						canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
						x1 = x2;
						y1 = y2;
					}
				} else {
					paint.setColor(getColor(R.color.zr_color_fzavepriceline));
					x1 = upQuoteX;
					double avePrice = tickData.get(0).getNowprice();
					// 均价指数
					if ((avePrice > high)) {
						avePrice = high;
					}
					if (avePrice < low) {
						avePrice = low;
					}
					if (avePrice >= close) {
						temp = (avePrice - close) * scale;
						y1 = (topTitleHeight + upQuoteHeight) - temp;
					} else {
						temp = (close - avePrice) * scale;
						y1 = (topTitleHeight + upQuoteHeight) + temp;
					}
					nownewp = lastnewp = avePrice;
					// mathpjj accumulates price times the volume added in each slot, treating
					// getVol as a running total: slot 0 adds its whole volume at its price, later
					// slots only the increase over the previous slot.
					double xl = tickData.get(0).getVol();
					// 当日累计价格【当前价格 * 当前成交量】
					double mathpjj = xl
							* tickData.get(0).getNowprice();
					for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
						x2 = upQuoteX + SPACE * i;
						double d = tickData.get(i).getNowprice();
						xl = tickData.get(i).getVol();
						// Example: a total of 100 at price 10, then a total of 300 at 11, gives
						// 1000 + 200 * 11 = 3200 and an average of 3200 / 300 ≈ 10.67.
						mathpjj += (xl - tickData.get(i-1).getVol()) * d;
						// With nothing accumulated yet the average repeats the last value, or the
						// previous close when that is still 0.
						if (mathpjj == 0) {
							if (lastnewp == 0) {
								nownewp = close;
							} else {
								nownewp = lastnewp;
							}
						} else {
							nownewp = mathpjj / tickData.get(i).getVol();
						}
						lastnewp = nownewp;
						// 均价指数
						if ((nownewp > high)) {
							nownewp = high;
						}
						if (nownewp < low) {
							nownewp = low;
						}
						if (nownewp >= close) {
							temp = (nownewp - close) * scale;
							y2 = (topTitleHeight + upQuoteHeight) - temp;
						} else {
							temp = (close - nownewp) * scale;
							y2 = (topTitleHeight + upQuoteHeight) + temp;
						}
						// 均价指数
						canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
						x1 = x2;
						y1 = y2;
					}
				}
			} else {// 普通个股
				paint.setColor(getColor(R.color.zr_color_fzavepriceline));
				x1 = upQuoteX;
				// For stocks the average is amount divided by volume times the type's coefficient
				// from Utils.getCoefficient; with zero volume it falls back to the previous close.
				double cjje = tickData.get(0).getAmt(); // 成交金额
				int scaleCount = Utils.getCoefficient(stocktype);
				double cjsl = tickData.get(0).getVol()
						* scaleCount; // 成交数量
				double avePrice = cjje / cjsl;
				if (cjsl == 0) {
					avePrice = close;
				}

				if ((avePrice > high)) {
					avePrice = high;
				}

				if (avePrice < low) {
					avePrice = low;
				}

				if (avePrice >= close) {
					temp = (avePrice - close) * scale;
					y1 = (topTitleHeight + upQuoteHeight) - temp;
				} else {
					temp = (close - avePrice) * scale;
					y1 = (topTitleHeight + upQuoteHeight) + temp;
				}

				nownewp = lastnewp = avePrice;
				// Each slot's average is its own amount-to-volume ratio; a zero volume repeats the
				// last unclamped average, or the previous close if that is 0, before clamping to
				// the day's range.
				for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
					x2 = upQuoteX + SPACE * i;

					cjje = tickData.get(i).getAmt();
					cjsl = tickData.get(i).getVol() * scaleCount;
					if (cjsl == 0) {
						if (lastnewp == 0) {
							nownewp = close;
						} else {
							nownewp = lastnewp;
						}
					} else {
						nownewp = cjje / cjsl;
					}

					lastnewp = nownewp;
					// 均价线
					if ((nownewp > high)) {
						nownewp = high;
					}
					if (nownewp < low) {
						nownewp = low;
					}
					if (nownewp >= close) {
						temp = (nownewp - close) * scale;
						y2 = (topTitleHeight + upQuoteHeight) - temp;
					} else {
						temp = (close - nownewp) * scale;
						y2 = (topTitleHeight + upQuoteHeight) + temp;
					}

					canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
					x1 = x2;
					y1 = y2;
				}

			}

		}

		double tempscale = Arith.div((close * max_zf),price_row_num, stockdigit + 1);
		mpaint.setTextAlign(Align.LEFT);
		// Both limit labels sit inside the price area: the upper at upQuoteY + axisLabelHeight / 2
		// + titleBottomMargin, since upQuoteHeight equals two rows, and the lower about half a
		// text line above the bottom of the lower frame.
		mpaint.setColor(getColor(R.color.zr_quote_label));
		// 左边价格：涨停价与跌停价
		canvas.drawText(
				Utils.dataFormation(hightop, stockdigit),
				upQuoteX + leftMargin, upQuoteY + upQuoteHeight - price_row_height * 2
						+ axisLabelHeight / 2 + titleBottomMargin, mpaint);
		canvas.drawText(
				Utils.dataFormation(lowbottom, stockdigit),
				upQuoteX + leftMargin, upQuoteY + upQuoteHeight + price_row_height * 2
						- axisLabelHeight / 2 + titleBottomMargin, mpaint);
		// 右边百分比
		mpaint.setTextAlign(Align.RIGHT);

		// The right-hand percentage is based on the limit-up price rounded to the display digits.
		// For example, hightop 11.00 and close 10 give 10.00%, and the same value is mirrored
		// with "-" for the lower label.
		float highttop2 = Float.parseFloat(Utils.dataFormation(hightop, stockdigit));
		String zf = Utils.dataFormation((highttop2 - close) / close, 6);
		canvas.drawText("+" + zf, upQuoteWidth - 2, upQuoteY + upQuoteHeight
				- price_row_height * 2 + axisLabelHeight / 2 + titleBottomMargin, mpaint);

		// 跌幅
		canvas.drawText("-" + zf, upQuoteWidth - 2, upQuoteY + upQuoteHeight
				+ price_row_height * 2 - axisLabelHeight / 2 + titleBottomMargin,
				mpaint);

		// 中间
		canvas.drawText("0.00%", upQuoteWidth - 2, upQuoteY + upQuoteHeight
				+ axisLabelHeight / 2 + titleBottomMargin, mpaint);

		// 右边百分比结束

		mpaint.setTextAlign(Align.LEFT);
		mpaint.setColor(getColor(R.color.zr_quote_priceup));
		for (int i = 1; i <= price_row_num; i++) {
			AxisLabelPrice = close + tempscale * i;
		}
		mpaint.setColor(getColor(R.color.zr_quote_pricedn));
		for (int i = 1; i < price_row_num; i++) {
			AxisLabelPrice = close - tempscale * i;
		}
		// 成交量框坐标
		volumeX = 0;
		volumeY = topTitleHeight + upQuoteHeight + downQuoteHeight;
		volumeWidth = (int) graphicsQuoteWidth;
		volumeHeight = graphicsQuoteHeight - upQuoteHeight - downQuoteHeight;

		volume_row_height = volumeHeight / volume_row_num;

		paint.setStrokeWidth(1);
		paint.setColor(getColor(R.color.zr_quote_line));
		// 画成交量框里面的横线
		for (int i = 0; i <= volume_row_num; i++) {
			if (i == 0) {
				canvas.drawLine(volumeX, volumeY + volume_row_height * i,
						volumeX + volumeWidth, volumeY + volume_row_height * i,
						paint);
			} else if (i == volume_row_num) {
				// 这里什么都不做的
			} else {
				Graphics.drawDashline(canvas, volumeX, volumeY
						+ volume_row_height * i, volumeX + volumeWidth,
						volumeY + volume_row_height * i, paint);
			}
		}

		// 画成交量框里面的竖线
		for (int i = 0; i < DIVIDE_COUNT; i++) {
			if (i == 0) {
				canvas.drawLine(volumeX + MINUTES / DIVIDE_COUNT * SPACE * i,
						volumeY, volumeX + MINUTES / DIVIDE_COUNT * SPACE * i,
						volumeY + volumeHeight, paint);
			} else {
				Graphics.drawDashline(canvas, volumeX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, volumeY, volumeX
						+ MINUTES / DIVIDE_COUNT * SPACE * i, volumeY
						+ volumeHeight, paint);
			}
		}


		// Index types scale the volume frame by amount, other types by volume.
		if (isZs()) {
			highVolume = this.highamount;
		} else {
			highVolume = this.highvolume;
		}

		// Without a peak the scale falls back to 2 * 4 * 100 = 800, and the next check keeps it at
		// least 3 so each of the two rows spans a value above 1.
		if (highVolume == 0) {
			if (isZs()) {
				highVolume = volume_row_num * 4 * 100;// 如果没有数据
			} else {
				highVolume = volume_row_num * 4 * 100;// 如果没有数据
			}
		}

		if (highVolume < volume_row_num + 1) {
			highVolume = volume_row_num + 1;// 如果没有数据
		}
		// 每格的成交量
		scale = highVolume / volume_row_num;
		// Label baselines start half a text line below the top of the volume frame, plus
		// titleBottomMargin, and step down one row at a time; only the top and middle rows get a
		// label.
		int volumeLabelY = volumeY + Font.getFontHeight(dTextSize) / 2;
		mpaint.setColor(getColor(R.color.zr_quote_text_value));
		for (int i = 0; i <= volume_row_num; i++) {
			if (i != volume_row_num) {
				// For highVolume 50000 the two labels read 50000 and 25000; index amounts are
				// shown in units of 10000, so 500000000 reads 50000.
				AxisLabelVolume = highVolume - scale * i;
				if (isZs()) {
					AxisLabelVolume = Math.round(AxisLabelVolume / 10000);
				} else {
					AxisLabelVolume = Math.round(AxisLabelVolume);
				}

				// 成交量刻度
				canvas.drawText(String.valueOf((int) AxisLabelVolume),
						upQuoteX + leftMargin + 1, volume_row_height * i
								+ volumeLabelY + titleBottomMargin, mpaint);
			}

		}

		paint.setStrokeWidth(2);

		if (actualDataLen > 0) {
			float x = volumeX;
			float y = volumeY;

			// Pixels per volume unit, so a value equal to highVolume fills the whole frame height.
			scale = volumeHeight / highVolume;
			paint.setColor(getColor(R.color.zr_color_volumeline));
			Path path2 = new Path();
			double prevVol = 0.0;
			double temp1;
			path2.moveTo(x, volumeY + volumeHeight);
			for (int i = 0; i < actualDataLen && i < tickData.size(); i++) {
				if (isZs()) {
					// Stored values are differenced against the previous slot, so each point shows
					// that minute's volume or amount; slot 0 is measured from 0, and a slot copied
					// forward by repairData shows 0.
					temp1 = (tickData.get(i).getAmt() - prevVol) * scale;
				} else {
					temp1 = (tickData.get(i).getVol() - prevVol) * scale;
				}
				
				prevVol = isZs() ? tickData.get(i).getAmt() : tickData.get(i).getVol();
				float endx = volumeX + SPACE * i;
				float endy = (float)(volumeY + volumeHeight - temp1);
				canvas.drawLine((int) x, (int) y, (int) endx, (int) endy, paint);

				// 绘制渐变色
				mLinearGradient = new LinearGradient(x, volumeY, endx,
						volumeY + volumeHeight, Color.argb(150, 71, 180, 224),
						Color.argb(50, 71, 180, 224), Shader.TileMode.CLAMP);
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);
				spaint.setStyle(Paint.Style.FILL);
				// As with the price fill, the first data point enters the path only on the second
				// step, after the move to the bottom-left corner.
				if (i == 1) {
					path2.lineTo(x, y);
				}
				path2.lineTo(endx, endy);
				x = endx;
				y = endy;
			}
			path2.lineTo(x, volumeY + volumeHeight);
			path2.close();
			canvas.drawPath(path2, spaint);
		}

		paint.setStrokeWidth(1);
		// drawTimeX draws with mpaint, which still holds the text size set at the start of this
		// pass.
		drawTimeX(canvas); // 绘制时间坐标

		// 连接线
		paint.setColor(getColor(R.color.zr_quote_line));

		// 分时的折线框线
		canvas.drawLine(0, graphicsQuoteHeight + topTitleHeight,
				graphicsQuoteWidth, graphicsQuoteHeight + topTitleHeight, paint);
		canvas.drawLine(graphicsQuoteWidth - 1, topTitleHeight,
				graphicsQuoteWidth - 1, graphicsQuoteHeight + topTitleHeight,
				paint);

		// The vertical track line spans the title band to the time axis at trackLineV, which the
		// touch handlers snap to a slot's x.
		if (isTrackStatus) {
			canvas.save();
			paint.setColor(getColor(R.color.zr_quote_yex_line));
			canvas.drawLine(trackLineV, topTitleHeight, trackLineV,
					graphicsQuoteHeight + topTitleHeight, paint);
			canvas.restore();
			// Errors while drawing the tip are printed and do not stop the rest of the frame from
			// showing.
			try {
				drawQuoteWin(canvas, isTrackNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绘制实时窗口
	 * 
	 * @param idx
	 *            数据索引
	 */
	public void drawQuoteWin(Canvas canvas, int idx) {
		try {
			// The tip reads the selected slot through isTrackNumber and shows its time, its price
			// and its change against preClose.
			double zhangdie = tickData.get(isTrackNumber).getNowprice()
					- preClose;
			int width1 = (int) mpaint.measureText("收盘: "
					+ Utils.dataFormation(tickData.get(isTrackNumber)
							.getNowprice(), stockdigit));
			int width2 = (int) mpaint.measureText("+"
					+ Utils.dataFormation((zhangdie / preClose) * 100, 1) + "%");
			// Box width is the two measured texts plus 75 px for margins and gaps; the height is
			// fixed at 110.
			int totalwidth = width1 + width2 + 10 + 30 + 35;

			int bgW = totalwidth;
			int bgH = 110;
			// The box is centred on the track line and then kept on screen: with width 720, a 200
			// px box and trackLineV 700, start would be 600 and is moved to 720 - 200 = 520.
			int start = volumeX + trackLineV - (bgW / 2);

			if (start < 0) {
				start = 0;
			} else if ((start + bgW) > width) {
				start = width - bgW;
			} else {
				start = volumeX + trackLineV - (bgW / 2);
			}

			paint.setAntiAlias(true);// 去掉锯齿
			paint.setStrokeWidth(3);
			paint.setStyle(Style.FILL);
			RectF r2 = new RectF();// RectF对象
			r2.left = start; // 左边
			r2.top = 0;// 上边
			r2.right = start + bgW;// 右边
			r2.bottom = bgH;// 下边

			// The gradient colour set follows the sign of the change: the red resources above the
			// previous close, green below, blue when equal.
			if (zhangdie > 0) {
				Shader shader = new LinearGradient(start, 0, start, bgH,
						new int[] {
								getResources().getColor(R.color.ktip_start_red),
								getResources().getColor(R.color.ktip_middle_red),
								getResources().getColor(R.color.ktip_end_red) },
						new float[] { 0, 0.5f, 1f }, TileMode.MIRROR);
				paint.setShader(shader);
				canvas.drawRoundRect(r2, 10, 10, paint);
			} else if (zhangdie < 0) {
				Shader shader = new LinearGradient(start, 0, start, bgH,
						new int[] {
								getResources().getColor(
										R.color.ktip_start_green),
								getResources().getColor(
										R.color.ktip_middle_green),
								getResources().getColor(R.color.ktip_end_green) },
						new float[] { 0, 0.5f, 1f }, TileMode.MIRROR);
				paint.setShader(shader);
				canvas.drawRoundRect(r2, 10, 10, paint);
			} else {
				Shader shader = new LinearGradient(start, 0, start, bgH,
						new int[] {
								getResources().getColor(R.color.ktip_start_blue),
								getResources().getColor(R.color.ktip_middle_blue),
								getResources().getColor(R.color.ktip_end_blue) },
						new float[] { 0, 0.5f, 1f }, TileMode.MIRROR);
				paint.setShader(shader);
				canvas.drawRoundRect(r2, 10, 10, paint);
			}

			mpaint.setColor(getColor(R.color.zr_quote_white));
			mpaint.setTextAlign(Align.LEFT);

			// The time line is drawn 1.2 times larger, and the size is set back before the price
			// line.
			mpaint.setTextSize(mTextSize * 1.2f);
			// Characters 8 to 11 of the datetime are hour and minute, so a stamp ending in 1035
			// shows 10:35; a shorter string throws and is caught below.
			canvas.drawText(title8.substring(8, 10) + ":"
					+ title8.substring(10, 12), start + 10, 50, mpaint);
			mpaint.setTextSize(mTextSize);
			canvas.drawText("最新: "
					+ Utils.dataFormation(tickData.get(isTrackNumber).getNowprice(), stockdigit),
					start + 10, 88, mpaint);
			// 涨跌幅
			float leftw = mpaint.measureText("最新: "
					+ Utils.dataFormation(tickData.get(isTrackNumber).getNowprice(), stockdigit));
			// Only positive changes get a leading plus; zero and negative values are printed
			// without an added sign.
			if ((zhangdie / preClose) > 0) {
				canvas.drawText("+"
						+ Utils.dataFormation((zhangdie / preClose) * 100, 1)
						+ "%", start + 35 + leftw, 88, mpaint);
			} else {
				canvas.drawText(Utils.dataFormation((zhangdie / preClose) * 100, 1) + "%", start + 35 + leftw, 88, mpaint);
			}

		} catch (Exception e) {
			// Any failure, such as an out-of-range substring, is printed and leaves a partly drawn
			// tip.
			e.printStackTrace();
		}

	}

	/**
	 * 画X坐标时间(指数、个股、ETF)
	 * 
	 * @param canvas
	 */
	private void drawTimeX(Canvas canvas) {
		mpaint.setColor(getColor(R.color.zr_quote_label));
		mpaint.setTextAlign(Align.LEFT);

		// Time labels are fixed strings: the session start at the left edge, the midday break
		// centred and the close right-aligned to the view width, all on a baseline 3 px above the
		// bottom of the label band.
		stime = "09:30";
		etime = "15:00";
		canvas.drawText(stime, 0, graphicsQuoteHeight + topTitleHeight
				+ axisLabelHeight - 3, mpaint);

		mpaint.setTextAlign(Align.CENTER);
		canvas.drawText("11:30/13:00", graphicsQuoteWidth / 2,
				graphicsQuoteHeight + topTitleHeight + axisLabelHeight - 3,
				mpaint);

		mpaint.setTextAlign(Align.RIGHT);
		canvas.drawText(etime, width, graphicsQuoteHeight + topTitleHeight
				+ axisLabelHeight - 3, mpaint);

	}
	
	/**
	 * 补齐数据
	 * @param realData 实时行情
	 */
	private void repairData(RealTime realData) {
		// Rebuilds tickData as one entry per trading minute up to the quote time: a tick whose
		// datetime matches a slot is reused, a missing first slot gets a flat point at preClose,
		// the slot matching the quote time takes the live quote, and other gaps copy the previous
		// slot.
		if (tickData == null) {
			tickData = new ArrayList<StockIndicator>();
		}
		List<StockIndicator> tempData = new ArrayList<StockIndicator>();
		tempData.clear();
		
		// Example: a quote with open 10 and no limits gives hightop 11 and lowbottom 9.
		hightop = realData.hightop == 0f ? (float) (realData.open + (realData.open * 0.1)) : realData.hightop;
		lowbottom = realData.lowbottom == 0f ? (float) (realData.open - (realData.open * 0.1)) : realData.lowbottom;
		// close here is the previous close set by initStockInfo, and the chart is centred on it.
		close = preClose; //收盘价
		jrkp = realData.open; //开盘价
		// The current date and time serve as defaults; they are replaced by the quote time when
		// one is available.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);  //获取年
		int month = cal.get(Calendar.MONTH);   //获取月份，0表示1月份  
		int day = cal.get(Calendar.DATE);    //获取当前天数  
		int hour = cal.get(Calendar.HOUR_OF_DAY);    //获取当前小时  
		int minute = cal.get(Calendar.MINUTE);    //获取当前分钟
		Calendar cal0 = GregorianCalendar.getInstance();
		// 报价时间   
		String quotetime = DateTool.getNextPointMinute(realData.quoetime);
		if(!TextUtils.isEmpty(quotetime)){
			int _size = tickData.size();
			// A quote time earlier than the last stored tick is moved up to that tick so the
			// series does not end before the stored data.
			if(_size > 0 && Long.parseLong(quotetime) < tickData.get(_size - 1).getDatetime()){
				quotetime = String.valueOf(tickData.get(_size - 1).getDatetime());
			}
			// The time string is read as year, month, day, hour and minute in digits 0 to 11;
			// Calendar months start at 0, hence the minus one.
			year = Integer.parseInt(quotetime.substring(0,4));
			month = Integer.parseInt(quotetime.substring(4, 6)) - 1;
			day = Integer.parseInt(quotetime.substring(6, 8));
			hour = Integer.parseInt(quotetime.substring(8,10));
			minute = Integer.parseInt(quotetime.substring(10, 12));
			cal0 = new GregorianCalendar(year, month, day, hour, minute);
		}
		Calendar cal1 = new GregorianCalendar(year, month, day, 9, 30);   
		Calendar cal2 = new GregorianCalendar(year, month, day, 11, 30);   
		// Afternoon slots start at 13:01, so 11:30 to 13:00 adds no slots and the 120 afternoon
		// minutes end at 15:00.
		Calendar cal3 = new GregorianCalendar(year, month, day, 13, 01);   
		Calendar cal4 = new GregorianCalendar(year, month, day, 15, 0);
		long hopelen = 0;

		// hopelen is the slot count up to the quote time: before 9:30 it is 1, at 10:00 it is 30 +
		// 1 = 31, during the break 121, at 14:00 it is 121 + 59 + 1 = 181, and from 15:00 on 241.
		if(cal0.getTimeInMillis() < cal1.getTimeInMillis()){
			hopelen = 1;
		}
		if(cal0.getTimeInMillis() >= cal1.getTimeInMillis() && cal0.getTimeInMillis() < cal2.getTimeInMillis()){
			hopelen = (cal0.getTimeInMillis() - cal1.getTimeInMillis())/1000/60 + 1;
		}
		if(cal0.getTimeInMillis() >= cal2.getTimeInMillis() && cal0.getTimeInMillis() < cal3.getTimeInMillis()){
			hopelen = 121;
		}
		if(cal0.getTimeInMillis() >= cal3.getTimeInMillis() && cal0.getTimeInMillis() < cal4.getTimeInMillis()){
			hopelen = 121 + (cal0.getTimeInMillis() - cal3.getTimeInMillis())/1000/60 + 1;
		}
		if(cal0.getTimeInMillis() >= cal4.getTimeInMillis()){
			hopelen = 241;
		}
		// Without a quote time no slots are built and tickData is left as it was.
		if(TextUtils.isEmpty(quotetime)){
			hopelen = 0;
		}
		int i = 0;
		Calendar caltemp = GregorianCalendar.getInstance();
		String time = "0"; 
		
		while(i<hopelen){
			// Slots 0 to 120 map to 9:30 through 11:30, and slots 121 to 240 to 13:01 through
			// 15:00, one minute apart.
			if(i<121){   //上午交易时间段
				caltemp.setTimeInMillis(cal1.getTimeInMillis() + (60000 * i));
				time = Utils.format(caltemp);
			}
			if(i>=121 && i<=241){//下午交易时间段 + 收盘数据
				caltemp.setTimeInMillis(cal3.getTimeInMillis() + (60000 * (i-121)));
				time = Utils.format(caltemp);
			}
			
			Boolean flag = false;
			// Linear search for a tick at exactly this minute, so a rebuild costs slots times
			// ticks comparisons.
			for(int j=0;j< tickData.size();j++){
				if(tickData.get(j).getDatetime() == Long.parseLong(time)){
					// Each pass appends exactly one entry, so index i is the list's end and
					// tempData.get(i - 1) below is the previous slot.
					tempData.add(i, tickData.get(j));
					flag = true;
					break;
				}
			}
			
			if(!flag){ //添加缺省数据
				// A missing first slot starts flat at the previous close with zero volume and
				// amount.
				if(i == 0){
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(preClose);
					si.setNowprice(preClose);
					si.setVol(0);
					si.setAmt(0);
					si.setLeadIndex(0f);
					tempData.add(i, si);
				}else{
					// The slot whose first 12 digits equal the quote time takes the live price,
					// volume and amount.
					if(Long.parseLong(time.substring(0, 12)) == realData.quoetime){
						StockIndicator si = new StockIndicator();
						si.setDatetime(Long.parseLong(time));
						si.setClose(preClose);
						si.setNowprice(realData.lasted);
						si.setVol(realData.vol);
						si.setAmt(realData.amt);
						si.setLeadIndex(realData.leadingindex * realData.open);
						tempData.add(i, si);
					}else{
						// Other gaps copy the previous slot, volume and amount included, so the
						// differenced volume for that minute draws as 0.
						StockIndicator si = new StockIndicator();
						si.setDatetime(Long.parseLong(time));
						si.setClose(tempData.get(i-1).getClose());
						si.setNowprice(tempData.get(i-1).getNowprice());
						si.setVol(tempData.get(i-1).getVol());
						si.setAmt(tempData.get(i-1).getAmt());
						si.setLeadIndex(tempData.get(i-1).getLeadIndex());
						tempData.add(i, si);
					}
				}
			}else{ //补当前最后一根的最新价格
				// On the last slot a stored tick is replaced by the live quote so the newest
				// minute shows the latest price.
				if(i == hopelen-1 && Long.parseLong(String.valueOf(tempData.get(i).getDatetime()).substring(0, 12)) == Long.parseLong(time.substring(0, 12))){
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(realData.close);
					si.setNowprice(realData.lasted);
					si.setVol(realData.vol);
					si.setAmt(realData.amt);
					si.setLeadIndex(realData.leadingindex * realData.open);
					tempData.set(i, si);
				}
			}
			i++;
		}
		// An empty rebuild keeps the earlier list.
		if(tempData != null && tempData.size() > 0){
			tickData = tempData;
		}

		// When not tracking, the selection moves to the newest slot.
		actualDataLen = tickData.size();
		if(!isTrackStatus){
			isTrackNumber = actualDataLen - 1;
		}

		this.highvolume = TickUtil.gethighVolume(tickData);
		this.highamount = TickUtil.gethighAmount(tickData);
		// High and low include the previous close, so the close line lies within them; a quote low
		// of 0 is left out of the minimum.
		this.high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()),realData.high, close);
		if(realData.low == 0){
			this.low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()),	close);
		}else{
			this.low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()),	realData.low, close);
		}
		// 如果是大盘指数，高低点同时考虑指数线的高低点
		if ( ("399001.0".equals(stockcode + "." + market)
				|| "000001.1".equals(stockcode + "." + market))) {
			// For the two main index pairs the leading-index extremes widen high and low too,
			// matching the extra line drawChart draws for them.
			int len = tickData.size();
			this.high = Math.max(high, TickUtil.getIndexhighPrice(tickData, len));
			low = Math.min(low, TickUtil.getIndexlowPrice(tickData, len));
		 }
	}

	/**
	 * 计算 最大涨/最大跌 幅度
	 */
	private void calc_zf() {
		// 如果昨收为0，则默认昨收为1
		if (close <= 0) {
			close = 1;
		}

		// Sizes the price frames: max_zd is the price distance from close to each frame edge and
		// max_zf the same as a fraction of close, which drawChart turns into pixels. scales comes
		// from Utils.getDigitNumber for the stock type.
		double scales = Utils.getDigitNumber(stocktype);

		// The minimum span is two steps of scales, or 0.01% of close per row when scales is
		// smaller than that; for close 10 and scales 0.01 it is 0.02, a max_zf of 0.002 when there
		// is no usable high and low.
		if (scales / close < 0.0001) {
			max_zd = close * 0.0001 * price_row_num;
		} else {
			max_zd = scales * price_row_num;
		}

		if (high == 0 || low == 0 || close == 0 || high == low) {
			max_zf = max_zd / close;
		} else {
			// The span covers the larger move from close, or the minimum: close 10, high 10.4 and
			// low 9.8 give 0.4 and max_zf 0.04, which the 5% padding below turns into 0.042 and
			// 0.42.
			max_zd = Arith.max((high - close), (close - low),
					max_zd);
			max_zf = Arith
					.max((high - close), (close - low), max_zd) / close;

			double zt = 0;

			// zt is 110% of close rounded to two decimals when scales is 0.01 and to three
			// otherwise.
			if (scales == 0.01) {
				zt = Arith.div(Math.round((close * 1.1) * 100), 100, 2);
			} else {
				zt = Arith.div(Math.round((close * 1.1) * 1000), 1000, 3);
			}

			// Near the 10% mark the padding is replaced by zt: close 10 and high 10.98 give max_zf
			// 0.098, padded 0.1029, so the range is set to (11.00 - 10) / 10 = 0.1; spans of 10%
			// or more are left unpadded.
			if (max_zf < 0.1 && (max_zf * 1.05) < 0.1) {
				max_zf = max_zf * 1.05;
				max_zd = max_zd * 1.05;
			} else if (max_zf < 0.1 && (max_zf * 1.05) > 0.1) {
				max_zf = (zt - close) / close;
				max_zd = zt - close;
			}
		}
	}

	/**
	 * Records where the finger went down; touchesMoved measures drift from this point.
	 */
	public void touchesBegan(MotionEvent event) {
		isTouched = true;
		isTouchMoved = false;
		startPositionX = event.getX();
		startPositionY = event.getY();
	}

	/** 处理touch 事件 **/
	public void touchesEnded(MotionEvent event) {

		// Only a release inside the chart, between the title band and the time labels, is handled;
		// a tap toggles tracking, while a drag leaves it as it is.
		int x = (int) event.getX();
		int y = (int) event.getY();

		if( x>=0 && x<= width && y >= topTitleHeight && y <= (height - axisLabelHeight)){
			// 手指停止触摸，处于未触摸状态!
			isTouched = false;
			if (!isTouchMoved) { // 手指没有移动过！
				isTouchMoved = false;
				// 处理快照线
				isTrackStatus = !isTrackStatus;
				if (isTrackStatus) {
					if (x > 0 && x < width) {
						trackLineV = x;
					}

					if (y > axisLabelHeight && y < height - axisLabelHeight) {
						trackLineH = y;
					}

					// x maps to a slot by dividing by SPACE and snaps back to that slot's x: with
					// SPACE 3, x = 100 gives slot 33 and a line at 99; taps past the data clamp to
					// the last slot.
					int idx = (int) (x / SPACE);
					if (idx < actualDataLen && idx >= 0) {
						isTrackNumber = idx;
						trackLineV = (int) (idx * SPACE);
					} else {
						if (idx < 0) {
							isTrackNumber = 0;
							trackLineV = 0;
						}
						if (idx >= actualDataLen) {
							isTrackNumber = actualDataLen - 1;
							trackLineV = (int) ((actualDataLen - 1) * SPACE);
						}
					}
				}
			}
			// The bitmap is redrawn first so the following invalidate shows the new track state.
			if (bitmap != null && !bitmap.isRecycled()) {
				rePaint();
			}
			invalidate(); // 重新绘制
		}
	}

	/**
	 * touchesMoved 手指移动
	 * 
	 * @param event
	 */
	public void touchesMoved(MotionEvent event) {
		// Drift is measured from the touch-down point each time, so moving back within 8 px of it
		// counts as a tap again.
		currentPositionX = event.getX();
		currentPositionY = event.getY();

		// 计算移动的长度
		float deltaX = startPositionX - currentPositionX;
		float deltaY = startPositionY - currentPositionY;

		// 如果滑动极小，判定为点击！
		if (Math.abs(deltaX) < 8 && Math.abs(deltaY) < 8) {
			isTouchMoved = false;
		} else {
			isTouchMoved = true;
		}

		if (isTrackStatus) {
			int x,y;
			x = (int) event.getX();
			y = (int) event.getY();

			int idx = 0;
			float sep = SPACE;
			// While tracking, the drag moves the selection with the same x-to-slot mapping and
			// clamping as a tap.
			idx = (int) (x / sep);

			if (idx < actualDataLen && idx >= 0) {
				if (x >= 0 || (x <= width)) {
					trackLineV = (int) (idx * SPACE);
				}

				if (y > axisLabelHeight && y < height - axisLabelHeight) {
					trackLineH = y;
				}

				isTrackNumber = idx;
			} else {
				if (idx < 0) {
					idx = 0;
					isTrackNumber = idx;
					trackLineV = 0;
				}

				if (idx >= actualDataLen) {
					isTrackNumber = actualDataLen - 1;
					trackLineV = (int) ((actualDataLen - 1) * SPACE);
				}
			}
		}

		// The bitmap is redrawn on every move event, whether or not tracking is on.
		if (bitmap != null && !bitmap.isRecycled()) {
			rePaint();
		}
		invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are reported as not handled so they pass on to other handlers.
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move and up are routed to the three touch handlers; other actions are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchesBegan(event);
			break;
		case MotionEvent.ACTION_UP:
			touchesEnded(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchesMoved(event);
			break;
		default:
		}
		// Returning true for every event, ACTION_DOWN included, keeps the later move and up events
		// coming to this view.
		return true;
	}

	@Override
	public void setTouchDelegate(TouchDelegate delegate) {
		super.setTouchDelegate(delegate);
	}

	public void reCycle() {
		// Frees the bitmap; a later onDraw finds it null and builds a new one through setupCanvas,
		// and the next drawChart or drawWin recreates paint.
		paint = null;
		if(null != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	/**
	 * Lets callers check whether a tap has turned the track line on.
	 */
	public boolean isTrackStatus() {
		return isTrackStatus;
	}

}
