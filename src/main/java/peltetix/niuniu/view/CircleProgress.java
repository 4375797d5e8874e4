/*
 * Draws a white 2 dp ring over the image on the smaller of width and height. The ring is inset by
 * half the stroke so the whole stroke stays inside the view. setPaintColor on mCircleAttribute
 * recolors it and triggers a redraw.
 */
package peltetix.niuniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像外带一圈圆环的ImageView
 */
public class CircleProgress extends ImageView {

	public CircleAttribute mCircleAttribute = new CircleAttribute();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCircleAttribute.mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = mCircleAttribute.mPaint;
		float half = paint.getStrokeWidth() / 2;
		// For example, a 100x80 px view at density 2 has a 4 px stroke, so the radius is 40 - 2 =
		// 38.
		float radius = Math.min(getWidth(), getHeight()) / 2f - half;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}

	public class CircleAttribute {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CircleAttribute() {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
		}

		public void setPaintColor(int color) {
			mPaint.setColor(color);
			// Requests a redraw so the new color shows at once.
			invalidate();
		}
	}
}
