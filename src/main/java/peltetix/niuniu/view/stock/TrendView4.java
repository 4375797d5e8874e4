/*
 * Draws an intraday price line for one security on a fixed 240-minute session grid, rendering into
 * an offscreen RGB_565 bitmap that onDraw then copies to the screen. initStockInfo supplies the
 * previous close, and setTickData stores the ticks; when a RealTime snapshot is passed, repairData
 * rebuilds the list as one point per minute up to the quote time and works out high and low.
 * rePaint runs drawChart, which calls calc_zf to size the vertical range around the close
 * baseline, plots the line and, in track mode, a crosshair. A long press enters track mode, moves
 * update the crosshair index and lifting the finger leaves it; each step redraws the bitmap.
 * initStockInfo should come before setTickData, because repairData reads preClose.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.util.Arith;
import peltetix.niuniu.util.DateTool;
import peltetix.niuniu.util.DecimalUtil;
import peltetix.niuniu.util.DensityUtil;
import peltetix.niuniu.util.Font;
import peltetix.niuniu.util.Graphics;
import peltetix.niuniu.util.TickUtil;
import peltetix.niuniu.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements the gesture listener only so the detector can report long presses; all other
 * callbacks are empty or return false.
 */
public class TrendView4 extends BaseView implements GestureDetector.OnGestureListener {
	public TrendView4(Context context) {
		super(context);
	}

	public TrendView4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 判断是否是指数
	 */
	public boolean isZs() {
		// drawChart uses this to choose a fallback baseline of 1000 instead of 1 when close is
		// still 0.
		return stocktype == 7 || stocktype == 16 || stocktype == 32
				|| stocktype == 100;
	}

	/**
	 * 判断是否开放式基金
	 */
	public boolean isOpenFund() {
		return stocktype == 5 || stocktype == 15 || stocktype == 35;
	}

	/**
	 * view变量
	 */
	protected int height, width;
	/**
	 * Origin of the view; onSizeChanged resets both to 0.
	 */
	protected int x, y;

	/** 渐变填充效果 */
	private Shader mLinearGradient = null;
	/** 分时线画笔 */
	private Paint paint = null;
	/** 文字画笔 */
	private Paint mpaint = null;
	/** 渐变填充画笔 */
	private Paint spaint = null;
	/** 股票属性 */
	private int stocktype = 0, stockdigit = 0;
	protected int market = 1;
	protected String stockname;
	protected String stockcode = "000001";
	/**
	 * 是否十字线状态
	 */
	public boolean isTrackStatus = false;
	public List<StockIndicator> tickData;
	// 十字线所在的交易点
	protected int isTrackNumber = 0;
	/** 昨收和收盘的基准线 */
	private float preClose = 0, close = 0, jrkp = 0, high = 0, low = 0;
	/** 绘图比例 */
	private double scale = 0, highVolume = 0;
	private double highvolume, highamount;
	/**
	 * Pixels per minute slot, set to width / MINUTES in drawChart; touchesMoved divides x by it,
	 * so before the first chart draw one pixel maps to one slot.
	 */
	private float SPACE = 1;
	// 交易日一天有效时间
	// 9:30-11:30 13:00-15:00
	private int MINUTES = 240;
	private int DIVIDE_COUNT = 4;
	private int topTitleHeight = 0;
	private int upQuoteX = 0, upQuoteY = 0, upQuoteWidth = 0, upQuoteHeight = 0;
	private int downQuoteX = 0, downQuoteY = 0, downQuoteWidth = 0,
			downQuoteHeight = 0;
	/**
	 * Starts at MINUTES * SPACE and is replaced by the view width on every chart draw.
	 */
	private float graphicsQuoteWidth = MINUTES * SPACE;
	private int graphicsQuoteHeight = 0;
	private int axisLabelHeight = 0;
	/**
	 * Number of points in the repaired series; drawChart plots the line only when this is above 0,
	 * and initStockInfo resets it.
	 */
	private int actualDataLen = 0;

	/**
	 * max_zf is the largest swing as a fraction of close; max_zd is the same swing in price units.
	 */
	private double max_zf = 0, max_zd = 0;
	/**
	 * trackLineV is the crosshair's x pixel, snapped to a slot; trackLineH is the touch y inside
	 * the chart band.
	 */
	protected int trackLineH, trackLineV;

