/*
 * Draws a closing-price line chart from the "K" list of a keyed indicator map into an off-screen
 * bitmap, and onDraw copies that bitmap to the screen. initData stores the map, and paint() or a
 * size change runs rePaint. rePaint clears the bitmap, works out the bar count, price range, pixel
 * scale and slot width, then draws the line. A long press turns on tracking: each move picks the
 * bar under the finger, draws a vertical crosshair with that bar's date and, from the second bar
 * on, passes its close and change to the RealTimeListener. Lifting the finger with data loaded
 * turns tracking off, redraws the plain chart and calls backTolatest.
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

public class UsaKlineView extends BaseView implements GestureDetector.OnGestureListener {

    public static final int MAX_SHAPE_WIDTH = 37; // 最大蜡烛宽度
    public static final int MIN_SHAPE_WIDTH = 1; // 最小蜡烛宽度
    public static final int MAX_SPACE_WIDTH = 18; // 最大蜡烛间隔宽度
    public static final int MIN_SPACE_WIDTH = 0; // 最小蜡烛间隔宽度

    /**
     * 画笔.
     */
    private Paint paint = null;
    private Paint tPaint = null;

    /**
     * K线数据源
     */
    private HashMap<String, List<StockIndicator>> klineData;

    /**
     * K线周期
     */
    public String period = "day";

    /**
     * K线图高度
     */
    protected int height;

    /**
     * Starts at 9 only so the first rePaint has a width for its bar-count estimate; rePaint then
     * replaces it with the width that fits the bars into the chart, and the next pass's estimate
     * uses that value.
     */
    private double shapeWidth = 9; // 蜡烛的宽度
    private double spaceWidth = 1; // 蜡烛的间隔宽度
    private int klineX = 0; // K线图的X轴起始点
    private int klineY = 0; // K线图的Y轴起始点
    private int klineHeight;
    /**
     * Pixels per price unit, klineHeight / (highPrice - lowPrice), set in rePaint before drawMAIN
     * reads it; a 300 px chart over a 10 to 25 range gives 20.
     */
    private double scale = 0; // 每个单位的刻度值所对应的像素值

    /**
     * Left margin in pixels: klineX is set to it, and the shapeWidth formula subtracts it once
     * more.
     */
    private int axisLabelWidth = 20; // 坐标轴预留宽度
    /**
     * Top margin; rePaint replaces the 20 with the font height of dTextSize.
     */
    private int axisLabelHeight = 20; // 坐标轴预留高度

    private int klineWidth = 0;
    private double highPrice = 0; // 界面显示的最高价
    /**
     * Start value far above any expected low, so the first compared value replaces it; calcMaxMin
     * resets it to the same value on each pass.
     */
    private double lowPrice = 99999.999; // 界面显示的最低价
    private double highVolume = 0;// 界面显示的最大量
    private int trackLineV;

    /**
     * Range of the bars' own highs and lows, kept by calcMaxMin beside highPrice and lowPrice but
     * without the indicator lines or the 5% padding.
     */
    private double areaHighPrice = 0;
    private double areaLowPrice = 99999.999;
    /**
     * True between a long press and the next finger up; while set, touchesMoved moves the
     * crosshair and rePaint draws it.
     */
    public boolean isTrackStatus = false;
    /**
     * Bar count from the last rePaint: the K list size, or the shorter secondary indicator list
     * size (see rePaint).
     */
    public int actualDataLen = 0; // 总长度
    /**
     * Index of the first visible bar; grows by the number of new bars so the window stays on the
     * newest data, then rePaint clamps it.
     */
    public int actualPos = 0; // 偏移单位
    private int visualKLineCount = 0; // 屏幕能容纳的蜡烛个数
    private int visualPos = 0; // 追踪线时候所在的可视蜡烛位置
    private String indicatorType = "MACD";// 副图指标类型
    private String mainIndicatorType = "ma"; // 主图指标类型
    /**
     * Told of each finger up and of each long press that starts tracking.
     */
    private MyTouchListener mTouchListener;

    /**
     * 十字光标对应在数据中的位置
     */
    private int isTrackNumber = 0;

    SimpleDateFormat df_to = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * drawQuoteWin parses a bar's datetime with this 14-digit year-to-second pattern before
     * reformatting it with df_to.
     */
    SimpleDateFormat df_from = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat df_from1 = new SimpleDateFormat("yyyyMMdd");

    public void setStockInfo(int settlementID, String code, String name) {

    }

    public void setIndicatorType(String indicatorType) {
        this.indicatorType = indicatorType;
    }

    public void setMainIndicatorType(String mainIndicatorType) {
        this.mainIndicatorType = mainIndicatorType;
    }

    /**
     * 设置当前的K线类型。
     *
     * @param period
     *            K线周期
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * 初始化股票数据。
     */
    public void initData(HashMap<String, List<StockIndicator>> data) {
        // Keeps the caller's map itself, so later changes to it show up at the next rePaint;
        // nothing is drawn until paint() or a size change runs rePaint.
        this.klineData = data;
    }

    public UsaKlineView(Context context) {
        super(context);
        setWillNotDraw(false);
        detector = new GestureDetector(this);
    }

    public UsaKlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        detector = new GestureDetector(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is stored here. An existing bitmap is rebuilt at the new size and redrawn.
        width = w;
        height = h;
        // With no bitmap yet, onDraw creates one on first draw but only fills it white; the chart
        // appears once paint() runs rePaint.
        if (bitmap != null && w > 0 && h > 0) {
            setupCanvas();
            rePaint();
        }
    }

    // 画十字光标
    public void drawQuoteWin(Canvas canvas, int currentNumber) {
        // Expects paint to be set by rePaint and currentNumber to index the K list. Any exception,
        // including a date that does not parse, is printed and ends the method, so the listener is
        // not called for that bar.
        try {
            canvas.save();
            paint.setColor(Color.parseColor("#888888"));
            canvas.drawLine(klineX + trackLineV, axisLabelHeight, klineX
                    + trackLineV, height - axisLabelHeight, paint); // 画竖线

            canvas.restore();

            List<StockIndicator> stockData = klineData.get("K");
            int x = axisLabelHeight + 20; // 日期文字的基线位置

            Paint mpaint = new Paint();
            mpaint.setColor(Color.parseColor("#888888"));
            // Past 90% of the bars the date is right-aligned so its text extends left of the line
            // and stays on screen; with 100 bars, bar 91 and later use right alignment.
            if ((double) currentNumber > stockData.size() * 0.9) {
                mpaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                mpaint.setTextAlign(Paint.Align.LEFT);
            }
            mpaint.setTextSize(mTextSize * 0.8f);

            String test1111 = "";

            test1111 = stockData.get(currentNumber).getDatetime() + "";

            // 日期格式转换
            Date date111 = df_from.parse(test1111);
            test1111 = df_to.format(date111);

            // trackLineV + 20 matches the line's x while klineX equals the axis width of 20.
            canvas.drawText(test1111, trackLineV + 20, x, mpaint);

            float now = stockData.get(currentNumber).getClose();
            String sNow = DecimalUtil.dataDoubleFormation(now);

            // Splits the formatted close into whole and fractional parts for the listener, padding
            // a single fractional digit to two, so 12.5 gives 12 and 50.
            String[] arrStr = sNow.split("\\.");
            if (arrStr[1].length() == 1) {
                arrStr[1] += "0";
            }

            float last = 0;
            // The first bar has no previous close, so no change is reported for it. Otherwise
            // closes of 10 then 11 give an amount of 1 and a rate of 0.1.
            if (currentNumber != 0) {
                last = stockData.get(currentNumber - 1).getClose();
                float incomeAmount = now - last;
                float upDownRate = incomeAmount / last;
                if (mListener != null) {
                    mListener.onDataRefresh(Integer.valueOf(arrStr[0]),
                            Integer.valueOf(arrStr[1]), upDownRate, incomeAmount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画主图
     */
    private void drawMAIN(Canvas canvas, int begin, int end, double sw,
                          double ss, double high, double low, double maxVol, int maxAvg,
                          List<StockIndicator> klineData) {

        // Plots every close in the list as one polyline, point t at x = klineX + ss + sw / 2 + t *
        // (ss + sw) and y = axisLabelHeight + klineHeight - (close - low) * scale. With klineX 20,
        // ss 1 and sw 9 the first centre is 25.5 and the next 35.5; with low 10, scale 20,
        // klineHeight 300 and axisLabelHeight 20, a close of 12 sits at y 280.
        int setX = klineX;
        int setY = klineY;
        double avgX = 0;
        double avgY = 0;

        int hisSize = klineData.size();
        // An empty list draws nothing; without this the colour check below would read index -1.
        if (hisSize == 0) {
            return;
        }
        float now = klineData.get(hisSize - 1).getClose();
        float last = hisSize > 1 ? klineData.get(hisSize - 2).getClose() : now;
        // The whole line takes one colour from the last two closes: red when the latest close is
        // at or above the one before, green otherwise.
        if (now >= last) {
            paint.setColor(Color.parseColor("#ff0000"));
        } else {
            paint.setColor(getResources().getColor(R.color.green));
        }
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        for (int t = 0; t < klineData.size(); t++) {

            double avg = klineData.get(t).getClose();

            if (t == 0) {
                avgX = setX + ss + sw / 2; // 第一个点的中心X
                avgY = (int) ((avg - low) * scale); // 当前点高度
                avgY = axisLabelHeight + klineHeight - avgY; // 当前Y坐标
            } else {
                canvas.drawLine((float) avgX, (float) avgY, (float) (avgX + ss + sw),
                        (float) (axisLabelHeight + klineHeight - (avg - low) * scale), paint); // 画连线
                avgX += ss + sw; // 当前点中心X
                avgY = (avg - low) * scale; // 当前点高度
                // klineY equals axisLabelHeight after rePaint, so this is the same baseline as the
                // first point; only the first point's height is truncated to whole pixels.
                avgY = klineHeight + setY - avgY; // 当前Y坐标

            }
        }
    }

    /**
     * 计算要显示的最高价格。最低价格
     */
    private void calcMaxMin() {

        // Scans the first actualDataLen bars, so rePaint must set actualDataLen first and the K
        // list must hold at least that many entries. Highs and lows come from the K bars, then the
        // ma and boll lists widen the range wherever they have an entry for the bar.
        highPrice = 0;
        lowPrice = 99999.999;
        highVolume = 0;

        areaHighPrice = 0;
        areaLowPrice = 99999.999;

        for (int t = 0; t < actualDataLen; t++) {
            // 判断高低价
            double tempHigh = klineData.get("K").get(t).getHigh();
            if (tempHigh > highPrice) {
                highPrice = tempHigh;
            }
            if (tempHigh > areaHighPrice) {
                areaHighPrice = tempHigh;
            }
            double tempLow = klineData.get("K").get(t).getLow();
            if (tempLow < lowPrice) {
                lowPrice = tempLow;
            }
            if (tempLow < areaLowPrice) {
                areaLowPrice = tempLow;
            }
            // 均线
            if (klineData.containsKey("ma") && klineData.get("ma").size() > t) {
                double ma5 = klineData.get("ma").get(t).getMa5();
                if (ma5 > highPrice) {
                    highPrice = ma5;
                }
                if (ma5 < lowPrice && ma5 > 0) {
                    lowPrice = ma5;
                }
                double ma10 = klineData.get("ma").get(t).getMa10();
                if (ma10 > highPrice) {
                    highPrice = ma10;
                }
                if (ma10 < lowPrice && ma10 > 0) {
                    lowPrice = ma10;
                }
                double ma20 = klineData.get("ma").get(t).getMa20();
                if (ma20 > highPrice) {
                    highPrice = ma20;
                }
                if (ma20 < lowPrice && ma20 > 0) {
                    lowPrice = ma20;
                }
                double ma60 = klineData.get("ma").get(t).getMa60();
                if (ma60 > highPrice) {
                    highPrice = ma60;
                }
                if (ma60 < lowPrice && ma60 > 0) {
                    lowPrice = ma60;
                }

            }
            // boll
            if (klineData.containsKey("boll")
                    && klineData.get("boll").size() > t) {
                double mid = klineData.get("boll").get(t).getMa5();
                if (mid > highPrice) {
                    highPrice = mid;
                }
                if (mid < lowPrice && mid != 0) {
                    lowPrice = mid;
                }
                double upper = klineData.get("boll").get(t).getMa10();
                if (upper > highPrice) {
                    highPrice = upper;
                }
                if (upper < lowPrice && upper != 0) {
                    lowPrice = upper;
                }
                double lower = klineData.get("boll").get(t).getMa20();
                if (lower > highPrice) {
                    highPrice = lower;
                }
                if (lower < lowPrice && lower != 0) {
                    lowPrice = lower;
                }

            }

            // 判断最大量
            double tempVol = klineData.get("K").get(t).getVol();
            if (tempVol > highVolume) {
                highVolume = tempVol;
            }
        }
        // Pads the range by 5% of its size on each side so extremes do not touch the chart edges:
        // 90 to 110 becomes 89 to 111.
        double tem = highPrice - lowPrice;
        highPrice += tem * 0.05;
        lowPrice -= tem * 0.05;

    }

    public void touchesEnded(MotionEvent e) {
        // Runs on every finger up, long press or not; with no K bars nothing changes and the
        // listener is not told.
        List<StockIndicator> stockData = klineData == null ? null : klineData.get("K");
        if (stockData == null || stockData.size() == 0) {
            return;
        }
        // Clearing the flag before rePaint leaves the crosshair out of the redrawn bitmap;
        // invalidate then shows the result.
        isTrackStatus = false;
        rePaint();
        invalidate();
        if (mListener != null) {
            mListener.backTolatest();
        }

    }

    public void touchesMoved(MotionEvent e) {

        int mouseX = (int) e.getX(); // 拖动当前的鼠标的X坐标

        // Moves outside tracking mode are ignored, so a plain drag changes nothing.
        if (isTrackStatus) {
            double shapeSpace = shapeWidth + spaceWidth;

            // This is the one-based slot under the finger. With klineX 20 and a 10 px slot, x 75
            // gives 5.5 + 1, truncated to 6. The result is clamped to the bars from index 0 to
            // the end, matching drawMAIN.
            visualPos = (int) (((double) (mouseX - klineX)) / shapeSpace + 1);

            if (visualPos >= actualDataLen) {
                visualPos = actualDataLen;
            } else if (visualPos < 1) {
                visualPos = 1;
            }

            // 跟随着缩放曲线的位置
            int idx = visualPos - 1;

            // The line's x is the slot's right edge less half a bar: slot 6 with 9 px bars and 1
            // px gaps gives 55, drawn at klineX + 55 = 75, close to bar 5's drawMAIN centre of
            // 75.5. Left of klineX the line keeps its last position while the bar index drops to
            // 0.
            if (mouseX > klineX) {
                // 调整十字线的竖线，使其落到蜡烛中部
                trackLineV = (int) (visualPos * (spaceWidth + shapeWidth) - shapeWidth / 2);
            }

            if (idx < actualDataLen) {
                isTrackNumber = idx;
            } else {
                isTrackNumber = actualDataLen - 1;
            }
            rePaint();
            invalidate();
        }
    }

    private GestureDetector detector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees every event first so it can time a long press from the down event;
        // returning true below keeps the move and up events coming.
        detector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The touch listener hears of the finger up before tracking is switched off.
                if (mTouchListener != null) {
                    mTouchListener.actionUp();
                }
                touchesEnded(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                touchesMoved(event);
            }

            break;
            default:
                break;
        }
        return true;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is built lazily, and built again if it was recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            setupCanvas();
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        } else {
            // Bitmap creation failed, so another frame is requested to try again.
            invalidate();
        }

    }

    /**
     * Replaces the off-screen bitmap with a white one of the current size and points the shared
     * mCanvas at it; rePaint and drawQuoteWin draw only into that canvas.
     */
    private void setupCanvas() {
        // 先清空画布。
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }
        if (bitmap != null) {
            // The old bitmap is recycled first so its memory can be freed before the new one is
            // allocated.
            bitmap.recycle();
        }
        try {
            // RGB_565 stores 2 bytes per pixel with no alpha, half the size of ARGB_8888.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the bitmap stays null, and onDraw sees that and tries again.
            bitmap = null;
            System.gc();
            return;
        }
        mCanvas.setBitmap(bitmap);
        // 填充画布
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawRect(0, 0, width, height, mPaint);
    }

    public void paint() {
        // rePaint draws only into the bitmap and nothing here calls invalidate, so the screen
        // shows the result at the view's next onDraw.
        rePaint();

    }

    protected void rePaint() {

        // Does nothing until setupCanvas has created mCanvas.
        if (mCanvas != null) {
            // 填充画布
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mCanvas.drawRect(0, 0, width, height, mPaint);

            // Paints are rebuilt on each pass; drawMAIN and drawQuoteWin change paint's colour and
            // stroke.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);

            tPaint = new Paint();
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setTypeface(Typeface.DEFAULT_BOLD);
            tPaint.setAntiAlias(true);
            tPaint.setTextSize(dTextSize);
            // With no K list the bitmap stays blank white.
            if (klineData == null || !klineData.containsKey("K")) {
                return;
            }
            int len = klineData.get("K").size();

            // When the secondary indicator list is more than one bar shorter than K, its length is
            // used: K 100 with MACD 98 gives 98, while MACD 99 leaves 100. volume is never looked
            // up.
            if (!indicatorType.equals("volume")
                    && klineData.containsKey(indicatorType)) {
                int k = klineData.get(indicatorType).size();
                if (k < len - 1) {
                    len = k;
                }
            }
            // New bars push the window start forward by the same count so the view stays at the
            // newest bar; the start is then clamped so the window ends at the last bar, or to 0
            // when all bars fit. The clamp uses visualKLineCount from the previous pass, 0 on the
            // first.
            if (actualDataLen < len) {
                int delta = len - actualDataLen;
                actualPos += delta;
            }
            actualDataLen = len;

            if (actualPos + visualKLineCount >= actualDataLen) {
                actualPos = actualDataLen - visualKLineCount > 0 ? actualDataLen
                        - visualKLineCount
                        : 0;
            }

            // With a 400 px area, 9 px bars and 1 px gaps the count below is (400 - 1) / 10 = 39;
            // shapeWidth there is still the previous pass's value.
            klineWidth = width - axisLabelWidth;
            // 计算出屏幕能容纳的最大蜡烛数
            visualKLineCount = (int) ((klineWidth - spaceWidth) / (spaceWidth + shapeWidth));

            calcMaxMin();

            // axisLabelHeight follows the text size and is the top margin; the price area takes
            // 60% of the height below it, and scale maps the padded range onto that area.
            axisLabelHeight = Font.getFontHeight(dTextSize);
            klineX = axisLabelWidth;
            klineY = axisLabelHeight;
            klineHeight = (int) ((height - axisLabelHeight) * 0.6);
            //倍数
            scale = klineHeight / (highPrice - lowPrice);

            // Bar width is chosen so len slots fill the chart width less one more left margin:
            // (400 - 20 - 38) / 38 = 9 for 38 bars with 1 px gaps.
            shapeWidth = (klineWidth - axisLabelWidth - spaceWidth * (len))
                    / len;
            drawMAIN(mCanvas, 0, len, shapeWidth, spaceWidth, highPrice,
                    lowPrice, highVolume, actualDataLen, klineData.get("K"));

            // The crosshair is drawn last so it lies over the price line.
            if (isTrackStatus) {
                drawQuoteWin(mCanvas, isTrackNumber);
            }

        }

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

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press with no K bars is ignored. Otherwise tracking starts and touchesMoved runs
        // at once, so the crosshair shows at the press point before any move.
        List<StockIndicator> stockData = klineData == null ? null : klineData.get("K");
        if (stockData == null || stockData.size() == 0) {
            return;
        }
        isTrackStatus = true;
        if (mTouchListener != null) {
            mTouchListener.onLongPress();
        }
        touchesMoved(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * Receives the tracked bar's close and change from drawQuoteWin, and backTolatest when
     * tracking ends; null means nobody is told.
     */
    private RealTimeListener mListener;

    public void setRealTimeListener(RealTimeListener l) {
        this.mListener = l;
    }

    public void setMyTouchListener(MyTouchListener l) {
        this.mTouchListener = l;
    }

}
