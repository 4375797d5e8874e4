/*
 * Draws an intraday price line for one stock into an offscreen RGB_565 bitmap that onDraw copies
 * to the screen, plus a crosshair mode started by a long press and moved by dragging. Data enters
 * through setTickData, which keeps the first non-empty tick list it gets; when a RealTime quote is
 * passed, repairData rebuilds a minute-by-minute series, carrying the previous point forward into
 * gaps and replacing the last point with the live quote. drawChart takes its vertical scale from
 * calc_zf, which sets the largest fractional move around close, and plots each price above or
 * below a dashed close line. The expected order is initStockInfo, then setTickData, then paint or
 * invalidate. onSizeChanged drops the bitmap so the next onDraw rebuilds it at the new size, and
 * the touch handlers move trackLineV and isTrackNumber and report the price under the crosshair to
 * a RealTimeListener.
 */
package peltetix.niuniu.view.stock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * The fields below are shared between the data methods (setTickData, repairData, calc_zf) and the
 * drawing methods, so the data methods must run before a redraw for the layout and scale to match
 * the data.
 */
@SuppressLint("ResourceAsColor")
//美股分时view
public class UsaTrendView extends BaseView implements GestureDetector.OnGestureListener {
    // 渐变色
    private Shader mLinearGradient = null;
    // 画笔
    private Paint paint = null, mpaint = null, spaint = null;
    // 股票类型，（沪A，深A，）
    private int stocktype = 0, stockdigit = 0;
    // 市场
    protected int market = 1;
    // 股票代码
    protected String stockcode = "000001";
    protected String stockname;
    // 是否是十字线
    public boolean isTrackStatus = false;
    // 十字线所在第几个点
    protected int isTrackNumber = 0;
    // 昨收价格
    private float preClose = 0, close = 0, jrkp = 0, high = 0, low = 0;
    // 最高成交量
    private double scale = 0, highVolume = 0, highvolume, highamount;
    // 每分钟占的宽度
    private float SPACE = 1;
    // 每天交易分钟数
    private int MINUTES = 390, DIVIDE_COUNT = 4;
    // 顶部标题高度
    private int topTitleHeight = 0;
    // 上图（分时图）的左上角x坐标
    private int upQuoteX = 0;
    // 上图（分时图）的左上角y坐标
    private int upQuoteY = 0;
    // 上图（分时图）的右下角宽度
    private int upQuoteWidth = 0;
    // 上图（分时图）的右下角高度
    private int upQuoteHeight = 0;
    // 下图（成交量图）的左上角x坐标
    private int downQuoteX = 0;
    // 下图（成交量图）的左上角y坐标
    private int downQuoteY = 0;
    // 下图（成交量图）的右下角宽度
    private int downQuoteWidth = 0;
    // 下图（成交量图）的右下角高度
    private int downQuoteHeight = 0;
    // 表格区域内宽
    private float graphicsQuoteWidth = MINUTES * SPACE;

