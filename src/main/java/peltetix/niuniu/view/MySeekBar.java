/*
 * A SeekBar that shows a popup bubble near the thumb while it is touched, with text set through
 * setSeekBarText. A touch down opens the popup, and each redraw moves it to follow the thumb. When
 * the bubble nears either edge, each redraw also shifts the inner pointer view. A touch up or
 * cancel closes the popup. The popup view is measured unconstrained whenever its size is needed,
 * because it is not laid out by any parent.
 */
package peltetix.niuniu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.util.DensityUtil;

public class MySeekBar  extends SeekBar{
	private int width;
	private final int mThumbWidth;
	private View mView;
	private LayoutInflater mInflater;
	private TextView mTvProgress,tv_progress;
	private PopupWindow mPopupWindow;
	private int[] mPosition;
	private final int mSquareWidth;
	private int padding;
	private int Square_x;

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mThumbWidth = DensityUtil.dip2px(context, 20);
		mSquareWidth = DensityUtil.dip2px(context, 9);
		
		padding = DensityUtil.dip2px(context, 20);
		mInflater = LayoutInflater.from(context);
		mView =  mInflater.inflate(R.layout.pop_progress, null);
		mTvProgress = (TextView) mView.findViewById(R.id.tv_down);
		tv_progress = (TextView) mView.findViewById(R.id.tv_progress);
		// The inflated view has not been measured yet, so both sizes are 0 here; the update in
		// onDraw later supplies the measured width and height.
		mPopupWindow = new PopupWindow(mView,mView.getWidth(), mView.getHeight(), true);
		mPosition = new int[2];
	}
	public void setSeekBarText(String str){
		tv_progress.setText(str);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getLocationOnScreen(mPosition);
                // The x offset follows the touch point only for the first frame; the next onDraw
                // repositions the popup over the thumb.
                mPopupWindow.showAsDropDown(this, (int) event.getX(), mPosition[1]-30);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	mPopupWindow.dismiss();
            	break;
        }
        return super.onTouchEvent(event);
    } 
	
	
	@SuppressLint("NewApi")
	protected synchronized void onDraw(Canvas canvas) { 
        width = this.getWidth();
        // Thumb offset along the track in pixels. Example: progress 50 of max 100 on a 440-pixel
        // bar with a 40-pixel thumb gives 50 * (440 - 40) / 100 = 200. Multiplying before the
        // integer division keeps the precision.
        int thumb_x = getProgress() * (width - mThumbWidth) / this.getMax(); 
        int middle = this.getHeight() / 2; 
        super.onDraw(canvas); 
		if (mPopupWindow != null) {
			try {
				getLocationOnScreen(mPosition);
				// The x value centers the bubble on the thumb's center and shifts it left by
				// padding; y is half the bar's height.
				mPopupWindow.update(
						mPosition[0] + thumb_x + mThumbWidth / 2 - getViewWidth(mView) / 2 - padding,
						middle, getViewWidth(mView), getViewHeight(mView));
                Square_x = 0;
                // Three cases place the pointer. If the thumb center passes the bar width,
                // Square_x holds the overshoot and moves the pointer right. If the thumb center is
                // within half a bubble width of the screen's left, Square_x goes negative and
                // moves it left. Otherwise the pointer sits one square width left of the bubble's
                // middle.
                if(mPosition[0] + thumb_x + mThumbWidth/2 - padding > width){
                	Square_x = mPosition[0] + thumb_x + mThumbWidth/2 - width - padding;
                	mTvProgress.setX(getViewWidth(mView) / 2 + Square_x + 8);
                }else if(mPosition[0] + thumb_x + mThumbWidth/2 < getViewWidth(mView) / 2){
                	Square_x = mPosition[0] + thumb_x + mThumbWidth/2 - getViewWidth(mView) / 2;
                	mTvProgress.setX(getViewWidth(mView) / 2 + Square_x - (mSquareWidth + 12));
                }else{
                	mTvProgress.setX(getViewWidth(mView) / 2-mSquareWidth);
                }
			} catch (Exception e) {
			}
		}
 
    }
	/**
	 * UNSPECIFIED specs let the view report its natural size with no parent limit; onDraw calls
	 * this and getViewWidth on every frame, so the view is re-measured each time.
	 */
	private int getViewHeight(View mView) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mView.measure(w, h);
		return mView.getMeasuredHeight();
	}

	private int getViewWidth(View mView) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mView.measure(w, h);
		return mView.getMeasuredWidth();
	}
	 

}
