package peltetix.niuniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带文字的横向进度条
 */
public class CustomProgressBar extends View {

	private int mProgress = 0;
	private int mMax = 100;
	private String mText = "";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public int getmProgress() {
		return mProgress;
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
		invalidate();
	}

	public int getmMax() {
		return mMax;
	}

	public void setmText(String mText) {
		this.mText = mText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#e5e5e5"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float ratio = Math.max(0, Math.min(1, mProgress / (float) mMax));
		mRect.right = getWidth() * ratio;
		mPaint.setColor(Color.parseColor("#7d59c8"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.parseColor("#333333"));
		float textWidth = mPaint.measureText(mText);
		float baseline = (getHeight() - mPaint.descent() - mPaint.ascent()) / 2;
		canvas.drawText(mText, (getWidth() - textWidth) / 2, baseline, mPaint);
	}
}