    /**
     * Returns true only for stocktype 7, 16, 32 or 100; drawChart uses this to choose a default
     * close of 1000 instead of 1 when close is zero.
     */
    public boolean isZs() {
        if (stocktype == 7 || stocktype == 16 || stocktype == 32
                || stocktype == 100) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for stocktype 5, 15 or 35, as set through initStockInfo.
     */
    public boolean isOpenFund() {
        if (stocktype == 5 || stocktype == 15 || stocktype == 35) {
            return true;
        }
        return false;
    }

    // 图形区域的高度
    private int graphicsQuoteHeight = 0;
    // 坐标点高度
    private int axisLabelHeight = 0;
    // 数据点有效长度
    private int actualDataLen = 0;
    // 十字线位置
    protected int trackLineV, trackLineH;
    /**
     * Set in drawChart: price_row_num is fixed at 2 and price_row_height is a quarter of
     * graphicsQuoteHeight, so the price area is half the chart height and the volume area is the
     * other half.
     */
    private int price_row_num, price_row_height;
    /**
     * x and y are reset to 0 on every size change, and width and height hold the latest view size
     * used for the bitmap and the layout.
     */
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    // 最大振幅除100得到的百分率,最大涨跌
    private double max_zf = 0, max_zd = 0;
    // 成交量位置
    private int volumeX = 0;
    // 页面初始显示时间轴的标题
    private String timeTitle = "";

    public void setStockInfo(int market, String stockcode, String stockname) {
        // stockcode and market are later joined as code + "." + market in repairData to decide
        // whether index high and low values are merged in.
        this.market = market;
        this.stockcode = stockcode;
        this.stockname = stockname;
    }

    /**
     * 初始化股票类型，
     */
    public void initStockInfo(int stocktype, int digit, float preClose) {
        // Clears the track index and the data length and sets close to preClose, but leaves
        // tickData as it is, so a later setTickData keeps any list already held.
        this.stocktype = stocktype;
        this.stockdigit = digit;
        this.preClose = preClose;
        isTrackNumber = 0;
        actualDataLen = 0;
        this.close = preClose;
    }

    // 接收后台数据
    public List<StockIndicator> tickData;

    /**
     * A non-empty tickData is never replaced here; only the realData path through repairData
     * rebuilds it. Null or empty input leaves an empty list, and rePaint then draws only the blank
     * background unless repairData fills slots.
     */
    public void setTickData(List<StockIndicator> _tickData, RealTime realData) {
        if (tickData == null || tickData.size() <= 0) {
            if (_tickData != null && _tickData.size() > 0) {
                tickData = _tickData;
            } else {
                tickData = new ArrayList<StockIndicator>();
            }
            actualDataLen = tickData.size();
        }
        if (realData != null) {
            repairData(realData);
        }
    }

    // 手势监听器
    private GestureDetector detector;

    public UsaTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector sends onLongPress back to this view, and that callback is what turns
        // crosshair tracking on.
        detector = new GestureDetector(this);
    }

    public UsaTrendView(Context context) {
        super(context);
        detector = new GestureDetector(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the size and drops the old bitmap; setupCanvas reads the size when onDraw
        // rebuilds it.
        x = 0;
        y = 0;
        this.width = w;
        this.height = h;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is built lazily, on the first draw after a size change or after reCycle.
        if (bitmap == null || bitmap.isRecycled()) {
            setupCanvas();
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        } else {
            // If bitmap creation failed with OutOfMemoryError, bitmap is still null, so another
            // frame is requested and setupCanvas is tried again.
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
            // On failure the method returns before binding the canvas, so mCanvas keeps any
            // earlier bitmap and onDraw sees a null bitmap.
            System.gc();
            return;
        }
        mCanvas.setBitmap(bitmap);
        rePaint();
    }

    /**
     * 画图函数
     */
    public void paint() {
        rePaint();
    }

    /**
     * 调用onDraw来画
     */
    protected void rePaint() {
        // Draws only into the offscreen canvas; callers must also call invalidate for the screen
        // to update, as the touch handlers do.
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (tickData == null || tickData.isEmpty()) {
                drawWin(mCanvas);
            } else {// 绘制实时图
                drawChart(mCanvas);
            }
        }
    }

