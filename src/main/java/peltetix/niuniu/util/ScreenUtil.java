/*
 * Reads the screen's pixel size and density from the context's display metrics.
 */
package peltetix.niuniu.util;

import android.content.Context;

public class ScreenUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest: 11 dp at density 1.5 is 16.5, plus 0.5 truncates to 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
