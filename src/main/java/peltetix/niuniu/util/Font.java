package peltetix.niuniu.util;

import android.graphics.Paint;

public class Font {

	/** The line height of text drawn at textSize pixels. */
	public static int getFontHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