	private int volumeX = 0;
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * 分时图顶部时间
	 */
	private String timeTitle = "";

	/**
	 * stockcode and market are later joined and compared in repairData to choose index-specific
	 * high and low.
	 */
	public void setStockInfo(int market, String stockcode, String stockname) {
		this.market = market;
		this.stockcode = stockcode;
		this.stockname = stockname;
	}

	public void initStockInfo(int stocktype, int digit, float preClose) {
		this.stocktype = stocktype;
		stockdigit = digit;
		this.preClose = preClose;
		// Resetting these keeps a previous security's series and crosshair index from being used
		// before new data is repaired.
		isTrackNumber = 0;
		actualDataLen = 0;
	}

	public void setTickData(List<StockIndicator> _tickData, RealTime realData) {
		// A new list is adopted only while the current one is null or empty; otherwise the
		// existing list is kept and passed to repairData.
		if (tickData == null || tickData.size() <= 0) {
			if (_tickData != null && _tickData.size() > 0) {
				tickData = _tickData;
			} else {
				tickData = new ArrayList<StockIndicator>();
			}
		}
		if (realData != null) {
			repairData(realData);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		x = 0;
		y = 0;
		width = w;
		height = h;
		// Drops the bitmap so the next onDraw recreates it at the new size.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is rebuilt lazily after a resize or reCycle.
		if (bitmap == null || bitmap.isRecycled())
			setupCanvas();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else {
			// Bitmap creation failed, so another draw pass is requested to retry.
			invalidate();
		}

	}

	/**
	 * 初始化Canvas
	 */
	private void setupCanvas() {
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError exception) {
			bitmap = null;
			System.gc();

			return;
		}
		mCanvas.setBitmap(bitmap);
		rePaint();
	}

	/**
	 * Only updates the offscreen bitmap; callers must invalidate() for the change to appear.
	 */
	public void paint() {
		rePaint();
	}

