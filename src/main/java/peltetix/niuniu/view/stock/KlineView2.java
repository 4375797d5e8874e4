/*
 * Draws a stock chart as a single close-price line in an off-screen bitmap, and shows a long-press
 * crosshair with the date of the bar under the finger. Callers pass indicator lists keyed by names
 * such as "K", "ma" and "boll" to initData, then call paint. rePaint sizes the bars so every entry
 * fits the width, finds the price range in calcMaxMin and draws through drawMAIN onto mCanvas;
 * onDraw only copies that bitmap to the screen. A long press turns tracking on, each move maps the
 * finger's x to a bar index and repaints with drawQuoteWin, which reports price and change to the
 * RealTimeListener, and lifting the finger turns tracking off.
 */
package peltetix.niuniu.view.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import peltetix.niuniu.R;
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
 * k线图
 */
public class KlineView2 extends BaseView implements GestureDetector.OnGestureListener
{

	public static final int MAX_SHAPE_WIDTH = 37;
	public static final int MAX_SPACE_WIDTH = 18;
	public static final int MIN_SHAPE_WIDTH = 1;
	public static final int MIN_SPACE_WIDTH = 0;

	protected int height;

	private RealTimeListener mListener;
	private MyTouchListener mTouchListener;

	// 数据
	private HashMap<String, List<StockIndicator>> klineData;

	private Paint paint = null; // 画笔
	private Paint tPaint = null;

	public String period = "day";

	/**
	 * Recomputed on every rePaint so that all bars fill the chart width; 9 only holds before the
	 * first pass.
	 */
	private double shapeWidth = 9; // 代表长条宽度
	private double spaceWidth = 1; // 代表长条间的间距离

	private int klineX = 0; // kline左上角X位置
	private int klineY = 0; // kline左上角Y位置

	private int klineHeight; // kline图线的高度
	/**
	 * Pixels per price unit, set in rePaint as klineHeight divided by the padded price range from
	 * calcMaxMin.
	 */
	private double scale = 0; // x轴单位对应的y轴单位

	private int axisLabelWidth = 20; // y轴标签宽度
	private int axisLabelHeight = 20; // x轴高度

	private int klineWidth = 0; // 显示蜡烛图的宽度

	private double highPrice = 0.0; // 代表一屏数据中的最大值
	private double lowPrice = 99999.999; // 代表一屏数据中的最小值
	private double highVolume = 0.0; // 代表一屏数据中的最大值

	/**
	 * Range of the K highs and lows only, while highPrice and lowPrice also take in ma and boll
	 * values and 5% padding.
	 */
	private double areaHighPrice = 0.0; // 代表整个数据中的最大值
	private double areaLowPrice = 99999.999; // 代表整个数据中的最小值

	/**
	 * Set by a long press and cleared when the finger lifts; while true, moves update the
	 * crosshair and rePaint draws it.
	 */
	public boolean isTrackStatus = false; // 表示是否有触发动作

	public int actualDataLen = 0; // 表示数据实际的长度
	public int actualPos = 0; // 表示第一个需要显示的数据偏移量
	private int visualKLineCount = 0; // 可视的k线根数
	private int visualPos = 0; // 触发处的k线在可视区域中的位置

	/**
	 * Offset of the crosshair from klineX, placed at the centre of the tracked bar.
	 */
	private int trackLineV; // 记录触发处的横坐标

	private String indicatorType = "MACD";
	private String mainIndicatorType = "ma";

	/**
	 * Index into the "K" list of the bar under the crosshair, handed to drawQuoteWin.
	 */
	private int isTrackNumber = 0;

	/**
	 * drawQuoteWin parses the raw datetime with df_from or df_from1 and prints it with df_to.
	 */
	SimpleDateFormat df_to = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat df_from = new SimpleDateFormat("yyyyMMddHHmmss");
	SimpleDateFormat df_from1 = new SimpleDateFormat("yyyyMMdd");

	private GestureDetector mGestureDetector;

	public KlineView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Clears the flag that lets Android skip onDraw, which this view needs in order to copy
		// its bitmap to the screen.
		setWillNotDraw(false);// 很重要

