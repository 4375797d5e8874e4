/*
 * A toggle switch view that draws an on or off background bitmap and slides a knob bitmap over it.
 * A touch down records the finger's x, moves put the view in the dragging state and track x in
 * NowX, and release or cancel flips isOpen, rebuilds the knob, notifies the listener and returns
 * to rest. onDraw reads isOpen, mTouchState and NowX, so each change is followed by invalidate().
 * open, close and setState change the state from code without calling the listener.
 */
package peltetix.niuniu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import peltetix.niuniu.R;

public class SlipButton extends View {
    private Bitmap onBitmap; // 打开bitmap
    private Bitmap offBitmap; // 关闭bitmap
    private Bitmap slipBitmap; // 滑动bitmap
    /**
     * Keeps the decoded source so each rebuild scales this original by 1.07 rather than scaling an
     * already enlarged copy again.
     */
    private Bitmap slipBitmap_; // 滑动bitmap原图

    /**
     * Both rects are sized to the scaled knob: onRect starts at x 0 and offRect ends at the off
     * bitmap's right edge; onDraw uses their left edges as the resting knob positions.
     */
    private Rect onRect;
    private Rect offRect;
    private String text;
    public boolean isOpen = false; // 默认关闭
    private float NowX; // 滑动时的x
    private float DownX; // 按下时x
    private OnChangedListener onChangedListener;
    /**
     * Set on ACTION_DOWN and compared with each move's x against mTouchSlop.
     */
    private float mLastionMotionX = 0; // 点击的点

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_UNDERWAY = 1;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * With a slop of 0, any integer difference above zero passes the check in ACTION_MOVE.
	 */
	private int mTouchSlop = 0;

	public interface OnChangedListener {
		void OnChanged( boolean isOpen);
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Bitmap getSlipBitmap() {
		return slipBitmap;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private void init() {
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slipbutton_open);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slipbutton_close);
		slipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slipbutton_gleithretter);
		slipBitmap_ = slipBitmap;
		// The knob is scaled by 1.07 and copied into a fresh ARGB_8888 bitmap before its size is
		// read, so the rects below match the drawn knob.
		slipBitmap = drawBitmap(slipBitmap);
		
		// 获得需要滑动的Bitmap宽度
		int w = slipBitmap.getWidth();
		int h = slipBitmap.getHeight();

		onRect = new Rect(0, 0, w, h);
		// Example: an off bitmap 100 px wide and a knob 43 px wide give offRect from 57 to 100.
		offRect = new Rect(offBitmap.getWidth() - w, 0, offBitmap.getWidth(), h);
	}

	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Enlarges both axes by 7%, so a 40 px source comes out about 43 px.
		matrix.postScale(1.07f, 1.07f); //长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		paint.setAntiAlias(true);
		if (isOpen) {
			canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开时的图片
		} else {
			canvas.drawBitmap(offBitmap, matrix, paint);// 画出关闭时的图片
		}
		// At rest the knob snaps to the right end when open and the left end when closed; while
		// dragging it is centred under the finger.
		if (mTouchState == TOUCH_STATE_REST) {
			if (isOpen) {
				x = offRect.left;
			} else {
				x = onRect.left;
			}
		} else if (mTouchState == TOUCH_STATE_UNDERWAY) {
			if (NowX >= onBitmap.getWidth()) {
				// A finger past the right edge is treated as standing on it; the clamp below then
				// pins the knob inside.
				x = onBitmap.getWidth() - slipBitmap.getWidth() / 2;
			} else {
				x = NowX - slipBitmap.getWidth() / 2;
			}
		}
		// tempX is the largest left edge that keeps the knob inside the background. Example: a 100
		// px background and a 43 px knob give a range of 0 to 57, and NowX 10 gives 10 - 21 = -11,
		// clamped to 0.
		float tempX = onBitmap.getWidth() - slipBitmap.getWidth();
		if (x < 0) {
			x = 0;
		} else if (x > tempX) {
			x = tempX;
		}
		canvas.drawBitmap(slipBitmap, x, 0, paint);
		//清除画笔
		paint.reset();
		//更新画布
		canvas.save(Canvas.ALL_SAVE_FLAG );
		canvas.restore();
	}
	/**
	 * Scales the given bitmap with small and draws it onto a new ARGB_8888 bitmap of the scaled
	 * size, returning that copy.
	 */
	private Bitmap drawBitmap (Bitmap bitmap)
	{
		bitmap = small(bitmap);
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);
		Paint paint = new Paint ();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		//清除画笔
		paint.reset();
		//更新画布
		canvas.save(Canvas.ALL_SAVE_FLAG );
		canvas.restore();
		return newbit;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean lastChoose;
		int action = event.getAction();
		float x = event.getX();
		event.getY();
		switch (action) {
		// NowX starts at the touch point, so the first dragging frame centres the knob where the
		// finger went down.
		case MotionEvent.ACTION_DOWN:
			DownX = event.getX();
			NowX = DownX;
			mLastionMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastionMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_UNDERWAY;
			}
			NowX = event.getX();
			// Every move leaves the view dragging, whatever the slop comparison found.
			mTouchState = TOUCH_STATE_UNDERWAY;
			break;

		// Up and cancel both commit the gesture; lastChoose holds the state from before the flip.
		case MotionEvent.ACTION_UP:
	        lastChoose = isOpen;
	        onActionUPorCancel(lastChoose);
			break;
		case MotionEvent.ACTION_CANCEL:
	        lastChoose = isOpen;
	        onActionUPorCancel(lastChoose);
			break;
		default:
			break;
		}
		// Redrawing after every event keeps the knob following NowX; returning true keeps this
		// view receiving the rest of the gesture.
		invalidate();
		return true;
	}
	/**
	 * Flips isOpen whatever NowX is, rebuilds the knob from the source and then notifies the
	 * listener with the new state.
	 */
	private void onActionUPorCancel(boolean lastChoose)
	{
		if (isOpen) {
			isOpen = false;
		} else {
			isOpen = true;
			if (NowX >= (onBitmap.getWidth() / 2)) {
				NowX = 40;
			}
		}
		
		slipBitmap = drawBitmap(slipBitmap_);
        if (lastChoose != isOpen) {
            // The listener is optional and is set through setOnChangedListener.
            if (onChangedListener != null)
            	onChangedListener.OnChanged(isOpen);
        }
        // Returning to rest last makes the next draw snap the knob to the end for the new state.
        mTouchState = TOUCH_STATE_REST;
    }
	
	/**
	 * Rebuilds the knob from the source and redraws without changing isOpen or calling the
	 * listener.
	 */
	public void refresh() {
		slipBitmap = drawBitmap(slipBitmap_);
		invalidate();
	}
	/**
	 * Opens from code: the knob is rebuilt and redrawn, but the listener is not called.
	 */
	public void open() {
		slipBitmap = drawBitmap(slipBitmap_);
		NowX = 60;
		isOpen = true;
		invalidate();
	}
	/**
	 * Closes from code; the knob ends up rebuilt from slipBitmap_, and the listener is not called.
	 */
	public void close() {
		slipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slipbutton_gleithretter);
		slipBitmap = drawBitmap(slipBitmap_);
		NowX = 40;
		isOpen = false;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener l) {
		onChangedListener = l;
	}
	/**
	 * Routes to open or close, so the listener does not hear about changes made here.
	 */
	public void setState(boolean mIsOpen)
	{
		if(mIsOpen)
		{
			open();
		}else
		{
			close();
		}
	}

}