	/**
	 * 重新绘制
	 */
	protected void rePaint() {
		if (mCanvas != null) {
			// Clears the previous frame before the background and chart are drawn again.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (tickData == null || tickData.isEmpty()) {// 未取得基础数据
				drawWin(mCanvas);
			} else {
				drawChart(mCanvas);
			}
		}

	}

	/**
	 * 绘制边框
	 * 
	 * @param canvas
	 */
	private void drawWin(Canvas canvas) {
		// 上边走势图
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
		paint.setStyle(Paint.Style.STROKE);// 设置为空心
		paint.setStrokeWidth(1);// 设置宽度

		mpaint = new Paint();// 画笔
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);

		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setTextSize(dTextSize);

		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, mPaint);
	}

	/**
	 * 绘制分时图表
	 * 
	 * @param canvas
	 */
	private void drawChart(Canvas canvas) {

		// 上边走势图
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
		paint.setStyle(Paint.Style.STROKE);// 设置为空心
		paint.setStrokeWidth(1);// 设置宽度

		mpaint = new Paint();// 画笔
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true);
		mpaint.setTextAlign(Paint.Align.LEFT);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setTextSize(dTextSize);

		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, mPaint);
		spaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		spaint.setColor(Color.BLACK); // 设置阴影颜色
		// 根据单个字体高度判断坐标轴长度
		axisLabelHeight = Font.getFontHeight(dTextSize);

		// Example: width 480 gives SPACE = 480 / 240 = 2 px per minute.
		graphicsQuoteWidth = width;

		SPACE = graphicsQuoteWidth / MINUTES;// 交易数据实际每点间隔相差像素
		topTitleHeight = axisLabelHeight;
		// Title band and axis band are each one font height. Example: height 300 and font 20 give
		// 260 px of chart, so price_row_height = 260 / 2 / 2 = 65 and the baseline sits at 20 +
		// 130 = 150.
		graphicsQuoteHeight = height - axisLabelHeight - topTitleHeight;
		// 上下行情列表数量
		price_row_num = 2;
		// 上下行情高度
		price_row_height = graphicsQuoteHeight / price_row_num / 2;

		// 最大高度计算
		calc_zf();

		// 当前第几个交易点
		if (!isTrackStatus) {
			// Outside track mode the selected point always follows the latest tick; in track mode
			// an out-of-range index is clamped the same way.
			isTrackNumber = tickData.size() - 1;
		} else if (isTrackNumber > tickData.size() - 1 || isTrackNumber < 0) {
			isTrackNumber = tickData.size() - 1;
		}
		// 昨收基准线
		if (isZs()) {// 指数数据
			// A non-zero fallback keeps the later division by close * max_zf from dividing by
			// zero.
			if (close == 0) {
				close = 1000;
			}
		} else if (!isZs()) {
			if (close == 0) {
				close = 1;
			}
		}

		// 取最小为收盘LOW
		low = Math.min(low, close);

		upQuoteX = 0;
		upQuoteY = topTitleHeight;
		upQuoteWidth = (int) (graphicsQuoteWidth);
		upQuoteHeight = price_row_num * price_row_height;

		scale = Arith.div(close * max_zf, price_row_num, stockdigit + 1);

		downQuoteX = 0;
		downQuoteY = topTitleHeight + upQuoteHeight;
		downQuoteWidth = (int) (graphicsQuoteWidth);
		downQuoteHeight = upQuoteHeight;
		// 昨收分割线
		paint.setColor(Color.parseColor("#d6d6d8"));
		// Dashed horizontal line at the close level, in the vertical middle of the chart area.
		Graphics.drawDashline(canvas, 0, topTitleHeight + upQuoteHeight,
				downQuoteWidth, topTitleHeight + upQuoteHeight, paint);

		// 各分时点
		if (actualDataLen > 0) {
			// 重画分时线
			paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
			float lastPrice = tickData.get(actualDataLen - 1).getNowprice();
			// The whole line is red when the latest price is at or above close, and green
			// otherwise.
			if (lastPrice >= close) {
				paint.setColor(Color.parseColor("#ff0000"));

			} else {
				paint.setColor(getResources().getColor(R.color.green));
			}
			// Maps the maximum swing to half the chart height. Example: close 10, max_zf 0.05,
			// upQuoteHeight 130 give 260 px per unit, so a price of 10.2 is drawn at y = 150 - 52
			// = 98.
			scale = upQuoteHeight / (close * max_zf);

			double x1 = upQuoteX;
			double y1 = 0;
			double x2 = 0;
			double y2 = 0;
			double nownewp = tickData.get(0).getNowprice();
			// A zero first price is drawn at the baseline; later zero prices repeat the previous
			// point.
			if (nownewp == 0) {
				nownewp = close;
			}

			double temp;

			// Both branches amount to y = baseline - (price - close) * scale, with prices below
			// close going under the baseline.
			if (nownewp >= close) {
				// 向上线段图形Y坐标
				temp = (nownewp - close) * scale;
				y1 = topTitleHeight + upQuoteHeight - temp;
			} else {
				// 向下线段图形Y坐标
				temp = (close - nownewp) * scale;
				y1 = topTitleHeight + upQuoteHeight + temp;
			}

			double lastnewp = nownewp;
			for (int i = 1; i < actualDataLen; i++) {
				// Guards against actualDataLen being larger than the current list.
				if (i >= tickData.size()) {
					break;
				}
				// Each point i sits at x = SPACE * i, so slot 240 reaches the right edge.
				x2 = upQuoteX + SPACE * i;
				nownewp = tickData.get(i).getNowprice();
				if (nownewp == 0) {
					nownewp = lastnewp;
				}

				if (nownewp >= close) {
					// 向上线段图形Y坐标
					temp = (nownewp - close) * scale;
					y2 = topTitleHeight + upQuoteHeight - temp;
				} else {
					// 向下线段图形Y坐标
					temp = (close - nownewp) * scale;
					y2 = topTitleHeight + upQuoteHeight + temp;
				}

				lastnewp = nownewp;

				canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
				mLinearGradient = new LinearGradient((float) x1, 0,
						(float) x2, topTitleHeight + upQuoteHeight
								+ downQuoteHeight, Color.parseColor("#ECF5FB"),
						Color.parseColor("#ECF5FB"), Shader.TileMode.CLAMP);
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);
				spaint.setStyle(Paint.Style.FILL);
				x1 = x2;
				y1 = y2;

			}

		}

		// The crosshair is drawn last so it lies above the price line.
		if (isTrackStatus) {
			drawQuoteWin(canvas, isTrackNumber);
		}

	}

	/**
	 * 绘制十字线
	 * 
	 * @param canvas
	 */
	public void drawQuoteWin(Canvas canvas, int isTrackNumber) {
		try {
			canvas.save();
			paint.setColor(Color.parseColor("#888888"));
			// Vertical crosshair line from 10 px below the title band down to the bottom of the
			// chart area.
			canvas.drawLine(trackLineV, topTitleHeight + 10, trackLineV,
					graphicsQuoteHeight + topTitleHeight, paint);
			canvas.restore();
			int bgH = 20 + axisLabelHeight;

			mpaint.setColor(Color.parseColor("#888888"));
			// Text alignment switches near the two ends of the session (below index 20, above 220)
			// so the time label stays inside the view.
			if (isTrackNumber < 20) {
				mpaint.setTextAlign(Paint.Align.LEFT);
			} else if (isTrackNumber > 220) {
				mpaint.setTextAlign(Paint.Align.RIGHT);
			} else {
				mpaint.setTextAlign(Paint.Align.CENTER);
			}
			mpaint.setTextSize(mTextSize * 0.8f);
			timeTitle = DateTool.getHHmm(tickData.get(isTrackNumber)
					.getDatetime()
					+ "");

			// bgH - 20 equals axisLabelHeight, which puts the label's baseline at the bottom of
			// the title band.
			canvas.drawText(timeTitle, trackLineV, bgH - 20, mpaint);
			float price = tickData.get(isTrackNumber).getNowprice();
			String[] priceStr = DecimalUtil.dataDoubleFormation(price).split(
					"\\.");
			if (priceStr[1].length() == 1) {
				priceStr[1] = priceStr[1] + "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上下板块交易的最小行数
	 */
	private int price_row_num;

	/**
	 * 上下板块每行的高度
	 */
	private int price_row_height = 0;

	/**
	 * 修复当前分时点的数据，填补无交易的时点
	 * 
	 */
	private void repairData(RealTime realData) {
		if (tickData == null) {
			tickData = new ArrayList<StockIndicator>();
		}
		List<StockIndicator> tempData = new ArrayList<StockIndicator>();
		tempData.clear();
		// The repaired series is measured against the previous close.
		close = preClose;
		jrkp = realData.open;
		// Fields default to the current time; they are replaced when a quote time is available.
		Calendar cal = Calendar.getInstance();// 得到当前的日期和时间
		int year = cal.get(Calendar.YEAR); // 得到年
		int month = cal.get(Calendar.MONTH); // 得到月
		int day = cal.get(Calendar.DAY_OF_MONTH); // 得到日
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		Calendar cal0 = GregorianCalendar.getInstance();
		// 设置数据的指针位置
		String quotetime = DateTool.getNextPointMinute(realData.quoetime);
		// The pointer never moves before the last received tick. Its text is read as yyyyMMddHHmm.
		if (!TextUtils.isEmpty(quotetime)) {
			// 修改指针时间
			if (tickData != null && tickData.size() > 0) {
				int _size = tickData.size();
				if (Long.parseLong(quotetime) < tickData.get(_size - 1)
						.getDatetime()) {
					quotetime = String
							.valueOf(tickData.get(_size - 1).getDatetime());
				}
			}
			year = Integer.parseInt(quotetime.substring(0, 4));
			// Calendar months are zero-based, so 1 is subtracted from the parsed month.
			month = Integer.parseInt(quotetime.substring(4, 6)) - 1;
			day = Integer.parseInt(quotetime.substring(6, 8));
			hour = Integer.parseInt(quotetime.substring(8, 10));
			minute = Integer.parseInt(quotetime.substring(10, 12));
			cal0 = new GregorianCalendar(year, month, day, hour, minute);

		}

		// Session limits: the morning runs 9:30–11:30 inclusive and the afternoon 13:01–15:00,
		// giving 121 + 120 = 241 minute slots.
		Calendar cal1 = new GregorianCalendar(year, month, day, 9, 30);
		Calendar cal2 = new GregorianCalendar(year, month, day, 11, 30);

		Calendar cal3 = new GregorianCalendar(year, month, day, 13, 1);
		Calendar cal4 = new GregorianCalendar(year, month, day, 15, 0);

		// Number of slots expected up to cal0, inclusive. Example: 10:00 gives 30 + 1 = 31, lunch
		// gives 121, 13:30 gives 121 + 29 + 1 = 151, and after the close gives 241.
		long hopelen = 0;
		// 多出一个时间长度储存尾数据
		// 未开盘
		if (cal0.getTimeInMillis() < cal1.getTimeInMillis()) {
			hopelen = 1;
		}
		// 第一交易时间未交易完成
		if (cal0.getTimeInMillis() >= cal1.getTimeInMillis()
				&& cal0.getTimeInMillis() < cal2.getTimeInMillis()) {
			hopelen = (cal0.getTimeInMillis() - cal1.getTimeInMillis()) / 1000
					/ 60 + 1;
		}

		// 中间交易时间段
		if (cal0.getTimeInMillis() >= cal2.getTimeInMillis()
				&& cal0.getTimeInMillis() < cal3.getTimeInMillis()) {
			hopelen = 121;
		}
		// 第二交易时间未交易完成
		if (cal0.getTimeInMillis() >= cal3.getTimeInMillis()
				&& cal0.getTimeInMillis() < cal4.getTimeInMillis()) {
			hopelen = 121
					+ (cal0.getTimeInMillis() - cal3.getTimeInMillis()) / 1000
					/ 60 + 1;
		}

		// 交易时间已过
		if (cal0.getTimeInMillis() >= cal4.getTimeInMillis()) {
			hopelen = 241;
		}
		// 停盘
		if (TextUtils.isEmpty(quotetime)) {
			// With no quote time no slots are built, tempData stays empty and the existing
			// tickData is kept.
			hopelen = 0;
		}
		Calendar caltemp = GregorianCalendar.getInstance();
		String time = "0";
		for (int i = 0; i < hopelen; i++) {	
			// Slot i is 9:30 plus i minutes for the morning, or 13:01 plus (i - 121) minutes for
			// the afternoon.
			if (i < 121) {
				caltemp.setTimeInMillis(cal1.getTimeInMillis() + 60000 * i);
				time = Utils.format(caltemp);
			}
			if (i >= 121 && i <= 241) {
				caltemp.setTimeInMillis(cal3.getTimeInMillis() + 60000
						* (i - 121));
				time = Utils.format(caltemp);
			}	

			Boolean flag = false;
			// Linear search for a tick whose datetime equals the slot's formatted time.
			for (int j = 0; j < tickData.size(); j++) {
				if (tickData.get(j).getDatetime() == Long.parseLong(time)) {
					// Exactly one entry is added per slot, so index i always equals the current
					// size.
					tempData.add(i, tickData.get(j));
					flag = true;
					break;
				}
			}

			if (!flag) {	
				// A missing first slot is seeded at the previous close with zero volume and
				// amount.
				if (i == 0) {
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(preClose);
					si.setNowprice(preClose);
					si.setVol(0);
					si.setAmt(0);
					si.setLeadIndex(0);
					tempData.add(i, si);

				} else if (Long.parseLong(time.substring(0, 12)) == realData.quoetime) {
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(preClose);
					si.setNowprice(realData.lasted);
					si.setVol(realData.vol);
					si.setAmt(realData.amt);
					si.setLeadIndex(realData.leadingindex * realData.open);
					tempData.add(i, si);
					
				}else{
					// Any other missing slot repeats the previous slot's values, volume included.
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(tempData.get(i - 1).getClose());
					si.setNowprice(tempData.get(i - 1).getNowprice());
					si.setVol(tempData.get(i - 1).getVol());
					si.setAmt(tempData.get(i - 1).getAmt());
					si.setLeadIndex(tempData.get(i - 1).getLeadIndex());
					tempData.add(i, si);	
				}
			} else {
				// When the last slot exists and falls in the same minute, it is replaced with the
				// snapshot values so the newest point is current.
				if ((i == (hopelen - 1))
						&& Long.parseLong(String
								.valueOf(tempData.get(i).getDatetime())
								.substring(0, 12)) == Long.parseLong(time
								.substring(0, 12))) {
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(realData.close);
					si.setNowprice(realData.lasted );
					si.setVol(realData.vol);
					si.setAmt(realData.amt);
					si.setLeadIndex(realData.leadingindex * realData.open);
					tempData.set(i, si);
					
				}
			}
		}
		// An empty rebuild leaves the previous list in place.
		if (tempData != null && tempData.size() > 0) {
			tickData = tempData;
		}
		actualDataLen = tickData.size();
		if (!isTrackStatus) {
			isTrackNumber = actualDataLen - 1;
		}
		highvolume=TickUtil.gethighVolume(tickData);
		highamount=TickUtil.gethighAmount(tickData);
		// Including close keeps the baseline within the high end of the range.
		high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()),
				realData.high, close);
		// A snapshot low of 0 is treated as absent, so only the ticks and close set the low.
		if (realData.low == 0) {
			low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()),
					close);

		} else {
			low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()),
					realData.low, close);

		}
		
		// For the two code-and-market pairs listed, the range is widened with the index-specific
		// high and low from the ticks.
		if ("399001.0".equals(stockcode + "." + market)
			|| "000001.1".equals(stockcode + "." + market)) {
		int len=tickData.size();
		// 深圳成指或上证指数另取指数的最大最小值
		high = Math.max(high, TickUtil.getIndexhighPrice(tickData, len));
		low = Math.min(low,
				TickUtil.getIndexlowPrice(tickData, len));
		}
	}

	private void calc_zf() {
		if (close <= 0) {
			close = 1;
		}
		// The step comes from the security type and sets a minimum swing for each row.
		double scales = Utils.getDigitNumber(stocktype);
		// If the step is under 0.01% of close, the floor is 0.01% of close per row. Example: step
		// 0.01 and close 10 give 0.001, so max_zd = 0.02.
		if ((scales / close) < 0.0001) {
			max_zd = close * 0.0001 * price_row_num;
		} else {
			// 获取默认波动百分比
			max_zd = scales * price_row_num;
		}
		// With missing or flat data, only the minimum swing is used.
		if (high == 0 || low == 0 || close == 0 || high == low) {
			max_zf = max_zd / close;
		} else {
			// 取最大值
			max_zd = Arith.max(high - close, close - low, max_zd);
			// Largest distance from close, as a fraction. Example: high 10.3, low 9.8, close 10
			// give 0.03, which is then padded to 0.0315.
			max_zf = Arith.max(high - close, close - low, max_zd) / close;
			double zt;
			if (scales == 0.01D) {
				// zt is the price 10% above close, rounded to 2 or 3 decimals depending on the
				// step.
				zt = Arith.div(Math.round(close * 1.1 * 100), 100, 2);

			} else {
				zt = Arith.div(Math.round(close * 1.1 * 1000), 1000, 3);
			}

			// Adds 5% headroom while the range stays under 10%. If the padding would pass 10%, the
			// range is capped at zt instead (close 10, 0.098 gives 0.1); ranges already at 10% or
			// more are left unchanged.
			if (max_zf < 0.1 && (max_zf * 1.05) < 0.1) {

				max_zf = max_zf * 1.05;

				max_zd = max_zd * 1.05;
			} else if (max_zf < 0.1 && (max_zf * 1.05) > 0.1) {

				max_zf = (zt - close) / close;

				max_zd = zt - close;
			}

		}
	}

	public void touchesEnded(MotionEvent event) {
		if (tickData == null || tickData.size() == 0)
			return;
		// Leaves track mode and redraws, so the chart returns to following the latest point.
		isTrackStatus = false;
		rePaint();
		invalidate();
	}

	public void touchesMoved(MotionEvent event) {
		if (isTrackStatus) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Example: SPACE 2 and x 101 give slot 50, so the crosshair snaps to x 100.
			int idx = (int) (x / SPACE);
			if (idx < actualDataLen && idx >= 0) {
				if (x >= 0 || x <= width) {
					trackLineV = (int) (idx * SPACE);
				}
				// trackLineH is updated only while the touch is between the title and axis bands.
				if (y > axisLabelHeight && y < height - axisLabelHeight) {
					trackLineH = y;
				}

				isTrackNumber = idx;
			} else {
				// Touches left of the chart select slot 0; touches past the data select the last
				// point.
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
			rePaint();
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector so a long press can be recognised; returning true keeps
		// MOVE and UP events coming.
		detector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			touchesEnded(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchesMoved(event);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * 回收资源
	 */
	public void reCycle() {
		paint = null;
		// After recycling, the next onDraw rebuilds the bitmap through setupCanvas.
		if (bitmap != null && bitmap.isRecycled() == false) {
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
	public void onLongPress(MotionEvent e) {
		if (tickData == null || tickData.size() == 0)
			return;
		// Enters track mode and places the crosshair at the press position right away.
		isTrackStatus = true;
		touchesMoved(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