		// Fed from onTouchEvent; of its callbacks only onLongPress acts.
		mGestureDetector = new GestureDetector(this);
	}

	public KlineView2(Context context)
	{
		super(context);
		setWillNotDraw(false);// 很重要

		mGestureDetector = new GestureDetector(this);
	}

	public void setIndicatorType(String indicatorType)
	{
		this.indicatorType = indicatorType;

	}

	public void setMainIndicatorType(String mainIndicatorType)
	{
		this.mainIndicatorType = mainIndicatorType;
	}

	public void setPeriod(String period)
	{
		this.period = period;
	}

	public void initData(HashMap<String, List<StockIndicator>> klineData)
	{
		// Only the reference is kept; nothing is drawn until paint or another rePaint runs.
		this.klineData = klineData;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		width = w;
		height = h;
		// Rebuilds only an existing bitmap at the new size; before the first draw, onDraw creates
		// it lazily.
		if (bitmap != null && w > 0 && h > 0)
		{
			setupCanvas();
			rePaint();
		}
	}

	/**
	 * Draws the crosshair into the bitmap, then labels it with the bar's date and sends the bar's
	 * price and change to mListener.
	 */
	public void drawQuoteWin(Canvas canvas, int idx)
	{
		try
		{
			canvas.save();
			paint.setColor(Color.parseColor("#888888"));
			canvas.drawLine(klineX + trackLineV, axisLabelHeight, klineX
					+ trackLineV, height - axisLabelHeight, paint);
			canvas.restore();

			List<StockIndicator> tickData = klineData.get("K");
			int bgH = axisLabelHeight + 20;
			Paint mpaint = new Paint();
			mpaint.setColor(Color.parseColor("#888888"));
			// Right-aligns the date for bars in the last 10% so the text does not run off the
			// right edge.
			if (idx > tickData.size() * 0.9)
			{
				mpaint.setTextAlign(Paint.Align.RIGHT);
			} else
			{
				mpaint.setTextAlign(Paint.Align.LEFT);
			}
			mpaint.setTextSize(mTextSize * 0.8f);
			String timeTitle = tickData.get(idx).getDatetime() + "";
			// The last entry carries a full yyyyMMddHHmmss timestamp, the others only yyyyMMdd;
			// both are shown as yyyy-MM-dd.
			if (idx == tickData.size() - 1)
			{
				Date date = df_from.parse(timeTitle);
				timeTitle = df_to.format(date);
			} else
			{
				Date date = df_from1.parse(timeTitle);
				timeTitle = df_to.format(date);
			}
			canvas.drawText(timeTitle, trackLineV + 20, bgH, mpaint);

			float price = tickData.get(idx).getClose();
			String[] priceStr = DecimalUtil.dataDoubleFormation(price).split(
					"\\.");
			// Pads a one-digit fraction, so "12.5" is reported as 12 and 50.
			if (priceStr[1].length() == 1)
			{
				priceStr[1] = priceStr[1] + "0";
			}
			// The first bar has no previous close, so the listener is not called for it.
			if (idx != 0)
			{
				float close = tickData.get(idx - 1).getClose();
				float zd = price - close;
				// zdf is a ratio, not a percentage: a previous close of 10.00 and a price of 10.50
				// give zd 0.5 and zdf 0.05.
				float zdf = zd / close;
				if (mListener != null)
				{
					mListener.onDataRefresh(Integer.valueOf(priceStr[0]),
							Integer.valueOf(priceStr[1]), zdf, zd);
				}
			}
		} catch (Exception e)
		{
			// A parse failure or a price without a fraction ends here; the crosshair line is
			// already drawn by then.
			e.printStackTrace();
		}
	}

	/**
	 * Draws one polyline through the close of each of the first count entries of maK, one point at
	 * the centre of each bar slot.
	 */
	private void drawMAIN(Canvas canvas, List<StockIndicator> ma, int begin,
			int count, double shapeWidth, double spaceWidth, double highPrice,
			double lowPrice, double highVolume, int actualDataLen,
			List<StockIndicator> maK)
	{
		double mlow = lowPrice;

		int startX = klineX;
		int startY = klineY;

		double ma5x = 0, ma5y = 0;

		int len = count;

		// The line colour depends on the last close against the one before it. A single K entry
		// is compared with itself.
		float lastPrice = maK.get(len - 1).getClose();
		float close = maK.get(len > 1 ? len - 2 : len - 1).getClose();
		if (lastPrice >= close)
		{
			paint.setColor(Color.parseColor("#ff0000"));
		} else
		{
			paint.setColor(getResources().getColor(R.color.green));
		}
		paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
		for (int i = 0; i < len; i++)
		{
			double ma5 = maK.get(i).getClose();

			if ((i) == 0)
			{
				// The first point only sets the start, at the centre of the first slot: klineX +
				// spaceWidth + shapeWidth / 2.
				ma5x = startX + spaceWidth + shapeWidth / 2f;
				int ma5Height = (int) (((ma5 - mlow)) * scale);
				ma5y = axisLabelHeight + klineHeight - ma5Height;
			} else
			{
				// Each segment moves one slot right; with lowPrice 10, scale 20, klineHeight 300
				// and axisLabelHeight 20, a close of 12.5 lands at y = 20 + 300 - 50 = 270.
				canvas.drawLine((float) (ma5x), (float) (ma5y), (float) (ma5x
						+ spaceWidth + shapeWidth),
						(float) (axisLabelHeight + klineHeight - (ma5 - mlow) * scale),
						paint);
				ma5x = (ma5x + spaceWidth + shapeWidth);
				double ma5Height = (ma5 - mlow) * scale;
				ma5y = (klineHeight + startY - ma5Height);
			}

		}

	}

	/**
	 * 计算所有请求到的数据的最大值和最小值，并把这些值保存在大图和小图相关的变量中
	 */
	private void calcMaxMin()
	{
		// Every pass starts from fresh extremes and scans all actualDataLen entries, not just one
		// screen.
		highPrice = 0;
		lowPrice = 99999.999;
		highVolume = 0;

		areaHighPrice = 0;
		areaLowPrice = 99999.999;

		// 一次循环获取所有类型数据的最大值和最小值
		for (int i = 0; i < actualDataLen; i++)
		{

			// k线数据中最高价最大值
			double tempHigh = klineData.get("K").get(i).getHigh();
			if (tempHigh > highPrice)
			{
				highPrice = tempHigh;
			}

			// 当前屏幕范围内最高价最大值在全部数据中的对应值
			if (tempHigh > areaHighPrice)
			{
				areaHighPrice = tempHigh;
			}

			// k线数据中最低价最小值
			double tempLow = klineData.get("K").get(i).getLow();
			if (tempLow < lowPrice)
			{
				lowPrice = tempLow;
			}

			// 当前屏幕范围内最低价最小值在全部数据中的对应值
			if (tempLow < areaLowPrice)
			{
				areaLowPrice = tempLow;
			}

			// 移动平均值最大最小值
			if (klineData.containsKey("ma")
					&& klineData.get("ma").size() > i)
			{
				// MA values of 0 or below cannot lower the floor, so zero entries do not drag the
				// range down to 0.
				double ma5 = klineData.get("ma").get(i).getMa5();
				if (ma5 > highPrice)
				{
					highPrice = ma5;
				}
				if (ma5 < lowPrice && ma5 > 0)
				{
					lowPrice = ma5;
				}
				double ma10 = klineData.get("ma").get(i).getMa10();
				if (ma10 > highPrice)
				{
					highPrice = ma10;
				}
				if (ma10 < lowPrice && ma10 > 0)
				{
					lowPrice = ma10;
				}
				double ma20 = klineData.get("ma").get(i).getMa20();
				if (ma20 > highPrice)
				{
					highPrice = ma20;
				}
				if (ma20 < lowPrice && ma20 > 0)
				{
					lowPrice = ma20;
				}
				double ma60 = klineData.get("ma").get(i).getMa60();
				if (ma60 > highPrice)
				{
					highPrice = ma60;
				}
				if (ma60 < lowPrice && ma60 > 0)
				{
					lowPrice = ma60;
				}

			}

			// BOLL最大最小值
			if (klineData.containsKey("boll")
					&& klineData.get("boll").size() > i)
			{
				// The boll list reuses the ma5, ma10 and ma20 fields; values of exactly 0 are
				// skipped for the low.
				double mid = klineData.get("boll").get(i).getMa5();
				if (mid > highPrice)
				{
					highPrice = mid;
				}
				if (mid < lowPrice && mid != 0)
				{
					lowPrice = mid;
				}
				double upper = klineData.get("boll").get(i).getMa10();
				if (upper > highPrice)
				{
					highPrice = upper;
				}
				if (upper < lowPrice && upper != 0)
				{
					lowPrice = upper;
				}
				double lower = klineData.get("boll").get(i).getMa20();
				if (lower > highPrice)
				{
					highPrice = lower;
				}
				if (lower < lowPrice && lower != 0)
				{
					lowPrice = lower;
				}
			}

			// 成交量最大值
			double tempVol = klineData.get("K").get(i).getVol();
			if (tempVol > highVolume)
			{
				highVolume = tempVol;
			}

		}

		// 为了使多条曲线显示更完整，最大值与最小值差值的各增加5%
		double tem = highPrice - lowPrice;
		// With a high of 110 and a low of 90, tem is 20 and the range becomes 89 to 111.
		highPrice += tem * 0.05;

		lowPrice -= tem * 0.05;

	}

	/**
	 * 不显示长按框，而是显示手机松开前最后的状态
	 */
	public void touchesEnded(MotionEvent event)
	{
		// Ignores the release when no K data exists.
		List<StockIndicator> tickData = klineData == null ? null : klineData.get("K");
		if (tickData == null || tickData.size() == 0)
			return;
		// Clears the crosshair from the bitmap, then invalidates so the screen shows the plain
		// chart.
		this.isTrackStatus = false;
		rePaint();
		invalidate();

		if (mListener != null)
		{
			mListener.backTolatest();
		}

	}

	/**
	 * 处理x位置的变化，暂时只考虑单点触发，不考虑双点
	 */
	public void touchesMoved(MotionEvent event)
	{

		int mouseX = (int) event.getX();

		if (isTrackStatus)
		{
			// Slot width trace: klineX 20, shapeWidth 9, spaceWidth 1 and mouseX 57 give visualPos
			// 4 (3.7 + 1, truncated) and idx 3.
			double sep = shapeWidth + spaceWidth;
			// 记录触发处的k线在可视区域中的位置
			
			visualPos = (int) ((mouseX - klineX) / sep + 1);

			// Clamps to [1, actualDataLen], so idx below stays inside the data. drawMAIN draws from
			// bar 0, so the slot maps to the bar from index 0.
			if (visualPos >= actualDataLen)
				visualPos = actualDataLen;
			else if (visualPos < 1)
				visualPos = 1;

			// After rePaint, actualDataLen equals the number of bars drawMAIN draws, so idx
			// matches a drawn bar.
			int idx = visualPos - 1;

			// 触发位置必须在整个线图范围内，否则不更新画线位置
			if (mouseX > klineX)
			{
				// For visualPos 4 this gives 4 * 10 - 4.5, truncated to 35, so the line at klineX
				// + 35 sits on bar 3's centre; left of the chart the line keeps its last place.
				trackLineV = (int) ((visualPos) * (spaceWidth + shapeWidth) - shapeWidth / 2f);
			}

			if (idx < actualDataLen)
			{
				isTrackNumber = idx;
			} else
			{
				isTrackNumber = actualDataLen - 1;
			}

			rePaint();
			invalidate();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector must see every event first for onLongPress to fire; returning true keeps
		// the MOVE and UP events of the gesture coming here.
		this.mGestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			this.touchesMoved(event);
			break;
		case MotionEvent.ACTION_UP:
			if (this.mTouchListener != null)
			{
				this.mTouchListener.actionUp();
			}
			this.touchesEnded(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Creates the bitmap on first draw or after it was recycled; a new one is blank white
		// until rePaint runs.
		if (bitmap == null || bitmap.isRecycled())
		{
			setupCanvas();
		}
		if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		} else
		{
			// Bitmap creation ran out of memory; asks for another draw to retry.
			invalidate();
		}
	}

	private void setupCanvas()
	{
		if (mCanvas == null)
		{
			mCanvas = new Canvas();
		}
		if (bitmap != null)
		{
			// Frees the old pixels before allocating a bitmap of the new size.
			bitmap.recycle();
		}
		try
		{
			// RGB_565 uses two bytes per pixel and has no alpha, which suits the opaque white
			// background.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError error)
		{
			// Leaves bitmap null so onDraw retries, and rePaint keeps drawing into mCanvas without
			// a bitmap behind it.
			bitmap = null;
			System.gc();
			return;
		}
		mCanvas.setBitmap(bitmap);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(0, 0, width, height, mPaint);

	}

	public void paint()
	{
		// Redraws only the bitmap; the screen changes after the next onDraw.
		rePaint();
	}

	protected void rePaint()
	{
		// Returns until setupCanvas has created mCanvas.
		if (mCanvas == null)
		{
			return;
		}
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(0, 0, width, height, mPaint);

		// New paints each pass; drawMAIN and drawQuoteWin depend on paint having been created
		// here.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		tPaint = new Paint();
		tPaint.setStyle(Paint.Style.FILL);
		tPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tPaint.setAntiAlias(true);

		// 坐标轴上数字字体大小设定
		tPaint.setTextSize(dTextSize);

		if (klineData != null && klineData.containsKey("K"))
		{
			int len = klineData.get("K").size();
			// A shorter indicator list cuts the bar count, unless it is short by exactly one: with
			// 100 K entries, 98 MACD entries give len 98, while 99 leave len at 100.
			if (!indicatorType.equals("volume")
					&& klineData.containsKey(indicatorType))
			{
				int k = klineData.get(indicatorType).size();
				if (k < len - 1)
				{
					len = k;
				}
			}

			// When more data arrives, actualPos moves by the same number of entries so the view
			// follows the newest bars.
			if (this.actualDataLen == 0 || this.actualDataLen > len)
			{
				this.actualDataLen = len;
			} else if (this.actualDataLen < len)
			{
				int delta = len - this.actualDataLen;
				this.actualPos += delta;
				this.actualDataLen += delta;
			}
			// 一屏能够显示全部k线时，actualPos不再后移
			if ((this.actualPos + visualKLineCount) >= this.actualDataLen)
			{
				// Uses visualKLineCount from the previous pass, since it is recomputed below.
				this.actualPos = (this.actualDataLen - visualKLineCount) > 0 ? (this.actualDataLen - visualKLineCount)
						: 0;
			}

			klineWidth = width - axisLabelWidth;

			// Counts bars that fit with the previous shapeWidth, which is replaced a few lines
			// below.
			this.visualKLineCount = (int) ((klineWidth - spaceWidth) / (spaceWidth + shapeWidth));

			calcMaxMin();

			// y轴数字高度
			axisLabelHeight = Font.getFontHeight(dTextSize);

			// 左上角X、Y坐标
			klineX = axisLabelWidth;
			// The chart's top edge sits just under one line of axis text.
			klineY = axisLabelHeight;

			// k线最大高度
			klineHeight = (int) ((height - axisLabelHeight) * 0.6);

			// calcMaxMin must run first, since scale depends on the padded highPrice and lowPrice.
			scale = klineHeight / (highPrice - lowPrice);// k线y轴伸展比例

			// Fits every entry into the width: a width of 500 gives klineWidth 480, and 46 bars
			// with spaceWidth 1 give (480 - 20 - 46) / 46 = 9.
			shapeWidth = (klineWidth - axisLabelWidth - spaceWidth * len)
					/ len;

			drawMAIN(mCanvas, klineData.get(mainIndicatorType), 0, len,
					shapeWidth, spaceWidth, highPrice, lowPrice, highVolume,
					actualDataLen, klineData.get("K"));
			// Drawn after the line so the crosshair and label sit on top.
			if (this.isTrackStatus == true)
			{
				drawQuoteWin(mCanvas, isTrackNumber);
			}

		}
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// onTouchEvent ignores what the detector returns, so this value does not affect event
		// handling.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		// No crosshair without K data, so drawQuoteWin is never reached with an empty list.
		List<StockIndicator> tickData = klineData == null ? null : klineData.get("K");
		if (tickData == null || tickData.size() == 0)
			return;

		this.isTrackStatus = true;
		if (this.mTouchListener != null)
		{
			this.mTouchListener.onLongPress();
		}
		// Places the crosshair at the press point right away, before the finger moves.
		touchesMoved(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return false;
	}

	public void setRealTimeListener(RealTimeListener listener)
	{
		mListener = listener;
	}

	public void setMyTouchListener(MyTouchListener listener)
	{
		mTouchListener = listener;
	}

	public void setStockInfo(int market, String stockcode, String stockname)
	{

	}
}
