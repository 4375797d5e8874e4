/*
 * A ScrollView that stretches a header view as the user drags down and springs it back on release,
 * reporting the stretch to an optional ChangeProgress listener. setHeadView must come before any
 * touch: its thread waits for layout, records the header's size, builds a TouchTool and sets
 * flagDown. While flagDown is set and BaseInfo.isLogin is true, a move turns drag distance into a
 * header height. A release asks resetChange whether to call onLoading and starts a Scroller back
 * to the original height, which computeScroll applies frame by frame. Scroll offsets also go to
 * DampScrollListener.
 */
package peltetix.niuniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

import peltetix.niuniu.base.BaseInfo;

public class DampView extends ScrollView {

    private static final int DURATION = 500;
    private Scroller mScroller;
    /**
     * 阻尼系数，拉动距离除以该值得到头部高度变化
     */
    float changeExtent = 2.1F;
    /**
     * startY is the finger Y at the first move of a drag; currentY is the latest event's Y.
     */
    float startY;
    float currentY;
    public DampScrollListener scrollListener;

    //头部图片
    View vHead;
    /**
     * The header's screen Y at the first touch. Moves resize only while the header is at or below
     * it, i.e. while the list sits at its top.
     */
    int headYmark = -1;

    /**
     * True from release until the spring-back ends, so computeScroll resizes the header only then.
     */
    boolean scrollerType;
    TouchTool tool;
    int vHeadW;
    /**
     * 初始化的高度-宽度的差值
     */
    int width_height = -1;
    /**
     * 头部图片的初始高度
     */
    int vHeadH;

    /**
     * Progress threshold in pixels, starting at 266dp. Each addChange raises it by everyTimeGap,
     * and the spring-back resets it.
     */
    int changeSign = Dp2Px(getContext(), 266F);//初始进度
    private int progress = 0;//进度
    /**
     * Roughly 1dp divided by 1.6; e.g. density 3 gives Dp2Px 3, 3/1.6 = 1.875, rounded to 2
     * pixels.
     */
    final int everyTimeGap = (int) Math.rint(Dp2Px(getContext(),1F)/1.6);//增加一次进度后要求的间距
    /**
     * Finger Y of the previous move, used to spot a sharp pull back up.
     */
    int flagDistance = 0;//标记的高度（上一次）
    /**
     * When one move goes up by more than 50 pixels, that distance is added here and to every later
     * drag delta, so the height does not drop by it.
     */
    int flagChangeDistance = 0;

    private ChangeProgress listenerProgressbar;

    /**
     * Gates all resizing. It is off while waiting for layout and after a release; after a release
     * that reached 100 only outside code turns it back on.
     */
    private boolean flagDown = false;

    public DampView(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public DampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
    }


    boolean initNum = false;

