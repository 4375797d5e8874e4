package peltetix.niuniu.view.wheelindicatorview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆环进度：filledPercent为圆环填充的百分比，填充部分按各item的weight分段着色，从顶部顺时针画
 */
public class WheelIndicatorView extends View {

	private List<WheelIndicatorItem> items = new ArrayList<WheelIndicatorItem>();
	private int filledPercent = 0;
	private float animProgress = 1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float lineWidth;

	public WheelIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineWidth = 10 * context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(lineWidth);
	}

	public void setFilledPercent(int filledPercent) {
		this.filledPercent = Math.max(0, Math.min(100, filledPercent));
		invalidate();
	}

	public void setItems(List<WheelIndicatorItem> items) {
		this.items = new ArrayList<WheelIndicatorItem>(items);
		invalidate();
	}

	public void startItemsAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + lineWidth / 2;
		float top = (getHeight() - size) / 2 + lineWidth / 2;
		mOval.set(left, top, left + size - lineWidth, top + size - lineWidth);
		mPaint.setColor(Color.parseColor("#eeeeee"));
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		float total = 0;
		for (WheelIndicatorItem item : items) {
			total += Math.abs(item.weight);
		}
		if (total == 0) {
			return;
		}
		float filled = 360f * filledPercent / 100 * animProgress;
		float start = -90;
		for (WheelIndicatorItem item : items) {
			float sweep = filled * Math.abs(item.weight) / total;
			mPaint.setColor(item.color);
			canvas.drawArc(mOval, start, sweep, false, mPaint);
			start += sweep;
		}
	}
}
