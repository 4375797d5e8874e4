package peltetix.niuniu.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

public class Graphics {

	/** A dashed line from (x1, y1) to (x2, y2); the paint is left as it was given. */
	public static void drawDashline(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
		PathEffect oldEffect = paint.getPathEffect();
		Paint.Style oldStyle = paint.getStyle();
		paint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		canvas.drawPath(path, paint);
		paint.setPathEffect(oldEffect);
		paint.setStyle(oldStyle);
	}
}