    /**
     * 设置要捕获头部的View 进行缩放
     *
     * @param hView
     */
    public void setHeadView(final View hView) {
        this.vHead = hView;
        // Polls every 20ms until layout gives the header a bottom of at least 230dp, then records
        // the bottom, the width-minus-height offset and the original height.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (vHead.getBottom() < Dp2Px(getContext(), 230F)) {
                    setFlagDown(false);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                tool = new TouchTool(vHead.getBottom());
//                 获取到初始的帧宽度
                if (width_height == -1 && vHead != null)
                    width_height = vHead.getWidth() - vHead.getHeight();
                vHeadH = vHead.getHeight();
                setFlagDown(true);
            }
        }).start();
    }

    public class TouchTool {//用于计算高度和高度阻尼

        /**
         * startY here is the header's bottom at setup, not the finger position.
         */
        public TouchTool(int startY) { //滑动初始值为当前头布局的高度值
            this.startY = startY;
        }

        public int getScrollY(float dy) {
            // The drag is damped by changeExtent; e.g. start 700 and dy 210 give 700 + 210/2.1 =
            // 800.
            return (int) (startY + dy / changeExtent);
        }

        private int startY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        mScroller.isFinished();

        currentY = ev.getY();
        int[] location = new int[2];
        // vHead must already be set, because it is dereferenced on every event.
        vHead.getLocationOnScreen(location);// 获取在屏幕中的位置
        int headScreenY = location[1];

        if (headYmark == -1)
            headYmark = headScreenY;
        // Without login, events go straight to ScrollView and the header never stretches.
        if (!BaseInfo.isLogin) {
            return super.dispatchTouchEvent(ev);

        }
        if (isFlagDown()) {
            switch (action) {
                case MotionEvent.ACTION_MOVE: {

                    /**
                     * 1.初始化开始Y坐标
                     * 2.判断触摸事件是否在头部
                     * 3.获取想要到达的滚动高度
                     * 设置滚动高度是要有范围的 - -  否则会一直滚动 - - -
                     */
                    if (headScreenY >= headYmark) {

                        // The first move of each drag records the view width and the start Y;
                        // computeScroll clears initNum after the spring-back.
                        if (initNum == false) {
                            vHeadW = getWidth();
                            startY = currentY;
                            initNum = true;
                        }
                        if (vHead.isShown() && vHead.getTop() >= 0) {
                            if (tool != null) {
//                            判定往回拉，重新初始化标记变量
                                if (flagDistance - currentY > 50) {
                                    flagChangeDistance += flagDistance - currentY;
                                }


                                // e.g. startY 300, currentY 510 and no pull-back give a delta of
                                // 210, so with tool start 700 the target is 800.
                                int targetHeight = tool.getScrollY(currentY
                                        - startY + flagChangeDistance);

                                flagDistance = (int) currentY;//标记当前值


                                // Only heights from the original height up to just under 400dp are
                                // applied; outside that range the header keeps its last size.
                                if (targetHeight >= vHeadH
                                        & targetHeight < Dp2Px(getContext(), 400F)) {
                                    ViewGroup.LayoutParams params = vHead
                                            .getLayoutParams();
                                    params.height = targetHeight;
                                    // Width keeps the offset measured at setup; e.g. offset 360
                                    // and height 800 give width 1160.
                                    params.width = width_height
                                            + targetHeight;

                                    // e.g. changeSign 798 (266dp at density 3), gap 2 and target
                                    // 805: the threshold steps to 800, 802 and 804, so addChange
                                    // fires three times.
                                    if (listenerProgressbar != null && targetHeight - changeSign > everyTimeGap) {
                                        while (targetHeight - changeSign > everyTimeGap) {
                                            listenerProgressbar.addChange();
                                            changeSign = changeSign + everyTimeGap;
                                        }
                                    }

                                    vHead.setLayoutParams(params);
                                }
                            }
                            scrollerType = false;
                        }
                    }

                }
                break;
                case MotionEvent.ACTION_UP: {

                    // Stops resizing until the delayed thread below turns it back on.
                    setFlagDown(false);
                    scrollerType = true;
                    /**
                     * 开始回弹
                     * 需要判定是否出发加载监听事件
                     */
                    final int flagMax = listenerProgressbar != null ? listenerProgressbar.resetChange() : 0;
                    // Without a listener flagMax is 0. Only a result of exactly 100 calls
                    // onLoading and leaves flagDown off afterwards.
                    if (flagMax == 100) {
                        listenerProgressbar.onLoading();
                    }
                    // Animates y from the header's current bottom to its original height over
                    // DURATION; computeScroll uses each y as the new height.
                    mScroller.startScroll(vHead.getLeft(), vHead.getBottom(),
                            (0 - vHead.getLeft()), vHeadH - vHead.getBottom(),
                            DURATION);
                    //设置回弹后是否开启多次进度条事件功能
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits for the 500ms spring-back plus a 100ms margin before
                                // accepting new stretches.
                                Thread.sleep(DURATION + 100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                if (flagMax != 100)
                                    setFlagDown(true);
                            }

                        }
                    }).start();


                    // 重绘以开始回弹
                    invalidate();

                }
                break;
                default:
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void computeScroll() {

        // computeScrollOffset stays true while the animation runs, and invalidate keeps the frames
        // coming.
        if (mScroller.computeScrollOffset()) {

            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();

            invalidate();

            // 如果滚动没结束，说明还在滚动中，需要调整头部大小
            if (!mScroller.isFinished()) {
                if (scrollerType) {
                    // 回弹
                    if (vHead.getBottom() >= Dp2Px(getContext(), 265F)) {
                        ViewGroup.LayoutParams params = vHead.getLayoutParams();
                        params.height = currY;
                        params.width = width_height + currY;
                        vHead.setLayoutParams(params);
                    }
                    // Clears the drag markers and the progress threshold once, on the first
                    // spring-back frame, so the next drag starts fresh.
                    if(initNum){
                        flagChangeDistance = 0;
                        flagDistance = 0;
                        changeSign = Dp2Px(getContext(),266F);//初始进度
                        initNum = false;
                    }

                }

            }

        }

    }

    /**
     * 需要在外部定义好进度条，复写进度条中的三个方法
     * resetChange()  -  每次松开后要求处理公式和重新初始进度
     * onLoading()    -  回弹达到指定的距离
     * addChange()    -  指定的距离进行渐变
     * @param listener
     */
    public void setChengeProgressListener(ChangeProgress listener){
            listenerProgressbar = listener;
    }


    /**
     * dp转成px
     *
     * @param context
     * @param dp
     * @return
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; e.g. 266dp at density 2.75 gives 731.5 + 0.5, so 732.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     *
     * @param context
     * @param px
     * @return
     */
    public int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of Dp2Px, also rounded to the nearest whole unit.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 进度条事件监听类
     */
    public interface ChangeProgress {
        void addChange();
        void onLoading();
        int resetChange();
    }

    /**
    * 滚动条监听
    */
    public interface DampScrollListener {
        void onScroll(int top);
    }

    public boolean isFlagDown() {
        return flagDown;
    }

    public void setFlagDown(boolean flagDown) {
        this.flagDown = flagDown;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