    // 绘制空白背景
    private void drawWin(Canvas canvas) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        mpaint = new Paint();
        mpaint.setTypeface(Typeface.DEFAULT);
        mpaint.setAntiAlias(true);
        mpaint.setTextAlign(Paint.Align.LEFT);
        mpaint.setStyle(Paint.Style.STROKE);
        mpaint.setTextSize(dTextSize);
        // The visible result is a full-size white rectangle drawn with the inherited mPaint.
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, mPaint);
    }

    // 绘分时图的中间分割线和线形图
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
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, mPaint);

        spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spaint.setColor(Color.BLACK);
        // One label height is reserved at the top and one at the bottom. For example, height 400
        // and label height 20 give graphicsQuoteHeight 360, price_row_height 90 and upQuoteHeight
        // 180.
        axisLabelHeight = Font.getFontHeight(dTextSize);
        graphicsQuoteWidth = width;
        // Each trading minute gets an equal slice of the width; with width 780 and 390 minutes,
        // SPACE is 2 pixels per minute.
        SPACE = graphicsQuoteWidth / MINUTES;

        topTitleHeight = axisLabelHeight;
        graphicsQuoteHeight = height - axisLabelHeight - topTitleHeight;

        price_row_num = 2;// 该版本为等间距的四行
        price_row_height = graphicsQuoteHeight / price_row_num / 2;

        calc_zf();// 计算最大的百分比

        // Outside tracking mode the track index follows the newest point; in tracking mode it is
        // only pulled back into range when the data has shrunk.
        if (!isTrackStatus) {
            isTrackNumber = tickData.size() - 1;
        } else {
            if (isTrackNumber > (tickData.size() - 1) || isTrackNumber < 0) {
                isTrackNumber = tickData.size() - 1;
            }
        }
        if (isZs()) {
            if (close == 0)
                close = 1000;
        } else {
            if (close == 0)
                close = 1;
        }

        // Keeps low at or below close so the range always includes the close line.
        low = Math.min(low, close);
        // 上图（分时图）的左上角x坐标
        upQuoteX = 0;
        // 上图（分时图）的左上角y坐标
        upQuoteY = topTitleHeight;
        // 上图（分时图）的右下角宽度
        upQuoteWidth = (int) graphicsQuoteWidth;
        // 上图（分时图）的右下角高度
        upQuoteHeight = price_row_num * price_row_height;
        scale = Arith.div(close * max_zf, price_row_num, stockdigit + 1);
        // 下图（成交量图）的左上角x坐标
        downQuoteX = 0;
        // 下图（成交量图）的左上角y坐标
        downQuoteY = topTitleHeight + upQuoteHeight;
        // 下图（成交量图）的右下角宽度
        downQuoteWidth = (int) graphicsQuoteWidth;
        // 下图（成交量图）的右下角高度
        downQuoteHeight = upQuoteHeight;

        // 绘制中间的昨收虚线
        paint.setColor(Color.parseColor("#d6d6d8"));
        // The close line sits at topTitleHeight + upQuoteHeight, the boundary between the two
        // halves; prices above close are drawn above it and prices below close are drawn below it.
        Graphics.drawDashline(canvas, 0, topTitleHeight + upQuoteHeight, downQuoteWidth,
                topTitleHeight + upQuoteHeight, paint);
        if (actualDataLen > 0) {
            // 绘制线形图
            paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
            // The line colour compares the last point with close: red when the price is at or
            // above close, otherwise the green resource.
            float lastPrice = tickData.get(actualDataLen - 1).getNowprice();
            // 最新价与昨日收盘价相比，设置画笔颜色
            if (lastPrice >= close) {
                paint.setColor(Color.parseColor("#ff0000"));
            } else {
                paint.setColor(getResources().getColor(R.color.green));
            }
            // A move of close * max_zf maps to upQuoteHeight pixels. With close 100, max_zf 0.02
            // and upQuoteHeight 180, scale is 90 px per unit, so a price of 101 plots at 20 + 180
            // - 90 = 110.
            scale = upQuoteHeight / (close * max_zf);
            double x1 = upQuoteX, x2, nownewp;
            double y1, y2, temp;
            nownewp = tickData.get(0).getNowprice();
            // A zero first price is treated as close, so the line starts on the close line.
            if (nownewp == 0) {
                nownewp = close;
            }

            if (nownewp >= close) {
                temp = (nownewp - close) * scale;
                y1 = topTitleHeight + upQuoteHeight - temp;
            } else {
                temp = (close - nownewp) * scale;
                y1 = topTitleHeight + upQuoteHeight + temp;
            }
            // Finds the first positive price to start from. x1 is advanced only after the check,
            // so if indexes 0 and 1 are zero and index 2 is positive, x1 ends at SPACE * 1. If
            // every price is zero, y1 keeps its value from the first point.
            for (int j = 0; j < tickData.size(); j++) {
                nownewp = tickData.get(j).getNowprice();
                if (nownewp > 0) {
                    temp = (nownewp - close) * scale;
                    y1 = topTitleHeight + upQuoteHeight - temp;
                    break;
                }
                x1 = upQuoteX + (SPACE * j);
            }

            // Zero prices are skipped without moving x1 and y1, so the next non-zero point is
            // joined straight to the last drawn one, bridging the gap.
            for (int i = 1; i < actualDataLen && i < tickData.size(); i++) {
                x2 = upQuoteX + (SPACE * i);
                nownewp = tickData.get(i).getNowprice();
                if (nownewp != 0) {
                    if (nownewp >= close) {
                        temp = (nownewp - close) * scale;
                        y2 = topTitleHeight + upQuoteHeight - temp;
                    } else {
                        temp = (close - nownewp) * scale;
                        y2 = topTitleHeight + upQuoteHeight + temp;
                    }
                    canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
                    x1 = x2;
                    y1 = y2;
                }
            }
        }
        // The crosshair is drawn last so that it sits on top of the price line.
        if (isTrackStatus) {
            drawQuoteWin(canvas, isTrackNumber);
        }
    }

    // 绘选中的十字线等信息
    public void drawQuoteWin(Canvas canvas, int idx) {
        // Relies on paint and mpaint created in drawChart, so it must only run after drawChart in
        // the same pass. Any exception is printed and the rest of the overlay is skipped.
        try {
            // 绘制竖线
            canvas.save();
            paint.setColor(Color.parseColor("#888888"));
            // The vertical line spans the whole graphics height at trackLineV, which touchesMoved
            // sets from the touched minute.
            canvas.drawLine(trackLineV, topTitleHeight, trackLineV, graphicsQuoteHeight + topTitleHeight, paint);

            canvas.restore();

            // The time label baseline sits 20 pixels below the top label height.
            int bgH = axisLabelHeight + 20;

            mpaint.setColor(Color.parseColor("#888888"));
            /**
             * 绘制时间
             */
            if (idx > 220) {
                mpaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                mpaint.setTextAlign(Paint.Align.LEFT);
            }
            mpaint.setTextSize(mTextSize * 0.8f);
            timeTitle = DateTool.getHHmm(tickData.get(idx).getDatetime() + "");
            canvas.drawText(timeTitle, trackLineV, bgH, mpaint);
            float price = tickData.get(idx).getNowprice();
            // The formatted price is split at the decimal point, and a one-digit fraction is
            // padded, so "12.5" is reported as 12 and 50.
            String[] priceStr = DecimalUtil.dataDoubleFormation(price).split("\\.");
            String val = priceStr[1];
            if (val.length() == 1) {
                priceStr[1] = priceStr[1] + "0";
            }
            if (idx != 0) {
                float zdf, zd;
                // This local close shadows the field: the change is measured against the previous
                // point's close, not the view's close. For example, 10.5 against 10.0 gives zd 0.5
                // and zdf 0.05.
                float close = tickData.get(idx - 1).getClose();
                zd = price - close;
                zdf = zd / close;

                // No callback is made for the first point or for a zero price.
                if (mListener != null && (price != 0)) {
                    mListener.onDataRefresh(Integer.valueOf(priceStr[0]), Integer.valueOf(priceStr[1]), zdf, zd);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获得能使用的完整的数据
    private void repairData(RealTime realData) {
        if (tickData == null) {
            tickData = new ArrayList<StockIndicator>();
        }
        List<StockIndicator> tempData = new ArrayList<StockIndicator>();
        tempData.clear();
        // Every rebuild starts from preClose, so a close changed by calc_zf or drawChart is reset
        // here.
        close = preClose;
        jrkp = realData.open;
        Calendar cal;
        String quotetime;
        int year, month, day, hour, minute;
        Calendar cal0, cal1, cal2, cal3, cal4;
        // Defaults to today's date and the current time. The hour and minute reads are discarded,
        // and cal0 remains the current time unless quote data overrides it.
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        cal.get(Calendar.HOUR_OF_DAY);
        cal.get(Calendar.MINUTE);
        cal0 = GregorianCalendar.getInstance();
        quotetime = DateTool.getNextPointMinute(realData.quoetime);
        if (TextUtils.isEmpty(quotetime) || tickData == null || tickData.size() <= 0) {
        } else {
            int _size = tickData.size();
            // The quote time never goes back before the last stored tick, so the rebuilt series
            // does not get shorter than the data already held.
            if (Long.parseLong(quotetime) < tickData.get(_size - 1).getDatetime()) {
                quotetime = tickData.get(_size - 1).getDatetime() + "";// 如果时间小于最后一位时间，则设置为最后一位时间
            }
            // quotetime is read as digits in year, month, day, hour, minute order; the month is
            // reduced by one because Calendar months start at zero.
            year = Integer.parseInt(quotetime.substring(0, 4));
            month = Integer.parseInt(quotetime.substring(4, 6)) - 1;
            day = Integer.parseInt(quotetime.substring(6, 8));
            hour = Integer.parseInt(quotetime.substring(8, 10));
            minute = Integer.parseInt(quotetime.substring(10, 12));
            cal0 = new GregorianCalendar(year, month, day, hour, minute);
        }
        // Two sessions are laid out, 9:30 to 11:30 and 13:01 to 15:00, giving slots 0 to 120 and
        // 121 onward.
        cal1 = new GregorianCalendar(year, month, day, 9, 30);
        cal2 = new GregorianCalendar(year, month, day, 11, 30);
        cal3 = new GregorianCalendar(year, month, day, 13, 1);
        cal4 = new GregorianCalendar(year, month, day, 15, 00);
        long hopelen = 0;
        // hopelen is the number of slots up to the quote time. Before 9:30 it is 1; at 10:15 it is
        // 45 + 1 = 46; during the break it is 121; at 13:10 it is 121 + 9 + 1 = 131; from 15:00 on
        // it is 241. An empty quotetime gives 0.
        if (cal0.getTimeInMillis() < cal1.getTimeInMillis()) {
            hopelen = 1;
        }
        if (cal0.getTimeInMillis() >= cal1.getTimeInMillis() && cal0.getTimeInMillis() < cal2.getTimeInMillis()) {
            hopelen = (cal0.getTimeInMillis() - cal1.getTimeInMillis()) / 1000 / 60 + 1;
        }
        if (cal0.getTimeInMillis() >= cal2.getTimeInMillis() && cal0.getTimeInMillis() < cal3.getTimeInMillis()) {
            hopelen = 121;
        }
        if (cal0.getTimeInMillis() >= cal3.getTimeInMillis() && cal0.getTimeInMillis() < cal4.getTimeInMillis()) {
            hopelen = 121 + (cal0.getTimeInMillis() - cal3.getTimeInMillis()) / 1000 / 60 + 1;
        }
        if (cal0.getTimeInMillis() >= cal4.getTimeInMillis()) {
            hopelen = 241;
        }
        if (TextUtils.isEmpty(quotetime)) {
            hopelen = 0;
        }
        Calendar caltemp = GregorianCalendar.getInstance();
        String time = "0";
        for (int i = 0; i < hopelen; i++) {
            // Each slot's time is computed from its session start plus i minutes, or plus i - 121
            // minutes in the second session, then formatted for comparison with the tick
            // datetimes.
            if (i < 121) {
                caltemp.setTimeInMillis(cal1.getTimeInMillis() + 60000 * i);
                time = Utils.format(caltemp);
            }
            if (i >= 121 && i <= 241) {
                caltemp.setTimeInMillis(cal3.getTimeInMillis() + 60000 * (i - 121));
                time = Utils.format(caltemp);
            }
            Boolean flag = false;
            // Linear search for a stored tick with exactly this slot time; the first match is
            // used.
            for (int j = 0; j < tickData.size(); j++) {
                if (tickData.get(j).getDatetime() == Long.parseLong(time)) {
                    tempData.add(i, tickData.get(j));
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // A missing first slot is filled at preClose with zero volume and amount.
                if (i == 0) {
                    StockIndicator si = new StockIndicator();
                    si.setDatetime(Long.parseLong(time));
                    si.setClose(preClose);
                    si.setNowprice(preClose);
                    si.setVol(0);
                    si.setAmt(0);
                    si.setLeadIndex(0f);
                    tempData.add(i, si);
                } else {
                    // A missing slot whose first 12 digits equal the quote time takes its values
                    // from the live quote.
                    if (Long.parseLong(time.substring(0, 12)) == realData.quoetime) {
                        StockIndicator si = new StockIndicator();
                        si.setDatetime(Long.parseLong(time));
                        si.setClose(preClose);
                        si.setNowprice(realData.lasted);
                        si.setVol(realData.vol);
                        si.setAmt(realData.amt);
                        si.setLeadIndex(realData.leadingindex * realData.open);
                        tempData.add(i, si);
                    } else {
                        // Any other missing slot copies the previous slot. tempData.get(i - 1)
                        // always exists because every earlier slot added exactly one entry.
                        StockIndicator si = new StockIndicator();
                        si.setDatetime(Long.parseLong(time));
                        si.setClose(tempData.get(i - 1).getClose());
                        si.setNowprice(tempData.get(i - 1).getNowprice());
                        si.setVol(tempData.get(i - 1).getVol());
                        si.setAmt(tempData.get(i - 1).getAmt());
                        si.setLeadIndex(tempData.get(i - 1).getLeadIndex());
                        tempData.add(i, si);
                    }
                }
            } else {
                // The final slot, when found in stored data, is replaced by the live quote so the
                // newest point shows the latest price, volume and amount.
                if (i == hopelen - 1
                        && Long.parseLong(String.valueOf(tempData.get(i).getDatetime()).substring(0, 12)) == Long
                        .parseLong(time.substring(0, 12))) {// 最后一个点用实时行情数据替换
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

        }
        // With zero slots, for example an empty quote time, the previous tickData is kept.
        if (tempData != null && tempData.size() > 0) {
            tickData = tempData;
        }
        actualDataLen = tickData.size();
        if (!isTrackStatus) {
            isTrackNumber = actualDataLen - 1;
        }
        highvolume = TickUtil.gethighVolume(tickData);
        highamount = TickUtil.gethighAmount(tickData);

        // high is the largest of the tick highs, the quote high and close; a quote low of 0 is
        // left out of the minimum so it cannot drag low to zero.
        high = Arith.max(TickUtil.gethighPrice(tickData, tickData.size()), realData.high, close);

        if (realData.low == 0) {
            low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()), close);
        } else {
            low = Arith.min(TickUtil.getlowPrice(tickData, tickData.size()), realData.low, close);
        }
        // Only for these two code.market combinations are the index high and low values from
        // TickUtil merged into the range.
        if ("399001.0".equals(this.stockcode + "." + this.market)
                || "000001.1".equals(this.stockcode + "." + this.market)) {
            int len = tickData.size();
            high = Math.max(high, TickUtil.getIndexhighPrice(tickData, len));
            low = Math.min(low, TickUtil.getIndexlowPrice(tickData, len));
        }
    }

    // 计算走势图表中可能出现的最大百分比
    private void calc_zf() {
        // Guards the divisions below against a zero or negative close.
        if (close <= 0) {
            close = 1;
        }

        // This sets a minimum range of price_row_num times the type's unit, or 0.0001 * close *
        // price_row_num when the unit is tiny against close. For example, a unit of 0.01 and close
        // 10 give 0.001 ≥ 0.0001, so max_zd is 0.02 and max_zf is 0.002 when high and low are
        // unusable.
        double scales = Utils.getDigitNumber(stocktype);
        if (scales / close < 0.0001) {
            max_zd = (close) * 0.0001 * price_row_num;
        } else {
            max_zd = scales * price_row_num;
        }
        if (high == 0 || low == 0 || close == 0 || high == low) {
            max_zf = max_zd / close;
        }
        else {
            // Otherwise the range is the larger distance from close to high or to low, but never
            // below the minimum.
            max_zd = Arith.max(high - close, close - low, max_zd);
            max_zf = (Arith.max(high - close, close - low, max_zd)) / close;
            /*
             * 涨停价：昨收*1.1
             */
            double zt = 0;
            // zt is close * 1.1, rounded to 2 decimals when the unit is 0.01 and to 3 otherwise.
            if (scales == 0.01) {
                zt = Arith.div(Math.round((close) * 1.1 * 100), 100, 2);
            } else {
                zt = Arith.div(Math.round((close) * 1.1 * 1000), 1000, 3);
            }
            // Ranges under 10% get 5% headroom, for example 0.04 becomes 0.042. If the headroom
            // would pass 10%, as 0.098 * 1.05 does, the range is set to zt instead; at 10% or more
            // it is left unchanged.
            if (max_zf < 0.1 && max_zf * 1.05 < 0.1) {// 如果涨跌幅小于10%的时候加宽这个幅度
                max_zf = max_zf * 1.05d;
                max_zd = max_zd * 1.05d;
            } else if (max_zf < 0.1 && max_zf * 1.05 > 0.1) {
                max_zf = (zt - close) / close;
                max_zd = zt - close;
            }
        }

    }

    /**
     * Runs on every ACTION_UP, not only after a long press. It leaves tracking mode, redraws
     * without the crosshair and tells the listener to show the latest values again.
     */
    public void touchesEnded(MotionEvent event) {
        /**
         * 没有数据，不处理
         */
        if (tickData == null || tickData.size() == 0) {
            return;
        }
        isTrackStatus = false;
        rePaint();
        invalidate();
        if (mListener != null) {
            mListener.backTolatest();
        }

    }

    /**
     * 手指滑动时移动十字线
     *
     * @param event
     */
    public void touchesMoved(MotionEvent event) {
        if (isTrackStatus) {
            // This local x shadows the field x.
            int x = (int) event.getX();
            int y = (int) event.getY();

            float sep = SPACE;
            // The touched minute is x / SPACE; with SPACE 2, x = 101 gives index 50 and a line at
            // 100. Out-of-range indexes are clamped to the first or last point.
            int idx = (int) (x / sep);
            if (idx >= actualDataLen || idx < 0) {
                if (idx < 0) {
                    idx = 0;
                    isTrackNumber = idx;
                    trackLineV = 0;
                }
                if (idx >= actualDataLen) {
                    isTrackNumber = actualDataLen - 1;
                    trackLineV = (int) ((actualDataLen - 1) * SPACE);
                }
            } else {
                if (x >= 0 || x <= width) {
                    trackLineV = (int) (idx * SPACE);
                }
                // trackLineH is only updated while the finger is inside the vertical area between
                // the top and bottom labels.
                if (y > axisLabelHeight && y < height - axisLabelHeight) {
                    trackLineH = y;
                }
                isTrackNumber = idx;
            }
            rePaint();
            invalidate();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees each event first, so a long press sets isTrackStatus before the move
        // handling here checks it. Returning true keeps the view receiving the whole gesture.
        detector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                touchesMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
                // The touch listener is told before touchesEnded clears tracking and notifies the
                // data listener.
                if (mTouchListener != null) {
                    mTouchListener.actionUp();
                }
                touchesEnded(ev);
                break;
        }
        return true;
    }

    public void reCycle() {

        // Releases the bitmap; onDraw recreates it if the view is drawn again, and drawChart
        // creates paint anew.
        paint = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        /**
         * 没有数据，不处理
         */
        if (tickData == null || tickData.size() == 0) {
            return;
        }
        isTrackStatus = true;
        if (mTouchListener != null) {
            mTouchListener.onLongPress();
        }
        // Places the crosshair at the pressed point at once, without waiting for a move.
        touchesMoved(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    // 数据刷新回调接口
    private RealTimeListener mListener = null;
    // 触控监听器
    private MyTouchListener mTouchListener = null;

    // 数据刷新回调接口
    public void setRealTimeListener(RealTimeListener mListener) {
        // Receives the price and change under the crosshair and the request to return to the
        // latest values.
        this.mListener = mListener;
    }

    // 触控监听器
    public void setMyTouchListener(MyTouchListener mListener) {
        // Notified of long presses and of each finger lift.
        this.mTouchListener = mListener;
    }

}
