/*
 * Draws a one-day, minute-by-minute price line into an offscreen bitmap, which onDraw then copies
 * to the screen. Callers should call initStockInfo before setTickData, because repairData builds
 * its 241-minute grid from preClose and the latest RealTime quote. It fills gap minutes and also
 * sets high, low and actualDataLen. During drawing, calc_zf turns high, low and close into the
 * vertical price range, and drawChart plots prices above or below a dashed previous-close midline.
 * A long press turns on tracking. Moves then map x to a minute index, draw a vertical line with
 * its time, and report price and change to RealTimeListener until release.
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
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import peltetix.niuniu.R;
import peltetix.niuniu.bean.RealTime;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TrendView2 extends BaseView implements GestureDetector.OnGestureListener {
	private Shader mLinearGradient = null;
	private Paint paint = null;
	private Paint mpaint = null;
	private Paint spaint = null;
	/**
	 * Type code set by initStockInfo; isZs and isOpenFund compare it with fixed values, and
	 * calc_zf passes it to Utils.getDigitNumber.
	 */
	private int stocktype = 0;
	private int stockdigit = 0;
	protected int market = 1;
	protected String stockcode = "000001";
	protected String stockname;
	/**
	 * True between a long press and the matching ACTION_UP; while set, drawChart keeps
	 * isTrackNumber instead of following the newest point.
	 */
	public boolean isTrackStatus = false;
	/**
	 * Index into tickData of the point shown by the tracking line; it is reset to the last index
	 * whenever tracking is off.
	 */
	protected int isTrackNumber = 0;
	private float preClose = 0;
	/**
	 * Baseline price for the chart midline, taken from preClose in initStockInfo and repairData;
	 * drawing forces it to a positive value.
	 */
	private float close = 0;
	private float jrkp = 0;//今日开盘
	private float high = 0;
	private float low = 0;
	/**
	 * Pixels per unit of price for the line plot, recomputed in drawChart before use.
	 */
	private double scale = 0;
	private double highVolume = 0;
	// 每个数据点的宽度
	private float SPACE = 1;
	/**
	 * Divisor for SPACE, so with 241 grid points the last one lands at x = 240 * SPACE = width.
	 */
	private int MINUTES = 240;
	private int DIVIDE_COUNT = 4;
	private int topTitleHeight = 0;
	private int upQuoteX = 0;
	private int upQuoteY = 0;
	private int upQuoteWidth = 0;
	private int upQuoteHeight = 0;
	private int downQuoteX = 0;
	private int downQuoteY = 0;
	private int downQuoteWidth = 0;
	private int downQuoteHeight = 0;
	private float graphicsQuoteWidth = MINUTES * SPACE;
	private int graphicsQuoteHeight = 0;
	private int axisLabelHeight = 0;
	/**
	 * Minute points in time order; replaced by a new list on each repairData that produces any
	 * points.
	 */
	public List<StockIndicator> tickData;
	private int actualDataLen = 0;
	private double max_zf = 0.0;//最大的涨跌幅
	private double max_zd = 0.0;//最大的涨跌幅点数
	private int price_row_num;
	private int price_row_height;
	private int volumeX = 0;
	private String timeTitle = "";
	/**
	 * Fed every touch event by onTouchEvent so that onLongPress can fire; this view is its
	 * listener.
	 */
	private GestureDetector detector = new GestureDetector(this);
	
	protected int width;
	protected int x;
	protected int y;
	protected int height;
	protected int trackLineH;
	/**
	 * X pixel of the vertical tracking line, snapped to idx * SPACE in touchesMoved.
	 */
	protected int trackLineV;
	private double highamount;
	private double highvolume;

	private RealTimeListener mListener;
	private MyTouchListener mTouchListener;

	@SuppressWarnings("unused")
	public boolean isZs() {
		// True only for the four listed type codes; drawChart uses it to choose the fallback close
		// of 1000 instead of 1.
		return (stocktype == 7 || stocktype == 16 || stocktype == 32
				|| stocktype == 100);
	}
	
	@SuppressWarnings("unused")
	public boolean isOpenFund() {
		return (stocktype == 5 || stocktype == 15 || stocktype == 35);
	}

	/**
	 * stockcode and market are joined as "code.market" in repairData to decide whether an extra
	 * high/low pass runs.
	 */
	public void setStockInfo(int market, String stockcode, String stockname) {
		this.market = market;
		this.stockcode = stockcode;
		this.stockname = stockname;
	}

	/**
	 * Sets the baseline before data arrives: close starts at preClose, and the data length and
	 * tracked index are reset to 0.
	 */
	public void initStockInfo(int stocktype, int digit, float preClose) {
		this.stocktype = stocktype;
		this.stockdigit = digit;
		this.preClose = preClose;
		this.isTrackNumber = 0;
		this.actualDataLen = 0;
		this.close = preClose;
	}

	public TrendView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrendView2(Context context) {
		super(context);
	}

	/**
	 * Only the first non-empty list is adopted; after that, newTickData is ignored and updates
	 * arrive only through realData. An empty or null first list becomes an empty ArrayList. With
	 * realData non-null, repairData then rebuilds the minute grid from these points.
	 */
	public void setTickData(List<StockIndicator> newTickData, RealTime realData) {
		if ( tickData != null && tickData.size() > 0) {
			// 如果有数据就不进行更新了
		} else {
			if (newTickData != null && newTickData.size()>0 )
				tickData = newTickData;
			else 
				tickData = new ArrayList<StockIndicator>();
			actualDataLen = tickData.size();
		}

		if (realData != null)
			repairData(realData);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A size change recycles the bitmap so the next onDraw rebuilds it at the new width and
		// height through setupCanvas.
		x = 0;
		y = 0;
		this.width = w;
		this.height = h;
		if (bitmap != null && !bitmap.isRecycled() && (w != oldw || h != oldh)) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmap is rebuilt lazily here after a resize, after reCycle, or on first draw.
		if (bitmap == null || bitmap.isRecycled()) {
			setupCanvas();
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else {
			// Bitmap creation failed for lack of memory, so another frame is requested to retry.
			invalidate();
		}
	}
	
	/**
	 * Creates a width x height RGB_565 bitmap, attaches the shared mCanvas to it and paints the
	 * chart into it. On OutOfMemoryError the bitmap stays null and nothing is painted.
	 */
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
	 * Repaints the bitmap only; the caller must invalidate the view to get it on screen.
	 */
	public void paint() {
		rePaint();
	}
	
	
	protected void rePaint() {
		if (mCanvas != null) {
			// Clears the whole bitmap before each repaint, so every pass draws the full chart from
			// scratch.
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			if (tickData != null && !tickData.isEmpty())
				drawChart(mCanvas);
			else 
				drawWin(mCanvas);
		}
	}
	
	/**
	 * Placeholder shown when there is no data: it builds the paints used by drawQuoteWin and fills
	 * the area white.
	 */
	private void drawWin(Canvas canvas) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true); // 设置画笔抗锯齿
		mpaint.setTextAlign(Paint.Align.LEFT); // 设置文字对齐方式
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setTextSize(dTextSize);
		
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, mPaint);
		
	}
	
	/**
	 * Draws the full chart into the bitmap, then the tracking overlay if tracking is on.
	 */
	private void drawChart(Canvas canvas) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		mpaint = new Paint();
		mpaint.setTypeface(Typeface.DEFAULT);
		mpaint.setAntiAlias(true); // 设置画笔抗锯齿
		mpaint.setTextAlign(Paint.Align.LEFT); // 设置文字对齐方式
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setTextSize(dTextSize);
		
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, mPaint);
		
		spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spaint.setColor(Color.BLACK);
		
		axisLabelHeight = Font.getFontHeight(dTextSize);

		// Layout example: width 480 gives SPACE 2; height 400 with a 20 px label gives a chart
		// height of 360, a row height of 90 (integer division) and an upper half of 180 px.
		graphicsQuoteWidth = width;
		SPACE = graphicsQuoteWidth / MINUTES;
		topTitleHeight = axisLabelHeight;
		graphicsQuoteHeight = height - axisLabelHeight - topTitleHeight ; 
		price_row_num = 2;//一个象限有2行价格
		price_row_height = graphicsQuoteHeight / price_row_num / 2;

		// Needs price_row_num set just above, because it scales the default range by it.
		calc_zf();
		
		// When tracking is off, the marker follows the newest point. When it is on, an index left
		// out of range by a shorter list is pulled back to the last point.
		if (!isTrackStatus) {
			isTrackNumber = tickData.size() - 1;
		} else {
			if (isTrackNumber > tickData.size()-1 || isTrackNumber < 0){
				isTrackNumber = tickData.size()-1;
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

		this.low = Math.min(this.low, close);
		
		// 画上围
		upQuoteX = 0;
		// The upper half spans from the title down to the midline and holds prices above close;
		// the lower half below it has the same height and holds prices below close.
		upQuoteY = topTitleHeight;
		upQuoteWidth = (int) graphicsQuoteWidth;
		upQuoteHeight = price_row_num * price_row_height;
		
		scale = Arith.div(close * max_zf, price_row_num, stockdigit + 1);
		
		//draw 行情 图形
		downQuoteX = 0;
		downQuoteY = topTitleHeight + upQuoteHeight;
		downQuoteWidth   = (int) graphicsQuoteWidth;
		downQuoteHeight  = upQuoteHeight;
		
		//draw 行情 线条
		paint.setColor(Color.parseColor("#d6d6d8"));
		
		// The dashed line sits at the midline, which is the previous-close price level.
		Graphics.drawDashline(canvas, 0, topTitleHeight + upQuoteHeight, downQuoteWidth,
				topTitleHeight + upQuoteHeight, paint);
		
		//画分时线
		if (actualDataLen > 0) {
			paint.setStrokeWidth(DensityUtil.dip2px(getContext(),1));
			// Colour follows the last point: at or above close it is red, below it is green.
			if(tickData.get(actualDataLen - 1).getNowprice() >= close) {
				paint.setColor(Color.parseColor("#ff0000"));
			} else {
				paint.setColor(getResources().getColor(R.color.green));
			}
			
			// Maps close * max_zf of price onto the half height. Example: close 10, max_zf 0.0525
			// gives a range of 0.525; with 180 px, scale is about 342.9, so a price of 10.2 plots
			// about 68.6 px above the midline.
			scale = upQuoteHeight / (close * max_zf);
			double y1;
			double x1 = upQuoteX;
			double nownewp = tickData.get(0).getNowprice();
			// A zero first price is drawn at the midline, and a zero later price repeats the
			// previous one, so gaps do not drop to the bottom edge.
			if (nownewp == 0) nownewp = close;
			if (nownewp >= close) {
				double temp = (nownewp - close) * this.scale;
				y1 = topTitleHeight + upQuoteHeight - temp;
			} else {
				double temp = (close - nownewp) * this.scale;
				y1 = topTitleHeight + upQuoteHeight + temp;
			}
		
			double lastnewp = nownewp;
			for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
				// Point i sits at i * SPACE, one step per minute slot.
				double x2 = upQuoteX + this.SPACE * i;
				nownewp = tickData.get(i).getNowprice();
				if (nownewp == 0) nownewp = lastnewp;
				double y2;
				if (nownewp >= close) {
					double temp = (nownewp - close) * this.scale;
					y2 = topTitleHeight + upQuoteHeight - temp;
				} else {
					double temp = (close - nownewp) * this.scale;
					y2 = topTitleHeight + upQuoteHeight + temp;
				}
				
				lastnewp = nownewp;
				// draw 画分时线条
				
				canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
				mLinearGradient = new LinearGradient(
						(float) x1, 0, (float) x2, topTitleHeight + upQuoteHeight + downQuoteHeight, 
						Color.parseColor("#ECF5FB"), Color.parseColor("#ECF5FB"), 
						Shader.TileMode.CLAMP);
				spaint.setShader(mLinearGradient);
				spaint.setAntiAlias(true);
				spaint.setStyle(Paint.Style.FILL);
				
				x1 = x2;
				y1 = y2;
			}
		}
		
		if (isTrackStatus) {
			// Drawn after the line so the tracking line and time label appear on top of it.
			drawQuoteWin(canvas, isTrackNumber);
		}
	}
	
	/**
	 * 绘制跟踪线及时间，并回调当前点的价格及涨跌幅
	 */
	public void drawQuoteWin(Canvas canvas, int idx) {
		
		// Draws the tracking line and time label for point idx and reports its price. Any
		// exception is printed and skipped, which also covers a price string without a decimal
		// point.
		try {
			// 绘制竖直跟踪线
			canvas.save();
			this.paint.setColor(Color.parseColor("#888888"));
			// The line runs from below the title to the bottom of the chart area at x =
			// trackLineV.
			canvas.drawLine(trackLineV, topTitleHeight, trackLineV, graphicsQuoteHeight + topTitleHeight, paint);
			canvas.restore();
			
			// Baseline for the time label, 20 px below one label height.
			int bgH = axisLabelHeight + 20;
			
			mpaint.setColor(Color.parseColor("#888888"));
			
			// 绘制时间
			if (idx >220) {
				// Near the right end (index above 220), the text is right-aligned at the line so
				// it stays inside the view.
				mpaint.setTextAlign(Paint.Align.RIGHT);
			} else {
				mpaint.setTextAlign(Paint.Align.LEFT);
			}
			
			mpaint.setTextSize(mTextSize * 0.8f);
			// The label shows the point's datetime as formatted by DateTool.getHHmm.
			timeTitle = DateTool.getHHmm(tickData.get(idx).getDatetime()+"");
			canvas.drawText(timeTitle, trackLineV, bgH, mpaint);
			
			// 回调数值价格及涨跌幅
			float price = tickData.get(idx).getNowprice();
			String prices= DecimalUtil.dataDoubleFormation(price);
			// The formatted price is split into whole and fraction parts and sent as two integers.
			// Example: "10.5" is padded to 10 and 50, while "10.05" gives 10 and 5.
			String[] floatPrice = prices.split("\\.");

			// 加0凑足两位小数
			if (floatPrice[1].length() == 1) {
				floatPrice[1] = floatPrice[1] + "0";
			}
			
			// Point 0 has no predecessor, so no callback is made for it.
			if (idx != 0) {
				// This local close shadows the field and holds the previous point's close.
				// Example: price 10.2 against 10 gives zd 0.2 and zdf 0.02.
				float close = tickData.get(idx - 1).getClose();
				float zd = price - close;
				float zdf = zd / close;
				if (mListener != null) {
					mListener.onDataRefresh(Integer.valueOf(floatPrice[0]), Integer
							.valueOf(floatPrice[1]), zdf, zd);
				}
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds tickData as a continuous minute grid up to the quote time. Each slot reuses a
	 * matching existing point or creates a filler. Afterwards it recomputes actualDataLen, the
	 * highest volume and amount, and high and low.
	 */
	private void repairData(RealTime realData) {
		if(tickData == null)
			tickData = new ArrayList<StockIndicator>();

		List<StockIndicator> tempData = new ArrayList<StockIndicator>();
		tempData.clear();
		close = preClose;
		jrkp = realData.open;

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		Calendar cal0 = GregorianCalendar.getInstance();

		// If the next quote minute is earlier than the last stored point, the grid is extended to
		// that point instead so no point is cut off.
		String quotetime = DateTool.getNextPointMinute(realData.quoetime);
		if (!TextUtils.isEmpty(quotetime)) {
			int tickSize = tickData.size();
			if(tickSize > 0 && Long.parseLong(quotetime) < tickData.get(tickSize-1).getDatetime()) {
				quotetime = tickData.get(tickSize-1).getDatetime()+"";
			}
			// The time string is read as year, month, day, hour and minute in the first 12
			// characters, with the month turned zero-based for GregorianCalendar.
			year = Integer.parseInt(quotetime.substring(0, 4));
			month = Integer.parseInt(quotetime.substring(4, 6)) - 1;
			day = Integer.parseInt(quotetime.substring(6, 8));
			hour = Integer.parseInt(quotetime.substring(8, 10));
			minute = Integer.parseInt(quotetime.substring(10, 12));

			cal0 = new GregorianCalendar(year,month,day,hour,minute);
		}

		// Slots run 9:30 through 11:30 (121 minutes) and 13:01 through 15:00 (120 minutes), 241 in
		// all.
		Calendar cal1 = new GregorianCalendar(year,month,day,9,30);
		Calendar cal2 = new GregorianCalendar(year,month,day,11,30);
		Calendar cal3 = new GregorianCalendar(year,month,day,13,1);
		Calendar cal4 = new GregorianCalendar(year,month,day,15,0);

		long hopelen = 0;
		// Before 9:30 the grid has just one slot.
		if (cal0.getTimeInMillis() < cal1.getTimeInMillis()) {
			hopelen=1;
		}

		if (cal0.getTimeInMillis() >= cal1.getTimeInMillis() && cal0.getTimeInMillis() < cal2.getTimeInMillis()) {
			// Example: at 10:00, 30 whole minutes past 9:30 plus the slot for 9:30 itself gives 31
			// slots.
			hopelen = (cal0.getTimeInMillis() - cal1.getTimeInMillis()) / 1000 / 60 + 1;
		}

		if (cal0.getTimeInMillis() >= cal2.getTimeInMillis() && cal0.getTimeInMillis() < cal3.getTimeInMillis()) {
			hopelen = 121;
		}

		if (cal0.getTimeInMillis() >= cal3.getTimeInMillis() && cal0.getTimeInMillis() < cal4.getTimeInMillis()) {
			// Example: at 13:05, 121 morning slots plus 4 minutes plus one gives 126.
			hopelen = 121+(cal0.getTimeInMillis() - cal3.getTimeInMillis()) / 1000 / 60 + 1;
		}

		if (cal0.getTimeInMillis() >= cal4.getTimeInMillis()) {
			// From 15:00 on, all 241 slots are built; the midday break keeps 121.
			hopelen = 241;
		}
		if (TextUtils.isEmpty(quotetime)) {
			// With no quote time, no slots are built and the existing tickData is kept.
			hopelen = 0;
		}

		Calendar caltemp = GregorianCalendar.getInstance();
		String time = "0";
		for (int i = 0; i < hopelen; i++) {
			// Slot 0 maps to 9:30 and slot 120 to 11:30; slot 121 maps to 13:01 and slot 240 to
			// 15:00.
			if (i < 121) {
				caltemp.setTimeInMillis(cal1.getTimeInMillis() + 1000L * 60 * i);
				time = Utils.format(caltemp);
			}

			if (i >= 121 && i <= 241) {
				caltemp.setTimeInMillis(cal3.getTimeInMillis() + 1000L * 60 * (i- 121));
				time = Utils.format(caltemp);
			}

			Boolean flag = false;
			// Linear search by exact datetime; each slot adds exactly one element, so add(i)
			// appends and tempData.get(i - 1) is always present.
			for (int j = 0; j < tickData.size(); j++) {
				if (tickData.get(j).getDatetime() == Long.parseLong(time)) {
					tempData.add(i,tickData.get(j));
					flag = true;
					break;
				}
			}
			
			if(flag == false) {
				// No stored point for this minute: the first slot is flat at preClose with zero
				// volume and amount.
				if (i == 0) {//第一个数据 
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(preClose);
					si.setNowprice(preClose);
					si.setVol(0);
					si.setAmt(0);
					si.setLeadIndex(0);
					tempData.add(i,si);
				} else if(Long.parseLong(time.substring(0, 12)) == realData.quoetime){
					// The quote's own minute takes its price, volume and amount from realData.
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(preClose);
					si.setNowprice(realData.lasted);
					si.setVol(realData.vol);
					si.setAmt(realData.amt);
					si.setLeadIndex(realData.leadingindex*realData.open);
					tempData.add(i,si);
				} else {
					// Any other gap repeats every value of the previous slot.
					StockIndicator si = new StockIndicator();
					si.setDatetime(Long.parseLong(time));
					si.setClose(tempData.get(i-1).getClose());
					si.setNowprice(tempData.get(i-1).getNowprice());
					si.setVol(tempData.get(i-1).getVol());
					si.setAmt(tempData.get(i-1).getAmt());
					si.setLeadIndex(tempData.get(i-1).getLeadIndex());
					tempData.add(i,si);
				}
			} else if(i == hopelen -1 && Long.parseLong((tempData.get(i).getDatetime()+"").substring(0, 12))  == 
					Long.parseLong(time.substring(0, 12))) {// 如果最后一个数据，有时间戳跟传过来的时间相等，则刷新一遍
				// The final slot, when it already had a stored point with the same minute, is
				// overwritten with the latest realData values.
				StockIndicator si = new StockIndicator();
				si.setDatetime(Long.parseLong(time));
				si.setClose(realData.close);
				si.setNowprice(realData.lasted);
				si.setVol(realData.vol);
				si.setAmt(realData.amt);
				si.setLeadIndex(realData.leadingindex*realData.open);
					tempData.set(i,si);
			}
		}

		// An empty grid leaves the old tickData in place.
		if (tempData!=null && tempData.size() > 0) {
			tickData = tempData;
		}

		actualDataLen = tickData.size();
		// Outside tracking, the marker moves to the newest slot.
		if (!isTrackStatus) {
			isTrackNumber = actualDataLen - 1;
		}
		this.highvolume = TickUtil.gethighVolume(tickData);// 得到最高的成交量
		this.highamount = TickUtil.gethighAmount(tickData);// 得到最高的成交额

		// High covers the ticks, the quote high and close, so the range always includes the
		// midline.
		this.high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()), realData.high, close);
		// A quote low of 0 is left out, or it would become the minimum.
		if (realData.low == 0) {
			this.low = Arith.min(TickUtil.getlowPrice(tickData,tickData.size()), close);
		} else {
			this.low = Arith.min(TickUtil.getlowPrice(tickData,tickData.size()), realData.low, close);
		}

		// 如果是大盘指数，再取指数的最高点和最低点
		if ("399001.0".equals(stockcode + "." + market) || "000001.1".equals(stockcode + "." + market)) {
			// For these two fixed code.market pairs, the range also includes TickUtil's separate
			// high and low.
			int len = tickData.size();
			high = Math.max(high, TickUtil.getIndexhighPrice(tickData, len));
			low = Math.min(low, TickUtil.getIndexlowPrice(tickData, len));
		}
	}
	
	/**
	 * Sets max_zd (price distance) and max_zf (as a fraction of close) for the half-height range.
	 * Without a usable high and low it uses a default of two price steps. Otherwise it uses the
	 * larger move from close, widened by 5% or capped at the 10% level.
	 */
	private void calc_zf() {
		// 正常情况下 这里不存在 close为 0 的情况
		if (close <= 0) {
			close = 1;
		}

		//计算默认的涨跌幅
		double scales = Utils.getDigitNumber(stocktype);

		// Example: close 10 and step 0.01 give 0.001, which is not below 0.0001, so max_zd is 0.02
		// and the default max_zf is 0.002.
		if (scales/close < 0.0001) {
			max_zd = close * 0.0001 * price_row_num;
		} else {
			max_zd = price_row_num * scales;
		}
		if ((high == 0 || low == 0 || close == 0)  || high == low) { //相等是不正常
			max_zf = max_zd / close;//使用默认的最大涨跌幅
		} else {
			// Example: high 10.5, low 9.8, close 10 give max_zd 0.5 and max_zf 0.05; 5% more gives
			// 0.0525 and 0.525.
			max_zd = Arith.max(high - close, close - low, max_zd);
			max_zf = Arith.max(high - close, close - low, max_zd) / close;
			//计算涨停价
			double zt ; //涨停价
			// The +10% price is rounded to 2 decimals for a 0.01 step and to 3 otherwise; close 10
			// gives 11.0.
			if(scales==0.01) {
				zt= Arith.div(Math.round(close * 1.1 * 100), 100,2);
			} else {
				zt= Arith.div(Math.round(close * 1.1 * 1000), 1000,3);
			}

			if (max_zf < 0.1 && max_zf * 1.05 < 0.1) {
				max_zf = max_zf * 1.05;
				max_zd = max_zd * 1.05;
			} else if (max_zf < 0.1 && max_zf * 1.05 > 0.1) {
				// If 5% headroom would push past 0.1, the range is set to reach the +10% price
				// instead. Example: 0.098 becomes (11 - 10) / 10 = 0.1.
				max_zf = (zt - close) / close;
				max_zd = (zt - close);
			}
		}
	}


	/**
	 * Ends tracking on release: the repaint moves the marker back to the newest point, and the
	 * listener is told to show the latest values.
	 */
	public void touchesEnded(MotionEvent event) {
		if (tickData == null || tickData.size() == 0 ) {
			return ;
		}

		this.isTrackStatus = false;
		
		this.rePaint();
	
		this.invalidate();
		if (mListener != null) {
			mListener.backTolatest();
		} 
	}

	/**
	 * Ignored unless tracking is on. Otherwise x becomes a slot index, clamped to 0 and the last
	 * slot, and the chart is redrawn with the line there. Example: SPACE 2 and x 101 give idx 50
	 * and a line at x 100.
	 */
	public void touchesMoved(MotionEvent event) {
		if (this.isTrackStatus ) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			int idx = (int) (x / this.SPACE);
			if (idx >= this.actualDataLen || idx < 0) {
				if (idx < 0) {
					idx = 0;
					this.isTrackNumber = idx;
					this.trackLineV = 0;
				}

				if (idx >= this.actualDataLen) {
					this.isTrackNumber = this.actualDataLen - 1;
					this.trackLineV = (int) ((this.actualDataLen - 1) * this.SPACE);
				}
			} else {
				if (x >= 0 || x <= this.width) {
					this.trackLineV = (int) (idx * this.SPACE);
				}

				// trackLineH is only updated while y is inside the label margins.
				if (y > this.axisLabelHeight && y < (this.height - this.axisLabelHeight)) {
					this.trackLineH = y;
				}
				this.isTrackNumber = idx;
			}
			
			this.rePaint();
		
			this.invalidate();
		}
	}

	// GestureDetector.OnGestureListener 添加的方法
	@Override
	public boolean onDown(MotionEvent e) {
		// Returns false, but onTouchEvent itself returns true, so the view still gets the rest of
		// the gesture.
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
		// With no data, a long press does nothing; otherwise it starts tracking and places the
		// line at the press point right away.
		if (tickData == null || tickData.size() == 0) {
			return;
		}
		this.isTrackStatus = true;

		if (mTouchListener != null) {
			mTouchListener.onLongPress();
		}
		this.touchesMoved(e);
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it can detect a long press before the move and
		// up handling below.
		detector.onTouchEvent(event);
		switch (event.getAction()) {
			// Moves only matter once a long press has set isTrackStatus.
			case MotionEvent.ACTION_MOVE: {
				this.touchesMoved(event);
				break;
			}
			// Release notifies the touch listener before tracking ends and the chart returns to
			// the newest point.
			case MotionEvent.ACTION_UP: {
				
				if (mTouchListener != null) {
					mTouchListener.actionUp();
				}
				
				this.touchesEnded(event);
				break;
			}
		}
		// Consuming every event keeps move and up events coming to this view.
		return true;
	}

	/**
	 * Frees the bitmap; the next onDraw creates a new one through setupCanvas.
	 */
	public void reCycle() {
		paint = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
	
	/**
	 * Receives the tracked point's price and change from drawQuoteWin, and backTolatest when
	 * tracking ends.
	 */
	public void setRealTimeListener(RealTimeListener listener) {
		mListener = listener; 
	}
	
	/**
	 * Told about long presses and about every ACTION_UP.
	 */
	public void setMyTouchListener(MyTouchListener listener) {
		mTouchListener = listener; 
	}
}
